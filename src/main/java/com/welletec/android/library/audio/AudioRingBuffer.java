/*
 * Tracks a read position in a short-sample buffer whose usable length is the buffer length minus
 * twice the spare length. Until it wraps, available counts the positions left before that limit.
 * An advance that reaches the limit swaps in the spare array, sets wrapped and restarts at zero;
 * after that, available is unbounded and positions wrap modulo the usable length.
 */
package com.welletec.android.library.audio;

public class AudioRingBuffer {
    volatile short[] buffer;
    volatile short[] spare;
    volatile boolean wrapped;
    volatile int readPos;
    volatile int count;

    // Define 'zero' as hitting the end of the current buffer
    static int remainingSpace(int bufferLength, short[] spare) {
        // Example: bufferLength 100 and a spare of length 20 give 100 − 40 = 60.
        return bufferLength - (spare.length << 1);
    }

    static int availableSpace(int bufferLength, int readPos, short[] spare) {
        return remainingSpace(bufferLength, spare) - readPos;
    }

    /**
     * Example: bufferLength 100, spare 20, unwrapped 50 gives 70; once wrapped, 70 % 60 = 10.
     */
    static int wrapIndex(int bufferLength, int unwrapped, boolean wrapped, short[] spare) {
        final int wrap = remainingSpace(bufferLength, spare);
        final int spareWrapped = unwrapped + spare.length;
        return wrapped ? spareWrapped % wrap : spareWrapped;
    }

    /**
     * Copies references only, so both objects then share the same arrays.
     */
    void copyFrom(AudioRingBuffer other) {
        this.buffer = other.buffer;
        this.spare = other.spare;
        this.wrapped = other.wrapped;
        this.readPos = other.readPos;
        this.count = other.count;
    }

    int available() {
        return this.wrapped ? Integer.MAX_VALUE : availableSpace(this.buffer.length, this.readPos, this.spare);
    }

    int wrappedPosition() {
        return AudioRingBuffer.wrapIndex(this.buffer.length, this.readPos, this.wrapped, this.spare);
    }

    /**
     * Example with length 100 and spare 20: readPos 50 leaves 10 available, so advance(5) gives
     * 55, while advance(10) swaps in the spare and restarts at 0.
     */
    void advance(int frames) {
        if (frames >= available()) {
            this.buffer = this.spare;
            this.wrapped = true;
            this.readPos = 0;
        } else {
            int updated = this.readPos + frames;
            final int wrap = AudioRingBuffer.remainingSpace(this.buffer.length, this.spare);

            this.readPos = updated >= wrap ? updated % wrap : updated;
        }
    }
}
