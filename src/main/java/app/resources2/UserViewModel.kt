/*
 * Drives the sign-up and login screens through an AuthState value plus one-shot AuthEvents. The
 * init block opens two realms, builds a UserSession and observes its loginState forever, and
 * onLoginStateChanged maps each value to a state. register and login each cancel any earlier
 * request of their kind before building an inner request and calling trySend. Each request's
 * callbacks emit an event, switch a loading LiveData and may move the state. Every state write
 * calls dispatcher.increment() so observers can react, and onCleared cancels both requests and
 * closes the session.
 */
package app.resources2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.util.LogHelper
import app.util.StringUtils
import com.android.volley.VolleyError
import app.network.BaseApiRequest
import livedata.events.SingleLiveEvent
import livedata.events.VersionCounterLiveData
import app.network.SessionStore
import ir.sybevio.root.connection.ResultResponse
import ir.sybevio.root.connection.SessionResponse
import ir.sybevio.root.products.Products
import org.json.JSONObject
import realm.model.SettingsStore
import session.UserSession

class UserViewModel : ViewModel() {

    val cache = SessionStore()
    private var registerRequest: RegisterRequest? = null
    private var loginRequest: LoginRequest? = null
    /**
     * This is null when either realm fails to open, and every use goes through ?. calls. In that
     * case no login-state callback arrives, so state stays UNKNOWN until a login or registration
     * reply moves it.
     */
    val session: UserSession?

    val dispatcher = VersionCounterLiveData()

    var state = AuthState.UNKNOWN
        /**
         * The setter is private and bumps dispatcher on every write, even when the new value
         * equals the old one.
         */
        private set(value) {
            field = value
            dispatcher.increment()
        }

    val events = SingleLiveEvent<AuthEvent>()
    val registerLoading = MutableLiveData(false)

    fun setRegisterLoading(bool: Boolean) {
        registerLoading.setValue(bool)
    }

    val loginLoading = MutableLiveData(false)

    fun setLoginLoading(bool: Boolean) {
        loginLoading.setValue(bool)
    }

    /**
     * This also lowers the loading flag, which is why the request callbacks call it after every
     * finished outcome.
     */
    private fun cancelLogin() {
        loginRequest?.cancel()
        loginRequest = null
        setLoginLoading(false)
    }

    private fun cancelRegister() {
        registerRequest?.cancel()
        registerRequest = null
        setRegisterLoading(false)
    }


    enum class AuthState {
        UNKNOWN,
        LOGGED,
        LOGIN,
        REGISTER,
        REGISTERED_WAIT_FOR_CODE,
        FORGET
    }

    enum class AuthEvent {
        REGISTER_USER_CREATED,
        REGISTER_USER_NOT_CREATED_BECAUSE_EXISTED,
        REGISTER_USER_NOT_ACTIVATED_AND_PASSWORD_SENT_AGAIN,
        REGISTER_INPUT_IS_WRONG,
        LOGIN_INPUT_IS_WRONG,
        LOGIN_ERROR,
        LOGGED_SUCCESSFULLY,
        CONNECTION_ERROR,
        SERVER_RESPONSE_ERROR
    }

    init {

        val settings = SettingsStore.openRealm()
        // The products realm is opened only when the settings realm opened, and both must be
        // non-null to build the session.
        val pRealm = if (settings != null) Products.openRealm() else null

        session = if (settings != null && pRealm != null) {
            UserSession(settings, pRealm)
        } else {
            null
        }

        // The observer has no lifecycle owner, so updates arrive regardless of any screen's
        // lifecycle.
        session?.loginState
            ?.observeForever { b ->
                onLoginStateChanged(b)
            }
    }

    /**
     * A true value always gives LOGGED. For false or null, LOGGED goes to REGISTER. UNKNOWN goes
     * to REGISTERED_WAIT_FOR_CODE when a token is stored, and to REGISTER otherwise. LOGIN,
     * REGISTER, REGISTERED_WAIT_FOR_CODE and FORGET stay unchanged.
     */
    private fun onLoginStateChanged(b: Boolean?) {
        if (b == true) {
            state = AuthState.LOGGED
        } else if (b == null || b == false) {
            when (state) {
                AuthState.LOGGED -> {
                    state = AuthState.REGISTER
                }
                AuthState.UNKNOWN -> {
                    when {
                        StringUtils.isNotEmpty(session?.token) -> {
                            state = AuthState.REGISTERED_WAIT_FOR_CODE
                        }
                        else -> {
                            state = AuthState.REGISTER
                        }
                    }
                }
                else -> {
                    // nothing.
                }
            }
        }
    }

