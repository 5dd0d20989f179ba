package com.lorrelix.pay.sdk.library.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class EocdLocator {

    private static final int EOCD_SIGNATURE = 0x06054b50;

    /**
     * Offset of the field within the End of Central Directory record that contains the size of the
     * Central Directory.
     */
    private static final int CD_SIZE_OFFSET = 12;

    /**
     * Offset of the field within the End of Central Directory record that contains the offset of the
     * Central Directory.
     */
    private static final int CD_OFFSET_OFFSET = 16;

    private static final int ZIP64_LOCATOR_LENGTH = 20;

    private static final int EOCD_MIN_LENGTH = 22;

    /**
     * Minimum size (in bytes) of the ZIP64 EOCD Locator.
     */
    private static final int ZIP64_LOCATOR_MIN_SIZE = 20;

    private static final int ZIP64_LOCATOR_SIGNATURE = 0x504b0607;

    private static final int MAX_COMMENT_LENGTH = 65535;

    private EocdLocator() {
    }

    static BufferOffsetPair<ByteBuffer, Long> findEocd(RandomAccessFile randomAccessFile) throws IOException {
        BufferOffsetPair<ByteBuffer, Long> pair = null;

        if (randomAccessFile.length() < EOCD_MIN_LENGTH) {
            return null;
        }
        pair = searchEocd(randomAccessFile, 0);

        if (null == pair) {
            pair = searchEocd(randomAccessFile, MAX_COMMENT_LENGTH);
        }

        return pair;
    }


    private static BufferOffsetPair<ByteBuffer, Long> searchEocd(RandomAccessFile randomAccessFile, int maxCommentLength)
            throws IOException {
        if ((maxCommentLength < 0) || (maxCommentLength > MAX_COMMENT_LENGTH)) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentLength);
        }
        long fileSize = randomAccessFile.length();
        if (fileSize < EOCD_MIN_LENGTH) {
            // No room for EoCD header
            return null;
        }

        // Lower maxSize if the file does not contain that many bytes
        maxCommentLength = (int) Math.min(maxCommentLength, fileSize - EOCD_MIN_LENGTH);

        // 整个EOCD的缓存
        ByteBuffer eocdCache = ByteBuffer.allocate(EOCD_MIN_LENGTH + maxCommentLength);
        eocdCache.order(ByteOrder.LITTLE_ENDIAN);

        // 首先读取整个区域的字节，然后再组装成EOCD
        // 开始位置就是文件长度-最大可能的办法位置
        long eocdStartPos = fileSize - eocdCache.capacity();
        randomAccessFile.seek(eocdStartPos);
        randomAccessFile.readFully(eocdCache.array(), eocdCache.arrayOffset(), eocdCache.capacity());

        int eocdPosInEocdCache = findEocdPosition(eocdCache);

        if (eocdPosInEocdCache == -1) {
            return null;
        }

        // 返回值里包含EOCD的字节和偏移量的二元组
        ((Buffer) eocdCache).position(eocdPosInEocdCache);
        ByteBuffer eocd = eocdCache.slice();
        eocd.order(ByteOrder.LITTLE_ENDIAN);

        return BufferOffsetPair.of(eocd, eocdStartPos + eocdPosInEocdCache);
    }


    private static int findEocdPosition(ByteBuffer eocdCache) {

        checkLittleEndian(eocdCache);
        int inputSize = eocdCache.capacity();
        if (inputSize < EOCD_MIN_LENGTH) {
            return -1;
        }
        int MaxCommentSize = Math.min(inputSize - EOCD_MIN_LENGTH, MAX_COMMENT_LENGTH);
        int offset = inputSize - EOCD_MIN_LENGTH;

        for (int i = 0; i <= MaxCommentSize; i++) {
            if (
                // 判断标识符是否满足要求
                eocdCache.getInt(offset - i) == EOCD_SIGNATURE &&
                        // 判断注释块的长度信息是否满足要求
                        getUnsignedShort(eocdCache, (offset - i) + 20) == i) {
                return offset - i;
            }
        }

        return -1;
    }


    /**
     * 这个是zip64的校验方法。
     */
    public static final boolean hasZip64Locator(RandomAccessFile randomAccessFile, long eocdOffset) throws IOException {
        // 首先判断EOCD之前是否留有zip64定位块的长度
        long zip64LocatorOffset = eocdOffset - ZIP64_LOCATOR_LENGTH;
        if (zip64LocatorOffset >= 0) {
            // 移动调文件本身要求的偏移量位置
            randomAccessFile.seek(zip64LocatorOffset);
            // 判断是否具有zip64的标识符
            if (randomAccessFile.readInt() == ZIP64_LOCATOR_SIGNATURE) {
                return true;
            }
        }

        return false;
    }

    public static long getCentralDirOffset(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        final int position = eocd.position();
        return getUnsignedInt(eocd, position + CD_OFFSET_OFFSET);
    }

    public static long getCentralDirSize(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        final int position = eocd.position();
        return getUnsignedInt(eocd, position + CD_SIZE_OFFSET);
    }

    public static void checkLittleEndian(ByteBuffer eocd) {
        if (eocd.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    public static int getUnsignedShort(ByteBuffer source, int offset) {
        return source.getShort(offset) & 0xffff;
    }

    /**
     * Return the 4 bytes at source[offset..offset+4] interpreted as an unsigned
     * int in little-endian format. Note: Java ints are always signed but the
     * {@code long} returned here will nevertheless be a positive integer
     * strictly less than 2^{32}.
     */
    public static long getUnsignedInt(ByteBuffer source, int offset) {
        return source.getInt(offset) & 0xffffffffL;
    }
}
