/*
 * Runs UserViewModel's register and login against a local StoreServer on a free port. Standard
 * output is teed into a buffer, because the server prints the password it would send, and the test
 * reads it back from there. Each test waits for the view model's asynchronous state changes by
 * polling and idling the main looper. The last step checks that a new SessionStore sees the stored
 * session.
 */
package app.resources2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.network.ServerConfig;
import app.network.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StoreServer;

/**
 * The user panel's sign-in (UserViewModel) against the store server stand-in, started on a free
 * loopback port over its folder (it only reads it): register an address, wait for the password, log in
 * with the password the server sent, and find the session in SessionStore.
 */
@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {
    private static final String ADDRESS = "reader@example.com";

    /**
     * Created and started fresh for each test, and stopped after it.
     */
    private StoreServer server;
    /**
     * The real stdout, kept so it can be written through to and restored afterwards.
     */
    private PrintStream stdout;
    /**
     * Collects everything printed during the test, including the server's password line.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws IOException {
        // The stand-in prints the password that the real server would send.
        stdout = System.out;
        // Every byte goes to both the buffer and the real stdout, so output stays visible;
        // synchronized because the server and the test may print at the same time.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
        // Port 0 makes the server pick a free port; getPort gives the one actually bound.
        server = new StoreServer(0, new File("stubs/server"));
        server.start();
        // Points the app's API client at the local server for this test.
        ServerConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    @After
    public void stopServer() {
        server.stop();
        // Restored after the server stops, so any last server output still reaches the buffer.
        System.setOut(stdout);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; the assertion afterwards fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registersThenLogsInWithTheSentPassword() throws InterruptedException {
        UserViewModel viewModel = new UserViewModel();
        // The view model reaches REGISTER on its own after construction, so the test waits before
        // registering.
        waitFor(() -> viewModel.getState() == UserViewModel.AuthState.REGISTER);

        viewModel.register(ADDRESS, null);
        waitFor(() -> viewModel.getState() == UserViewModel.AuthState.REGISTERED_WAIT_FOR_CODE);
        // While waiting for the code, the session's token holds the registered address.
        assertEquals(ADDRESS, viewModel.getSession().getToken());
        // Registering alone stores no logged-in session.
        assertFalse(new SessionStore().isLoggedIn());

        // Pattern.quote escapes the dot in the address; the group captures the digits of the
        // printed password.
        Matcher password = Pattern.compile("password for " + Pattern.quote(ADDRESS) + " is (\\d+)")
                .matcher(printed.toString());
        assertTrue(password.find());
        viewModel.login(ADDRESS, password.group(1));
        waitFor(() -> viewModel.getState() == UserViewModel.AuthState.LOGGED);

        SessionStore store = new SessionStore();
        assertTrue(store.isLoggedIn());
        assertNotNull(store.getSessionId());
        assertEquals(ADDRESS, store.getUser());
        // The loading flag is back to false once the login completes.
        assertEquals(Boolean.FALSE, viewModel.getLoginLoading().getValue());
    }

    @Test
    public void registersAnAddressWrittenInPersianLetters() throws InterruptedException {
        UserViewModel viewModel = new UserViewModel();
        waitFor(() -> viewModel.getState() == UserViewModel.AuthState.REGISTER);

        // The local part is in non-Latin letters, and registration must still reach the waiting
        // state.
        viewModel.register("رضا@example.com", null);
        waitFor(() -> viewModel.getState() == UserViewModel.AuthState.REGISTERED_WAIT_FOR_CODE);
    }
}
