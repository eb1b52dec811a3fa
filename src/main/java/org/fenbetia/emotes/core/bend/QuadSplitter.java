package org.fenbetia.emotes.core.bend;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts quads into horizontal strips.
 */
public final class QuadSplitter {

    private static final float EPSILON = 1e-4f;

    private QuadSplitter() {
    }

    /**
     * Splits a quad, given as four vertex arrays in winding order with the height at index 1,
     * into the strips between consecutive {@code cuts} heights.
     *
     * @param cuts heights to cut at, in ascending order
     */
    public static List<float[][]> split(float[][] quad, float[] cuts) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float[] corner : quad) {
            min = Math.min(min, corner[1]);
            max = Math.max(max, corner[1]);
        }
        // A flat quad has nothing to cut and comes back as the same array, not a copy.
        if (max - min < EPSILON) {
            return List.<float[][]>of(quad);
        }

        // Pair each corner with the neighbouring corner that lies at a different height.
        int[] partner = new int[4];
        // Each corner's partner is the other end of its sloped edge; next wins when both
        // neighbours differ in height.
        for (int i = 0; i < 4; i++) {
            int next = (i + 1) % 4;
            int prev = (i + 3) % 4;
            partner[i] = Math.abs(quad[next][1] - quad[i][1]) > EPSILON ? next : prev;
        }

        List<Float> bounds = new ArrayList<>();
        bounds.add(min);
        for (float cut : cuts) {
            // Cuts within EPSILON of the quad's extent are dropped so no sliver strips form;
            // bounds stay ascending only if cuts are.
            if (cut > min + EPSILON && cut < max - EPSILON) {
                bounds.add(cut);
            }
        }
        bounds.add(max);

        List<float[][]> strips = new ArrayList<>(bounds.size() - 1);
        for (int s = 0; s + 1 < bounds.size(); s++) {
            float top = bounds.get(s);
            float bottom = bounds.get(s + 1);
            float[][] strip = new float[4][];
            for (int i = 0; i < 4; i++) {
                float[] from = quad[i];
                float[] to = quad[partner[i]];
                // The smaller-y end of each edge moves to the strip's lower bound and the other
                // end to its upper bound, keeping winding order. For an edge from y 0 to 8 and a
                // strip from 2 to 4, t is 0.25 and 0.5.
                float target = from[1] < to[1] ? top : bottom;
                strip[i] = lerp(from, to, (target - from[1]) / (to[1] - from[1]));
            }
            strips.add(strip);
        }
        return strips;
    }

    private static float[] lerp(float[] a, float[] b, float t) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            // Every component is interpolated, not only the height.
            out[i] = a[i] + (b[i] - a[i]) * t;
        }
        return out;
    }
}
