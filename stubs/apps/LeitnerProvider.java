package apps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Leitner app ir.sybevio.leitner, which can't be had: its content provider, as
 * the card screen uses it, keeping boxes (decks) and cards in memory. decks/list answers the boxes
 * (id, title); new adds a card (front, back, deckid) and answers the card's uri,
 * content://ir.sybevio.leitner/card/<id>, to which the card's sound file is then written.
 */
public class LeitnerProvider extends AppProvider {
    private final Map<String, String> decks = new LinkedHashMap<>();
    public final Map<Long, ContentValues> cards = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        decks.put("1", "لغت‌های تازه");
        decks.put("2", "مرور");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/decks/list".equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title"});
        for (Map.Entry<String, String> deck : decks.entrySet()) {
            cursor.addRow(new Object[]{deck.getKey(), deck.getValue()});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"/new".equals(uri.getPath()) || !decks.containsKey(values.getAsString("deckid"))) {
            return null;
        }
        long id = cards.size() + 1;
        cards.put(id, values);
        System.out.println("leitner: card " + id + " in box " + decks.get(values.getAsString("deckid"))
                + ": " + values.getAsString("front") + " | " + values.getAsString("back"));
        return Uri.parse("content://ir.sybevio.leitner/card/" + id);
    }

    /**
     * The sound file of a card.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File sound = new File(getContext().getCacheDir(), "leitner-card-" + uri.getLastPathSegment());
        System.out.println("leitner: sound of card " + uri.getLastPathSegment() + " at " + sound);
        return ParcelFileDescriptor.open(sound, ParcelFileDescriptor.parseMode(mode));
    }
}
