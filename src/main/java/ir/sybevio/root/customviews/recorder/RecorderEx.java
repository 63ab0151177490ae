/*
 * Turns a text view into a tap-to-record control. Each tap goes through toggleRecording, which
 * checks the microphone permission and then starts or stops. A non-null recorder field is the only
 * sign that a recording is in progress. Detaching the view stops an active recording and drops its
 * file instead of reporting it.
 */
package ir.sybevio.root.customviews.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import app.model2.Language;
import app.util.LogHelper;
import app.view.RecorderWidget;
import ui.binding.MultiClickListener;
import velvolia.DiffRenderer;

/**
 * Shows the text of a recorder element; a tap records the learner reading it (MediaRecorder, to a
 * file in the cache folder) and the next tap stops and hands the file's name to the listener. The
 * view is activated while it records.
 */
public class RecorderEx extends AppCompatTextView {

    /**
     * Receives the recorded file's path when a recording ends, or a permission request when a tap
     * arrives without RECORD_AUDIO.
     */
    public interface RecorderListener {
        void onRecordFinished(String audioFilename);

        void requestRecordPermission();
    }

    private RecorderListener listener;
    private RecorderWidget source;
    private Language language;
    private DiffRenderer.ColorScheme colors;
    private MediaRecorder recorder;
    private File recording;

    public RecorderEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        MultiClickListener.attach(this, v -> toggleRecording());
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setSourceText(RecorderWidget source) {
        this.source = source;
        setText(source.getText());
    }

    public void setFontSize(int unit, int size) {
        setTextSize(unit, size);
    }

    public void setColors(DiffRenderer.ColorScheme colors) {
        this.colors = colors;
    }

    private void toggleRecording() {
        // Without the permission nothing starts; after it is granted, a further tap is needed to
        // begin recording.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.requestRecordPermission();
            return;
        }
        // Start and stop alternate on the recorder field, so taps toggle between recording and
        // idle.
        if (recorder == null)
            startRecording();
        else
            stopRecording();
    }

    private void startRecording() {
        // Each recording uses the same cache file path.
        recording = new File(getContext().getCacheDir(), "recording.3gp");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: the source before the format, and the format before the
        // encoder and output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recording.getPath());
        try {
            recorder.prepare();
            recorder.start();
            setActivated(true);
        } catch (IOException | RuntimeException e) {
            LogHelper.errorFor(this, "recording failed: " + e);
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded; there is no file to hand on then
            recording = null;
        }
        // Release and reset happen even when stop failed, so the control always returns to idle.
        recorder.release();
        recorder = null;
        setActivated(false);
        LogHelper.debugFor(this, "recorded to " + recording);
        // The path is reported only when stop succeeded and a listener is set.
        if (listener != null && recording != null)
            listener.onRecordFinished(recording.getPath());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the file before stopping makes stopRecording skip the listener.
        if (recorder != null) {
            // a recording cut short by leaving is dropped, not handed on
            recording = null;
            stopRecording();
        }
        super.onDetachedFromWindow();
    }
}
