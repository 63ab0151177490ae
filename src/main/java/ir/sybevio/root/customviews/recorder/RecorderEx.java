package ir.sybevio.root.customviews.recorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.model2.Language;
import app.view.RecorderWidget;
import velvolia.DiffList;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import velvolia.DiffRenderer;

/**
 * Shows the text of a recorder element; a tap listens to the learner reading it (the device's
 * speech recogniser, in the element's language) and colours what was said against the text with
 * the diff colours. A reading without changes reports the element's result.
 */
public class RecorderEx extends AppCompatTextView {

    public interface RecorderListener {
        void onRecordFinished(String audioFilename);

        void requestRecordPermission();
    }

    private RecorderListener listener;
    private RecorderWidget source;
    private Language language;
    private DiffRenderer.ColorScheme colors;
    private SpeechRecognizer recognizer;

    public RecorderEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> listen());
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

    private void listen() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.requestRecordPermission();
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(getContext()))
            return;
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(new Results());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.getLocaleTag());
        recognizer.startListening(intent);
    }

    /**
     * Colours the element's text: equal parts in the equal colour, parts missing from what was said
     * in the change colour.
     */
    private void showResult(String spoken) {
        String expected = source != null ? source.getText() : null;
        if (expected == null)
            return;
        DiffList diffs = DiffRenderer.diff(spoken, expected);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (DiffMatchPatch.Diff diff : diffs) {
            if (diff.operation == DiffMatchPatch.Operation.DELETE || diff.text == null)
                continue;
            int start = text.length();
            text.append(diff.text);
            String color = colors == null ? null
                    : diff.operation == DiffMatchPatch.Operation.EQUAL ? colors.equalColor : colors.changeColor;
            if (color != null)
                text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        if (diffs.isUnchanged() && source != null)
            source.sendResult();
        if (listener != null)
            listener.onRecordFinished(null);
    }

    private class Results implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> said = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (said != null && !said.isEmpty())
                showResult(said.get(0));
        }

        @Override public void onReadyForSpeech(Bundle params) {}
        @Override public void onBeginningOfSpeech() {}
        @Override public void onRmsChanged(float rmsdB) {}
        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onEndOfSpeech() {}
        @Override public void onError(int error) {}
        @Override public void onPartialResults(Bundle partialResults) {}
        @Override public void onEvent(int eventType, Bundle params) {}
    }
}
