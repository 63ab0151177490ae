package app.livedata;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Live Realm query results as LiveData: observers get the results when they start observing and
 * again after every change to them.
 */
public class RealmLiveData<T> extends LiveData<RealmResults<T>> {
    private final RealmResults<T> results;
    private final RealmChangeListener<RealmResults<T>> listener = this::setValue;

    public RealmLiveData(RealmResults<T> results) {
        this.results = results;
    }

    @Override
    protected void onActive() {
        setValue(results);
        results.addChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        results.removeChangeListener(listener);
    }
}
