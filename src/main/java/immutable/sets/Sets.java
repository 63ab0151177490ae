/*
 * Shared equals and hashCode helpers for Set implementations, so different set classes compare and
 * hash alike.
 */
package immutable.sets;

import java.util.Set;

public final class Sets {
	static boolean equalsImpl(Set<?> set, Object object) {
		if (set == object) {
			return true;
		} else {
			if (object instanceof Set) {
				Set<?> that = (Set<?>)object;

				try {
					// Sets count as equal when their sizes match and set contains every element of
					// that. A NullPointerException or ClassCastException thrown by containsAll is
					// read as not equal.
					return set.size() == that.size() && set.containsAll(that);
				} catch (NullPointerException | ClassCastException e) {
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * Sums the element hashes, with null counting as 0 and int overflow wrapping around; the
	 * double ~ leaves the value unchanged.
	 */
	static int hashCodeImpl(Set<?> s) {
		int hashCode = 0;
		for (Object object : s) {
			hashCode += object != null ? object.hashCode() : 0;
			hashCode = ~~hashCode;
		}

		return hashCode;
	}
}
