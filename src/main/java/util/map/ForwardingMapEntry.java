package util.map;

import java.util.Map;
import java.util.Objects;

/**
 * A {@code Map.Entry} which delegates all operations to another instance of {@code Map.Entry}.
 * <p>
 * Subclasses should override the appropriate methods to extend functionality as needed.
 * </p>
 */
public abstract class ForwardingMapEntry<K, V> implements Map.Entry<K, V>
{
	/**
	 * Never null; the constructor rejects null, so every forwarded call below can use it directly.
	 */
	private final Map.Entry<K, V> delegate;

	/**
	 * Constructor to set the underlying delegate.
	 * @param delegate the underlying Map.Entry instance
	 */
	public ForwardingMapEntry(Map.Entry<K, V> delegate)
	{
		Objects.requireNonNull(delegate, "Map Entry must not be null.");
		this.delegate = delegate;
	}

	@Override
	public boolean equals(Object object)
	{
		// Identity is checked first; otherwise equality is whatever the delegate decides, so a
		// wrapper equals any entry its delegate considers equal.
		return (object == this) ? true : delegate.equals(object);
	}

	@Override
	public K getKey()
	{
		return delegate.getKey();
	}

	@Override
	public V getValue()
	{
		return delegate.getValue();
	}

	@Override
	public int hashCode()
	{
		return delegate.hashCode();
	}

	@Override
	public V setValue(V value)
	{
		return delegate.setValue(value);
	}

	@Override
	public String toString()
	{
		return delegate.toString();
	}
}
