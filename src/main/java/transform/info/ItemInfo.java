/*
 * Holds one item's number, title, url, source media type, author and label. The constructor sets
 * them all, and they are read through getters, since there are no setters.
 */
package transform.info;

import media.MediaType;

public class ItemInfo
{

	private int     number;
	private String  title;
	private String  url;
	private MediaType source;
	private String  author;
	private String  label;

	/**
	 * Arguments follow field order. Title and url are both Strings, so passing them in swapped
	 * order still compiles.
	 */
	public ItemInfo(int number, String title, String url, MediaType source, String author, String label)
	{
		this.number = number;
		this.title = title;
		this.url = url;
		this.source = source;
		this.author = author;
		this.label = label;
	}

	public String getUrl()
	{
		return url;
	}

	public MediaType getSource()
	{
		return source;
	}

	public int getNumber()
	{
		return number;
	}

	public String getLabel()
	{
		return label;
	}

	public String getTitle()
	{
		return title;
	}

	public String getAuthor()
	{
		return author;
	}
}
