/*
 * Writes bytes through an 8 KB array into a RandomAccessFile opened in rw mode at a chosen offset,
 * so a resumed download continues after the bytes it already has without truncating the file.
 */
package com.lorrelix.apkmanager.downloader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Buffered writes into a file from a given position, keeping the bytes before it (resume).
 * flush() writes the buffer and syncs the file to disk.
 */
public class SuperFileBufferedOutputStream extends OutputStream {

    private final RandomAccessFile file;
    private final byte[] buf = new byte[1024 << 3];
    private int count;

    public SuperFileBufferedOutputStream(File file, long position) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.file.seek(position);
    }

    @Override
    public void write(int b) throws IOException {
        if (count >= buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // A write at least as big as the buffer first empties what is pending, keeping file order,
        // then goes straight to the file: with 100 bytes pending, a 9000-byte write puts those
        // 100, then the 9000.
        if (len >= buf.length) {
            flushBuffer();
            file.write(b, off, len);
            return;
        }
        // A smaller write that does not fit in the space left flushes first, so arraycopy never
        // overruns buf.
        if (len > buf.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            file.write(buf, 0, count);
            count = 0;
        }
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        file.getFD().sync();
    }

    @Override
    public void close() throws IOException {
        try {
            // Close flushes and syncs first; the finally closes the file even when that throws.
            flush();
        } finally {
            file.close();
        }
    }
}
