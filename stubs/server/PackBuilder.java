/*
 * Part of the stand-in for the store's server (see StoreServer): makes a product's file pack from
 * plain files, so that nothing opaque is kept. A catalogue product with "pack": "<folder>" gets
 * files/<pid>/data.pack, the files under files/<pid>/<folder>/ end to end, and its index
 * files/<pid>/data.pdb, one of the app's FileRecord rows (entry name, start, length) per file,
 * written through the Realm stand-in; the app's download copies the index to data.pdx, where
 * FilePackStore reads it.
 */
package server;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import ir.sybevio.inside.sharedlibs.resources.filepack.FilePackModules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import storage.filepack.FileRecord;

class PackBuilder {

    static void build(File productDir, String folder) throws IOException {
        Path source = new File(productDir, folder).toPath();
        List<Path> entries;
        try (Stream<Path> paths = Files.walk(source)) {
            entries = paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        File index = new File(productDir, "data.pdb");
        Files.deleteIfExists(index.toPath());
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .directory(productDir).name(index.getName()).modules(new FilePackModules()).build();
        try (OutputStream pack = new FileOutputStream(new File(productDir, "data.pack"));
             Realm realm = Realm.getInstance(configuration)) {
            realm.beginTransaction();
            long start = 0;
            for (Path entry : entries) {
                byte[] bytes = Files.readAllBytes(entry);
                pack.write(bytes);
                String name = source.relativize(entry).toString().replace(File.separatorChar, '/');
                FileRecord record = realm.createObject(FileRecord.class);
                record.realmSet$filename(name);
                record.realmSet$path(name);
                record.realmSet$start(start);
                record.realmSet$length(bytes.length);
                start += bytes.length;
            }
            realm.commitTransaction();
        }
    }
}
