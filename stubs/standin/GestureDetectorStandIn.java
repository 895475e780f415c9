/*
 * Stand-in for the hand-gesture detector (no served package finds a raised palm in a picture).
 * Rule: a palm is raised toward the camera when the picture's mean brightness (the mean of red,
 * green and blue over all pixels) is at least THRESHOLD, as when a hand fills the view close to
 * the lens. The drone stand-in shows one with its palm switch.
 */
package standin;

public class GestureDetectorStandIn {

    public static final int THRESHOLD = 128;

    /** Whether the picture (ARGB, row by row) shows a raised palm. */
    public static boolean isPalm(int[] argb) {
        long sum = 0;
        for (int c : argb) {
            sum += (c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF);
        }
        return argb.length > 0 && sum / 3 / argb.length >= THRESHOLD;
    }
}
