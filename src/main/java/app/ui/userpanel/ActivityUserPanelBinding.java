/*
 * Binds the views of the activity_user_panel layout to typed public final fields, so callers reach
 * each widget without calling findViewById. Both inflate overloads inflate the layout and hand its
 * root to bind. bind looks up 32 child views by id in a fixed order and casts each one to the
 * widget type its field declares. It stops at the first absent view by throwing a
 * NullPointerException that names that view's resource. The private constructor only runs once
 * every lookup has succeeded, so a finished binding never has a null field. After construction an
 * instance only holds references and changes no state.
 */
package app.ui.userpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import ir.sybevio.inside.sharedlibs.widgets.button.DMIconButton;
import ir.sybevio.root.R;

public final class ActivityUserPanelBinding {

    /**
     * This is the inflated layout root. It stays private and is exposed only through getRoot. bind
     * casts it to ConstraintLayout only after all child lookups have passed, so a root of another
     * class fails there with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * AutoCompleteTextView can show a dropdown of suggestions once an adapter is set on it. Here
     * the field is only a reference to the view.
     */
    @NonNull
    public final AutoCompleteTextView userLoginEmail;

    @NonNull
    public final AppCompatTextView userLoginEmailTitle;

    @NonNull
    public final AppCompatTextView userLoginForgetNotification;

    /**
     * Declared as AppCompatEditText, so bind's cast fails if the layout puts a class at this id
     * that is not an AppCompatEditText or a subclass of it.
     */
    @NonNull
    public final AppCompatEditText userLoginPassword;

    @NonNull
    public final AppCompatTextView userLoginPasswordSent;

    @NonNull
    public final AppCompatTextView userLoginPasswordTitle;

    /**
     * This progress bar and userRegisterProgress are separate views with separate ids. Showing one
     * has no effect on the other.
     */
    @NonNull
    public final ProgressBar userLoginProgress;

    @NonNull
    public final AppCompatTextView userLoginRegisterAsAnotherUser;

    @NonNull
    public final AppCompatTextView userLoginRegisterNotification;

    @NonNull
    public final AppCompatImageView userPanelAvatar;

    @NonNull
    public final AppCompatImageButton userPanelAvatarToggle;

    /**
     * HorizontalScrollView accepts only one direct child. Whatever it scrolls must therefore sit
     * inside a single container in the layout.
     */
    @NonNull
    public final HorizontalScrollView userPanelBoughtContainer;

    @NonNull
    public final LinearLayout userPanelBoughtFlow;

    @NonNull
    public final RoundRectView userPanelContainer;

    /**
     * A ConstraintLayout Group is not drawn itself. Changing its visibility or elevation applies
     * the change to every view it references in the layout XML, so one call can show or hide a
     * whole section.
     */
    @NonNull
    public final Group userPanelLoggedGroup;

    /**
     * Declared as DMIconButton. The cast in bind needs the layout to use that widget class, or a
     * subclass of it, at this id.
     */
    @NonNull
    public final DMIconButton userPanelLoginButton;

    @NonNull
    public final Group userPanelLoginGroup;

    /**
     * This is a Group like the other Group fields. Its visibility drives the views it references,
     * not views that are merely placed near it.
     */
    @NonNull
    public final Group userPanelLoginWaitForCodeGroup;

    @NonNull
    public final AppCompatImageView userPanelLogo;

    @NonNull
    public final DMIconButton userPanelLogout;

    @NonNull
    public final AppCompatTextView userPanelProductsTitle;

    /**
     * Typed the same way as userPanelLoginButton and userPanelLogout. All three need DMIconButton
     * at their ids in the layout.
     */
    @NonNull
    public final DMIconButton userPanelRegisterButton;

    @NonNull
    public final Group userPanelRegisterGroup;

    @NonNull
    public final AppCompatTextView userPanelTitle;

    @NonNull
    public final AppCompatTextView userPanelUser;

    @NonNull
    public final AppCompatTextView userPanelUserTitle;

    /**
     * A separate AutoCompleteTextView from userLoginEmail with its own id. Text typed in one is
     * not shared with the other.
     */
    @NonNull
    public final AutoCompleteTextView userRegisterEmail;

