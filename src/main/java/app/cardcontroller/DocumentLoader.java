package app.cardcontroller;

import action.Bundle2;
import action.BundlePaths;
import app.pack.PackDataSource;
import app.util.LogHelper;
import app.util.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a bundle document's text from a data source and parses it.
 */
public class DocumentLoader {
    public enum LoadResult {
        LOADED,
        /** The text was read but is not a bundle document. */
        XML_ERROR,
        /** The text could not be read, or is empty. */
        RESOURCE_ERROR
    }

    private BundlePaths document;

    public LoadResult load(String libraryId, PackDataSource source) {
        return load(libraryId, source, null);
    }

    /**
     * fallbackBundle resolves links to sections that are not in this document.
     */
    public LoadResult load(String libraryId, PackDataSource source, Bundle2 fallbackBundle) {
        document = null;
        String xml;
        try {
            xml = source != null ? source.getSourceUri() : null;
        } catch (IOException e) {
            e.printStackTrace();
            xml = null;
        }

        if (StringUtils.isEmpty(xml)) {
            LogHelper.error("DocumentLoader", "no text for " + libraryId);
            return LoadResult.RESOURCE_ERROR;
        }

        try {
            document = new BundlePaths(xml, libraryId, fallbackBundle);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            document = null;
        }
        return (document != null && document.hasBundle()) ? LoadResult.LOADED : LoadResult.XML_ERROR;
    }

    public BundlePaths getDocument() {
        return document;
    }
}
