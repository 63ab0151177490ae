/*
 * Returns each ItemInfo unchanged; this is the no-op Transformer.
 */
package transform.info;

public class IdentityTransformer implements Transformer
{
	@Override
	public ItemInfo transform(ItemInfo info)
	{
		return info;
	}
}
