/*
 * Drives ActivationActivity's login step through its views under Robolectric. The first test opens
 * a login-only activity, checks that an invalid identifier is rejected before sending, and checks
 * that a phone number gains a leading zero and locks the form until a reply. The second test signs
 * up against a local StoreServer, reads the password from a system property, logs in, and reaches
 * the download step, where the licence check is refused with a dialog. State set for the server is
 * cleared in a finally block so it does not leak into other tests.
 */
package ir.sybevio.inside.sharedlibs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.AccountClient;

import ir.sybevio.root.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * At most 200 rounds of 50 ms, about 10 seconds, idling the main looper between checks; the
     * final assertion fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loginTakesOnlyAnEmailOrAPhoneAndGivesThePhoneItsLeadingZero() throws InterruptedException {
        // The "max_steps" extra set to "login_only" limits the activity to the login step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class)
                .putExtra("max_steps", "login_only");
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit, so the step container holds its fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.stepContainer);
        assertTrue(step instanceof LoginFragment);

        View root = step.requireView();
        EditText identifier = root.findViewById(R.id.login_identifier);
        EditText password = root.findViewById(R.id.login_password);
        Button login = root.findViewById(R.id.login_button);
        login.performClick(); // the choice, then the login form
        assertTrue(login.isShown()); // with the bar that holds it

        // A text that is neither an email nor a phone number is rejected locally with an error on
        // the field.
        identifier.setText("not an address");
        password.setText("secret");
        login.performClick();
        assertNotNull(identifier.getError());
        assertTrue(password.isEnabled()); // still the form: nothing was sent

        // Ten digits without a leading zero count as a phone number.
        identifier.setText("9123456789");
        login.performClick();
        // The field now reads "09123456789", with the zero added before sending.
        assertEquals("09123456789", identifier.getText().toString());
        // The password field is disabled while the request is in flight, which marks that
        // something was sent.
        assertFalse(password.isEnabled()); // waiting on the login request

        // no licence server answers here, or it refuses the password: the form comes back
        waitFor(password::isEnabled);
        assertFalse(activity.isFinishing()); // no result 3001: the login did not pass
    }

    @Test
    public void signedInAgainstTheLicenceStandInTheFileListStepIsRefused() throws Exception {
        // Port 0 picks a free port; the server only reads the stubs/server folder.
        StoreServer server = new StoreServer(0, new File("stubs/server"));
        server.start();
        // The password the server will accept, set before sign-up; the test enters the same value
        // below.
        System.setProperty("store.password", "246810");
        // Points the account client at the local server over plain http.
        AccountClient.setHost("127.0.0.1:" + server.getPort(), "http://");
        try {
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getSupportFragmentManager().findFragmentById(R.id.stepContainer).requireView();
            EditText password = root.findViewById(R.id.login_password);
            root.findViewById(R.id.login_next_button).performClick(); // the choice, then sign-up
            ((EditText) root.findViewById(R.id.login_identifier)).setText("reader@example.com");
            root.findViewById(R.id.login_next_button).performClick();
            // The password field appears once sign-up succeeds.
            waitFor(password::isShown); // signed up: the password that was sent

            password.setText("246810");
            root.findViewById(R.id.login_button).performClick();
            // A successful login moves the step container to the download step.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.stepContainer)
                    instanceof DownloadFragment);
            View retry = activity.getSupportFragmentManager().findFragmentById(R.id.stepContainer)
                    .requireView().findViewById(R.id.retry_button);
            // The retry button showing marks the end of the licence check.
            waitFor(retry::isShown);
            // The latest dialog carries the refusal message, read from the standard message view.
            Dialog refusal = ShadowDialog.getLatestDialog();
            assertTrue(refusal.isShowing());
            assertEquals("این دستگاه مجوز فعالی ندارد.",
                    ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Cleared so the password, client URL and server do not carry into other tests, even
            // when an assertion fails.
            System.clearProperty("store.password");
            AccountClient.baseUrl = null;
            server.stop();
        }
    }
}
