/*
 * Wraps a list without copying it; filter builds a new list on each call, and forEach walks
 * whatever the wrapped list holds when it is called.
 */
package stream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A small sequential pipeline over a list: Flow.of(list).filter(...).forEach(...).
 */
public class Flow<T> {
    private final List<T> items;

    private Flow(List<T> items) {
        this.items = items;
    }

    public static <T> Flow<T> of(List<T> items) {
        return new Flow<>(items);
    }

    public Flow<T> filter(Predicate<? super T> predicate) {
        // Kept items stay in their original order, and the source list is left unchanged.
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item))
                kept.add(item);
        }
        return new Flow<>(kept);
    }

    public void forEach(Consumer<? super T> action) {
        for (T item : items) {
            action.accept(item);
        }
    }
}
