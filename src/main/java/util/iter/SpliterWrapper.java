/*
 * Adapts a java.util.Spliterator to the ElementSpliter interface by delegating each call to the
 * wrapped instance. Split results are wrapped again, and each ElementAction is wrapped per call in
 * a ConsumerAdapter so the underlying spliterator can invoke it as a Consumer.
 */
package util.iter;

import build.IgnoreJava8API;

import java.util.Comparator;
import java.util.Spliterator;
import java.util.function.Consumer;

import util.function.Consumers;
import util.function.ElementAction;

@IgnoreJava8API
final class SpliterWrapper<T> implements ElementSpliter<T> {
    private final Spliterator<T> spliterator;

    SpliterWrapper(Spliterator<T> spliterator) {
        Checks.requireNonNull(spliterator);
        this.spliterator = spliterator;
    }


    @Override
    public ElementSpliter<T> trySplit() {
        Spliterator<T> spliter = spliterator.trySplit();
        // The wrapped spliterator returns null when it cannot split, and that null is passed
        // through.
        return spliter!=null ? new SpliterWrapper<>(spliter) : null;
    }

    @Override
    public void forEachRemaining(ElementAction<? super T> action) {
        spliterator.forEachRemaining(new ConsumerAdapter<>(action));
    }

    @Override
    public long getExactSizeIfKnown() {
        return spliterator.getExactSizeIfKnown();
    }

    @Override
    public long estimateSize() {
        return spliterator.estimateSize();
    }

    @Override
    public Comparator<? super T> getComparator() {
        return spliterator.getComparator();
    }

    @Override
    public boolean tryAdvance(ElementAction<? super T> action) {
        return spliterator.tryAdvance(new ConsumerAdapter<>(action));
    }

    @Override
    public int characteristics() {
        return spliterator.characteristics();
    }

    @Override
    public boolean hasCharacteristics(int characteristics) {return spliterator.hasCharacteristics(characteristics);}

    /**
     * Consumer that forwards accept to an ElementAction; the null check makes a null action fail
     * on construction rather than during traversal.
     */
    private final static class ConsumerAdapter<T> implements Consumer<T> {
        private final ElementAction<T> action;

        ConsumerAdapter(ElementAction<T> action) {
            Checks.requireNonNull(action);
            this.action = action;
        }

        @Override @IgnoreJava8API
        public Consumer<T> andThen(Consumer<? super T> after) {
            Checks.requireNonNull(after);
            // Wraps after as an ElementAction so Consumers.compose can combine it with this
            // action, then adapts the combined action back to a Consumer.
            return new ConsumerAdapter<>(Consumers.compose(action, new ElementAction<T>() {
                @Override
                public void accept(T arg) {
                    after.accept(arg);
                }
            }));
        }

        @Override
        public void accept(T arg) {
            action.accept(arg);
        }
    }
}
