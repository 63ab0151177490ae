package storage.filepack;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.storage_filepack_FileRecordRealmProxyInterface;

/**
 * Realm model for one pack entry: filename, path, start offset and byte length, held behind the
 * Realm accessor names.
 */
public class FileRecord extends RealmObject implements storage_filepack_FileRecordRealmProxyInterface {

    public FileRecord() {
        // Only proxy instances inject their object context here; plain instances skip it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    private String filename;
    private String path;
    private long start;
    private long length;

    @Override
    public String realmGet$filename() {
        return filename;
    }

    @Override
    public void realmSet$filename(String filename) {
        this.filename = filename;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public long realmGet$start() {
        return start;
    }

    @Override
    public void realmSet$start(long start) {
        this.start = start;
    }

    @Override
    public long realmGet$length() {
        return length;
    }

    @Override
    public void realmSet$length(long length) {
        this.length = length;
    }

    public long getLengthValue() {
        // Reads through the accessor rather than the field, so an overriding subclass supplies the
        // value.
        return realmGet$length();
    }

    public long getStartValue() {
        return realmGet$start();
    }
}
