package storage.filepack;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.n1_2;

/**
 * Realm model for one pack entry: filename, path, start offset and byte length, held behind the
 * short accessor names.
 */
public class FileRecord extends RealmObject implements n1_2 {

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
    public String a() {
        return filename;
    }

    @Override
    public void b(String realmGet$filename) {
        this.filename = realmGet$filename;
    }

    @Override
    public String w() {
        return path;
    }

    @Override
    public void h(String realmGet$path) {
        this.path = realmGet$path;
    }

    @Override
    public long B0() {
        return start;
    }

    @Override
    public void B(long realmGet$start) {
        this.start = realmGet$start;
    }

    @Override
    public long R() {
        return length;
    }

    @Override
    public void L0(long realmGet$length) {
        this.length = realmGet$length;
    }

    public long getLengthValue() {
        // Reads through the accessor rather than the field, so an overriding subclass supplies the
        // value.
        return R();
    }

    public long getStartValue() {
        return B0();
    }
}
