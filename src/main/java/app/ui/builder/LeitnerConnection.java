/*
 * Inserts a card into the Leitner app through its content provider and can stream a sound file
 * into the new card. addCard takes the front and back text from the first two values of an
 * ArrayElement and inserts them with the deck id and a generated key code. It then parses the new
 * card id from the last segment of the returned URI. When a third value names a sound asset in
 * brackets, the asset is looked up on the Card and its bytes are copied to a stream opened on that
 * URI. Failures before an id is obtained return -1; failures in the audio step still return the
 * id.
 */
package app.ui.builder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import action.Card;
import action.SoundAsset;
import app.network.ByteUtils;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;
import cache.source.PackedMediaSource;
import elements.ArrayElement;
import ir.sybevio.inside.sharedlibs.resources.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LeitnerConnection {
    // URI to add a new card
    public static final Uri newCardUri = Uri.parse("content://ir.sybevio.leitner/new");

    /**
     * add a card to Leitner through content provider
     * @param deckid leitner deck id
     * @param card inside card
     * @return card id. -1 for failure
     */
    public static long addCard(ContentResolver resolver, ArrayElement e, String deckid, action.Card card) {
        ContentValues contentValues = new ContentValues();

        // A null resolver or element returns -1 before anything is sent.
        if (resolver == null || e == null)
            return -1;

        final String[] values = e.getValues();
        // Fewer than two values cannot fill both front and back, so no insert is made.
        if (values == null || values.length < 2)
            return -1;

        contentValues.put("front", StringUtils.normalize(values[0]));
        contentValues.put("back", StringUtils.normalize(values[1]));
        contentValues.put("deckid", deckid);

        contentValues.put("keycode", ByteUtils.sha512Hex(ByteUtils.buildDefaultToken().getBytes(), 50));

        final Uri result = resolver.insert(newCardUri, contentValues);
        if (result == null)
            return -1;

        long newCardId;

        try {
            // The id is read from the returned URI's last path segment; for example, a result
            // ending in /42 gives 42.
            newCardId = StringUtils.parseLong(result.getLastPathSegment(), 0L);
        }
        catch (NumberFormatException ex) {
            return -1;
        }

        // we must insert audio file too!
        if (values.length == 3) {
            OutputStream outStream = null;
            InputStream inStream = null;
            try {
                String webpath = values[2];
                // An empty third value means no audio, but the card id is still returned.
                if (!StringUtils.isNotEmpty(webpath))
                    return newCardId;

                int seek0 = webpath.indexOf('[');
                int seek1 = webpath.indexOf(']');

                // the bracketed name must not be empty
                if (seek0 == -1 || seek1 == -1 || seek1 <= seek0 + 1)
                    return newCardId;

                // Example: "word [snd1.mp3]" gives seek0 = 5 and seek1 = 14, so the name is
                // "snd1.mp3". "[]", or a ']' placed before '[', fails the check above.
                webpath = webpath.substring(seek0 + 1 , seek1);

                // find asset
                SoundAsset asset = (SoundAsset)card.getAsset(webpath);

                LogHelper.debug("LeitnerConnection", "try to copy stream from uri : " + result);
                LogHelper.debug("LeitnerConnection", "asset : " + (asset == null ? "Null!" : asset.getValue()));

                if (asset == null)
                    return newCardId;

                PackedMediaSource source = new PackedMediaSource(
                        asset,
                        AppContext.getContext()
                );

                inStream = source.openStream();

                // Opens the returned card URI for writing, so the copied audio is sent to the
                // provider under the new card.
                outStream = resolver.openOutputStream(result);
                LogHelper.debug("LeitnerConnection", "stream copied");

                // The copy needs both streams; if either is null, the card gets no audio.
                if (inStream != null && outStream != null)
                    FileUtils.copyStream(inStream, outStream, true);
            } catch (Exception exx) {
                exx.printStackTrace();
            } finally {
                // Runs after success and after any caught failure. The output stream is flushed
                // before closing so buffered bytes reach the provider.
                try {
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }

                    if (inStream != null)
                        inStream.close();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            }
        }

        return newCardId;
    }
}
