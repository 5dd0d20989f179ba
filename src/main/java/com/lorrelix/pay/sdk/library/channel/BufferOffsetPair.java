/*
 * Immutable pair of two values, built only through of(); ChannelUtil receives the
 * end-of-central-directory bytes with their Long file offset this way.
 */
package com.lorrelix.pay.sdk.library.channel;

/**
 * A buffer and where it starts in the file.
 */
class BufferOffsetPair<A, B> {
    private final A buffer;
    private final B offset;

    private BufferOffsetPair(A buffer, B offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    static <A, B> BufferOffsetPair<A, B> of(A buffer, B offset) {
        return new BufferOffsetPair<>(buffer, offset);
    }

    A getBuffer() {
        return buffer;
    }

    B getOffset() {
        return offset;
    }
}
