/*
 * A headless, retained fragment that gives network code access to the hosting activity. onAttach
 * stores the context, and the context cast to FragmentHost, in static volatile fields, and throws
 * if the host does not implement FragmentHost. onDetach clears both fields. getHostActivity casts
 * the stored context to AppCompatActivity.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.network.ActivityProvider;

public class ConnectFragment
        extends Fragment
        implements ActivityProvider {

    /**
     * Static, so every instance shares one host; the last attached context wins.
     */
    private static volatile FragmentHost listener;
    private static volatile Context appContext;

    public ConnectFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment ConnectFragment.
     */
    public static ConnectFragment newInstance() {
        ConnectFragment fragment = new ConnectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view, so the fragment has no UI.
        View view = null;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        if (context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActivityFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the same instance is detached and re-attached
        // to the new activity rather than recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        appContext = null;
    }

    @Override
    public AppCompatActivity getHostActivity() {
        // Returns null between onDetach and the next onAttach.
        return (AppCompatActivity) appContext;
    }


}
