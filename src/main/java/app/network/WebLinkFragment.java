/*
 * Shows a button that opens the service's web page in a browser, signed in through the daily
 * session hash when one exists, and then closes the host activity. The token and the first valid
 * activation name are read once when the view is created. The click then builds the URL from them.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.util.LayoutResIds;
import app.util.StringUtils;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.inside.sharedlibs.connect.Activation;
import ir.sybevio.inside.sharedlibs.connect.FragmentHost;
import ir.sybevio.root.R;

import java.util.List;

public class WebLinkFragment extends Fragment {
    private FragmentHost listener;
    private Context context;
    private SessionStore session;
    private String token;

    public WebLinkFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with empty arguments.
     *
     * @return A new instance of fragment WebLinkFragment.
     */
    public static WebLinkFragment newInstance() {
        WebLinkFragment fragment = new WebLinkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hosts must implement FragmentHost or attaching throws; the reference is dropped again in
     * onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof FragmentHost) {
            this.listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnActivityFragmentInteraction");
        }
    }

    Button refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_link, container, false);
        new IconDrawable(this.context, FontAwesomeIcons.fa_refresh).colorRes(LayoutResIds.resId).actionBarSize();
        this.session = new SessionStore();
        // getSessionHash returns a non-empty value only when a user is stored, so a non-empty
        // token also means getUser had a value at this point.
        this.token = this.session.getSessionHash();
        final List<String> profiles = Activation.create(this.context).getValidNames();
        // Only the first valid name is used; null or an empty list leaves out the query parameter.
        final String validName = (profiles != null && profiles.size() > 0) ? profiles.get(0) : null;
        this.refreshButton = (Button) view.findViewById(R.id.refresh_button);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerConfig.getWebUrl();
                // Example: user "a b", token T and name P produce the web URL plus "a%20b/T?p=P";
                // with no token the plain web URL opens.
                if (StringUtils.isNotEmpty(WebLinkFragment.this.token)) {
                    url += Uri.encode(WebLinkFragment.this.session.getUser()) + "/" + WebLinkFragment.this.token + (StringUtils.isNotEmpty(validName) ? "?p=" + validName : "");
                }

                // The host is finished after the browser intent starts; listener is null after
                // onDetach, which the check below covers.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                WebLinkFragment.this.startActivity(intent);
                if (WebLinkFragment.this.listener != null) {
                    WebLinkFragment.this.listener.finish();
                }

            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
