/*
 * Template resource that reads its content either over a URL connection or through the inherited
 * loading. The constructors reduce a card pointer, card or step to a base path, entry name and
 * template bytes, and always pass false as the last super argument. openStream and renderOutput
 * branch on useRemote, which starts false. createResource builds child resources that share this
 * resource's path, bytes, context and line mode.
 */
package cache.source;

import android.content.Context;
import android.util.LruCache;

import ir.sybevio.root.ViewModelPackage.CardPointer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;

import action.Card;
import action.Step;

import app.pack.TemplateResource;

import app.util.LogHelper;

public class RemoteUrlSource extends TemplateResource {

    /**
     * Throws FileNotFoundException when the path names a pack entry and the pack is missing.
     */
    public RemoteUrlSource(String basePath, String pathName, byte [] templateBytes, Context context) throws IOException {
        super(basePath, pathName, templateBytes, context, false);
    }

    public RemoteUrlSource(CardPointer cardPointer, byte [] templateBytes, Context context) throws IOException {
        this(cardPointer.getDataPath(), cardPointer.getXmlFileName(), templateBytes, context);
    }

    public RemoteUrlSource(Card card, Context context, String cardLayoutRow) throws IOException {
        this(card.getBasePath(), cardLayoutRow, card.getSection().getDocument().getData(), context);
    }

    public RemoteUrlSource(Step card, Context context) throws IOException {
        this(card.getBasePath(), card.getLoad(), card.getDocument().getData(), context);
    }

    private static LruCache<String, String> urlCache = new LruCache<>(15);
    @Override
    public InputStream openStream() {

        if (useRemote) {
            if (fromPack) {
                return null;
            }
            else try {
                String url = fullPath;
                if (!url.startsWith("http://"))
                    url = baseUrl+url;
                URL urlObject = new URL(url);
                URLConnection con = urlObject.openConnection();
                // Caching is turned off on the connection, so each call reads the current remote
                // content.
                con.setUseCaches(false);
                LogHelper.verboseFor(this, "load url " + url);
                return con.getInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return super.openStream();
    }

    @Override
    protected TemplateResource.Variables newVariables() {
        return super.newVariables();
    }

    @Override
    protected String renderOutput(boolean lineMode)  throws java.io.IOException {

        if (useRemote) {
            // In remote mode the given line-mode argument is ignored and the recursive flag is
            // passed instead.
            return super.renderOutput(this.isRecursive());
        }
        return super.renderOutput(lineMode);
    }

    @Override
    public TemplateResource createResource(String path) {
        try {
            // The checked IOException is wrapped in UncheckedIOException because this override
            // declares no checked exceptions.
            return new RemoteUrlSource(this.path, path, bytes, context).setLineMode(lineMode);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean useRemote = false;
    private String baseUrl = null;
}
