/*
 * Part of the stand-in for the store's server (see StoreServer): the catalogue it serves, read from
 * catalogue.json in the server's folder, with each product's files under files/<pid>/ (the demo's
 * under files/<pid>.demo/) measured and hashed with the app's own FileHasher.
 */
package server;

import app.network.AesCipher;
import app.network.FileHasher;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {
    static final String DATA_FILE = "catalogue.json";

    private static final JsonAdapter<Map<String, Object>> ADAPTER = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));

    private final File folder;
    private final Map<String, Object> data;

    private Catalogue(File folder, Map<String, Object> data) {
        this.folder = folder;
        this.data = data;
    }

    static Catalogue read(File folder) throws IOException {
        String json = new String(Files.readAllBytes(new File(folder, DATA_FILE).toPath()), StandardCharsets.UTF_8);
        return new Catalogue(folder, ADAPTER.fromJson(json));
    }

    String specialTitle() {
        return (String) data.get("special_title");
    }

    List<Map<String, Object>> categories() {
        return list("categories");
    }

    List<Map<String, Object>> banners() {
        return list("banners");
    }

    List<Map<String, Object>> apps() {
        return list("apps");
    }

    List<Map<String, Object>> products() {
        return list("products");
    }

    Map<String, Object> product(String pid) {
        for (Map<String, Object> product : products()) {
            if (product.get("pid").equals(pid)) return product;
        }
        for (Map<String, Object> app : apps()) {
            if (!app.get("name").equals(pid)) continue;
            // An app answers as a product: its name is the pid, its description the title, and
            // its one file the package, files/<name>/<name>.apk.
            Map<String, Object> product = new LinkedHashMap<>(app);
            product.put("pid", pid);
            product.put("title", app.get("description"));
            product.put("files", List.of(Map.of("filename", pid + ".apk", "title", pid, "version", 1)));
            return product;
        }
        return null;
    }

    static int number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    static boolean flag(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    static boolean hasDemo(Map<String, Object> product) {
        return product.get("demo_files") != null;
    }

    /**
     * The product's (or its demo's) files as the app's ProductFile entries: filename, version,
     * title, hash and size, the last two taken from the file itself.
     */
    List<Map<String, Object>> files(Map<String, Object> product, boolean demo) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object entry : (List<?>) product.get(demo ? "demo_files" : "files")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> file = (Map<String, Object>) entry;
            String name = (String) file.get("filename");
            File local = new File(productDir(product, demo), name);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("filename", name);
            item.put("version", number(file, "version"));
            item.put("title", file.get("title"));
            item.put("hash", AesCipher.toHex(FileHasher.hash(local)));
            item.put("size", (int) local.length());
            result.add(item);
        }
        return result;
    }

    int size(Map<String, Object> product, boolean demo) {
        if (demo && !hasDemo(product)) return 0;
        int size = 0;
        for (Map<String, Object> file : files(product, demo)) {
            size += (Integer) file.get("size");
        }
        return size;
    }

    String productPath(Map<String, Object> product, boolean demo) {
        return product.get("pid") + (demo ? ".demo" : "") + "/";
    }

    private File productDir(Map<String, Object> product, boolean demo) {
        return new File(new File(folder, "files"), productPath(product, demo));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        Object value = data.get(key);
        return value == null ? Collections.emptyList() : (List<Map<String, Object>>) value;
    }
}
