/*
 * Builds, once when the class loads, a fixed list of collage layouts that all() hands out. Each
 * entry is made by CollageHorizontal or CollageVertical from a layout string, some with explicit
 * sizes, and one entry nests a second collage inside the first; the list keeps the order of
 * adding.
 */
package com.drabezo.mobileapp.collage;

import java.util.ArrayList;
import java.util.List;

public class Collages {
    static List<Collage> collageList = new ArrayList<Collage>();

    static {
        collageList.add(CollageHorizontal.build("2_1"));
        collageList.add(CollageVertical.build("2_1"));

        collageList.add(CollageVertical.build("1_2"));
        collageList.add(CollageVertical.build("2_2"));

        collageList.add(CollageVertical.build("3_1"));

        collageList.add(CollageVertical.build("1_3"));
        collageList.add(CollageHorizontal.build("3_1"));

        collageList.add(CollageHorizontal.build("1_2_1", 400, 600));

        // Nested collage: a single tile combined with a "1_2" layout
        CollageHorizontal collageHorizontal1 = CollageHorizontal.build("1", 400, 400);
        CollageHorizontal collageHorizontal1_2 = CollageHorizontal.build("1_2", 400, 400);
        collageHorizontal1.addCollage(collageHorizontal1_2);
        collageList.add(collageHorizontal1);

        collageList.add(CollageHorizontal.build("3_3"));

        collageList.add(CollageVertical.build("1_1"));

        collageList.add(CollageHorizontal.build("1_1"));

        collageList.add(CollageVertical.build("1_1_1"));

    }

    /**
     * Returns the shared list itself, so any change a caller makes to it is seen by every later
     * caller.
     */
    static List<Collage> all() {
        return collageList;
    }
}
