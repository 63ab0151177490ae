package popup;

import android.widget.PopupMenu;
import android.widget.TextView;

import app.ui.builder.DictionaryLookup;
import app.view.TextItem;
import ir.sybevio.root.R;
import ir.sybevio.root.cardview.ViewCard;
import text.selection.WordSelector;

/**
 * The popup a tap on a card text opens: it takes the word under the tap and offers to look it up
 * in the dictionary app of the text's language, on the card screen through its provider. A tap on
 * no word shows nothing.
 */
public class ActionPopup extends WordSelector {
    private final TextView textView;
    private final TextItem item;

    public ActionPopup(int offset, TextView textView, TextItem item) {
        super(offset, textView);
        this.textView = textView;
        this.item = item;
    }

    @Override
    protected TextView getTextView() {
        return textView;
    }

    public void show() {
        String word = selectWord();
        if (word == null) return;
        PopupMenu menu = new PopupMenu(textView.getContext(), textView);
        menu.getMenu().add(word + " - " + textView.getContext().getString(R.string.dialogs_dictionary_title))
                .setOnMenuItemClickListener(menuItem -> {
                    if (textView.getContext() instanceof ViewCard) {
                        ((ViewCard) textView.getContext()).lookUp(word, item.getLanguage());
                    } else {
                        DictionaryLookup.launchDictionaryWithText(textView.getContext(), word, item.getLanguage());
                    }
                    return true;
                });
        menu.show();
    }
}
