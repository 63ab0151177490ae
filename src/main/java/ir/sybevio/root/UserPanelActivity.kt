/*
 * Shows the user account screen in one of three modes: signing in, registering, or a signed-in
 * profile with an avatar and a row of product icons. Button clicks and tappable text spans check
 * the input and then call the UserViewModel. The activity watches the view model's LiveData: a
 * changed user id picks which section to show, loading flags lock the buttons, and auth events
 * become field errors, dialogs or toasts. screenState remembers the current mode so the
 * sign-in-only "wait for code" UI is not drawn over other screens. Long-pressing the logo opens a
 * code dialog that switches tracking or shows the log.
 */
package ir.sybevio.root

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import app.resources2.TrackingHelper
import app.resources2.UserViewModel
import app.resources2.hide
import app.resources2.setVisible
import app.resources2.show
import realm.model.StringPair
import app.ui.userpanel.ActivityUserPanelBinding
import ui.typeface.FontManager
import ir.sybevio.root.products.Products
import app.settings.AppSettings
import ui.text.spans.CustomTypefaceSpan
import app.util.AppContext
import app.util.StringUtils
import app.util.LogHelper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import java.util.regex.Pattern

class UserPanelActivity : AppCompatActivity() {

    companion object {
        private val emailPattern : Pattern

        /**
         * Allows an optional leading "+", an optional "0" and then 3 to 10 digits; for example
         * "9123456" and "09123456" both match.
         */
        private val phonePattern : Pattern

        init {
            emailPattern = Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",Pattern.CASE_INSENSITIVE
            )
            phonePattern = Pattern.compile(
                "^[+]?0?\\d{3,10}$", Pattern.DOTALL
            )
        }

    }

    private lateinit var viewModel: UserViewModel
    /**
     * Stays null if construction throws, and in that case onCreate finishes the activity before
     * the rest of setup runs.
     */
    private var products: Products? = null

    /**
     * Used for dialog titles and the product icon captions. It is only set in onCreate after the
     * layout is inflated.
     */
    lateinit var tf : Typeface
    private lateinit var tfSans : Typeface
    private lateinit var tfEnglish : Typeface

    private lateinit var binding: ActivityUserPanelBinding

    /**
     * Starts at -1 so the first real id from the dispatcher always differs and draws a screen; the
     * same id arriving again is ignored.
     */
    private var lastUserId: Long = -1L
    /**
     * Set to 1 for signed in, 2 for sign-in and 3 for register by the show*State methods;
     * updateRegisteredState only changes views when this is 2.
     */
    private var screenState = -1

    /**
     * These spans are attached to the tappable part of the notification texts built in onCreate,
     * and they work only because each TextView is given LinkMovementMethod.
     */
    private val registerSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            switchToRegister()
        }
    }

    private val loginSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            switchToLogin()
        }
    }

    private val forgetSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            openForgetPage()
        }
    }

    /**
     * Clears the saved username through the session; does nothing when there is no session.
     */
    private val switchAccountSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            viewModel.session?.saveUsername(null)
        }
    }

    /**
     * Uses the same checks as attemptRegister: the text must pass the email or the phone pattern,
     * and a phone number gets a leading zero added. After that the password must be non-empty
     * before viewModel.login is called.
     */
    private fun attemptLogin() {
        StringUtils.hideKeyboard(binding.userLoginPassword.windowToken)
        binding.userLoginPassword.error = null
        binding.userLoginEmail.error = null


        // Spaces inside the text are removed too, so "0912 345 678" is checked as "0912345678".
        var email: String? = binding.userLoginEmail.text?.toString()?.trim()?.replace(" ", "")

        val isValidEmail = isEmailValid(email)
        val isValidPhone = isPhoneValid(email)
        // isPhoneValid needs at least three digits, so email is never empty here. For example
        // "9123456" becomes "09123456", and the field shows the changed value.
        if (isValidPhone && email?.get(0) != '0') {
            email = "0" + email
            binding.userLoginEmail.setText(email)
        }
        // The email and phone flags were computed before the zero was added, and the new string
        // still matches the same pattern.
        if (email != null && (isValidEmail || isValidPhone)) {
            binding.userPanelLoginButton.requestFocus()
            val password = binding.userLoginPassword.text?.toString()
            if (!password.isNullOrEmpty()) {
                viewModel.login(email, password)
            } else {
                val errorMessage = getString(R.string.error_invalid_password)
                binding.userLoginPassword.error = errorMessage.createErrorSpan(tfSans)
                binding.userLoginPassword.requestFocus()
            }
        } else {
            val errorMessage = getString(R.string.error_invalid_email)
            binding.userLoginEmail.error = errorMessage.createErrorSpan(tfSans)
        }

    }

    // loading
    private fun showLoginProgress(aBoolean: Boolean?) {
        LogHelper.log(this, aBoolean)
        // A null from LiveData is ignored and the views keep their current state. The button stays
        // disabled while the progress view shows, so the form cannot be sent twice.
        if (aBoolean != null) {
            binding.userLoginProgress.setVisible(aBoolean)
            binding.userPanelLoginButton.isEnabled = !aBoolean
        }
    }

    // کدهای مخفی برای کنترل ردیابی و نمایش لاگ
    private fun showCodeDialog(): Boolean {
        // Each entered code is compared with fixed strings. A match runs one TrackingHelper call
        // or shows the log, and any other input changes the toast text to the error message.
        // Returning true tells the long-click listener that the press was handled.
        MaterialDialog.Builder(this)
            .input("کد را وارد کنید : ", null, true) { _, input ->
                var text = "کد اعمال شد.\r\n$input"
                when (input.toString()) {
                    "8993" -> TrackingHelper.stopMainAndApps()
                    "8994" -> TrackingHelper.startMainAndApps()
                    "8995" -> TrackingHelper.stopMainOnly()
                    "8996" -> TrackingHelper.startMainOnly()
                    "9001" -> showLog()
                    else -> {
                        text = "کد اشتباه است.\r\n$input"
                    }
                }
                Toast.makeText(this@UserPanelActivity, text, Toast.LENGTH_SHORT).show()
            }
            .show()
        return true
    }


    private fun showRegisterProgress(aBoolean: Boolean?) {
        LogHelper.log(this, aBoolean)
        if (aBoolean != null) {
            binding.userRegisterProgress.setVisible(aBoolean)
            binding.userPanelRegisterButton.isEnabled = !aBoolean
        }
    }

    // به روزرسانی وضعیت انتظار کد پس از ثبت نام
    private fun updateRegisteredState(aString: StringPair?) {
        // The pair comes from the session's login resource. Its secondValue, when not empty, is
        // shown in the login field, the field is locked, and the "wait for code" group is shown.
        // When the pair is null or invalid, or the sign-in screen is not shown, both hints are
        // hidden.
        if (aString == null || !aString.isValid || screenState != 2) {
            binding.userPanelLoginWaitForCodeGroup.hide()
            binding.userLoginRegisterNotification.hide()
        } else {
            val password = aString.secondValue
            if (StringUtils.isNotEmpty(password)) {
                binding.userLoginEmail.setText(password)
                binding.userLoginEmail.setTag(R.id.registered_field_is_set, true)
                binding.userLoginEmail.isEnabled = false
                binding.userPanelLoginWaitForCodeGroup.show()
                binding.userLoginRegisterNotification.hide()
            } else {
                binding.userLoginEmail.isEnabled = true
                // The tag marks text that this method put in the field, so only that text is
                // cleared later and anything the user typed is left alone.
                if (true == binding.userLoginEmail.getTag(R.id.registered_field_is_set)) {
                    binding.userLoginEmail.setText("")
                    binding.userLoginEmail.setTag(R.id.registered_field_is_set, null)
                }
                binding.userPanelLoginWaitForCodeGroup.hide()
                binding.userLoginRegisterNotification.show()
            }
        }

    }

    /**
     * Maps each event to one reaction. Registration success shows an info dialog, a duplicate or
     * bad registration input marks the register field, network or server problems show a toast,
     * and a failed login clears the password. Any other event, or null, is ignored.
     */
    private fun handleAuthResult(result: UserViewModel.AuthEvent?) {
        when (result) {
            UserViewModel.AuthEvent.REGISTER_USER_CREATED, UserViewModel.AuthEvent.REGISTER_USER_NOT_ACTIVATED_AND_PASSWORD_SENT_AGAIN -> {
                MaterialDialog.Builder(this)
                    .positiveText("باشه")
                    .title("ثبت نام انجام شد")
                    .content("ثبت نام انجام شد و یک رمز عبور به شماره/ایمیل شما پیامک/ایمیل شد. لطفا دقایقی صبر کنید و اگر بعد از چند دقیقه رمز عبور را دریافت نکردید مجدد تلاش کنید. لطفا رمز عبور را برای نصب مجدد برنامه نزد خود نگاه دارید.")
                    .typeface(tfSans, tf)
                    .theme(Theme.LIGHT)
                    .build()
                    .show()
            }
            UserViewModel.AuthEvent.REGISTER_USER_NOT_CREATED_BECAUSE_EXISTED -> {
                binding.userRegisterEmail.error = getString(R.string.error_duplicate_email)
                    .createErrorSpan(tfSans)
                binding.userRegisterEmail.requestFocus()
            }
            UserViewModel.AuthEvent.REGISTER_INPUT_IS_WRONG -> {
                binding.userRegisterEmail.error = getString(R.string.error_invalid_email)
                    .createErrorSpan(tfSans)
                binding.userRegisterEmail.requestFocus()
            }
            UserViewModel.AuthEvent.CONNECTION_ERROR -> {
                Toast.makeText(
                    this, R.string.connection_error,
                    Toast.LENGTH_SHORT
                ).show()
            }
            UserViewModel.AuthEvent.SERVER_RESPONSE_ERROR -> {
                Toast.makeText(
                    this, R.string.connect_bad_response,
                    Toast.LENGTH_SHORT
                ).show()
            }
            UserViewModel.AuthEvent.LOGIN_ERROR -> {
                // The password is cleared first, then the error is set, so the error stays on the
                // now-empty field.
                binding.userLoginPassword.setText("")
                binding.userLoginPassword.error = getString(R.string.dialog_invalid_login_text)
                    .createErrorSpan(tfSans)
            }
            else -> {
            }
        }

    }

    private fun attemptRegister() {
        StringUtils.hideKeyboard(binding.userRegisterEmail.windowToken)
        // Passing null clears any earlier error, because createErrorSpan returns null for a null
        // receiver.
        showEmailError(null)
        var email: String? = binding.userRegisterEmail.text?.toString()?.trim()?.replace(" ", "")
        val isValidEmail: Boolean = isEmailValid(email)
        val isValidPhone: Boolean = isPhoneValid(email)
        if (isValidPhone && email?.get(0) != '0') {
            email = "0" + email
            binding.userRegisterEmail.setText(email)
        }
        if (email != null && (isValidEmail || isValidPhone)) {
            binding.userPanelRegisterButton.requestFocus()
            viewModel.register(email)
        } else {
            showEmailError(getString(R.string.error_invalid_email))
        }

    }

    private fun onUserIdChanged(id: Long?) {
        // Only a new non-null id redraws the screen, and the mode is read from viewModel.state at
        // that moment, not from the id.
        if (id != null && lastUserId != id) {
            lastUserId = id
            when (viewModel.state) {
                UserViewModel.AuthState.LOGGED -> showLoggedInState()
                UserViewModel.AuthState.LOGIN -> showLoginState()
                UserViewModel.AuthState.REGISTER -> {
                    showRegisterState()
                }
                // After registering, the user is sent to the sign-in screen. updateRegisteredState
                // then shows the waiting UI if the login resource holds a value.
                UserViewModel.AuthState.REGISTERED_WAIT_FOR_CODE -> {
                    showLoginState()
                }
                else -> {
                }
            }
        }
    }

    private fun finishWithResult() {
        // The cached user is logged out before the result is set and the activity closes.
        viewModel.cache.logout()
        setResult(6002)
        finish()
    }

    /**
     * Matches the single-action callback signature that onPositive expects; both arguments are
     * unused.
     */
    private fun onLogoutConfirmed(dialog: MaterialDialog, which: DialogAction) {
        finishWithResult()
    }

    private fun refreshAvatar() {
        // The drawable is looked up by name, so avatar value 3 resolves to the resource "avatar_3"
        // in this package.
        binding.userPanelAvatar.setImageResource(resources.getIdentifier("avatar_" + viewModel.cache.avatar, "drawable", packageName))
    }

    private fun openForgetPage() {
        AppContext.openUrl(AppContext.getContext(), "https://site.example/login/forget")
    }

    private fun confirmLogout() {
        MaterialDialog.Builder(this)
            .positiveText("بله")
            .negativeText("خیر")
            .title("خروج از حساب کاربری")
            .content("در صورت خروج از حساب کاربری، فایلهای دانلود شده حذف خواهند شد و در صورت ورود مجدد، بایستی دوباره دانلود شوند. آیا از خروج از حساب کاربری مطمئن هستید؟")
            .typeface(tfSans, tf)
            .theme(Theme.LIGHT)
            .onPositive(this::onLogoutConfirmed)
            .build()
            .show()
    }

    private fun switchToLogin() {
        val resource = viewModel.registerLoading
        // A switch is refused while the other form's request is running, so the screen cannot
        // change under a pending registration.
        if (resource.value == true) {
            return
        }
        viewModel.changeState(UserViewModel.AuthState.LOGIN)
    }

    private fun switchToRegister() {
        val loading = viewModel.loginLoading
        // Same guard as switchToLogin, here using the login loading flag.
        if (loading.value == true) {
            return
        }
        viewModel.changeState(UserViewModel.AuthState.REGISTER)
    }

    // فقط گروه داده شده نمایش داده میشود
    private fun showSection(group: Group) {
        // Groups are compared by reference, and exactly one of the three main groups is made
        // visible.
        binding.userPanelLoginGroup.visibility = (if (group === binding.userPanelLoginGroup) View.VISIBLE else View.GONE)
        // The waiting group is hidden when leaving sign-in, but it is never shown from here; only
        // updateRegisteredState shows it.
        if (group !== binding.userPanelLoginGroup) {
            binding.userPanelLoginWaitForCodeGroup.hide()
        }
        binding.userLoginRegisterNotification.visibility =
            if (group === binding.userPanelLoginGroup) View.VISIBLE else View.GONE
        binding.userPanelLoggedGroup.visibility =
            (if (group === binding.userPanelLoggedGroup) View.VISIBLE else View.GONE)
        binding.userPanelRegisterGroup.visibility = (if (group === binding.userPanelRegisterGroup) View.VISIBLE else View.GONE)
    }

    // نمایش صحنه
    private fun showLoggedInState() {
        // Both the avatar and its toggle advance the cached avatar and redraw it. Because
        // listeners are replaced, calling this again adds no duplicate handlers.
        screenState = 1
        // A caller that waits for the sign-in (request 6000) gets 3001.
        setResult(3001)
        val user = viewModel.cache
        binding.userPanelUser.text = user.user
        products?.run{ populateProducts(binding.userPanelBoughtFlow, this) }
        binding.userPanelAvatar.setOnClickListener {
            user.advanceAvatar()
            refreshAvatar()
        }
        binding.userPanelAvatarToggle.setOnClickListener {
            user.advanceAvatar()
            refreshAvatar()
        }
        refreshAvatar()
        binding.userPanelTitle.setText(R.string.user_title_panel)
        showSection(binding.userPanelLoggedGroup)
    }

    // نمایش صحنه
    private fun showLoginState() {
        // screenState must be 2 before updateRegisteredState runs, or that method would hide the
        // waiting UI.
        screenState = 2
        binding.userPanelTitle.setText(R.string.user_title_login)
        showSection(binding.userPanelLoginGroup)
        val session = viewModel.session
        val value = session?.loginResource()?.value
        updateRegisteredState(value)
    }
    // نمایش صحنه
    private fun showRegisterState() {
        screenState = 3
        binding.userPanelTitle.setText(R.string.user_title_signup)
        showSection(binding.userPanelRegisterGroup)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // When Products cannot be created, the activity finishes before the theme, binding and
        // observers are set up.
        try {
            products = Products()
        } catch (e : Products.RealmError) {
            e.printStackTrace()
            finish()
            return
        }
        // The theme is applied before the layout is inflated so the inflated views use it.
        setTheme(R.style.AppTheme_MyTheme_UserPanel)
        binding = ActivityUserPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The typefaces must be loaded before any of the setTypeface calls below and before the
        // error spans, which use tfSans.
        FontManager(this).apply {
            tf = getTypeface(AppSettings.FontRole.MENU_PERSIAN_VAZIR)
            tfSans = getTypeface(AppSettings.FontRole.PERSIAN)
            tfEnglish = getTypeface(AppSettings.FontRole.ENGLISH)
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.userPanelTitle.setTypeface(tfSans, Typeface.BOLD)
        binding.userPanelUserTitle.setTypeface(tfSans, Typeface.BOLD)
        binding.userPanelProductsTitle.setTypeface(tfSans, Typeface.BOLD)
        binding.userPanelUser.typeface = tfEnglish
        binding.userPanelLogout.typeface = tfSans
        binding.userPanelLogout.setOnClickListener { confirmLogout() }
        binding.userPanelLoggedGroup.visibility = View.GONE
        binding.userLoginEmailTitle.typeface = tfSans
        binding.userLoginPasswordTitle.typeface = tfSans
        binding.userLoginEmail.typeface = tfEnglish
        binding.userLoginPassword.typeface = tfEnglish
        binding.userPanelLoginButton.typeface = tfSans
        binding.userLoginRegisterNotification.typeface = tfSans
        binding.userLoginForgetNotification.typeface = tfSans
        binding.userLoginRegisterAsAnotherUser.typeface = tfSans
        binding.userLoginPasswordSent.typeface = tfSans
        // Each notification is plain text, a space, then a clickable part carrying one of the
        // spans declared above.
        val ssb1 = SpannableStringBuilder()
        ssb1.append(getString(R.string.user_register_notif)).append(" ")
        ssb1.append(getString(R.string.user_register_notif_clickable), registerSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.userLoginRegisterNotification.setText(ssb1, TextView.BufferType.SPANNABLE)
        binding.userLoginRegisterNotification.movementMethod = LinkMovementMethod.getInstance()
        val ssb2 = SpannableStringBuilder()
        ssb2.append(getString(R.string.user_register_as_another)).append(" ")
        ssb2.append(getString(R.string.user_register_as_another_clickable), switchAccountSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.userLoginRegisterAsAnotherUser.setText(
            ssb2,
            TextView.BufferType.SPANNABLE
        )
        binding.userLoginRegisterAsAnotherUser.movementMethod = LinkMovementMethod.getInstance()
        val ssb3 = SpannableStringBuilder()
        ssb3.append(getString(R.string.user_forget)).append(" ")
        ssb3.append(
            getString(R.string.user_forget_clickable), forgetSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.userLoginForgetNotification.setText(
            ssb3,
            TextView.BufferType.SPANNABLE
        )
        binding.userLoginForgetNotification.movementMethod = LinkMovementMethod.getInstance()
        binding.userPanelLoginButton.setOnClickListener { attemptLogin() }
        binding.userRegisterEmailTitle.typeface = tfSans
        binding.userRegisterEmail.typeface = tfEnglish
        binding.userRegisterLoginNotification.typeface = tfSans
        binding.userRegisterPs.setTypeface(tfSans)
        binding.userPanelRegisterButton.typeface = tfSans
        val ssb4 = SpannableStringBuilder()
        ssb4.append(getString(R.string.user_login_notif)).append(" ")
        ssb4.append(getString(R.string.user_login_notif_clickable), loginSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.userRegisterLoginNotification.setText(ssb4, TextView.BufferType.SPANNABLE)
        binding.userRegisterLoginNotification.movementMethod = LinkMovementMethod.getInstance()
        val ssb5 = SpannableStringBuilder()
        // Builds three bullet lines separated by blank lines; this text has no clickable span.
        ssb5.append("• ").append(getString(R.string.user_register_ps_line_1)).append("\r\n\r\n")
            .append("• ").append(getString(R.string.user_register_ps_line_2)).append("\r\n\r\n")
            .append("• ").append(getString(R.string.user_register_ps_line_3))
        binding.userRegisterPs.setText(ssb5, TextView.BufferType.SPANNABLE)
        binding.userPanelRegisterButton.setOnClickListener { attemptRegister() }
        // The observers are registered after all views are set up, because LiveData delivers its
        // current value at once and the handlers touch the binding.
        viewModel.dispatcher.observe(this) { aLong ->
            onUserIdChanged(aLong)
        }
        viewModel.registerLoading.observe(this) { aBoolean ->
            showRegisterProgress(aBoolean)
        }
        viewModel.loginLoading.observe(this) { aBoolean ->
            showLoginProgress(aBoolean)
        }
        viewModel.events.observe(this) { result ->
            handleAuthResult(result)
        }
        // Without a session, no registration state is observed, and showLoginState passes null,
        // which hides the waiting UI.
        val session = viewModel.session
        if (session != null) {
            val loginResource = session.loginResource()
            loginResource?.observe(this) { aString ->
                updateRegisteredState(aString)
            }
        }
        // A long press on the logo is the only way into the code dialog.
        binding.userPanelLogo.setOnLongClickListener {
            showCodeDialog()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back button; all other items go to the default
        // handling.
        var result = item.itemId == android.R.id.home
        if (result) {
            onBackPressed()
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    private fun isEmailValid(email: String?): Boolean {
        // find() together with the pattern's ^ and $ anchors requires the whole string to match;
        // null is rejected before matching.
        return email != null && emailPattern.matcher(email).find()
    }

    private fun showEmailError(value: String?) {
        // Shares createErrorSpan with the other fields, so a null value removes the error.
        val errorMessage: SpannableString? = value.createErrorSpan(tfSans)
        binding.userRegisterEmail.error = errorMessage
    }

    private fun isPhoneValid(phone: String?): Boolean {
        return phone != null && phonePattern.matcher(phone).find()
    }

    private fun showLog() {
        val content = LogHelper.getHistory()
        val sb = StringBuilder()
        for (c in content) {
            // A null log entry becomes an empty line, and each entry is followed by a blank line.
            val line = c ?: ""
            sb.append(line).append("\r\n\r\n")
        }
        MaterialDialog.Builder(this)
            .content("Log : $sb")
            .show()
    }

    private fun String?.createErrorSpan(typeface: Typeface) : SpannableString? {
        // The whole message is spanned with the given typeface. A null receiver gives null, which
        // removes an error when it is assigned to a field.
        return if (this == null) {
            null
        } else {
            val spannableString = SpannableString(this)
            spannableString.setSpan(CustomTypefaceSpan(typeface), 0, spannableString.length, 33)
            spannableString
        }
    }

    private fun populateProducts(parentFlow: LinearLayout, products: Products) {
        // Old icons are removed first so that calling this again does not add duplicates.
        parentFlow.removeAllViews()
        val inflater = layoutInflater
        for (item in products.items()) {
            // Only products whose views value is exactly 1 get an icon.
            if (item.views != 1) {
                continue
            }
            inflater.inflate(R.layout.main_container_icons, parentFlow)
            // inflate with a parent attaches the new view and returns the parent, so the new icon
            // is read back as the last child.
            val iconChild = parentFlow.getChildAt(parentFlow.childCount - 1) as ViewGroup
            iconChild.apply {
                val image = findViewById<AppCompatImageView>(R.id.image)!!
                val appCompatTextView = findViewById<AppCompatTextView>(R.id.title)!!
                appCompatTextView.typeface = tf
                appCompatTextView.text = item.slug
                val url = item.notesValue
                MyApp.picassoInstance().load(url).into(image)
            }
        }
        val scrollView = findViewById<HorizontalScrollView>(R.id.user_panel_bought_container)!!
        // Scrolling is posted so that it runs after the new children are laid out and the content
        // width is known.
        scrollView.post { scrollToEnd(scrollView) }
    }

    private fun scrollToEnd(scrollView: HorizontalScrollView) {
        scrollView.fullScroll(View.FOCUS_RIGHT)
    }

}
