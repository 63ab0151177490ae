package cache.source;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import action.Asset;

import app.pack.PackDataSource;

import app.util.LogHelper;
import app.util.StringUtils;

import java.io.File;

public class PackedFileLoader extends PackDataSource {

    @Override
    public String getSourceUri() {
        return null;
    }

    public PackedFileLoader(String basePath, String valueName, Context context) {
        super(basePath, valueName, context);
    }

    public PackedFileLoader(Asset picture, Context context) {
        this(picture.getBasePath(), picture.getValue(), context);
    }

    public RequestCreator load(Picasso picasso) {
        String debugUrl = getFullPath(),
                invokeUrlPrefix = "file:///packed_file/";
        LogHelper.verboseFor(this, debugUrl);
        RequestCreator result = null;

        // fromPack is inherited state that picks the branch. An empty full path or a missing file
        // leaves result null, so callers must check for null before chaining on the request.
        if (fromPack) {
            if (StringUtils.isNotEmpty(debugUrl))
                result = picasso.load(invokeUrlPrefix + debugUrl);
        }
        else {
            File image = getFile();
            if (image != null) {
                result = picasso.load(image);
            }
        }
        return result;
    }
}
