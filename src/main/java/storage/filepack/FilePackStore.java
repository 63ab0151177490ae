/*
 * Reads files stored inside a pack. An encrypted Realm index (.pdx) maps each filename to a start
 * offset and a length within a .pack data file. The constructor finds both files and throws if
 * either is missing. After that, openEntry and openEntryStream each open the index, look up the
 * record by filename, and return either a descriptor with its offset and length or a stream
 * limited to that byte range. Each lookup opens and closes its own Realm instance.
 */
package storage.filepack;

import app.network.ByteUtils;

import app.util.AppContext;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import ir.sybevio.inside.sharedlibs.resources.FileUtils;
import ir.sybevio.inside.sharedlibs.resources.filepack.FilePackModules;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FilePackStore {


    // Realm encryption key (64 characters); placeholder value.
    static final byte[] key = ByteUtils.toUtf8Bytes(
            ("ENCRYPTION_KEY_PLACEHOLDER" + "000000000000000000000000000000" + "00000000").toCharArray());

    private File indexFile;
    private File dataFile;
    private String packName;

    /**
     * Describes one entry as a descriptor plus an offset and a length. The caller reads that range
     * itself and must close the entry to release the stream that owns the descriptor.
     */
    public class PackEntry implements Closeable {
        private FileDescriptor fileDescriptor;
        private long offset;
        private long length;
        // The stream that owns the descriptor; close() releases it.
        private FileInputStream stream;

        public PackEntry(FileDescriptor fileDescriptor, long offset, long length)
        {
            this.fileDescriptor = fileDescriptor;
            this.offset = offset;
            this.length = length;
        }

        public FileDescriptor getFileDescriptor() {
            return fileDescriptor;
        }

        public long getLength() {
            return length;
        }

        public long getOffset() {
            return offset;
        }

        @Override
        public void close() throws IOException {
            if (stream != null)
                stream.close();
        }
    }

    /**
     * Any exception, checked ones included, leaves through sneakyThrow unwrapped. A missing or
     * unresolved file becomes a FileNotFoundException.
     */
    public FilePackStore(String configs, String packName)
    {
        try {
            this.packName = packName;
            indexFile = resolveIndexFile(configs);
            dataFile = AppContext.findFile(configs, packName + ".pack");
            if (indexFile == null || dataFile == null || !indexFile.exists() || !dataFile.exists()) {
                throw new FileNotFoundException("pack not found at " + configs + " / " + packName);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Returns an existing .pdx if one is found. If only a .pdb is found, it is copied to a .pdx in
     * the same directory and the search is repeated. Copy failures are only printed, so they show
     * up solely through the result of the final search.
     */
    private File resolveIndexFile(String configs) {
        File res;
        if ((res = AppContext.findFileInLocation(StringUtils.joinPath(configs, packName + ".pdx"), 1)) != null) {
            return res;
        }
        if ((res = AppContext.findFileInLocation(StringUtils.joinPath(configs, packName + ".pdb"), 1)) != null) {
            File index = new File(res.getParent(), packName + ".pdx");
            try {
                FileUtils.copyFile(res, index, false);
            } catch (FileUtils.NoFreeSpace noFreeSpace) {
                noFreeSpace.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return AppContext.findFileInLocation(StringUtils.joinPath(configs, packName + ".pdx"), 1);
    }

    /**
     * Any exception while opening is printed and yields null, which both lookups treat as "no
     * entry". The UI-thread flags let lookups run on the main thread.
     */
    private Realm openRealm() {
        Realm realm = null;

        try {
            RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                    .directory(indexFile.getParentFile())
                    .name(indexFile.getName())
                    .encryptionKey(key)
                    .allowQueriesOnUiThread(true)
                    .allowWritesOnUiThread(true)
                    .modules(new FilePackModules())
                    .build();
            realm = Realm.getInstance(realmConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realm;
    }

    /**
     * Returns null if the index cannot be opened or has no record with this filename. The start
     * and length are read before the finally block closes the Realm, because the managed record
     * can't be used after close. The returned entry owns the opened FileInputStream.
     */
    public PackEntry openEntry(String filename) throws IOException {
        Realm realm;
        if ((realm = openRealm()) == null) return null;
        try {
            FileRecord fileRecord = realm.where(FileRecord.class).equalTo("filename", filename).findFirst();
            if (fileRecord != null) {
                FileInputStream fis = new FileInputStream(dataFile);
                PackEntry pe = new PackEntry(fis.getFD(), fileRecord.getStartValue(), fileRecord.getLengthValue());
                pe.stream = fis;
                return pe;
            }
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Does the same lookup as openEntry. The record's length is passed as the stream's end, which
     * PackInputStream counts from the start offset.
     */
    public PackInputStream openEntryStream(String filename) throws IOException {
        Realm realm;
        if ((realm = openRealm()) == null) return null;
        try {
            FileRecord fileRecord = realm.where(FileRecord.class).equalTo("filename", filename).findFirst();
            if (fileRecord != null) {
                return new PackInputStream(dataFile, fileRecord.getStartValue(), fileRecord.getLengthValue());
            }
            return null;
        } finally {
            realm.close();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