    /**
     * Sends the username under the address key and maps the server's result string to an
     * AuthEvent.
     */
    private inner class RegisterRequest(
        private val username: String,
        private val password: String?
    ) : BaseApiRequest<ResultResponse>("2", "signup", "Register", ResultResponse::class.java) {

        private val addressKey = "address"
        private val createdKey = "created"
        private val existKey = "exist"
        private val notActiveKey = "notactive"
        private val wrongKey = "wrong"
        private val errorKey = "error"

        override fun onStart() {
            cancel()
            cancelRegister()
        }

        /**
         * A transport failure clears the request and the loading flag before reporting
         * CONNECTION_ERROR.
         */
        override fun onError(error: VolleyError) {
            LogHelper.errorFor(this, error.toString())
            cancel()
            cancelRegister()
            events.send(AuthEvent.CONNECTION_ERROR)
        }

        override fun addExtraParams(json: JSONObject?) {
            super.addExtraParams(json)
            json?.put(addressKey, username)
        }

        /**
         * The loading flag is raised here and lowered by cancelRegister in every finishing
         * callback.
         */
        override fun send() {
            super.send()
            setRegisterLoading(true)
        }

        /**
         * A "created" result saves the username, emits REGISTER_USER_CREATED and moves to
         * REGISTERED_WAIT_FOR_CODE. A "notactive" result does the same but with its own event.
         * "exist" and "wrong" only emit events, null emits SERVER_RESPONSE_ERROR, and any other
         * string emits nothing. Every branch ends by clearing the request and the loading flag.
         */
        override fun onSuccess(response: ResultResponse) {
            if (response.result == null) {
                events.send(AuthEvent.SERVER_RESPONSE_ERROR)
            } else if (response.result == createdKey) {
                session?.saveUsername(username)
                events.send(AuthEvent.REGISTER_USER_CREATED)
                state = AuthState.REGISTERED_WAIT_FOR_CODE
            } else if (response.result == existKey) {
                events.send(AuthEvent.REGISTER_USER_NOT_CREATED_BECAUSE_EXISTED)
            } else if (response.result == notActiveKey) {
                session?.saveUsername(username)
                events.send(AuthEvent.REGISTER_USER_NOT_ACTIVATED_AND_PASSWORD_SENT_AGAIN)
                state = AuthState.REGISTERED_WAIT_FOR_CODE
            } else if (response.result == wrongKey) {
                events.send(AuthEvent.REGISTER_INPUT_IS_WRONG)
            }

            cancel()
            cancelRegister()
        }
    }

    /**
     * The previous registration is cancelled first, so only one sign-up request is tracked at a
     * time, and each call builds a fresh request object.
     */
    fun register(username: String, password: String? = null) {
        cancelRegister()
        registerRequest = RegisterRequest(username, password)
        registerRequest?.trySend()
    }

    /**
     * Puts the username and password into the body. On a "logged" reply, it stores the returned
     * session through a new SessionStore.
     */
    private inner class LoginRequest(
        private val username: String,
        private val password: String
    ) : BaseApiRequest<SessionResponse>("2", "login", "Login", SessionResponse::class.java) {

        private val usernameKey = "username"
        private val passwordKey = "password"
        private val errorKey = "error"
        private val invalidKey = "invalid"
        private val loggedKey = "logged"

        override fun onStart() {
            cancel()
            cancelLogin()
        }

        override fun onError(error: VolleyError) {

            LogHelper.errorFor(this, error.toString())

            cancel()
            cancelLogin()
            events.send(AuthEvent.CONNECTION_ERROR)

        }

        /**
         * Both fields are skipped when the base class passes a null body.
         */
        override fun addExtraParams(json: JSONObject?) {
            super.addExtraParams(json)
            if (json != null) {
                json.put(usernameKey, username)
            }
            if (json != null) {
                json.put(passwordKey, password)
            }
        }

        override fun send() {
            super.send()
            setLoginLoading(true)
        }

        /**
         * Both "error" and "invalid" give LOGIN_ERROR, and null gives SERVER_RESPONSE_ERROR. A
         * "logged" reply emits LOGGED_SUCCESSFULLY and sets LOGGED even when the session string is
         * empty, in which case nothing is saved. Other strings emit nothing, and the request and
         * loading flag are cleared in every case.
         */
        override fun onSuccess(response: SessionResponse) {

            if (response.result == null) {
                events.send(AuthEvent.SERVER_RESPONSE_ERROR)
            } else if (response.result == errorKey) {
                events.send(AuthEvent.LOGIN_ERROR)
            } else if (response.result == invalidKey) {
                events.send(AuthEvent.LOGIN_ERROR)
            } else if (response.result == loggedKey) {

                if (StringUtils.isNotEmpty(response.session)) {
                    val usr = SessionStore()
                    usr.saveSession(username, response.session)
                }

                events.send(AuthEvent.LOGGED_SUCCESSFULLY)
                state = AuthState.LOGGED
            }

            cancel()
            cancelLogin()

        }
    }

    /**
     * Any running login is cancelled first, so a second tap replaces the earlier request.
     */
    fun login(username: String, password: String) {
        cancelLogin()
        loginRequest = LoginRequest(username, password)
        loginRequest?.trySend()
    }

    /**
     * Only three moves are allowed: REGISTER to LOGIN, LOGIN to REGISTER, and
     * REGISTERED_WAIT_FOR_CODE to REGISTER. For example, changeState(LOGIN) while LOGGED is
     * ignored, and every other target is ignored as well.
     */
    fun changeState(to: AuthState) {
        when (to) {
            AuthState.LOGIN -> {
                when (state) {
                    AuthState.REGISTER -> {
                        state = to
                    }
                    else -> Unit
                }
            }
            AuthState.REGISTER -> {
                when (state) {
                    AuthState.LOGIN -> {
                        state = to
                    }
                    AuthState.REGISTERED_WAIT_FOR_CODE -> {
                        state = to
                    }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }

    /**
     * Both pending requests are cancelled, which also resets both loading flags, and the session
     * is closed.
     */
    override fun onCleared() {
        super.onCleared()
        cancelLogin()
        session?.close()
        cancelRegister()
    }
}
