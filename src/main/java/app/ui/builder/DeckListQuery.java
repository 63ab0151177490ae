/*
 * Loads the deck list from the Leitner app's content provider and reports the result through a
 * DecksListener. The constructor first checks that the app is installed. If it is missing, the
 * constructor calls onLeitnerMissing and stops. Otherwise it observes a cursor supplied by the
 * CardViewModel, and readDecks turns each usable row into a Deck. The listener receives either
 * onNoDecks or onDecksLoaded with a non-empty list.
 */
package app.ui.builder;

import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.CardViewModel;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeckListQuery {

    public static class Deck {
        public final String id;
        public final String title;

        Deck(String id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            // Returns the title, so a list showing Deck objects displays the deck name.
            return title;
        }
    }

    public interface DecksListener {
        void onLeitnerMissing();
        void onNoDecks();
        void onDecksLoaded(List<Deck> decks);
    }

    private DecksListener listener;
    private AppCompatActivity activity;

    public DeckListQuery(AppCompatActivity activity, CardViewModel model, DecksListener listener) {
        this.activity = activity;
        this.listener = listener;

        if (!isLeitnerInstalled(activity.getPackageManager())) {
            // With a null listener the missing app is neither logged nor reported, but the query
            // still stops.
            if (listener != null) {
                LogHelper.verbose("LeitDecksQuery", "leitner app not found");
                listener.onLeitnerMissing();
            }

            return;
        }

        model.createImageReader("content://ir.sybevio.leitner/decks/list").observe(activity, this::readDecks);
    }

    private void readDecks(Cursor cursor) {
        // With no listener there is no one to report to, so the cursor is not read.
        if (listener == null)
            return;

        if (cursor == null) {
            listener.onNoDecks();
            LogHelper.debug("LeitDecksQuery", "cursor is null!");
            return;
        }

        // read columns
        if (!cursor.moveToFirst()) {
            listener.onNoDecks();
            return;
        }

        List<Deck> decks = new ArrayList<>();

        do {
            String deckName = null, deckId = null;
            try {
                // A missing column can make getString throw; the catch clears deckId so that row
                // is skipped.
                deckId = cursor.getString(cursor.getColumnIndex("id"));
                deckName = cursor.getString(cursor.getColumnIndex("title"));
            } catch (Exception ex) {
                deckId = null;
            }

            // Rows with a null or empty id or title are dropped; for example, three rows where one
            // has an empty title yield two decks.
            if (StringUtils.isNotEmpty(deckName) && StringUtils.isNotEmpty(deckId)) {
                Deck deck = new Deck(deckId, deckName);
                decks.add(deck);
            }

        } while (cursor.moveToNext());

        // If every row was dropped, the listener gets onNoDecks rather than an empty list.
        if (decks.size() > 0)
            listener.onDecksLoaded(decks);
        else
            listener.onNoDecks();
    }


    public static boolean isLeitnerInstalled(PackageManager pManager) {
        return AppContext.isPackageInstalled("ir.sybevio.leitner", pManager);
    }

}
