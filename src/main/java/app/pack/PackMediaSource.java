/*
 * Hands a MediaPlayer its data source from the location resolved by PackDataSource: a pack entry
 * goes in as a file descriptor with an offset and length, and a plain file goes in by its absolute
 * path.
 */
package app.pack;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import storage.filepack.FilePackStore;

public class PackMediaSource extends PackDataSource {
    /**
     * Returns true once setDataSource succeeds, and false when the pack has no such entry, the
     * file is missing or an IOException occurs. The entry is closed even if setDataSource throws.
     */
    public boolean preparePlayer(MediaPlayer player) {
        if (fromPack) {
            try {
                FilePackStore.PackEntry entry = packIndex.openEntry(entryName);
                if (entry == null) {
                    return false;
                }
                try {
                    player.setDataSource(entry.getFileDescriptor(), entry.getOffset(), entry.getLength());
                } finally {
                    entry.close();
                }
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {  //从文件全路径
            File file = getFile();
            if (file != null && file.exists()) {
                try {
                    player.setDataSource(file.getAbsolutePath());
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }
    @Override
    public String getSourceUri()  {
        return null;
    }

    public PackMediaSource(String path, String fileName, Context context) {
        super(path, fileName, context);
    }
}
