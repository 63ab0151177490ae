package immutable.sets;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * A queue that holds at most maxSize elements: offering to a full queue drops the oldest one first.
 */
public final class BoundedQueue<E> extends AbstractQueue<E> {
	private final ArrayDeque<E> delegate;
	private final int maxSize;

	private BoundedQueue(int maxSize) {
		this.maxSize = maxSize;
		this.delegate = new ArrayDeque<>(maxSize);
	}

	public static <E> BoundedQueue<E> create(int maxSize) {
		return new BoundedQueue<>(maxSize);
	}

	@Override
	public boolean offer(E e) {
		if (maxSize == 0) {
			return true;
		}
		if (delegate.size() == maxSize) {
			delegate.poll();
		}
		return delegate.offer(e);
	}

	@Override
	public E poll() {
		return delegate.poll();
	}

	@Override
	public E peek() {
		return delegate.peek();
	}

	@Override
	public Iterator<E> iterator() {
		return delegate.iterator();
	}

	@Override
	public int size() {
		return delegate.size();
	}
}
