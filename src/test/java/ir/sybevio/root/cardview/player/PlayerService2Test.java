package ir.sybevio.root.cardview.player;

import static ir.sybevio.root.cardview.ViewCardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import app.util.AppContext;
import ir.sybevio.root.HostApps;

/** The player service on the launcher's media player, which a non-zero rate starts once prepared, as a device's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostApps.Player.class)
public class PlayerService2Test {
    private final List<MediaPlayer> players = new ArrayList<>();

    /** A bound service and a track file in the bundle folder "speed". */
    private PlayerService2 service() throws Exception {
        HostApps.start("");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File track = AppContext.getInternalFile("bundles/speed/track.wav");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), new byte[]{1, 2, 3});
        return Robolectric.buildService(PlayerService2.class).create().bind().get();
    }

    /**
     * The user's choice of speed, set where the settings hold it, once the value posted as the app
     * started is in: their static LiveData's postValue stays pending for good once an earlier test's
     * main looper was reset with its post queued.
     */
    @SuppressWarnings("unchecked")
    private static void speed(int speed) {
        shadowOf(Looper.getMainLooper()).idle();
        ((MutableLiveData<Integer>) AppSettings.SettingsStore.getPlaySpeedLive()).setValue(speed);
    }

    @Test
    public void aTrackNotToStartIsPreparedWithTheStoredSpeedAndStaysUnstartedTillPlayed() throws Exception {
        PlayerService2 service = service();
        speed(2);
        service.startPlayback(null, "bundles/speed", "track.wav", 0, false, null);
        waitFor("the track is not prepared", () -> !players.isEmpty() && shadowOf(players.get(0)).isPrepared());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        assertEquals(0.75f, players.get(0).getPlaybackParams().getSpeed(), 0);

        // a speed chosen meanwhile starts nothing, and the track plays at it
        speed(3);
        Thread.sleep(100); // the player's thread takes it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        service.togglePlayback();
        waitFor("the track does not play at the speed chosen",
                () -> players.get(0).isPlaying() && players.get(0).getPlaybackParams().getSpeed() == 0.65f);
        service.stopPlayback();
    }

    @Test
    public void theLoadedTrackAskedToStartAgainPlays() throws Exception {
        PlayerService2 service = service();
        service.startPlayback(null, "bundles/speed", "track.wav", 0, true, null);
        waitFor("the track does not play", () -> !players.isEmpty() && players.get(0).isPlaying());
        service.pausePlayback();
        waitFor("the track does not pause", () -> !players.get(0).isPlaying());
        service.startPlayback(null, "bundles/speed", "track.wav", 0, true, null);
        waitFor("the track does not play again", () -> players.get(0).isPlaying());
        assertEquals(1, players.size());
        service.stopPlayback();
    }

    @Test
    public void aTrackPausesWhenAnotherAppTakesTheAudioForGood() throws Exception {
        PlayerService2 service = service();
        service.startPlayback(null, "bundles/speed", "track.wav", 0, true, null);
        waitFor("the track does not play", () -> !players.isEmpty() && players.get(0).isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor("the track plays on over the other app", () -> !players.get(0).isPlaying());
        service.stopPlayback();
    }
}
