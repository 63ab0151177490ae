/*
 * Hosts a stepped account flow, showing one fragment at a time in stepContainer: login or signup
 * (1), web link (2), product download list (3) and download progress (4). A StepperIndicator
 * tracks the current step. Requests go through a new AccountClient built with this activity and a
 * retained, headless ConnectFragment. Results come back through the FragmentHost and
 * ConnectionListener callbacks, which pass them to the current step fragment only if it has the
 * expected type. onStart picks step 1 or step 3 from the session state. A successful login moves
 * to step 3, or in login-only mode finishes with result code 3001.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.badoualy.stepperindicator.StepperIndicator;

import app.network.AccountClient;
import app.network.ConnectionListener;
import app.network.DownloadCallback;
import app.network.DownloadProgressFragment;
import app.network.SessionStore;
import app.network.WebLinkFragment;

import ir.sybevio.root.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivationActivity extends AppCompatActivity
        implements
        FragmentHost, ConnectionListener {
    /**
     * On first creation this is true when the "max_steps" extra equals "login_only"; after that it
     * comes from saved state. When true, the indicator shows two steps and the flow ends right
     * after login.
     */
    protected boolean loginOnly;
    private Step step = Step.START;
    private StepperIndicator stepIndicator = null;


    enum Step {START, LOGIN, DO_LOGIN}

    @Override
    public void onRegisterCancelled() {
        // The cancel goes through a fresh client bound to the same connect fragment.
        new AccountClient(this, getConnectFragment()).cancel();
    }

    /**
     * Looks up the headless fragment by tag and adds it without a container if it is missing. It
     * therefore has no view but shares the activity's lifecycle.
     */
    private ConnectFragment getConnectFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConnectFragment connectFragment = (ConnectFragment)
                fragmentManager.findFragmentByTag("CONNECT_FRAGMENT");
        if (connectFragment == null) {
            connectFragment = ConnectFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(connectFragment, "CONNECT_FRAGMENT")
                    .commit();
        }
        return connectFragment;
    }


    private void removeStepFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment oldFragment = fragmentManager.findFragmentById(R.id.stepContainer);
            if (oldFragment != null) {
                fragmentManager.beginTransaction().remove(oldFragment).commit();
            }
        }

    }

    /**
     * Returns whatever occupies stepContainer, or null when no step is shown.
     */
    private Fragment getCurrentStepFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            return fragmentManager.findFragmentById(R.id.stepContainer);
        } else
            return null;

    }

    /**
     * The typed lookups return null while a different step is showing, so a callback that arrives
     * after the step has changed is dropped.
     */
    private DownloadFragment getDetailFragment() {
        Fragment current = getCurrentStepFragment();
        if (current instanceof DownloadFragment) return (DownloadFragment) current;
        return null;
    }

    private LoginFragment getActivationFragment() {
        Fragment current = getCurrentStepFragment();
        if (current instanceof LoginFragment) {
            return (LoginFragment) current;
        }
        return null;
    }

    private boolean hasStepFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager != null && fragmentManager.findFragmentById(R.id.stepContainer) != null;
    }

    @Override
    public void onSignupRequested(String name) {
        LoginFragment fragment = getActivationFragment();
        if (fragment != null)
            fragment.showSignup(name);
    }

    @Override
    public void startSignup(String name, LoginFragment.IdentifierType identifierType) {
        // Only the name is sent with the signup request.
        AccountClient request = new AccountClient(this, getConnectFragment());
        request.signUp(name);
    }

    @Override
    public void onJsonReceived(JSONObject json) {
        // Server JSON is delivered only while the product list step is current.
        DownloadFragment fragment = getDetailFragment();
        if (fragment != null) {
            fragment.loadJson(json);
        }
    }

    @Override
    public void startLogin(String name, String pass) {
        AccountClient request = new AccountClient(this, getConnectFragment());
        request.login(name, pass);
    }

    @Override
    public void startFetch() {
        new AccountClient(this, getConnectFragment()).queryProducts();
    }

    @Override
    public void onAccountExists(String name) {
        LoginFragment actFragment = getActivationFragment();
        if (actFragment != null)
            actFragment.onAccountExists(name);
    }

    @Override
    public void onSignupSuccess(String name) {
        LoginFragment actFragment = getActivationFragment();
        if (actFragment != null)
            actFragment.showLoginAfterSignup(name);
    }

    @Override
    public void onAccountNotFound(String name) {
        LoginFragment actFragment = getActivationFragment();
        if (actFragment != null)
            actFragment.onAccountNotFound(name);
    }

    /**
     * Forwarded to whichever step implements DownloadCallback; otherwise ignored.
     */
    @Override
    public void showFetchError(int errorId) {
        Fragment current = getCurrentStepFragment();
        if (current instanceof DownloadCallback) {
            DownloadCallback fragment = (DownloadCallback) current;
            fragment.showFetchError(errorId);
        }
    }

    @Override
    public void showNoFilesError(int errorId) {
        Fragment current = getCurrentStepFragment();
        if (current instanceof DownloadCallback) {
            DownloadCallback fragment = (DownloadCallback) current;
            fragment.showNoFilesError(errorId);
        }
    }

    /**
     * Replaces the current step if one is present and adds it otherwise. The indicator updates at
     * once, although the transaction commits asynchronously.
     */
    protected void showStep(Fragment fragment, int stepCount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentById(R.id.stepContainer) != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.stepContainer, fragment)
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .add(R.id.stepContainer, fragment)
                        .commit();
            }
            if (stepIndicator != null) {
                stepIndicator.setCurrentStep(stepCount);
            }
        }
    }

    protected void showStep3() {
        DownloadFragment downloadFragment = DownloadFragment.newInstance();
        showStep(downloadFragment, 3);
    }

    protected void showStep4() {
        DownloadProgressFragment resultFragment = DownloadProgressFragment.newInstance();
        showStep(resultFragment, 4);
    }

    /**
     * If the Realm already holds a config with a valid label, cancelling goes to the web link
     * step; otherwise the activity closes.
     */
    @Override
    public void onCancel() {
        Activation activation = Activation.create(this);
        if (activation.hasValidBundle()) {
            showStep2();
        } else
            finish();
    }

    protected void showStep1() {
        LoginFragment activationFragment = LoginFragment.newInstance();
        showStep(activationFragment, 1);
    }

    protected void showStep2() {
        WebLinkFragment fragment = WebLinkFragment.newInstance();
        showStep(fragment, 2);
    }

    protected void finishWithResult() {
        // The caller receives the custom result code 3001.
        setResult(3001);
        finish();
    }

    /**
     * The stored session is cleared first. In the login step the form is told the login failed. In
     * the download step the flow returns to step 1 so the user logs in again. Any other step is
     * left as it is.
     */
    @Override
    public void onRetry() {
        new SessionStore().clearSession();
        Fragment fragment = getCurrentStepFragment();
        if (fragment == null)
            return;
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).onLoginFailed();
        } else if (fragment instanceof DownloadFragment) {
            removeStepFragment();
            showStep1();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentStepFragment();
        // While the current step reports isSelectable() as true, or handles back itself (the login
        // form returns to its choice), back is swallowed. Every other case gets the default
        // behaviour.
        if (current != null && (current instanceof DownloadCallback)) {
            if (!((DownloadCallback) current).isSelectable() && !((DownloadCallback) current).onBackPressed())
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Saved state takes priority over the intent, so the mode survives recreation.
        loginOnly = savedInstanceState != null ?
                savedInstanceState.getBoolean("max_step_login_only", false)
                : "login_only".equals(ActivationActivity.this.getIntent().getStringExtra("max_steps"));

        stepIndicator = (StepperIndicator) findViewById(R.id.stepperIndicator);
        if (loginOnly && stepIndicator != null)
            stepIndicator.setStepCount(2);
        // Called early so the connect fragment is attached before any request uses it.
        getConnectFragment();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("max_step_login_only", loginOnly);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionStore session = new SessionStore();
        // A step is chosen only when the container is empty, so a step restored after recreation
        // or restart is kept.
        if (!hasStepFragment()) {
            if (!session.isLoggedIn()) {
                showStep1();
            } else {
                showStep3();
            }
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    @Override
    public void onMessageReceived(String message, HashMap<String, String> extras) {
        Log.v(getClass().getName(), "message recieved : " + message);
        // A missing title becomes an empty string. The single positive button only dismisses the
        // dialog.
        String title = extras.get("title");
        if (title == null)
            title = "";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("تایید", null)
                .show();

    }

    protected void initViews() {
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activation);
        setupToolbar();
        ImageView logo = (ImageView) findViewById(R.id.logo);
        if (logo != null) {
            setupLogo(logo);
        }
    }

    /**
     * Empty hook, called only when the layout contains a logo view.
     */
    protected void setupLogo(ImageView logo) {
    }

    @Override
    public void onLoginSuccess(String username) {
        // The login form is notified before navigation replaces it.
        LoginFragment actFrag = getActivationFragment();
        if (actFrag != null)
            actFrag.onLoginSuccess(username);
        if (loginOnly) {
            finishWithResult();
        } else
            showStep3();
    }

    @Override
    public void onItemLoaded(DownloadFragment.FileGroupList model) {
        // Moves to the progress step whatever the loaded list contains.
        showStep4();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }


}
