/*
 * Stand-in for the outside servers (Api.IP pictures, the map.ir static map), test scope only, not
 * part of the app: plain placeholder PNG images, encoded here without any imaging library.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Picture {

    private Picture() {
    }

    /**
     * A width x height RGB picture of one colour; with a marker, a dark square in the middle
     * (where a map would pin its point).
     */
    static byte[] png(int width, int height, int rgb, boolean marker) {
        width = Math.max(1, Math.min(width, 1280));
        height = Math.max(1, Math.min(height, 1280));
        int size = Math.max(2, Math.min(width, height) / 12);
        int x0 = (width - size) / 2, y0 = (height - size) / 2;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        boolean pin = marker && x >= x0 && x < x0 + size && y >= y0 && y < y0 + size;
                        int c = pin ? 0x8B0A50 : rgb;
                        row[1 + x * 3] = (byte) (c >> 16);
                        row[2 + x * 3] = (byte) (c >> 8);
                        row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] header = new byte[13];
            putInt(header, 0, width);
            putInt(header, 4, height);
            header[8] = 8;  // bits per channel
            header[9] = 2;  // RGB
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A soft colour picked from the name, so each picture of the seed looks different. */
    static int colour(String name) {
        int h = name == null ? 0 : name.hashCode();
        return 0x808080 | (h & 0x7F7F7F);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
