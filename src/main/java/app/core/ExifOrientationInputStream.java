/*
 * A single counter, position, decides where each byte comes from: the wrapped stream for the first
 * two bytes, then the header, then the orientation byte, then the wrapped stream again.
 */
package app.core;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Inserts an APP1 Exif segment holding the given orientation right after the first two bytes of the stream.
public final class ExifOrientationInputStream extends FilterInputStream {
    private static final byte[] EXIF_HEADER = new byte[] {
        (byte) 0xFF, (byte) 0xE1, 0x00, 0x1C, 0x45, 0x78, 0x69, 0x66, 0x00, 0x00, 0x4D, 0x4D,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x00, 0x01, 0x01, 0x12, 0x00, 0x02, 0x00, 0x00,
        0x00, 0x01, 0x00
    };
    private static final int headerLength = EXIF_HEADER.length;
    /**
     * The header fills positions 2 to headerLength + 1 and the orientation byte sits at
     * segmentLength, so headerLength + 1 bytes are inserted in all.
     */
    private static final int segmentLength = headerLength + 2;

    private final byte orientation;
    private int position;

    public ExifOrientationInputStream(InputStream in, int orientation) {
        super(in);
        // Only values from -1 to 8 are accepted, and the value is stored as a single byte.
        if (orientation < -1 || orientation > 8) {
            throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
        }
        this.orientation = (byte) orientation;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = super.skip(byteCount);
        if (skipped > 0) {
            position = (int)(position + skipped);
        }
        return skipped;
    }

    @Override
    public int read() throws IOException {
        int read;
        // Inside the inserted range, the header byte at position - 2 is returned as an unsigned
        // value; everywhere else, bytes come from the wrapped stream.
        if (position >= 2 && position <= segmentLength) {
            if (position == segmentLength) {
                read = orientation;
            } else {
                read = EXIF_HEADER[position - 2] & 255;
            }
        } else {
            read = super.read();
        }

        if (read != -1) {
            ++position;
        }

        return read;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read;
        // A bulk read never crosses a boundary: it stops after the first two bytes, at the end of
        // the header, or after the single orientation byte, so callers get short counts and must
        // keep reading in a loop.
        if (position > segmentLength) {
            read = super.read(buffer, byteOffset, byteCount);
        } else if (position == segmentLength) {
            buffer[byteOffset] = orientation;
            read = 1;
        } else if (position < 2) {
            read = super.read(buffer, byteOffset, 2 - position);
        } else {
            read = Math.min(segmentLength - position, byteCount);
            System.arraycopy(EXIF_HEADER, position - 2, buffer, byteOffset, read);
        }

        if (read > 0) {
            position += read;
        }

        return read;
    }
}