    @NonNull
    public final AppCompatTextView userRegisterEmailTitle;

    @NonNull
    public final AppCompatTextView userRegisterLoginNotification;

    @NonNull
    public final ProgressBar userRegisterProgress;

    @NonNull
    public final AppCompatTextView userRegisterPs;

    /**
     * The constructor does no lookups and no null checks of its own. It relies on bind having
     * found and cast every view before calling it. The argument order must match the call in bind
     * exactly, because many parameters share a type and a swap would still compile.
     */
    private ActivityUserPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull AutoCompleteTextView userLoginEmail, @NonNull AppCompatTextView userLoginEmailTitle,
            @NonNull AppCompatTextView userLoginForgetNotification, @NonNull AppCompatEditText userLoginPassword,
            @NonNull AppCompatTextView userLoginPasswordSent, @NonNull AppCompatTextView userLoginPasswordTitle,
            @NonNull ProgressBar userLoginProgress,
            @NonNull AppCompatTextView userLoginRegisterAsAnotherUser,
            @NonNull AppCompatTextView userLoginRegisterNotification, @NonNull AppCompatImageView userPanelAvatar,
            @NonNull AppCompatImageButton userPanelAvatarToggle,
            @NonNull HorizontalScrollView userPanelBoughtContainer, @NonNull LinearLayout userPanelBoughtFlow,
            @NonNull RoundRectView userPanelContainer, @NonNull Group userPanelLoggedGroup,
            @NonNull DMIconButton userPanelLoginButton, @NonNull Group userPanelLoginGroup,
            @NonNull Group userPanelLoginWaitForCodeGroup, @NonNull AppCompatImageView userPanelLogo,
            @NonNull DMIconButton userPanelLogout, @NonNull AppCompatTextView userPanelProductsTitle,
            @NonNull DMIconButton userPanelRegisterButton, @NonNull Group userPanelRegisterGroup,
            @NonNull AppCompatTextView userPanelTitle, @NonNull AppCompatTextView userPanelUser,
            @NonNull AppCompatTextView userPanelUserTitle, @NonNull AutoCompleteTextView userRegisterEmail,
            @NonNull AppCompatTextView userRegisterEmailTitle,
            @NonNull AppCompatTextView userRegisterLoginNotification,
            @NonNull ProgressBar userRegisterProgress, @NonNull AppCompatTextView userRegisterPs) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.userLoginEmail = userLoginEmail;
        this.userLoginEmailTitle = userLoginEmailTitle;
        this.userLoginForgetNotification = userLoginForgetNotification;
        this.userLoginPassword = userLoginPassword;
        this.userLoginPasswordSent = userLoginPasswordSent;
        this.userLoginPasswordTitle = userLoginPasswordTitle;
        this.userLoginProgress = userLoginProgress;
        this.userLoginRegisterAsAnotherUser = userLoginRegisterAsAnotherUser;
        this.userLoginRegisterNotification = userLoginRegisterNotification;
        this.userPanelAvatar = userPanelAvatar;
        this.userPanelAvatarToggle = userPanelAvatarToggle;
        this.userPanelBoughtContainer = userPanelBoughtContainer;
        this.userPanelBoughtFlow = userPanelBoughtFlow;
        this.userPanelContainer = userPanelContainer;
        this.userPanelLoggedGroup = userPanelLoggedGroup;
        this.userPanelLoginButton = userPanelLoginButton;
        this.userPanelLoginGroup = userPanelLoginGroup;
        this.userPanelLoginWaitForCodeGroup = userPanelLoginWaitForCodeGroup;
        this.userPanelLogo = userPanelLogo;
        this.userPanelLogout = userPanelLogout;
        this.userPanelProductsTitle = userPanelProductsTitle;
        this.userPanelRegisterButton = userPanelRegisterButton;
        this.userPanelRegisterGroup = userPanelRegisterGroup;
        this.userPanelTitle = userPanelTitle;
        this.userPanelUser = userPanelUser;
        this.userPanelUserTitle = userPanelUserTitle;
        this.userRegisterEmail = userRegisterEmail;
        this.userRegisterEmailTitle = userRegisterEmailTitle;
        this.userRegisterLoginNotification = userRegisterLoginNotification;
        this.userRegisterProgress = userRegisterProgress;
        this.userRegisterPs = userRegisterPs;
    }

    /**
     * Returns the same root that was passed to bind, typed as ConstraintLayout. For example, it
     * can be handed to setContentView.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and attachToParent false. The root is therefore not attached anywhere,
     * and its XML layout params are not resolved against any container.
     */
    @NonNull
    public static ActivityUserPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attach set to false, and the root is added by hand
     * afterwards. This way bind gets the layout root itself rather than the parent, which
     * LayoutInflater.inflate returns when it attaches. Passing the parent still lets the root's
     * layout params be built for that container.
     */
    @NonNull
    public static ActivityUserPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_user_panel, parent, false);
        // With attachToParent true and a null parent, addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose descendants carry all 32 ids. The root itself must also be a
     * ConstraintLayout, because the constructor call casts it.
     */
    @NonNull
    public static ActivityUserPanelBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so that the code after the block still knows
        // which lookup failed and can name it.
        int id;
        // Leaving this block means the view with the current id was not found.
        missingId: {
            // ViewBindings.findChildViewById searches the children of rootView and their
            // descendants, returning null when none has the id. The lookups run in field order,
            // and only the first missing view gets reported.
            id = R.id.toolbar;
            // A view that exists but has a different class fails at this cast with a
            // ClassCastException, not with the missing-view message below.
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.user_login_email;
            AutoCompleteTextView userLoginEmail = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginEmail == null) {
                break missingId;
            }

            id = R.id.user_login_email_title;
            AppCompatTextView userLoginEmailTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginEmailTitle == null) {
                break missingId;
            }

            id = R.id.user_login_forget_notification;
            AppCompatTextView userLoginForgetNotification = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginForgetNotification == null) {
                break missingId;
            }

            id = R.id.user_login_password;
            AppCompatEditText userLoginPassword = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (userLoginPassword == null) {
                break missingId;
            }

            id = R.id.user_login_password_sent;
            AppCompatTextView userLoginPasswordSent = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginPasswordSent == null) {
                break missingId;
            }

            id = R.id.user_login_password_title;
            AppCompatTextView userLoginPasswordTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginPasswordTitle == null) {
                break missingId;
            }

            id = R.id.user_login_progress;
            ProgressBar userLoginProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (userLoginProgress == null) {
                break missingId;
            }

            id = R.id.user_login_register_as_another_user;
            AppCompatTextView userLoginRegisterAsAnotherUser = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginRegisterAsAnotherUser == null) {
                break missingId;
            }

            id = R.id.user_login_register_notification;
            AppCompatTextView userLoginRegisterNotification = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userLoginRegisterNotification == null) {
                break missingId;
            }

            // The checks go on in the same pattern for the userPanel views. Each new id is
            // assigned before its lookup, so a break always leaves id pointing at the view that
            // was absent.
            id = R.id.user_panel_avatar;
            AppCompatImageView userPanelAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelAvatar == null) {
                break missingId;
            }

            id = R.id.user_panel_avatar_toggle;
            AppCompatImageButton userPanelAvatarToggle = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (userPanelAvatarToggle == null) {
                break missingId;
            }

            id = R.id.user_panel_bought_container;
            HorizontalScrollView userPanelBoughtContainer = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelBoughtContainer == null) {
                break missingId;
            }

            id = R.id.user_panel_bought_flow;
            LinearLayout userPanelBoughtFlow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (userPanelBoughtFlow == null) {
                break missingId;
            }

            id = R.id.user_panel_container;
            RoundRectView userPanelContainer = (RoundRectView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelContainer == null) {
                break missingId;
            }

            // A Group found here is matched by its own id like any other view. The ids it
            // references are checked only through their own lookups, if they have one.
            id = R.id.user_panel_logged_group;
            Group userPanelLoggedGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLoggedGroup == null) {
                break missingId;
            }

            id = R.id.user_panel_login_button;
            DMIconButton userPanelLoginButton = (DMIconButton) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLoginButton == null) {
                break missingId;
            }

            id = R.id.user_panel_login_group;
            Group userPanelLoginGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLoginGroup == null) {
                break missingId;
            }

            // When several views are missing, only this first one in the order is reported. Fixing
            // it can expose the next missing id on the following run.
            id = R.id.user_panel_login_wait_for_code_group;
            Group userPanelLoginWaitForCodeGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLoginWaitForCodeGroup == null) {
                break missingId;
            }

            id = R.id.user_panel_logo;
            AppCompatImageView userPanelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLogo == null) {
                break missingId;
            }

            id = R.id.user_panel_logout;
            DMIconButton userPanelLogout = (DMIconButton) ViewBindings.findChildViewById(rootView, id);
            if (userPanelLogout == null) {
                break missingId;
            }

            id = R.id.user_panel_products_title;
            AppCompatTextView userPanelProductsTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelProductsTitle == null) {
                break missingId;
            }

            id = R.id.user_panel_register_button;
            DMIconButton userPanelRegisterButton = (DMIconButton) ViewBindings.findChildViewById(rootView, id);
            if (userPanelRegisterButton == null) {
                break missingId;
            }

            id = R.id.user_panel_register_group;
            Group userPanelRegisterGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (userPanelRegisterGroup == null) {
                break missingId;
            }

            id = R.id.user_panel_title;
            AppCompatTextView userPanelTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelTitle == null) {
                break missingId;
            }

            id = R.id.user_panel_user;
            AppCompatTextView userPanelUser = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelUser == null) {
                break missingId;
            }

            id = R.id.user_panel_user_title;
            AppCompatTextView userPanelUserTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userPanelUserTitle == null) {
                break missingId;
            }

            // These are the lookups for the register form. They use the same break-on-null rule,
            // so the form needs all five views present in the layout.
            id = R.id.user_register_email;
            AutoCompleteTextView userRegisterEmail = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (userRegisterEmail == null) {
                break missingId;
            }

            id = R.id.user_register_email_title;
            AppCompatTextView userRegisterEmailTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userRegisterEmailTitle == null) {
                break missingId;
            }

            id = R.id.user_register_login_notification;
            AppCompatTextView userRegisterLoginNotification = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userRegisterLoginNotification == null) {
                break missingId;
            }

            id = R.id.user_register_progress;
            ProgressBar userRegisterProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (userRegisterProgress == null) {
                break missingId;
            }

            // This is the last of the 32 lookups. Passing it means every field argument below is
            // non-null.
            id = R.id.user_register_ps;
            AppCompatTextView userRegisterPs = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (userRegisterPs == null) {
                break missingId;
            }

            // Reached only when no lookup broke out of the block. The root cast happens here,
            // after all children were found.
            return new ActivityUserPanelBinding((ConstraintLayout) rootView, toolbar, userLoginEmail,
                    userLoginEmailTitle, userLoginForgetNotification, userLoginPassword,
                    userLoginPasswordSent, userLoginPasswordTitle, userLoginProgress,
                    userLoginRegisterAsAnotherUser, userLoginRegisterNotification, userPanelAvatar,
                    userPanelAvatarToggle, userPanelBoughtContainer, userPanelBoughtFlow,
                    userPanelContainer, userPanelLoggedGroup, userPanelLoginButton, userPanelLoginGroup,
                    userPanelLoginWaitForCodeGroup, userPanelLogo, userPanelLogout,
                    userPanelProductsTitle, userPanelRegisterButton, userPanelRegisterGroup,
                    userPanelTitle, userPanelUser, userPanelUserTitle, userRegisterEmail,
                    userRegisterEmailTitle, userRegisterLoginNotification, userRegisterProgress,
                    userRegisterPs);
        }
        // The code reaches here only through a break, so id names the missing view. For example,
        // if user_panel_logo is absent, id equals R.id.user_panel_logo, and getResourceName
        // returns its full name in the form package:type/entry.
        String resourceName = rootView.getResources().getResourceName(id);
        // The name is placed in the message so the missing view can be identified from the
        // exception alone, without knowing the numeric id.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
