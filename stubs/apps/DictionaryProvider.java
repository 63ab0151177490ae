package apps;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.network.ByteUtils;
import app.ui.builder.DictionaryLookup;

/**
 * Stand-in for the dictionary apps ir.sybevio.dolphinenglishdic and ir.sybevio.germandic, which
 * can't be had: their content provider, as DictionaryLookup asks it. content://<authority>/dic/<query>
 * carries the word encoded with the project's codec (ByteUtils, DictionaryLookup's key); the answer
 * has a row per meaning (word, header, definition, language) from the word list words.txt beside
 * this file, one {notfound} row when the list has none, or a {dicerror} row when the query can't
 * be read.
 */
public class DictionaryProvider extends AppProvider {
    private static final String WORDS = "stubs/apps/words.txt";
    private static final String[] COLUMNS = {"word", "header", "definition", "language"};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String word = ByteUtils.decryptWithKey(uri.getLastPathSegment(), ByteUtils.deriveKey(DictionaryLookup.keyBytes));
        try {
            // a line: authority, word, dictionary, header, definition, tab-separated
            for (String line : Files.readAllLines(Paths.get(WORDS), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (word != null && fields.length == 5 && fields[0].equals(uri.getAuthority())
                        && fields[1].equalsIgnoreCase(word.trim())) {
                    cursor.addRow(new Object[]{fields[1], fields[3], fields[4], fields[2]});
                }
            }
        } catch (IOException e) {
            word = null;
        }
        if (word == null) {
            cursor.addRow(new Object[]{null, null, "{dicerror}", null});
        } else if (cursor.getCount() == 0) {
            cursor.addRow(new Object[]{word, null, "{notfound}", null});
        }
        return cursor;
    }
}
