/*
 * Declares a Realm library module that groups the FileRecord model class.
 */
package ir.sybevio.inside.sharedlibs.resources.filepack;

import io.realm.annotations.RealmModule;

import storage.filepack.FileRecord;

@RealmModule(classes = {
        FileRecord.class
    }, library = true)
public class FilePackModules {
}
