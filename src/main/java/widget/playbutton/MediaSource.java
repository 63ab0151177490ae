/*
 * Adapts a PackMediaSource to the button's PlaybackSource. It is always deferred, so the button
 * creates and prepares the player only when clicked and releases it on stop. createMediaPlayer
 * hands a new MediaPlayer to the proxy's preparePlayer before returning it, and a null range is
 * replaced by MediaRange.DEFAULT_RANGE.
 */
package widget.playbutton;

import android.media.MediaPlayer;

import app.pack.PackMediaSource;

public class MediaSource implements CircularPlayButton.PlaybackSource
{

    private final PackMediaSource proxy;
    private final MediaRange range;
    private final boolean autoPlay;

    public MediaSource(PackMediaSource proxy, MediaRange range)
    {
        this(proxy, false, range);
    }

    public MediaSource(PackMediaSource proxy, boolean autoPlay, MediaRange range)
    {
        this.proxy = proxy;
        this.autoPlay = autoPlay;
        this.range = range != null ? range : MediaRange.DEFAULT_RANGE;
    }

    @Override
    public MediaRange getRange()
    {
        return range;
    }

    @Override
    public boolean isDeferred()
    {
        return true;
    }

    @Override
    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    @Override
    public MediaPlayer createMediaPlayer()
    {
        MediaPlayer mp = new MediaPlayer();
        proxy.preparePlayer(mp);
        return mp;
    }
}
