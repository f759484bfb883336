/*
 * stackBlur copies the pixels into an int array and runs box twice along rows and twice along
 * columns. The passes alternate between the pixel array and a scratch buffer of the same size, so
 * the last pass ends in pixels, which are written back to the bitmap.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * Stack blur: every pixel becomes the average of its neighbours up to radius away, weighted
 * radius + 1 at its own place and one less per step out. That triangle is two boxes of
 * radius + 1 pixels laid after each other, so each direction runs two running-sum box passes and
 * the cost does not grow with the radius. Colour is blurred; each pixel keeps its alpha.
 */
public class BitmapBlur {

    /**
     * Blurs bitmap, in place when canReuseInBitmap (it must then be mutable), else a copy.
     */
    public static Bitmap stackBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap result = canReuseInBitmap ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows are height lines of width pixels with neighbours 1 apart. The first pass averages
        // from radius before each pixel up to the pixel itself, the second from the pixel to
        // radius after, so together they reach radius on each side.
        box(pixels, buffer, height, width, 1, width, -radius, radius);
        box(buffer, pixels, height, width, 1, width, 0, radius);
        // Columns get the same two passes with lines and steps swapped, so neighbours are width
        // apart.
        box(pixels, buffer, width, height, width, 1, -radius, radius);
        box(buffer, pixels, width, height, width, 1, 0, radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box pass over lines of length pixels: pixel i of a line gets the mean of pixels
     * i + from to i + from + radius, edge pixels standing in beyond the ends. step is the index
     * distance between neighbours on a line and lineStep between line starts.
     */
    private static void box(int[] src, int[] dst, int lines, int length, int step, int lineStep,
                            int from, int radius) {
        // radius must be 0 or more, since size is the divisor; radius 0 copies each pixel
        // unchanged.
        int size = radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int red = 0;
            int green = 0;
            int blue = 0;
            // Primes the sums with the window for pixel 0. With radius 2 and from -2, it sums
            // indexes -2, -1 and 0, all clamped to 0, so pixel 0 counts three times.
            for (int i = from; i <= from + radius; i++) {
                int pixel = src[start + clamp(i, length) * step];
                red += (pixel >> 16) & 0xff;
                green += (pixel >> 8) & 0xff;
                blue += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int index = start + i * step;
                // Alpha comes straight from the source pixel; the colour sums are divided down
                // with integer division, which truncates.
                dst[index] = (src[index] & 0xff000000) | (red / size) << 16 | (green / size) << 8 | blue / size;
                // Slides the window one step right by dropping the pixel at its left end and
                // adding the one just past its right end, so each pixel costs the same whatever
                // the radius.
                int out = src[start + clamp(i + from, length) * step];
                int in = src[start + clamp(i + from + size, length) * step];
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
