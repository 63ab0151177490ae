package ir.sybevio.inside.sharedlibs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ir.sybevio.root.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void loginTakesOnlyAnEmailOrAPhoneAndGivesThePhoneItsLeadingZero() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class)
                .putExtra("max_steps", "login_only");
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.stepContainer);
        assertTrue(step instanceof LoginFragment);

        View root = step.requireView();
        EditText identifier = root.findViewById(R.id.login_identifier);
        EditText password = root.findViewById(R.id.login_password);
        Button login = root.findViewById(R.id.login_button);
        login.performClick(); // the choice, then the login form

        identifier.setText("not an address");
        password.setText("secret");
        login.performClick();
        assertNotNull(identifier.getError());
        assertTrue(password.isEnabled()); // still the form: nothing was sent

        identifier.setText("9123456789");
        login.performClick();
        assertEquals("09123456789", identifier.getText().toString());
        assertFalse(password.isEnabled()); // waiting on the login request

        // the licence server has no stand-in: the request fails and the form comes back
        for (int i = 0; i < 100 && !password.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(password.isEnabled());
        assertFalse(activity.isFinishing()); // no result 3001: the login did not pass
    }
}
