/*
 * Resolves a directory and file name into one normalized path and decides whether it points inside
 * a ".pack" archive or at a plain file. The constructor runs splitPath before building fullPath;
 * when an entry name follows ".pack", it fills packKey, packFile and entryName and opens a
 * FilePackStore. openStream and getFile read these fields to reach the data, and subclasses supply
 * getSourceUri.
 */
package app.pack;

import android.content.Context;

import app.util.AppContext;
import app.util.StringUtils;
import storage.filepack.FilePackStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class PackDataSource {
    protected Context context;

    protected String path;
    protected byte[] bytes;
    protected String fileName;

    protected FilePackStore packIndex;
    protected String packFile;
    protected String packKey;
    protected String entryName;
    protected String fullPath;
    protected boolean fromPack;

    public PackDataSource(String path, String fileName, Context context) {
        this(path, fileName, null, context);
    }

    public PackDataSource(String path, String fileName, byte[] bytes, Context context) {
        this.path = path;
        this.fileName = fileName;
        this.context = context;
        this.bytes = bytes;
        splitPath();
        fullPath = StringUtils.joinPath(this.path, this.fileName);
        int bi = fullPath.indexOf(".pack");
        // For "/res/ui.pack/img/a.png", entryName becomes "img/a.png" and "/res/ui" is split by
        // StringUtils into packKey and packFile; the bi + 6 check requires text past ".pack" and
        // the separator after it.
        if (bi >= 0 && fullPath.length() > bi + 6) {
            fromPack = true;
            packKey = StringUtils.getParentPath(packFile = fullPath.substring(0, bi));
            packFile = StringUtils.getFileName(packFile);
            entryName = fullPath.substring(bi + 6);
            packIndex = new FilePackStore(packKey, packFile);
        } else {
            fromPack = false;
            packIndex = null;
        }

    }

    /**
     * Appends any leading directories of fileName to path, leaving only the last name in fileName,
     * then collapses ".." segments.
     */
    protected void splitPath() {

        int index = fileName.lastIndexOf(File.separatorChar);
        if (index >= 0) {
            path = StringUtils.joinPath(path, fileName.substring(0, index + 1));
            fileName = fileName.substring(index + 1);
        }
        normalizePath();
    }

    public abstract String getSourceUri()  throws IOException ;
    public String getFullPath() {
        return fullPath;
    }
    public File getFile() {
        return AppContext.findInternalFile(fullPath);
    }

    /**
     * Collapses only the first run of "/.." segments, each removing one preceding segment, so
     * "/a/b/c/../../d" becomes "/a/d". A "/.." at index 0 is left alone, and if too few slashes
     * precede the run, substring throws and path stays unchanged.
     */
    private void normalizePath() {
        String currentPath;
        String tmpPath = path;


        //处理路径  /bpp_wrth/..
        int rel_index = tmpPath.indexOf("/..");
        int slash_index = rel_index;
        if (rel_index > 0) {
            int num_slash = 1;
            // a "/.." at the very end ends the scan without aborting the collapse
            try {
                while ("/..".equals(path.substring(rel_index+3, rel_index+6))) {
                    num_slash++;
                    rel_index+=3;
                }
            } catch (IndexOutOfBoundsException e) {
            }
            try {
                for (int count_slash = 1; count_slash <= num_slash; count_slash++)
                    slash_index = tmpPath.lastIndexOf("/", slash_index-1);
                tmpPath = tmpPath.substring(0, slash_index)+path.substring(3+rel_index);
            } catch (Exception e) {
            }
        }
        path = tmpPath;
    }

    /**
     * The caller must close the returned stream. Returns null when the pack read fails, getFile
     * returns null or the file is not found; the exception is only printed.
     */
    public  InputStream openStream() {
        if (fromPack) {
            try {
                return packIndex.openEntryStream(entryName);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                File file = getFile();
                return file != null ? new FileInputStream(file) : null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

}
