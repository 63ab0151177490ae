/*
 * Immutable set holding exactly one non-null element; contains, hashCode, iteration and toString
 * all work from that one element.
 */
package immutable.sets;

import java.util.Iterator;

import checks.Preconditions;

final class SingletonImmutableSet<E> extends ImmutableSet<E> {
	final transient E element;

	SingletonImmutableSet(E element) {
		// checkNotNull rejects a null element, which lets contains, hashCode and toString call
		// methods on element without checks.
		this.element = Preconditions.checkNotNull(element);
	}

	@Override
	public boolean contains(Object target) {
		return this.element.equals(target);
	}

	@Override
	int copyIntoArray(Object[] dst, int offset) {
		// The caller must leave room at dst[offset]; the method returns the next free index,
		// offset + 1.
		dst[offset] = this.element;
		return offset + 1;
	}

	@Override
	public final int hashCode() {
		return this.element.hashCode();
	}

	@Override
	public Iterator<E> iterator() {
		return this.unmodifiableIterator();
	}

	@Override
	public UnmodifiableIterator<E> unmodifiableIterator() {
		return SingletonImmutableList.<E>singletonIterator(this.element);
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public String toString() {
		String elementToString = this.element.toString();
		// The builder is sized for the element text plus two brackets; an element printing as "a"
		// gives "[a]".
		return (new StringBuilder(2 + String.valueOf(elementToString).length()))
				.append('[')
				.append(elementToString)
				.append(']')
				.toString();
	}
}
