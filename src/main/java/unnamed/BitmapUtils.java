/*
 * Converts Android bitmaps to and from Base64 PNG text and trims a bitmap to the bounding box of
 * its non-white pixels. The three methods are independent and share no state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils
{
    public static String toBase64Png(Bitmap bmp)
    {
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT breaks the
        // encoded text into lines.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Bitmap fromBase64(String base64Image)
    {
        final byte[] decodedImage = Base64.decode(base64Image,Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
    }

    public static Bitmap cropToContent(Bitmap bitmap) {
        int x, y;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        for (x = 0; x < bitmap.getWidth(); x++) {
            for (y = 0; y < bitmap.getHeight(); y++) {
                // Only opaque pure white counts as background, so transparent pixels count as
                // content. Example: content at x 3 to 5 on row 2 only gives a crop of width 5-3+1
                // = 3 and height 1.
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // If minX is still MAX_VALUE, no content pixel was found, and the original bitmap is
        // returned rather than a copy.
        if (minX == Integer.MAX_VALUE)
            return bitmap;
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

}
