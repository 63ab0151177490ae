package ir.sybevio.root.customviews.MediaButtonPackage;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import action.SoundAsset;
import app.action.Action;
import app.action.ActionFactory;
import app.cardcontroller.CardController;
import app.pack.PackMediaSource;
import app.util.StringUtils;
import app.view.MediaPlayerWidget;
import widget.playbutton.CircularPlayButton;
import widget.playbutton.MediaRange;
import widget.playbutton.MediaSource;

/**
 * The play button of a card's player element: a CircularPlayButton that plays the element's sound
 * asset from the bundle, over the element's range, then runs the element's on-completion action.
 */
public class MediaButtonBundle extends FrameLayout {
    private final CircularPlayButton button;
    private MediaPlayerWidget content;
    private CardController controller;

    public MediaButtonBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new CircularPlayButton(context, null) {
            @Override
            public void onCompletion(MediaPlayer mp) {
                super.onCompletion(mp);
                runCompletion();
            }
        };
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bind(SoundAsset sound, MediaRange range) {
        button.setPlaybackSource(new MediaSource(
                new PackMediaSource(sound.getBasePath(), sound.getValue(), getContext()), range));
    }

    /**
     * Once the sound has played, the element's on-completion action target runs on the card.
     */
    private void runCompletion() {
        if (content != null && controller != null && StringUtils.isNotEmpty(content.getOnCompletion())) {
            CardController.getLooper().enqueue(new Action[]{ActionFactory.createGoto(content.getOnCompletion(), controller.getCurrentDocument())}, false);
            CardController.getLooper().wakeUp();
        }
    }

    public void setContent(MediaPlayerWidget content) {
        this.content = content;
    }

    public void setController(CardController controller) {
        this.controller = controller;
    }
}
