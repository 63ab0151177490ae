/*
 * Shows download progress as a per-mille bar, a whole-percent label and a smoothed speed, and
 * switches to a spinner when progress is negative. The host calls updateProgress directly; the
 * DownloadCallback progress and failure hooks do nothing here. The last percent survives
 * recreation through the saved state, and onResume reapplies the stored percent and speed so the
 * views match on return.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import app.util.LogHelper;
import ir.sybevio.root.R;
import ir.sybevio.inside.sharedlibs.connect.FragmentHost;

public class DownloadProgressFragment extends Fragment implements DownloadCallback {

    private Context context;
    private FragmentHost listener;

    ProgressBar spinner;
    ProgressBar percentBar;
    TextView percentText;
    TextView speedText;

    private int lastSpeed;
    private int percent;

    public static DownloadProgressFragment newInstance() {
        DownloadProgressFragment fragment = new DownloadProgressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadProgressFragment() {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        context = ctx;

        // Attaching to a context that is not a FragmentHost throws at once.
        if (!(ctx instanceof FragmentHost)) {
            throw new RuntimeException(ctx.toString()
                    + " must implement OnActivityFragmentInteraction");
        }
        listener = (FragmentHost) ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_progress, container, false);

        spinner = (ProgressBar) view.findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);

        percentBar = (ProgressBar) view.findViewById(R.id.percentBar);
        // Progress is in tenths of a percent: 455 fills 455 of 1000 and the label shows 45%.
        percentBar.setMax(1000);

        percentText = (TextView) view.findViewById(R.id.percentText);
        percentText.setText("");

        speedText = (TextView) view.findViewById(R.id.speedText);

        new IconDrawable(context, FontAwesomeIcons.fa_refresh)
                .colorRes(R.color.icon_color)
                .actionBarSize();

        lastSpeed = 0;
        if (savedInstanceState != null) {
            // Restored with speed 0 while lastSpeed was just reset to 0, so the speed label starts
            // blank.
            updateProgress(savedInstanceState.getInt("downloading_percent"), 0);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing lastSpeed back in averages it with itself, so the shown speed stays the same.
        updateProgress(percent, lastSpeed);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("downloading_percent", percent);
    }


    @Override
    public void onProgress(final int progress) {

    }

    @Override
    public void onFailed(final int code) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Needs the views from onCreateView. A zero lastSpeed counts as no sample, so the first speed
     * is taken as is; later ones are averaged with integer division, so 100 then 50 gives 75, then
     * 25 gives 50. A negative progress hides the bar's container and shows the spinner.
     */
    public void updateProgress(int progress, int speed) {
        this.percent = progress;
        if (progress >= 0) {
            LogHelper.verbose("Downloading", progress + "%");

            percentBar.setProgress(progress);
            percentText.setText((progress / 10) + "%");
            if (lastSpeed == 0) {
                lastSpeed = speed;
            } else {
                //not so pure average
                lastSpeed = (lastSpeed + speed) / 2;
            }
            if (lastSpeed < 1) {
                speedText.setText("");
            } else {
                speedText.setText(lastSpeed + " KB/s");
            }
        } else {
            spinner.setVisibility(View.VISIBLE);
            ((ViewGroup) percentBar.getParent()).setVisibility(View.GONE);
        }
    }

}
