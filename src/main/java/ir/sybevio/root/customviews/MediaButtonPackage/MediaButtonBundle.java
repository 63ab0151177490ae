package ir.sybevio.root.customviews.MediaButtonPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import action.SoundAsset;
import app.cardcontroller.CardController;
import app.pack.PackMediaSource;
import app.view.MediaPlayerWidget;
import widget.playbutton.CircularPlayButton;
import widget.playbutton.MediaRange;
import widget.playbutton.MediaSource;

/**
 * The play button of a card's player element: a CircularPlayButton that plays the element's sound
 * asset from the bundle, over the element's range.
 */
public class MediaButtonBundle extends FrameLayout {
    private final CircularPlayButton button;
    private MediaPlayerWidget content;
    private CardController controller;

    public MediaButtonBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new CircularPlayButton(context, null);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bind(SoundAsset sound, MediaRange range) {
        button.setPlaybackSource(new MediaSource(
                new PackMediaSource(sound.getBasePath(), sound.getValue(), getContext()), range));
    }

    public void setContent(MediaPlayerWidget content) {
        this.content = content;
    }

    public void setController(CardController controller) {
        this.controller = controller;
    }
}
