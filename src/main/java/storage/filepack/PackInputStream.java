/*
 * Exposes a byte window of a file as both a FileInputStream and an okio Source. The constructor
 * skips to start, and position then counts bytes from that point. Reads stop once position reaches
 * end, so end works as the window's length. The read overloads all pass through read(byte[], int,
 * int), which clamps the count and advances position.
 */
package storage.filepack;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PackInputStream extends FileInputStream implements Source {
    private long position;
    private long start, end;

    public PackInputStream(File file, long start, long end) throws IOException {
        super(file);
        this.start = start;
        this.end = end;
        skipToStart();
    }

    /**
     * Fails unless exactly start bytes were skipped. Position is then reset to 0, so it counts
     * from the start of the window.
     */
    private void skipToStart() throws IOException
    {
        long skipped = super.skip(this.start);
        if(start != skipped)
            throw new IOException("Can't  skip");
        position = 0;
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public long read(Buffer sink, long l) {
        byte[] bytes = new byte[(int) l];
        int rd = read(bytes, 0, (int) l);
        // Only the bytes read go to the sink; at the window's end rd is -1 and nothing is written.
        if (rd > 0) sink.write(bytes, 0, rd);
        return rd;
    }

    /**
     * Clamps a read that runs past end. For example, with position 90, end 100 and 16 bytes read,
     * ret becomes 10 and position becomes 100, so the next call returns -1. The six extra bytes
     * still land in b but are not reported.
     */
    @Override
    public int read(byte[] b, int offset, int length) {
        try {
            if (position >= end) {
                return -1;
            }
            int ret = super.read(b, offset, length);
            if (ret > 0) {
                if ((position + ret) > end) {
                    ret = (int)(end - position);
                    if (ret < 0) {
                        return -1;
                    }
                }
                position += ret;
            }
            return ret;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int read() {
        if (position >= end) {
            return -1;
        }
        int read = 0;
        byte[] buff = new byte[1];
        // read(byte[], int, int) already advances the position
        read = read(buff, 0, 1);
        if (read > 0) {
            return (int) buff[0] & 0xff;
        }
        return read;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /**
     * Reports the bytes left in the window, not in the whole file.
     */
    @Override
    public int available() {
            return (int) Math.max(0, end - position);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        position += byteCount;
        return super.skip(byteCount);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
