/*
 * Stand-in for the image tracker (no served package tracks an object in a picture). Rule: the
 * target is the bright pixels (brightness, the mean of red, green and blue, at least BRIGHT) inside
 * the last box grown by half its size on each side; the new box keeps its size and is centred on
 * their centroid. Without bright pixels there the target is lost and the box stays.
 */
package standin;

public class BoxTracker {

    public static final int BRIGHT = 200;

    /**
     * @param argb   the picture, row by row
     * @param box    the last box {left, top, right, bottom} in pixels
     * @return the new box {left, top, right, bottom}
     */
    public static int[] track(int[] argb, int width, int height, int[] box) {
        int w = box[2] - box[0], h = box[3] - box[1];
        long sumX = 0, sumY = 0, count = 0;
        for (int y = Math.max(0, box[1] - h / 2); y < Math.min(height, box[3] + h / 2); y++) {
            for (int x = Math.max(0, box[0] - w / 2); x < Math.min(width, box[2] + w / 2); x++) {
                int c = argb[y * width + x];
                if (((c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF)) / 3 >= BRIGHT) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count == 0) {
            return box;
        }
        int left = (int) (sumX / count) - w / 2, top = (int) (sumY / count) - h / 2;
        return new int[]{left, top, left + w, top + h};
    }
}
