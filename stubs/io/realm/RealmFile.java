/*
 * Part of the Realm stand-in (see Realm.java): the objects of one Realm file, shared by every open
 * Realm on that path. The file holds the model objects' persisted fields (all but static,
 * transient and @Ignore ones) as Java-serialized maps, links written as Refs; a commit rewrites
 * it. When the last Realm on a path closes, the objects are dropped and the next open reads the
 * file again.
 */
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

final class RealmFile {

    private static final Map<String, RealmFile> OPEN = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> LINKING = new ConcurrentHashMap<>();

    private final File path;
    private final String key;
    private final List<Realm> realms = new ArrayList<>();
    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** Tables and field values at beginTransaction, restored by cancel. */
    private Map<Class<?>, List<RealmObject>> undoTables;
    private Map<RealmObject, Object[]> undoValues;
    volatile long version;
    /** The Realm whose beginTransaction holds the write lock. */
    Realm writer;

    static final class Ref implements Serializable {
        private static final long serialVersionUID = 1L;
        final String type;
        final int index;

        Ref(String type, int index) {
            this.type = type;
            this.index = index;
        }
    }

    private RealmFile(File path, String key) {
        this.path = path;
        this.key = key;
    }

    static RealmFile open(File path, Realm realm) {
        String key = path.getAbsolutePath();
        synchronized (OPEN) {
            RealmFile file = OPEN.get(key);
            if (file == null) {
                file = new RealmFile(path, key);
                if (path.length() > 0) file.load();
                else file.save();
                OPEN.put(key, file);
            }
            file.realms.add(realm);
            return file;
        }
    }

    void release(Realm realm) {
        synchronized (OPEN) {
            realms.remove(realm);
            if (realms.isEmpty()) OPEN.remove(key);
        }
    }

    boolean isOpen() {
        synchronized (OPEN) {
            return !realms.isEmpty();
        }
    }

    /** An open Realm on this file, for objects whose own Realm was closed. */
    Realm anyRealm() {
        synchronized (OPEN) {
            return realms.isEmpty() ? null : realms.get(0);
        }
    }

    void removeListener(Object owner, RealmChangeListener<?> listener) {
        List<Realm> open;
        synchronized (OPEN) {
            open = new ArrayList<>(realms);
        }
        for (Realm realm : open) realm.removeListener(owner, listener);
    }

    // ---- model classes

    /** The stored fields. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> declared(c, false));
    }

    /** The @LinkingObjects fields. */
    static List<Field> linkingFields(Class<?> clazz) {
        return LINKING.computeIfAbsent(clazz, c -> declared(c, true));
    }

    private static List<Field> declared(Class<?> clazz, boolean linking) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = clazz; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                if (f.isAnnotationPresent(LinkingObjects.class) != linking) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** A stored or linking field by name, else null. */
    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        for (Field f : linkingFields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        return null;
    }

