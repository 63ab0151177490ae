/*
 * Holds two layout identifiers as int constants, set once at class load.
 */
package layout;

public final class PopupLayoutIds
{
	public static final int popupLayout;
	public static final int popupItemLayout;

	static
	{
		popupLayout = 2131558489;
		popupItemLayout = 2131558490;
	}
}
