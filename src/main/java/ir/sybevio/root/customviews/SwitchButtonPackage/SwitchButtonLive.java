package ir.sybevio.root.customviews.SwitchButtonPackage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.settings.AppSettings;
import app.view.TrueFalseItem;
import ui.binding.CheckableBinder;

/**
 * The true/false switch of a card, its statement as its text. Its checked state follows the bound TrueFalseItem both ways;
 * showAnswer turns it to the correct side and colours the thumb with the correct colour.
 */
public class SwitchButtonLive extends SwitchCompat {
    private final CheckableBinder checkState;

    public SwitchButtonLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checkState = new CheckableBinder(this, context);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checkState != null)
            checkState.updateModel(checked);
    }

    public void setContent(TrueFalseItem content) {
        checkState.bindModel(content);
        setText(content.getText());
    }

    /**
     * A null answer leaves the switch as it is. Called off the UI thread, so the view changes are
     * posted to it.
     */
    public void showAnswer(Boolean correct) {
        if (correct == null)
            return;
        post(() -> {
            setChecked(correct);
            setThumbTintList(ColorStateList.valueOf(AppSettings.ThemeColors.getCorrectText()));
        });
    }
}
