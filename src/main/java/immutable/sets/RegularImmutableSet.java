/*
 * Immutable set backed by two arrays: elements keeps the entries in order for iteration, copying
 * and the list view, while table is an open-addressing hash array that contains probes by masking
 * a spread hash with tableMask. hashCode returns a value computed beforehand, and EMPTY_SET shares
 * one zero-length array for both.
 */
package immutable.sets;

import java.util.Iterator;

final class RegularImmutableSet<E> extends ImmutableSet<E> {
	private static final Object[] EMPTY_ARRAY = new Object[0];
	static final RegularImmutableSet<Object> EMPTY_SET = new RegularImmutableSet<>(
			EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);
	final transient Object[] elements;
	private final transient int hashCodeValue;
	final transient Object[] table;
	private final transient int tableMask;
	private final transient int size;

	RegularImmutableSet(Object[] elements, int hashCodeValue, Object[] table, int tableMask,
			int size) {
		this.elements = elements;
		this.hashCodeValue = hashCodeValue;
		this.table = table;
		this.tableMask = tableMask;
		this.size = size;
	}

	@Override
	public boolean contains(Object target) {
		Object[] table = this.table;
		// A null target or an empty table gives false without probing. Probing stops only at a
		// null slot or a match, so the table must always keep at least one null slot. With mask 7,
		// a hash landing on slot 7 goes next to index 8, and 8 & 7 wraps it back to slot 0.
		if (target != null && table.length != 0) {
			// linear probing until an empty slot or the target is found
			int index = Hashing.spread(target);
			while (true) {
				index &= tableMask;
				Object candidate = table[index];
				if (candidate == null) {
					return false;
				}
				if (candidate.equals(target)) {
					return true;
				}
				index++;
			}
		}
		return false;
	}

	@Override
	int copyIntoArray(Object[] dst, int offset) {
		// Only the first size entries are copied, so elements may be longer than size; the
		// returned value is the next free index in dst.
		System.arraycopy(this.elements, 0, dst, offset, this.size);
		return offset + this.size;
	}

	@Override
	Object[] internalArray() {
		return this.elements;
	}

	@Override
	int internalArrayLength() {
		return this.size;
	}

	@Override
	public int hashCode() {
		return this.hashCodeValue;
	}

	@Override
	int internalArrayStart() {
		return 0;
	}

	@Override
	public Iterator<E> iterator() {
		return this.unmodifiableIterator();
	}

	@Override
	public UnmodifiableIterator<E> unmodifiableIterator() {
		return this.asList().unmodifiableIterator();
	}

	@Override
	ImmutableList<E> createAsList() {
		// The list view is built from the same elements array, limited to size entries.
		return ImmutableList.<E>createFrom(this.elements, this.size);
	}

	@Override
	boolean isPartialView() {
		return true;
	}

	@Override
	public int size() {
		return this.size;
	}
}
