/*
 * Plays one sound from the app's assets with a MediaPlayer on its own thread. start spawns the
 * thread, prepareAndPlay opens and starts the player with this object as completion listener, and
 * onCompletion releases the player when playback ends.
 */
package app.cardcontroller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import action.SoundAsset;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {
    private SoundAsset sound;
    private MediaPlayer player;
    private Context context;

    public SoundPlayer(SoundAsset sound, Context ctx) {
        this.sound = sound;
        context = ctx;
    }

    private void prepareAndPlay() {
        player = new MediaPlayer();
        //release the player when playback completes
        player.setOnCompletionListener(this);

        try {
            // openFd needs the asset stored uncompressed; otherwise it throws an IOException,
            // which is handled below.
            AssetFileDescriptor descriptor = context.getAssets().openFd(sound.getValue());
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player no longer needs the descriptor once setDataSource returns, so it is
            // closed before prepare.
            descriptor.close();
            player.prepare();
            // The context is dropped after preparing so the playing object does not hold it.
            context = null;

            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * Runs the blocking prepare off the caller's thread.
     */
    public void start() {
        new Thread(
                () -> prepareAndPlay()
        ).start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        sound = null;
        try {
            player.release();
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
