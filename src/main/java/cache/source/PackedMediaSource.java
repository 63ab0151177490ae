/*
 * Media-player source for pack sound assets that logs the entry name at verbose level and then
 * leaves preparation entirely to the inherited PackMediaSource logic.
 */
package cache.source;

import android.content.Context;
import android.media.MediaPlayer;

import action.SoundAsset;

import app.pack.PackMediaSource;

import app.util.LogHelper;

public class PackedMediaSource extends PackMediaSource {

    public PackedMediaSource(String basePath, String valueName, Context context) {
        super(basePath, valueName, context);
    }

    public PackedMediaSource(SoundAsset sa, Context context) {
        this(sa.getBasePath(), sa.getValue(), context);
    }

    @Override
    public boolean preparePlayer(MediaPlayer mediaPlayer) {
        // Logging happens before preparation, so the entry is recorded even when preparation
        // fails.
        LogHelper.verboseFor(this, entryName);
        return super.preparePlayer(mediaPlayer);
    }

}
