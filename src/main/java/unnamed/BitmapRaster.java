/*
 * Turns an Android bitmap into monochrome printer raster bytes. The constructor copies the pixels
 * as row-major ARGB ints, scaled down to maxWidth if the bitmap is wider. toRasterBytes and
 * toStarRaster then optionally dither those pixels in place to pure black and white and pack eight
 * pixels per byte: a dark pixel (average channel below 127) is 1, and the leftmost pixel takes the
 * high bit. Both output methods store their bytes in rasterCache and return it on later calls, so
 * whichever runs first fixes the bytes both return, and dithering runs at most once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.Arrays;

class BitmapRaster {
    int height;
    int width;
    int[] pixels;
    final boolean dither;
    /**
     * Null until the first output call completes; after that, the boolean arguments of later calls
     * are ignored.
     */
    byte[] rasterCache;

    BitmapRaster(Bitmap bitmap, boolean dither, int maxWidth) {
        // A wider bitmap is scaled down keeping its aspect ratio; a narrower one keeps its size
        // and is never scaled up.
        if (bitmap.getWidth() > maxWidth) resize(bitmap, maxWidth);
        else {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
            pixels = new int[width * height];

            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[pixelIndex(x, y)] = bitmap.getPixel(x, y);
        }

        this.dither = dither;
        rasterCache = null;
    }

    private int average(int red, int green, int blue) {
        return (red + green + blue) / 3;
    }

    private int pixelIndex(int x, int y) {
        return y * width + x;
    }

    /**
     * Height is scaled with integer division: a 1000×600 bitmap at width 576 gives 600*576/1000 =
     * 345 rows. Scaling is unfiltered. this.width is set before the pixels are filled because
     * pixelIndex reads it.
     */
    public void resize(Bitmap bitmap, int width) {
        int maxWidth = bitmap.getWidth();
        int maxHeight = bitmap.getHeight();

        int scaleHeight = maxHeight * width / maxWidth;

        bitmap = Bitmap.createScaledBitmap(bitmap, width, scaleHeight, false);
        height = bitmap.getHeight();
        this.width = bitmap.getWidth();
        pixels = new int[this.width * height];

        for (int y = 0; y < height; y++)
            for (int x = 0; x < this.width; x++)
                pixels[pixelIndex(x, y)] = bitmap.getPixel(x, y);
    }

    /**
     * Averages the three channels, multiplies by brightenScale and caps at 255: a gray of 200 at
     * 1.5 gives 300, capped to 255, so it counts as white with no ink.
     */
    private int scaleLuma(int pixel, float brightenScale) {
        int result = (int) ((float) ((float) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0) * brightenScale);
        return result > 255 ? 255 : result;
    }

    /**
     * Error diffusion on inverted luminance (ink), with rows run in alternating directions. Each
     * pixel adds its ink to the error it received; a total of 255 or more prints black and keeps
     * the rest. That remainder divided by 16 is spread 7 parts ahead in the row, 5 below, 3
     * below-behind and 1 below-ahead. Example: luma 100 scaled to 150 gives ink 105 with no
     * carried error; that is below 255, so white, and 105/16 = 6 gives +42, +30, +18 and +6, with
     * the other 9 dropped by integer division.
     */
    private void ditherFloydSteinberg(float brightenScale) {
        // Indexed [x][y] over the whole image.
        int[][] ditherBuffer = new int[width][height];

        for (int y = 0; y < height; y++) {
            if ((y & 1) == 0) {
                // even row, left to right
                for (int x = 0; x < width; x++) {
                    int crntPixel = pixels[pixelIndex(x, y)];

                    // apply dither from previous row and column
                    int dither = ditherBuffer[x][y];

                    // add the inverted luminosity of the current pixel
                    int dif = 255 - scaleLuma(crntPixel, brightenScale);
                    dither += dif;

                    if (dither >= 255) {
                        dither -= 255;
                        pixels[pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[pixelIndex(x, y)] = Color.WHITE;
                    }

                    dither = dither / 16;
                    if (x < width - 1) ditherBuffer[x + 1][y] += dither * 7;

                    if (y < height - 1) {
                        ditherBuffer[x][y + 1] += dither * 5;
                        if (x > 0) ditherBuffer[x - 1][y + 1] += dither * 3;
                        if (x < width - 1) ditherBuffer[x + 1][y + 1] += dither;
                    }
                }
            } else {
                // odd row, right to left
                for (int x = width - 1; x >= 0; --x) {
                    int crntPixel = pixels[pixelIndex(x, y)];

                    // apply dither from previous row and column
                    int dither = ditherBuffer[x][y];

                    // add the inverted luminosity of the current pixel
                    int dif = 255 - scaleLuma(crntPixel, brightenScale);
                    dither += dif;

                    if (dither >= 255) {
                        dither -= 255;
                        pixels[pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[pixelIndex(x, y)] = Color.WHITE;
                    }
                    dither = dither / 16;
                    // Mirrors the even row: ahead is now x-1 and behind is x+1.
                    if (x > 0) ditherBuffer[x - 1][y] += dither * 7;
                    if (y < height - 1) {
                        ditherBuffer[x][y + 1] += dither * 5;
                        if (x < width - 1) ditherBuffer[x + 1][y + 1] += dither * 3;
                        if (x > 0) ditherBuffer[x - 1][y + 1] += dither;
                    }
                }
            }
        }
    }

    public byte[] toRasterBytes(boolean trim) {
        if (rasterCache != null) return rasterCache;

        if (dither) {
            ditherFloydSteinberg(1.5f);
        }

        // Rounds up: width 578 gives 72 full bytes plus one for the last 2 pixels, padded with 0
        // bits.
        int bytesPerLine = width / 8;
        if (width % 8 != 0) bytesPerLine++;

        ArrayList<Byte> result = new ArrayList<>();
        // Per row: byte 98, then the data length as a low and a high byte, then the data. The
        // array is reused for every row, and only its first numBytes+3 entries are emitted.
        Byte[] lineData = new Byte[bytesPerLine + 3];
        lineData[0] = 98;

        int lineSkip = 0;

        for (int y = 0; y < height; y++) {
            int pixel = 0;
            for (int x = 0; x < bytesPerLine; x++) {
                byte current = 0;

                for (int i = 0; i < 8; i++) {
                    current = (byte) (current << 1);
                    if (pixel < width) {
                        int color = pixels[pixelIndex(pixel, y)];
                        int luminosity = average(Color.red(color), Color.green(color), Color.blue(color));
                        if (luminosity < 127) current |= 1;
                    }
                    ++pixel;
                }
                lineData[x + 3] = current;
            }

            int numBytes = bytesPerLine;
            // Trimming drops trailing zero bytes, so an all-white row becomes length 0 and is
            // counted as a skipped line instead of being sent. Without trim, numBytes stays at
            // bytesPerLine, so blank rows are sent as data.
            if (trim) {
                numBytes--;
                while (numBytes >= 0 && lineData[numBytes + 3] == 0) --numBytes;
                ++numBytes;
            }

            if (numBytes == 0) {
                lineSkip++;
            } else {
                // Pending blank lines are emitted before the next printed row: each full 1000 as a
                // fixed command ending in the digits 1000, and the rest as three ASCII digits
                // added to '0'. Example: 1234 blank lines give one 1000 command, then the digits
                // 2, 3, 4.
                while (lineSkip >= 1000) {
                    byte[] ff = {27, 42, 114, 89, 49, 48, 48, 48, 0};
                    for (byte ffi : ff) result.add(ffi);
                    lineSkip -= 1000;
                }

                if (lineSkip != 0) {
                    byte[] ff = {27, 42, 114, 89, 48, 48, 48, 0};
                    ff[4] += lineSkip / 100;
                    lineSkip = lineSkip % 100;
                    ff[5] += lineSkip / 10;
                    lineSkip = lineSkip % 10;
                    ff[6] += lineSkip;
                    for (byte ffi : ff) result.add(ffi);
                }

                // The length is little-endian: 300 bytes gives 44 and 1.
                lineData[1] = (byte) (numBytes % 256);
                lineData[2] = (byte) (numBytes / 256);
                result.addAll(Arrays.asList(lineData).subList(0, numBytes + 3));
                lineSkip = 0;
            }
        }

        // Flushes the blank lines left after the last printed row in the same way.
        while (lineSkip >= 1000) {
            byte[] ff = {27, 42, 114, 89, 49, 48, 48, 48, 0};
            for (byte ffi : ff) result.add(ffi);
            lineSkip -= 1000;
        }

        if (lineSkip != 0) {
            byte[] ff = {27, 42, 114, 89, 48, 48, 48, 0};
            ff[4] += lineSkip / 100;
            lineSkip = lineSkip % 100;
            ff[5] += lineSkip / 10;
            lineSkip = lineSkip % 10;
            ff[6] += lineSkip;
            for (byte ffi : ff) result.add(ffi);
        }

        rasterCache = new byte[result.size()];
        for (int i = 0; i < result.size(); i++) rasterCache[i] = result.get(i);
        return rasterCache;
    }

//*******************************************
// Star Raster
//*******************************************

    public byte[] toStarRaster(boolean compress, boolean legacy) throws StarIOPortException {
        if (rasterCache != null) return rasterCache;

        if (dither) {
            ditherFloydSteinberg(1.5f);
        }

        // Uses the same packing as toRasterBytes, but rows go out in bands of 24, and biWidth is
        // the width padded to whole bytes.
        int bytesPerLine = width / 8;
        if (width % 8 != 0) bytesPerLine++;
        int linesEncoded = 24;
        int biWidth = bytesPerLine * 8;
        Byte[] initPTT;

        ArrayList<Byte> result = new ArrayList<>();
        // The legacy header carries biWidth and height+40 as little-endian byte pairs and ends
        // with 27, 88, 50 and the band height.
        if (legacy) {
            initPTT = new Byte[]{27, 64, 27, 76, 27, 87, 0, 0, 0, 0,
                    (byte) (biWidth % 256), (byte) (biWidth / 256),
                    (byte) ((height + 40) % 256), (byte) ((height + 40) / 256), 27, 88, 50, (byte) linesEncoded};
        } else {
            initPTT = new Byte[]{27, 64};
        }

        result.addAll(Arrays.asList(initPTT));

        byte[] lineData;

        int y = 0;
        while (y < height) {
            int bytesEncoded = 0;
            // Each band starts zeroed; once y passes height the remaining rows stay zero, so a
            // 50-row image is sent as three bands, the last holding 2 rows and 22 blank ones.
            lineData = new byte[bytesPerLine * 24];
            for (int i = 0; i < linesEncoded; i++) {
                if (y < height) {
                    for (int x = 0; x < bytesPerLine; x++) {
                        int lastBits = 8;
                        // In the last byte only the real pixels are shifted in: width 578 and
                        // biWidth 584 give lastBits 2, so that byte holds its 2 pixels in its two
                        // low bits.
                        if (bytesPerLine - 1 == x && width < biWidth) {
                            lastBits = 8 - (biWidth - width);
                        }
                        byte current = 0;

                        for (int j = 0; j < lastBits; j++) {
                            current = (byte) (current << 1);
                            int color = pixels[pixelIndex((x * 8 + j), y)];
                            int luminosity = average(Color.red(color), Color.green(color), Color.blue(color));
                            if (luminosity < 127) current |= 1;
                        }
                        lineData[bytesEncoded++] = current;
                    }
                }
                y += 1;
            }
            byte[] rasterData = null;
            // When compression is off or the compressed data is null, the band is sent raw,
            // between a header carrying bytesPerLine and 24 and a trailing 27, 88, 50, 24.
            if (compress) {
                try {
                    rasterData = StarIOPort.compressRasterData(bytesPerLine, linesEncoded, lineData, "mini");
                } catch (StarIOPortException e) {
                    // Only the message is carried into the new exception.
                    throw new StarIOPortException(e.getMessage());
                }
            }

            if (rasterData != null) {
                for (byte b : rasterData) {
                    result.add(b);
                }
            } else {
                Byte[] command = {27, 88, 52, 0, 24};
                command[3] = (byte) bytesPerLine;
                result.addAll(Arrays.asList(command));

                for (int i = 0; i < bytesPerLine * 24; i++) result.add(lineData[i]);

                byte[] ff = {27, 88, 50, 24};
                for (byte ffi : ff) result.add(ffi);
            }
        }

        // A fixed trailer follows the last band.
        byte[] ff = {12, 27, 74, 40};
        for (byte ffi : ff) result.add(ffi);

        rasterCache = new byte[result.size()];
        for (int i = 0; i < result.size(); i++) rasterCache[i] = result.get(i);

        return rasterCache;
    }
}
