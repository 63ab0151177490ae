/*
 * Stand-in for Realm Java (io.realm:realm-android-library): its native library is built for
 * Android only and cannot load on a JVM. Written from this project's callers. Each configuration
 * (directory + name) is one file; every open Realm on that file shares the same objects, and a
 * commit writes them to the file (RealmFile). A thread's instances of one file are one, counted.
 * An encryption key is accepted; the file is not encrypted. The UI-thread flags and the schema
 * version are accepted and not policed.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {

    static volatile Context applicationContext;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });

    final RealmConfiguration configuration;
    final RealmFile file;
    private volatile boolean closed;
    private static final ThreadLocal<Map<File, Realm>> CACHED = ThreadLocal.withInitial(HashMap::new);
    private int references;
    /** {owner, listener, handler} of each change listener added through this Realm. */
    private final List<Object[]> listeners = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.file = RealmFile.open(configuration.path, this);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /** As in Realm, a thread has one counted instance per file; only its last close closes it. */
    public static Realm getInstance(RealmConfiguration configuration) {
        Map<File, Realm> cache = CACHED.get();
        // A cached instance is returned even when the given configuration differs from the one it
        // was opened with, for example in its modules. Realm rejects a different configuration for
        // an already open file with an IllegalArgumentException.
        Realm realm = cache.get(configuration.path);
        if (realm == null || realm.closed) {
            realm = new Realm(configuration);
            cache.put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        configuration.checkSchema(clazz);
        return new RealmQuery<>(this, clazz, () -> file.rows(clazz));
    }

    public boolean isEmpty() {
        checkOpen();
        return file.isEmpty();
    }

    public void beginTransaction() {
        checkOpen();
        file.begin(this);
    }

    public void commitTransaction() {
        checkInTransaction();
        file.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        file.cancel();
    }

    public boolean isInTransaction() {
        return !closed && file.inTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    /** Runs the transaction on a background Realm; onSuccess is posted to the calling thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        Looper looper = Looper.myLooper();
        Handler handler = looper != null ? new Handler(looper) : null;
        ASYNC.execute(() -> {
            try (Realm realm = getInstance(configuration)) {
                realm.executeTransaction(transaction);
            }
            if (onSuccess == null) return;
            // On a thread without a looper, this stub runs onSuccess on the background thread.
            // Realm instead throws an IllegalStateException when callbacks are passed from such a
            // thread.
            if (handler != null) handler.post(onSuccess::onSuccess);
            else onSuccess.onSuccess();
        });
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        configuration.checkSchema(clazz);
        return handOut(file.create(clazz, null, false));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        configuration.checkSchema(clazz);
        return handOut(file.create(clazz, primaryKeyValue, true));
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return handOut(file.copyIn(object, false, new IdentityHashMap<>()));
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (RealmFile.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return handOut(file.copyIn(object, true, new IdentityHashMap<>()));
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkCopyable(object);
        return RealmFile.copyOut(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkCopyable(object);
            copies.add(RealmFile.copyOut(object, done));
        }
        return copies;
    }

    private void checkCopyable(Object object) {
        checkOpen();
        if (!(object instanceof RealmObject) || !((RealmObject) object).isManaged() || !((RealmObject) object).isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /** Every Realm on a file sees its objects at once; this only delivers pending notifications. */
    public void refresh() {
        checkOpen();
        notifyListeners();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed || --references > 0) return;
        CACHED.get().remove(configuration.path, this);
        if (file.inTransaction() && file.writer == this) file.cancel();
        closed = true;
        synchronized (listeners) {
            listeners.clear();
        }
        file.release(this);
    }

    <E> E handOut(E object) {
        if (object instanceof RealmObject) {
            RealmObject o = (RealmObject) object;
            if (o.realm == null || o.realm.closed) o.realm = this;
        }
        return object;
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    void checkInTransaction() {
        checkOpen();
        if (!file.inTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    <T> void addListener(T owner, RealmChangeListener<T> listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        synchronized (listeners) {
            listeners.add(new Object[]{owner, listener, new Handler(looper)});
        }
    }

    void removeListener(Object owner, RealmChangeListener<?> listener) {
        synchronized (listeners) {
            listeners.removeIf(l -> l[0] == owner && (listener == null || l[1] == listener));
        }
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        List<Object[]> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Object[] l : copy) {
            ((Handler) l[2]).post(() -> {
                boolean live;
                synchronized (listeners) {
                    live = listeners.contains(l);
                }
                if (live) ((RealmChangeListener<Object>) l[1]).onChange(l[0]);
            });
        }
    }
}
