/*
 * Parses a product's content manifest from JSON and records it in Realm. The constructor reads the
 * code and version, then reads the file entries under keys "1", "2", … until the first missing
 * key, and rejects any file name that would resolve outside the product's bundle directory.
 * saveToRealm then upserts a LegacyConfig whose title is the product id and writes each file's
 * version into a NamedCounter in its item list, all in one transaction. Each ManifestFile is an
 * inner instance, so getFilePath reads the enclosing manifest's product id.
 */
package ir.sybevio.inside.sharedlibs.connect;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import realm.model.LegacyConfig;
import realm.model.NamedCounter;

@Deprecated
public class ContentManifest {
    private ArrayList<ManifestFile> files;
    private String productId;
    private String code;
    private Integer version;


    /**
     * Throws JSONException when "code" or "version" is missing or mistyped. When there is no
     * "files" key, files stays null, and both saveToRealm and getFiles callers see that null.
     */
    public ContentManifest(JSONObject json, String pid) throws JSONException {
        this.productId = pid;
        this.code = json.getString("code");
        this.version = json.getInt("version");


        if (json.has("files")) {
            JSONObject jsonFiles = json.getJSONObject("files");
            if (jsonFiles != null) {
                this.files = new ArrayList<>();
                int i = 1;
                // Entries must be numbered contiguously from 1, and reading stops at the first
                // gap. For example, keys "1", "2" and "4" yield two files, and entry "4" is
                // ignored.
                while (jsonFiles.has(String.valueOf(i))) {
                    JSONObject jsonFile = jsonFiles.getJSONObject(String.valueOf(i));
                    ManifestFile file = new ManifestFile();
                    file.fileName = jsonFile.getString("filename");
                    // The check is against Activation.bundlesDir with the product id appended
                    // directly. A name such as "../other/x" fails it, and the thrown exception
                    // rejects the whole manifest, not just that entry.
                    if (!isInsideDir(Activation.bundlesDir + this.productId, file.fileName)) {
                        throw new JSONException("Invalid filename: " + file.fileName);
                    }
                    file.version = jsonFile.getInt("version");
                    file.title = jsonFile.getString("title");
                    file.hash = jsonFile.getString("hash");
                    file.size = jsonFile.getLong("size");
                    files.add(file);
                    i++;
                }
            }

        }
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symlinks, and then requires the target to
     * start with the base path plus a separator. With base /data/p1 the prefix is "/data/p1/", so
     * /data/p10/a is refused and so is the base directory itself. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Every write happens inside one transaction. On any RuntimeException the transaction is
     * cancelled and the exception rethrown, so a failed save leaves no partial config or counters.
     */
    public void saveToRealm(Realm realm) {
        realm.beginTransaction();
        try {
            // The product id is stored as the title and serves as the lookup key. A missing config
            // is created and titled before its fields are set.
            LegacyConfig holder = realm.where(LegacyConfig.class).equalTo("title", this.productId).findFirst();
            if (holder == null) {
                holder = realm.createObject(LegacyConfig.class);
                holder.updateTitle(this.productId);
            }

            holder.updateLabel(this.code);
            holder.updateLevel(this.version);

            if (files != null) {
                for (ManifestFile file : files) {
                    RealmList<NamedCounter> itemList = holder.getItemList();
                    // The counter is looked up by name only within this config's list. A new one
                    // is created with the file name as its key value and appended. Counters for
                    // files absent from the manifest are left as they were.
                    NamedCounter item = itemList.where().equalTo("name", file.fileName).findFirst();
                    if (item == null) {
                        item = realm.createObject(NamedCounter.class, file.fileName);
                        itemList.add(item);
                    }
                    item.updateCount(file.version);
                }
            }
            realm.commitTransaction();
        } catch (RuntimeException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw e;
        }
    }

    public ArrayList<ManifestFile> getFiles() {
        return files;
    }

    public String getProductId() {
        return productId;
    }

    @Deprecated
    public class ManifestFile {
        public String fileName;
        public int version;
        public String title;
        public String hash;
        public long size;

        /**
         * Example: bundlesDir "/b/", product "p1" and fileName "a.zip" give "/b/p1" + separator +
         * "a.zip".
         */
        public String getFilePath() {
            return Activation.bundlesDir + ContentManifest.this.getProductId() + File.separator + fileName;
        }
    }

}
