/*
 * Maps one ItemInfo to another; an implementation may return the same instance.
 */
package transform.info;

public interface Transformer
{
	public ItemInfo transform(ItemInfo info);
}
