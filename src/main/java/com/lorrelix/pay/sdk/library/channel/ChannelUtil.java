/*
 * Opens the installed APK read-only, finds the end-of-central-directory record, and follows its
 * central directory offset back to the signing block footer. After checking the footer's magic and
 * size, it scans the block's id-value pairs for CHANNEL_ID and returns that value as trimmed UTF-8
 * text. Any failed check, a Zip64 archive or an exception yields an empty string.
 */
package com.lorrelix.pay.sdk.library.channel;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the distribution channel written into the APK's signing block (the block that ends right
 * before the central directory), under the id CHANNEL_ID. Empty when there is none.
 */
public class ChannelUtil {
    private static final int CHANNEL_ID = 0x4c52584c;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private static String sChannel;

    public static String getChannel(Context context) {
        // readChannel never returns null, so even an empty result is cached and not read again; a
        // null context returns empty without caching.
        if (sChannel == null && context != null) {
            sChannel = readChannel(context.getApplicationInfo().sourceDir);
        }
        return sChannel == null ? "" : sChannel;
    }

    private static String readChannel(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            BufferOffsetPair<ByteBuffer, Long> eocd = EocdLocator.findEocd(file);
            if (eocd == null || EocdLocator.hasZip64Locator(file, eocd.getOffset())) {
                return "";
            }
            long cdOffset = EocdLocator.getCentralDirOffset(eocd.getBuffer());
            // 32 is the least room for the 24-byte footer plus the block's leading 8-byte size.
            if (cdOffset < 32) return "";
            ByteBuffer footer = read(file, cdOffset - 24, 24);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return "";
            }
            long blockSize = footer.getLong(0);
            // The size excludes its own leading 8 bytes, e.g. cdOffset 1000 and blockSize 100 put
            // the block at 892, the pairs at 900 to 976 and the footer at 976.
            if (blockSize < 24 || blockSize > cdOffset - 8) return "";
            // the pairs lie between the leading size field and the footer
            ByteBuffer pairs = read(file, cdOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                // A length covers the 4-byte id plus the value; one too short or running past the
                // end stops the scan.
                if (length < 4 || length - 4 > pairs.remaining()) break;
                if (id == CHANNEL_ID) {
                    byte[] value = new byte[(int) length - 4];
                    pairs.get(value);
                    return new String(value, Charset.forName("UTF-8")).trim();
                }
                pairs.position(pairs.position() + (int) length - 4);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            try {
                if (file != null) file.close();
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws java.io.IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(position);
        file.readFully(buffer.array());
        return buffer;
    }
}
