/*
 * Pairs a volatile value with the inherited version counter that observers watch.
 */
package livedata.events;

public class LatestValue<T> extends VersionCounterLiveData {
    private volatile T value;

    public LatestValue(T value) {
        this.value = value;
    }

    public T getCurrentValue() {
        return this.value;
    }
}
