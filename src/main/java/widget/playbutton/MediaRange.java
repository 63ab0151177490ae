package widget.playbutton;

/**
 * The part of a sound to play, in milliseconds. Written "start-end" ("2000-7000"); either side may
 * be left empty ("-7000", "2000-"), and a null bound means the start or the end of the media.
 */
public class MediaRange
{
    public static final MediaRange DEFAULT = new MediaRange(null, null);
    public static final MediaRange DEFAULT_RANGE = DEFAULT;

    public final Integer start;
    public final Integer end;

    public MediaRange(Integer start, Integer end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Throws NumberFormatException for text that is not "start-end".
     */
    public MediaRange(String value)
    {
        String[] parts = value.trim().split("-", -1);
        if (parts.length != 2)
            throw new NumberFormatException("range: " + value);
        this.start = parts[0].trim().isEmpty() ? null : Integer.valueOf(parts[0].trim());
        this.end = parts[1].trim().isEmpty() ? null : Integer.valueOf(parts[1].trim());
    }
}
