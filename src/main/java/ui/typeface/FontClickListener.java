/*
 * Forwards a click to ActivityCallbacks.onButtonClicked with the ChatAction given at construction.
 * The clicked view is cast to Button, so it must be one.
 */
package ui.typeface;

import android.view.View;
import android.widget.Button;

import chat.actions.ChatAction;

import app.resources2.ActivityCallbacks;

public class FontClickListener implements View.OnClickListener {
    private final ActivityCallbacks cardView;
    private final ChatAction font;

    public FontClickListener(ChatAction font , ActivityCallbacks cardView) {
        this.font = font;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        cardView.onButtonClicked((Button)v , font);
    }
}
