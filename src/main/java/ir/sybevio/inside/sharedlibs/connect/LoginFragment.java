/*
 * Drives a login and signup screen as a small state machine. setState runs the exit actions of the
 * old state, then the enter actions of the new one, and these toggle field visibility, enabled
 * flags and the progress bar. Button clicks and IME actions normalize and validate the identifier,
 * move to a waiting (_NET) state, and call the host's startLogin or startSignup. The host answers
 * through onLoginFailed, onAccountExists, onAccountNotFound and onLoginSuccess, and the
 * DownloadCallback methods return a waiting state to its input state. The state label and pending
 * identifier survive recreation through the saved instance state, and the state is only applied
 * once the views exist.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.network.DownloadCallback;
import app.util.StringUtils;

import ir.sybevio.root.R;

import java.util.regex.Pattern;

public class LoginFragment extends Fragment implements DownloadCallback, TextView.OnEditorActionListener {

    /**
     * Each label equals its constant's name, so the toString value saved in onSaveInstanceState
     * parses back with State.valueOf.
     */
    protected enum State {
        START("START"),
        CHOOSE("CHOOSE"),
        SIGNUP("SIGNUP"),
        SIGNUP_NET("SIGNUP_NET"),
        LOGIN_AFTER_SIGNUP("LOGIN_AFTER_SIGNUP"),
        LOGIN("LOGIN"),
        LOGIN_NET("LOGIN_NET"),
        LOGIN_NET_AFTER_SIGNUP("LOGIN_NET_AFTER_SIGNUP"),
        LOGGED("LOGGED");

        private final String label;

        State(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }

    }

    /**
     * Anchored with ^ and $, so find() must match the whole string. The last domain label must be
     * 2 to 6 letters, in either case.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Accepts an optional "+", an optional "0", then 3 to 10 digits. For example, "09123" matches,
     * while "0912-345" fails on the hyphen.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile(
            "^[+]?0?\\d{3,10}$", Pattern.DOTALL);

    /**
     * Null or empty input returns false before the pattern runs.
     */
    public static boolean isEmail(String email) {
        return StringUtils.isNotEmpty(email) && EMAIL_PATTERN.matcher(email).find();
    }
    public static boolean isPhone(String phone) {
        return StringUtils.isNotEmpty(phone) && PHONE_PATTERN.matcher(phone).find();
    }


    public enum IdentifierType {
        EMAIL,
        PHONE
    }

    private EditText identifierField;
    private EditText passwordField;
    private ViewGroup identifierContainer;
    private ViewGroup passwordContainer;
    private View buttonBar;
    private Button nextButton;
    private Button loginButton;
    private View loginDivider;
    private View hintLayout;
    private TextView errorText;
    private ProgressBar progressBar;

    private Context context;
    private FragmentHost listener;

    /**
     * START has no enter or exit branch in setState. onCreateView replaces it with CHOOSE or the
     * saved state.
     */
    private LoginFragment.State state = LoginFragment.State.START;
    /**
     * Holds the email or phone identifier that LOGIN_AFTER_SIGNUP logs in with, since the
     * identifier field is hidden in that state.
     */
    private String pendingEmail = null;


    /**
     * Uses the identifier field's window token. Exceptions, such as the one raised when context
     * has been cleared by onDetach, are printed instead of propagated.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(identifierField.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The state changes first, so the field and next button are disabled before the host is asked
     * to sign up. After detach the listener is null and no call is made.
     */
    private void requestSignup(String identifier, LoginFragment.IdentifierType type) {
        setState(LoginFragment.State.SIGNUP_NET);

        identifierField.clearFocus();
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(identifierField.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (listener != null)
            listener.startSignup(identifier, type);
    }


    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public LoginFragment() {
    }

    /**
     * Rewrites the field with StringUtils.normalize's result when that result is non-empty. An
     * empty result leaves the typed text in place.
     */
    private void normalizeIdentifier() {
        Editable editable = identifierField.getText();
        if (editable != null) {
            String s = editable.toString();
            String formatted = StringUtils.normalize(s);
            if (StringUtils.isNotEmpty(formatted) && formatted != s) {
                identifierField.setText(formatted);
            }
        }
    }


    /**
     * From CHOOSE the first click only reveals the signup form, and a second click in SIGNUP
     * submits it.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            normalizeIdentifier();
            if (state == LoginFragment.State.CHOOSE) {
                setState(LoginFragment.State.SIGNUP);
            } else if (state == LoginFragment.State.SIGNUP) {
                submitSignup();
            }
        }
    };


    /**
     * From CHOOSE the first click reveals the login form. Clicks in LOGIN or LOGIN_AFTER_SIGNUP
     * submit.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            normalizeIdentifier();
            if (state == LoginFragment.State.CHOOSE) {
                setState(LoginFragment.State.LOGIN);
            } else if (state == LoginFragment.State.LOGIN || state == LoginFragment.State.LOGIN_AFTER_SIGNUP) {
                submitLogin();
            }
        }
    };


    /**
     * Sets every view it handles on each call, so no visibility carries over from the previous
     * state. For example, CHOOSE passes (false, false, true, true), which hides both fields and
     * shows both buttons, the divider and the bar.
     */
    private void updateVisibility(boolean identifier, boolean password, boolean login, boolean next) {
        int newValue = View.GONE;
        identifierContainer.getVisibility();

        newValue = identifier ? View.VISIBLE : View.GONE;
        identifierContainer.setVisibility(newValue);

        newValue = password ? View.VISIBLE : View.GONE;
        passwordContainer.setVisibility(newValue);

        newValue = login ? View.VISIBLE : View.GONE;
        loginButton.setVisibility(newValue);

        newValue = login ? View.VISIBLE : View.GONE;
        loginDivider.setVisibility(newValue);

        newValue = next ? View.VISIBLE : View.GONE;
        nextButton.setVisibility(newValue);

        // The bar holding both buttons shows when either login or next is shown. The divider
        // follows the login button alone.
        newValue = (login || next) ? View.VISIBLE : View.GONE;
        buttonBar.setVisibility(newValue);
    }


    /**
     * Subclass hook, empty here. It runs after the views are looked up and listeners attached, but
     * before the first setState.
     */
    protected void initViews(View rootView) {
    }


    /**
     * The positive button has no listener, so pressing it only dismisses the dialog.
     */
    protected void showAlertDialog() {
        new AlertDialog.Builder(context)
                .setPositiveButton(getString(R.string.login_ok), null)
                .setTitle(getString(R.string.login_failed_title))
                .setMessage(getString(R.string.login_wrong_password))
                .show();
    }

    /**
     * In LOGIN the identifier comes from the field and is validated. In LOGIN_AFTER_SIGNUP it is
     * pendingEmail and the hidden field is not read.
     */
    private void submitLogin() {
        String identifier = null;
        if (state == State.LOGIN) {
            identifierField.setError(null);

            // Trims and strips all spaces, so " 912 345 " becomes "912345".
            identifier = identifierField.getText().toString().trim().replace(" ", "");
            boolean email = isEmail(identifier);
            boolean phone = isPhone(identifier);
            // isPhone being true guarantees a non-empty string, so charAt(0) is in range. For
            // example, "9123456" becomes "09123456", and the field shows the new value.
            if (phone && identifier.charAt(0) != '0') {
                identifier = '0' + identifier;
                identifierField.setText(identifier);
            }

            // An invalid identifier keeps the state at LOGIN and sends nothing.
            if (!email && !phone) {
                identifierField.setError(getString(R.string.login_invalid_identifier));
                identifierField.requestFocus();
                return;
            }

            loginButton.requestFocus();
        } else if (state == State.LOGIN_AFTER_SIGNUP) {
            identifier = pendingEmail;
        }


        String password = passwordField.getText().toString();
        passwordField.setError(null);

        // An empty password stops here, before any state change, so the form stays editable.
        if (StringUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.login_password_required));
            passwordField.requestFocus();
            return;
        }

        // LOGIN maps to LOGIN_NET and LOGIN_AFTER_SIGNUP maps to LOGIN_NET_AFTER_SIGNUP. This lets
        // failure or cancel return to the matching input state.
        setState(state == State.LOGIN ? State.LOGIN_NET : State.LOGIN_NET_AFTER_SIGNUP);

        if (listener != null)
            listener.startLogin(identifier, password);
    }


    /**
     * Applies the same space stripping and leading-zero rule as login. An identifier that is
     * neither email nor phone re-enters SIGNUP and sends no request.
     */
    private void submitSignup() {
        identifierField.setError(null);

        String identifier = identifierField.getText().toString().trim().replace(" ", "");
        boolean email = isEmail(identifier);
        boolean phone = isPhone(identifier);

        if (phone && identifier.charAt(0) != '0') {
            identifier = '0' + identifier;
            identifierField.setText(identifier);
        }

        if (!email && !phone) {
            showSignup(identifier);
            return;
        }

        nextButton.requestFocus();
        // A string matching the email pattern contains "@" and so cannot match the digits-only
        // phone pattern, which makes the type choice unambiguous.
        requestSignup(identifier, email ? IdentifierType.EMAIL : IdentifierType.PHONE);
    }


    /**
     * Ignored unless a login request is pending. Otherwise it returns to the matching input state,
     * alerts, and clears the password while marking it wrong.
     */
    public void onLoginFailed() {
        if (state == State.LOGIN_NET || state == State.LOGIN_NET_AFTER_SIGNUP) {
            setState(state == State.LOGIN_NET ? State.LOGIN : State.LOGIN_AFTER_SIGNUP);
            showAlertDialog();
            passwordField.setError(getString(R.string.login_wrong_password));
            passwordField.setText("");
        }
    }


    /**
     * Stores the identifier so the following password-only login uses it.
     */
    public void onAccountExists(String identifier) {
        pendingEmail = identifier;
        identifierField.setError(getString(R.string.login_account_exists));
        setState(State.LOGIN_AFTER_SIGNUP);
    }


    public void onAccountNotFound(String identifier) {
        identifierField.setError(getString(R.string.login_account_not_found));
        setState(State.SIGNUP);
    }


    /**
     * The identifier is unused. LOGGED has no enter branch, so the exit of the waiting state
     * decides the views: from LOGIN_NET the fields are re-enabled and the progress bar is hidden.
     */
    public void onLoginSuccess(String identifier) {
        setState(State.LOGGED);
    }


    public void showLoginAfterSignup(String identifier) {
        pendingEmail = identifier;
        setState(State.LOGIN_AFTER_SIGNUP);
    }


    /**
     * The identifier argument is ignored, and the field keeps its current text.
     */
    public void showSignup(String identifier) {
        setState(State.SIGNUP);
    }


    /**
     * state is assigned before either switch, so code run during the enter branch sees the new
     * state. States without a case do nothing on that side, and setting the same state again
     * reruns both its exit and its enter actions.
     */
    protected void setState(LoginFragment.State newState) {
        LoginFragment.State oldState = state;
        state = newState;


        //handle what should happen on each state exit
        switch (oldState) {
            case LOGIN_AFTER_SIGNUP:
                errorText.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                break;

            case SIGNUP_NET:
                nextButton.setEnabled(true);
                identifierField.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                break;

            // Falls through on purpose: leaving LOGIN_NET re-enables the identifier and then also
            // runs LOGIN_NET_AFTER_SIGNUP's password, button and progress reset.
            case LOGIN_NET:
                identifierField.setEnabled(true);
            case LOGIN_NET_AFTER_SIGNUP:
                passwordField.setEnabled(true);
                loginButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                break;
        }


        //handle what should happen on each state enter (entered state)
        // 117441316 and 117441315 are the custom login and signup IME action ids
        switch (newState) {
            case LOGIN:
                updateVisibility(true, true, true, false);
                if (StringUtils.isEmpty(identifierField.getText().toString()))
                    identifierField.requestFocus();
                // Enter on the identifier moves to the password field. The password field's custom
                // action is routed to submitLogin by onEditorAction.
                identifierField.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
                passwordField.setImeActionLabel(getString(R.string.login_action_login), 117441316);
                break;

            case LOGIN_AFTER_SIGNUP:
                updateVisibility(false, true, true, false);
                // The notice text depends on the pending identifier's type. If it is neither email
                // nor phone, errorText keeps whatever text it had before.
                if (isEmail(pendingEmail))
                    errorText.setText(getString(R.string.login_password_sent_email));
                else if (isPhone(pendingEmail))
                    errorText.setText(getString(R.string.login_password_sent_phone));
                errorText.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.VISIBLE);
                passwordField.setImeActionLabel(getString(R.string.login_action_login), 117441316);
                break;

            case SIGNUP_NET:
                updateVisibility(true, false, false, true);
                progressBar.setVisibility(View.VISIBLE);
                // Input is locked while the host works. The SIGNUP_NET exit branch unlocks it and
                // hides the progress bar.
                identifierField.setEnabled(false);
                nextButton.setEnabled(false);
                break;

            case LOGIN_NET:
                updateVisibility(true, true, true, false);
                progressBar.setVisibility(View.VISIBLE);
                identifierField.setEnabled(false);
                // Focus is cleared before hiding the keyboard, and both fields are disabled until
                // the request ends.
                identifierField.clearFocus();
                hideKeyboard();
                passwordField.clearFocus();
                passwordField.setEnabled(false);
                loginButton.setEnabled(false);
                break;

            case LOGIN_NET_AFTER_SIGNUP:
                updateVisibility(false, true, true, false);
                progressBar.setVisibility(View.VISIBLE);
                hideKeyboard();
                passwordField.clearFocus();
                passwordField.setEnabled(false);
                loginButton.setEnabled(false);
                break;

            case CHOOSE:
                updateVisibility(false, false, true, true);
                break;

            case SIGNUP:
                updateVisibility(true, false, false, true);
                identifierField.setImeActionLabel(getString(R.string.login_action_signup), 117441315);
                break;
        }
    }


    /**
     * Only waiting states react: each returns to its input state, whose exit branch re-enables the
     * controls. A cancel in any other state is ignored.
     */
    @Override
    public void onRequestCancelled(int code) {
        switch (state) {
            case SIGNUP_NET:
                setState(LoginFragment.State.SIGNUP);
                break;

            case LOGIN_NET:
                setState(LoginFragment.State.LOGIN);
                break;

            case LOGIN_NET_AFTER_SIGNUP:
                setState(LoginFragment.State.LOGIN_AFTER_SIGNUP);
                break;
        }
    }


    /**
     * Reverts waiting states like onRequestCancelled and also sends LOGIN_AFTER_SIGNUP back to
     * plain LOGIN. The toast shows in every state, including those with no case.
     */
    @Override
    public void onRequestFailed(int code) {
        switch (state) {
            case SIGNUP_NET:
                setState(LoginFragment.State.SIGNUP);
                break;

            case LOGIN_NET:
                setState(LoginFragment.State.LOGIN);
                break;

            case LOGIN_NET_AFTER_SIGNUP:
                setState(LoginFragment.State.LOGIN_AFTER_SIGNUP);
                break;

            case LOGIN_AFTER_SIGNUP:
                setState(LoginFragment.State.LOGIN);
                break;
        }
        Toast.makeText(context, getString(R.string.login_connection_error), Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns true when the press is consumed, which is stepping back from SIGNUP or LOGIN to
     * CHOOSE. Any other state returns false, leaving the caller to handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (state == LoginFragment.State.SIGNUP || state == LoginFragment.State.LOGIN) {
            setState(LoginFragment.State.CHOOSE);
            return true;
        }
        return false;
    }

    /**
     * The host context must implement FragmentHost. Otherwise attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActivityFragmentInteraction");
        }
    }


    /**
     * Only pendingEmail is restored here. The saved state waits for onCreateView, because setState
     * touches views that do not exist yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.pendingEmail = savedInstanceState.getString("loginfragment_email");
        }
    }


    protected int getLayoutId() {
        return R.layout.activation_login;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        identifierField = (EditText) rootView.findViewById(R.id.login_identifier);
        passwordField = (EditText) rootView.findViewById(R.id.login_password);
        identifierContainer = (RelativeLayout) rootView.findViewById(R.id.login_identifier_container);
        passwordContainer = (RelativeLayout) rootView.findViewById(R.id.login_password_container);
        buttonBar = rootView.findViewById(R.id.login_button_bar);
        loginButton = (Button) rootView.findViewById(R.id.login_button);
        nextButton = (Button) rootView.findViewById(R.id.login_next_button);
        loginDivider = rootView.findViewById(R.id.login_divider);
        hintLayout = rootView.findViewById(R.id.login_hint);
        hintLayout.setVisibility(View.GONE);
        errorText = (TextView) rootView.findViewById(R.id.login_error_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.login_progress);
        progressBar.setVisibility(View.GONE);

        nextButton.setOnClickListener(nextClickListener);
        loginButton.setOnClickListener(loginClickListener);
        identifierField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);

        initViews(rootView);

        // A fresh screen starts in CHOOSE. A saved label is reapplied through setState, so a saved
        // waiting state such as LOGIN_NET comes back with its progress bar showing and its inputs
        // disabled.
        State savedState = State.CHOOSE;

        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("loginfragment_state");
            if (StringUtils.isNotEmpty(state)) {
                savedState = State.valueOf(state);
            }
        }
        setState(savedState);


        return rootView;
    }


    /**
     * With listener null, the submit paths skip their host calls instead of failing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        this.context = null;
        this.listener = null;
    }


    /**
     * The two custom action ids submit in any state. IME_NULL is handled per state, and in LOGIN
     * only from the password field, so Enter in the identifier does not submit. Returning false
     * leaves the event to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // custom login IME action
        if (actionId == 117441316) {
            submitLogin();
            return true;
        // custom signup IME action
        } else if (actionId == 117441315) {
            submitSignup();
            return true;
        } else if (actionId == EditorInfo.IME_NULL) {
            if (this.state == LoginFragment.State.SIGNUP) {
                submitSignup();
                return true;
            } else if (this.state == LoginFragment.State.LOGIN_AFTER_SIGNUP) {
                submitLogin();
                return true;
            } else if (this.state == LoginFragment.State.LOGIN) {
                if (v == this.passwordField) {
                    submitLogin();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The state label is always saved, and pendingEmail only when non-empty. onCreate and
     * onCreateView read them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("loginfragment_state", this.state.toString());
        if (StringUtils.isNotEmpty(pendingEmail)) {
            outState.putString("loginfragment_email", this.pendingEmail);
        }
        super.onSaveInstanceState(outState);
    }

}