    /** The model class that a link or list field leads to, else null. */
    static Class<?> linkedType(Field f) {
        if (RealmObject.class.isAssignableFrom(f.getType())) return f.getType();
        if (java.util.Collection.class.isAssignableFrom(f.getType()) && f.getGenericType() instanceof ParameterizedType) {
            java.lang.reflect.Type item = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            if (item instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) item)) return (Class<?>) item;
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    static void set(Object object, Field f, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static <E> E instantiate(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName() + ": " + e);
        }
    }

    // ---- reading

    synchronized boolean isEmpty() {
        for (List<RealmObject> t : tables.values()) {
            if (!t.isEmpty()) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> rows(Class<E> clazz) {
        List<RealmObject> t = tables.get(clazz);
        return t == null ? new ArrayList<>() : new ArrayList<>((List<E>) t);
    }

    private synchronized RealmObject findByKey(Class<?> clazz, Field pk, Object value) {
        for (RealmObject o : tables.getOrDefault(clazz, new ArrayList<>())) {
            if (same(get(o, pk), value)) return o;
        }
        return null;
    }

    // ---- writing

    void begin(Realm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        synchronized (this) {
            writer = realm;
            undoTables = new LinkedHashMap<>();
            undoValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
                undoTables.put(t.getKey(), new ArrayList<>(t.getValue()));
                for (RealmObject o : t.getValue()) {
                    List<Field> fs = fields(o.getClass());
                    Object[] values = new Object[fs.size() * 2];
                    for (int i = 0; i < fs.size(); i++) {
                        values[i] = get(o, fs.get(i));
                        if (values[i] instanceof RealmList) values[fs.size() + i] = new ArrayList<>(((RealmList<?>) values[i]).items);
                    }
                    undoValues.put(o, values);
                }
            }
        }
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void commit() {
        try {
            synchronized (this) {
                undoTables = null;
                undoValues = null;
                save();
                version++;
            }
        } finally {
            writeLock.unlock();
        }
        List<Realm> open;
        synchronized (OPEN) {
            open = new ArrayList<>(realms);
        }
        for (Realm realm : open) realm.notifyListeners();
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        synchronized (this) {
            for (List<RealmObject> t : tables.values()) {
                for (RealmObject o : t) {
                    if (!undoValues.containsKey(o)) o.removed = true;
                }
            }
            tables = undoTables;
            for (Map.Entry<RealmObject, Object[]> e : undoValues.entrySet()) {
                RealmObject o = e.getKey();
                List<Field> fs = fields(o.getClass());
                Object[] values = e.getValue();
                o.removed = false;
                for (int i = 0; i < fs.size(); i++) {
                    set(o, fs.get(i), values[i]);
                    if (values[i] instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) values[i];
                        list.items.clear();
                        list.items.addAll((List<Object>) values[fs.size() + i]);
                    }
                }
            }
            undoTables = null;
            undoValues = null;
            version++;
        }
        writeLock.unlock();
    }

    /** A new managed object; with a key, the primary key field is set to it. */
    synchronized <E> E create(Class<E> clazz, Object primaryKeyValue, boolean withKey) {
        Field pk = primaryKey(clazz);
        if (withKey && pk == null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has no primary key defined, use 'createObject(Class<E>)' instead.");
        }
        if (!withKey && pk != null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (pk != null && findByKey(clazz, pk, primaryKeyValue) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        E object = instantiate(clazz);
        if (pk != null) set(object, pk, primaryKeyValue);
        // A model class that implements RealmModel without extending RealmObject fails this cast
        // with a ClassCastException. Realm accepts such classes when they are annotated with
        // @RealmClass.
        adopt((RealmObject) object);
        return object;
    }

    /** Puts a new object in its table as a managed one, with a managed (non-null) RealmList in each list field. */
    @SuppressWarnings("unchecked")
    private void adopt(RealmObject object) {
        object.file = this;
        object.removed = false;
        for (Field f : fields(object.getClass())) {
            if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> list = (RealmList<Object>) get(object, f);
                RealmList<Object> managed = new RealmList<>();
                managed.file = this;
                managed.type = linkedType(f);
                if (list != null) managed.items.addAll(list.items);
                set(object, f, managed);
            }
        }
        for (Field f : linkingFields(object.getClass())) {
            Class<?> from = linkedType(f);
            Field link = field(from, f.getAnnotation(LinkingObjects.class).value());
            set(object, f, new RealmResults<>(this, from, () -> {
                List<Object> links = new ArrayList<>();
                for (Object o : rows(from)) {
                    Object v = get(o, link);
                    if (v == object || v instanceof RealmList && ((RealmList<?>) v).items.stream().anyMatch(i -> i == object)) links.add(o);
                }
                return links;
            }));
        }
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        version++;
    }

    /** copyToRealm / copyToRealmOrUpdate: managed objects of this file are kept, others copied in. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E source, boolean update, Map<Object, Object> done) {
        if (source instanceof RealmObject && ((RealmObject) source).file == this && !((RealmObject) source).removed) return source;
        if (done.containsKey(source)) return (E) done.get(source);
        Class<E> clazz = (Class<E>) source.getClass();
        Field pk = primaryKey(clazz);
        E target = null;
        if (pk != null) {
            target = (E) findByKey(clazz, pk, get(source, pk));
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + get(source, pk) + " .");
            }
        }
        boolean created = target == null;
        if (created) target = instantiate(clazz);
        done.put(source, target);
        for (Field f : fields(clazz)) {
            Object value = get(source, f);
            if (value instanceof RealmObject) {
                value = copyIn(value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : ((RealmList<Object>) value).items) {
                    list.items.add(item instanceof RealmObject ? copyIn(item, update, done) : item);
                }
                value = list;
            }
            if (!created && value instanceof RealmList) {
                RealmList<Object> current = (RealmList<Object>) get(target, f);
                current.items.clear();
                current.items.addAll(((RealmList<Object>) value).items);
            } else {
                set(target, f, value);
            }
        }
        if (created) adopt((RealmObject) target);
        version++;
        return target;
    }

    /** copyFromRealm: an unmanaged deep copy. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E source, Map<Object, Object> done) {
        if (done.containsKey(source)) return (E) done.get(source);
        E copy = (E) instantiate(source.getClass());
        done.put(source, copy);
        for (Field f : fields(source.getClass())) {
            Object value = get(source, f);
            if (value instanceof RealmObject) {
                value = copyOut(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : ((RealmList<Object>) value).items) {
                    list.items.add(item instanceof RealmObject ? copyOut(item, done) : item);
                }
                value = list;
            }
            set(copy, f, value);
        }
        return copy;
    }

    /** Removes the object and every link to it, as Realm does. */
    synchronized void delete(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) table.removeIf(o -> o == object);
        object.removed = true;
        for (List<RealmObject> t : tables.values()) {
            for (RealmObject o : t) {
                for (Field f : fields(o.getClass())) {
                    Object value = get(o, f);
                    if (value == object) set(o, f, null);
                    else if (value instanceof RealmList) ((RealmList<?>) value).items.removeIf(i -> i == object);
                }
            }
        }
        version++;
    }

    synchronized void touch() {
        version++;
    }

    // ---- the file

    private void save() {
        Map<Object, Ref> refs = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            for (int i = 0; i < t.getValue().size(); i++) refs.put(t.getValue().get(i), new Ref(t.getKey().getName(), i));
        }
        LinkedHashMap<String, ArrayList<HashMap<String, Object>>> data = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            for (RealmObject o : t.getValue()) {
                HashMap<String, Object> row = new HashMap<>();
                for (Field f : fields(t.getKey())) {
                    Object value = get(o, f);
                    if (value instanceof RealmList) {
                        ArrayList<Object> items = new ArrayList<>();
                        for (Object item : ((RealmList<?>) value).items) items.add(item instanceof RealmObject ? refs.get(item) : item);
                        value = items;
                    } else if (value instanceof RealmObject) {
                        value = refs.get(value);
                    }
                    row.put(f.getName(), value);
                }
                rows.add(row);
            }
            data.put(t.getKey().getName(), rows);
        }
        File temp = new File(path.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeObject(data);
        } catch (IOException e) {
            throw new RealmException("Could not write " + path + ": " + e);
        }
        if (!temp.renameTo(path)) {
            throw new RealmException("Could not write " + path);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        Map<String, List<Map<String, Object>>> data;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            data = (Map<String, List<Map<String, Object>>>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new RealmException("Could not read the Realm file " + path + ": " + e);
        }
        Map<String, List<RealmObject>> byName = new HashMap<>();
        for (Map.Entry<String, List<Map<String, Object>>> t : data.entrySet()) {
            Class<? extends RealmObject> clazz;
            try {
                clazz = Class.forName(t.getKey(), true, RealmFile.class.getClassLoader()).asSubclass(RealmObject.class);
            } catch (ClassNotFoundException e) {
                throw new RealmException("Unknown model class in " + path + ": " + t.getKey());
            }
            List<RealmObject> objects = new ArrayList<>();
            for (int i = 0; i < t.getValue().size(); i++) objects.add(instantiate(clazz));
            byName.put(t.getKey(), objects);
        }
        for (Map.Entry<String, List<Map<String, Object>>> t : data.entrySet()) {
            List<RealmObject> objects = byName.get(t.getKey());
            for (int i = 0; i < objects.size(); i++) {
                RealmObject o = objects.get(i);
                for (Map.Entry<String, Object> value : t.getValue().get(i).entrySet()) {
                    Field f = field(o.getClass(), value.getKey());
                    // A stored field that the model class no longer has is dropped silently, and a
                    // field missing from the file keeps the value the no-argument constructor gave
                    // it. Realm instead requires a migration for such a schema change.
                    if (f == null) continue;
                    Object v = value.getValue();
                    if (v instanceof Ref) {
                        v = byName.get(((Ref) v).type).get(((Ref) v).index);
                    } else if (v instanceof List) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object item : (List<Object>) v) {
                            list.items.add(item instanceof Ref ? byName.get(((Ref) item).type).get(((Ref) item).index) : item);
                        }
                        v = list;
                    }
                    set(o, f, v);
                }
                adopt(o);
            }
        }
    }
}
