/*
 * Shows the splash screen: it locks portrait, fades the image in, runs the wave animation while
 * resumed, and starts the SVG animation 600 ms after each resume. When the SVG listener reports
 * state 3, it opens the main activity and finishes. On a fresh launch it stores the app version
 * string in the "settings" preferences and notifies AppContext when the stored value differed. For
 * a VIEW intent, the link's last path segment is kept and passed to the main activity under
 * "bundle.from.web".
 */
package ir.sybevio.root;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import app.util.AppContext;
import app.util.StringUtils;

import com.gelitenight.waveview.library.WaveView;
import com.jaredrummler.android.widget.AnimatedSvgView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements AnimatedSvgView.OnStateChangeListener {
    AnimatedSvgView animatedSvgView;
    ImageView dolphinImage;
    WaveView waveView;
    WaveAnimator waveAnimator;

    private String pendingUrl = null;
    private Timer startTimer = null;
    /**
     * A missing stored value counts as a change, so the first launch also calls onVersionChanged;
     * apply writes the new value in the background.
     */
    private void checkVersionChange() {
        boolean versionChange = false;
        // get the settings
        SharedPreferences settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (settings != null) {
            String version = settings.getString("app_last_version", null);

            if (!"3.6.10".equals(version)) {
                // put in settings the new version
                versionChange = true;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("app_last_version", "3.6.10");
                editor.apply();
            }
        }

        if (versionChange) {
            AppContext.onVersionChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set the content view
        setContentView(R.layout.splash_acitivty_2);


        // hook the animating view
        animatedSvgView = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
        animatedSvgView.setOnStateChangeListener(this);

        // hook the dolphine image
        dolphinImage = (ImageView) findViewById(R.id.dolphin_url);
        // Starts invisible at 130% size, so the animation below brings it to full opacity and
        // normal size over 2 s after a 200 ms delay.
        dolphinImage.setAlpha(0.0f);
        dolphinImage.setScaleX(1.3f);
        dolphinImage.setScaleY(1.3f);

        dolphinImage.animate().setStartDelay(200).setDuration(2000).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).start();


        // hook the ocean waves
        waveView = (WaveView) findViewById(R.id.ocean_wave);
        waveAnimator = new WaveAnimator(waveView);

        waveView.setWaveColor(
                AppSettings.getColor2(R.color.ocean_back),
                AppSettings.getColor2(R.color.ocean_front)
        );
        waveView.setShapeType(WaveView.ShapeType.SQUARE);

        // Runs only when the activity is not being restored, so recreating it does not repeat the
        // check.
        if (null == savedInstanceState) {
            checkVersionChange();
        }



        Intent startingIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(startingIntent.getAction())) {
            Uri data = startingIntent.getData();

            if (null != data) {
                // For example, a link ending in "/item/abc" keeps "abc"; an empty segment is
                // ignored.
                String val = data.getLastPathSegment();

                if (StringUtils.isNotEmpty(val)) {
                    pendingUrl = val;
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled Timer cannot be reused, which is why onResume creates a new one each time.
        waveAnimator.cancel();
        if (null != startTimer) {
            startTimer.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        waveAnimator.start2();

        if (null != animatedSvgView) {
            // The task runs on the Timer's own thread after 600 ms, not on the main thread.
            startTimer = new Timer();
            startTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            animatedSvgView.start();
                        }
                    }, 600);
        }
        else {
            // Without the SVG view there is nothing to wait for, so it goes straight to the main
            // activity.
            goToMain();
        }

    }

    private void goToMain(){
        // The bundle stays null when no link was received.
        Bundle bundle = null;
        if (StringUtils.isNotEmpty(pendingUrl)) {
            bundle = new Bundle();
            bundle.putString("bundle.from.web", pendingUrl);
        }
        AppContext.startMainActivityWithExtras(bundle);
        // Finishing removes the splash screen, so Back from the main activity does not return to
        // it.
        finish();
    }

    @Override
    public void onStateChange(int state) {
        if (state == 3 /* END */ ) {
            goToMain();
        }
    }


    /**
     * Drives three WaveView properties together through one AnimatorSet, which is created once and
     * reused on every start.
     */
    public class WaveAnimator {
        private WaveView waveView;
        private AnimatorSet animatorSet;

        public WaveAnimator(final WaveView waveView) {
            this.waveView = waveView;
            initAnimators();
        }

        private void initAnimators() {

            List<Animator> animators = new ArrayList<>();

            // The wave shifts across once per second forever, the water rises once from 0 to half
            // over 10 s while slowing, and the amplitude swings between 0.01 and 0.03 every 5 s.
            ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
            waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
            waveShiftAnim.setDuration(1000);
            waveShiftAnim.setInterpolator(new LinearInterpolator());
            animators.add(waveShiftAnim);

            ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.5f);
            waterLevelAnim.setDuration(10000);
            waterLevelAnim.setInterpolator(new DecelerateInterpolator());
            animators.add(waterLevelAnim);

            ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.03f);
            amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
            amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
            amplitudeAnim.setDuration(5000);
            amplitudeAnim.setInterpolator(new LinearInterpolator());
            animators.add(amplitudeAnim);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
        }

        /**
         * Stops all three animations at once.
         */
        public void cancel() {
            if (null != animatorSet) {
                animatorSet.cancel();
            }
        }

        public void start2() {
            // The wave is made visible before the animations start.
            waveView.setShowWave(true);
            if (null != animatorSet) {
                animatorSet.start();
            }
        }
    }
}
