package com.gallabex.android.boost.ads.external.config;

import java.util.ArrayList;

public class AdPositionFilter {
    private static final ArrayList<Integer> positions = new ArrayList<Integer>();

    /**
     * Filled lazily on the first call. It holds the animation scene ids 28 to 33 from
     * AdStats.getSceneName.
     */
    public static boolean isPositionListed(int position) {
        if (positions.size() == 0) {
            positions.add(28);
            positions.add(33);
            positions.add(29);
            positions.add(30);
            positions.add(31);
            positions.add(32);
        }
        return positions.contains(position);
    }
}
