/*
 * Exposes one preference key as LiveData. The value is read at construction, read again when an
 * observer becomes active, and refreshed by the change listener while any observer is active. Only
 * String, Integer and Boolean types are read; for any other type the value stays null.
 */
package app.settings;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import app.util.StringUtils;

public class SharedPreferenceLiveData<T> extends LiveData<T> implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String key;
    private final Class<T> type;
    private final T defaultValue;
    private final SharedPreferences prefs;
    /**
     * True between onActive and onInactive, the span in which the change listener is registered.
     */
    private boolean active;

    public SharedPreferenceLiveData(String key, Class<T> type, T defaultValue, SharedPreferences pm) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.active = false;
        this.prefs = pm;
        loadValue();
    }

    /**
     * Does nothing when prefs is null. An Integer default must be non-null because it is unboxed;
     * a null Boolean default is read as false.
     */
    private void loadValue() {
        if(prefs != null) {
            if (type == String.class) {
                dispatchValue((T) prefs.getString(key, (String) defaultValue));
            } else if (type == Integer.class) {
                dispatchValue((T) Integer.valueOf(prefs.getInt(key, (Integer) defaultValue)));
            } else if (type == Boolean.class) {
                dispatchValue((T) Boolean.valueOf(
                        prefs.getBoolean(key, StringUtils.orDefault((Boolean) defaultValue, false))
                ));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchValue(T value) {
        // Equal values are skipped, so observers are not notified again. setValue is used on the
        // main thread and postValue from any other thread.
        if(StringUtils.differs(value, super.getValue())) {
            if(StringUtils.isMainThread())
                setValue(value);
            else
                postValue(value);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        prefs.registerOnSharedPreferenceChangeListener(this);
        active = true;
        // The reload picks up writes made while the listener was unregistered.
        loadValue();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        active = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this instance's key triggers a reload; a null key never matches.
        if (this.key.equals(key))
            loadValue();
    }

    // Without active observers the listener is not registered, so re-read the stored value.
    public T getCurrentValue() {
        if(!active)
            loadValue();
        return super.getValue();
    }
}
