package data;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;

/**
 * One stored object as LiveData: observers get it when they start observing and again after each
 * change to it.
 */
public class Resource<T extends RealmObject> extends LiveData<T> {
    private final T object;
    private final RealmChangeListener<T> listener = this::setValue;

    public Resource(T object) {
        this.object = object;
    }

    @Override
    protected void onActive() {
        setValue(object);
        object.addChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        object.removeChangeListener(listener);
    }
}
