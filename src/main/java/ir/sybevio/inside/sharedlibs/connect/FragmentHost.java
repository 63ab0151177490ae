/*
 * Callbacks the host context implements so fragments can ask it to log in, sign up, fetch, cancel
 * or finish, and report loaded items.
 */
package ir.sybevio.inside.sharedlibs.connect;

public interface FragmentHost {
    void startLogin(String identifier, String password);
    void startSignup(String identifier, LoginFragment.IdentifierType type);

    void onRegisterCancelled();

    void onItemLoaded(DownloadFragment.FileGroupList item);

    void startFetch();

    void onCancel();
    void finish();
}
