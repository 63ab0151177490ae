/*
 * Starts playback of a sound asset on a new SoundPlayer, ignoring a null asset.
 */
package app.cardcontroller;

import android.content.Context;

import action.SoundAsset;

public class SoundHelper {
    public static void playSound(SoundAsset sound, Context context) {
        if (sound != null) {
            new SoundPlayer(sound, context).start();
        }
    }
}
