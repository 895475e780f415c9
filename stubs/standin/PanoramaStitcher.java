/*
 * Stand-in for the panorama stitching library (no served package stitches pictures). Rule: the
 * pictures, taken in turn as the aircraft turns, are laid side by side left to right; every
 * picture but the first loses a fixed overlap, OVERLAP of its width, on its left, which the one
 * before already shows. No matching or blending.
 */
package standin;

import java.util.List;
import java.util.function.DoubleConsumer;

public class PanoramaStitcher {

    public static final double OVERLAP = 0.25;

    /** Width of the panorama of count pictures of this width. */
    public static int width(int count, int pictureWidth) {
        int cut = (int) (pictureWidth * OVERLAP);
        return pictureWidth + (count - 1) * (pictureWidth - cut);
    }

    /**
     * Stitches same-sized pictures (ARGB, row by row); tells progress 0..1 after each picture.
     * Returns the panorama, width(count, width) wide and height high.
     */
    public static int[] stitch(List<int[]> pictures, int width, int height, DoubleConsumer progress) {
        int cut = (int) (width * OVERLAP), total = width(pictures.size(), width);
        int[] out = new int[total * height];
        for (int i = 0; i < pictures.size(); i++) {
            int from = i == 0 ? 0 : cut, to = i == 0 ? 0 : width + (i - 1) * (width - cut);
            for (int y = 0; y < height; y++) {
                System.arraycopy(pictures.get(i), y * width + from, out, y * total + to, width - from);
            }
            progress.accept((i + 1) / (double) pictures.size());
        }
        return out;
    }
}
