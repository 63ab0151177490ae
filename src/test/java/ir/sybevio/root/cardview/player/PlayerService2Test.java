package ir.sybevio.root.cardview.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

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

    @Test
    public void aTrackNotToStartIsPreparedWithTheStoredSpeedAndStaysUnstartedTillPlayed() throws Exception {
        HostApps.start("");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File track = AppContext.getInternalFile("bundles/speed/track.wav");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), new byte[]{1, 2, 3});
        AppSettings.SettingsStore.setPlaySpeed(2);
        shadowOf(Looper.getMainLooper()).idle();

        PlayerService2 service = Robolectric.buildService(PlayerService2.class).create().bind().get();
        service.startPlayback(null, "bundles/speed", "track.wav", 0, false, null);
        long end = System.currentTimeMillis() + 10000;
        while (players.isEmpty() || !shadowOf(players.get(0)).isPrepared()) {
            assertTrue("the track is not prepared", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        assertEquals(0.75f, players.get(0).getPlaybackParams().getSpeed(), 0);

        // a speed chosen meanwhile starts nothing, and the track plays at it
        AppSettings.SettingsStore.setPlaySpeed(3);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100); // the player's thread takes it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        service.togglePlayback();
        while (!players.get(0).isPlaying() || players.get(0).getPlaybackParams().getSpeed() != 0.65f) {
            assertTrue("the track does not play at the speed chosen", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        service.stopPlayback();
    }
}
