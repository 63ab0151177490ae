/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): names the file (directory + name) and
 * the schema that the modules' @RealmModule classes make up.
 */
package io.realm;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import io.realm.annotations.RealmModule;

public class RealmConfiguration {

    final File path;
    /** The model classes of the modules; null when no module was given (every class). */
    private final Set<Class<?>> schema;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.name);
        this.schema = builder.schema;
    }

    void checkSchema(Class<?> clazz) {
        if (schema != null && !schema.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }

    public static class Builder {
        private File directory;
        private String name = "default.realm";
        private Set<Class<?>> schema;

        public Builder() {
            // Off Android (the store server's stand-in writing a pack's index) a configuration
            // that names its directory needs no init.
            if (Realm.applicationContext != null) {
                directory = Realm.applicationContext.getFilesDir();
            }
        }

        public Builder directory(File directory) {
            if (directory == null) throw new IllegalArgumentException("Non-null 'dir' required.");
            if (directory.isFile()) throw new IllegalArgumentException("'dir' is a file, not a directory: " + directory);
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IllegalArgumentException("Could not create the specified directory: " + directory);
            }
            this.directory = directory;
            return this;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            schema = new HashSet<>();
            for (Object module : concat(baseModule, additionalModules)) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                schema.addAll(Arrays.asList(annotation.classes()));
            }
            return this;
        }

        public RealmConfiguration build() {
            // Without init, this stub throws only here, and only when no directory was named.
            // Realm's Builder constructor throws this exception itself whenever init was not
            // called.
            if (directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            return new RealmConfiguration(this);
        }

        private static Object[] concat(Object first, Object[] rest) {
            Object[] all = new Object[rest.length + 1];
            all[0] = first;
            System.arraycopy(rest, 0, all, 1, rest.length);
            return all;
        }
    }
}
