/*
 * Turns a photo count into a list of slant layouts, making one instance per variant index,
 * counting up from 0. Counts 1, 2, 3, 4, 6, 7, 11, 12 and 13 are handled; any other count, such as
 * 5, 8 or a negative value, returns an empty list.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayout;

import java.util.ArrayList;
import java.util.List;

public class SlantLayoutHelper {
    public static List<PhotoCollageLayout> createLayouts(int count) {
        List<PhotoCollageLayout> layouts = new ArrayList<>();
        // Shared by every case; only one loop runs per call, so each loop starts from 0.
        int index = 0;
        switch (count) {
            case 1:
                // Count 1 gives four layouts, indices 0 to 3, one for each branch in
                // OneSlantLayout.
                while (index < 4) {
                    layouts.add(new OneSlantLayout(index));
                    index++;
                }
                break;
            case 2:
                while (index < 2) {
                    layouts.add(new TwoSlantLayout(index));
                    index++;
                }
                break;
            case 3:
                while (index < 6) {
                    layouts.add(new ThreeSlantLayout(index));
                    index++;
                }
                break;
            case 4:
                // Seven instances, indices 0 to 6, one for each case in FourSlantLayout's switch.
                while (index < 7) {
                    layouts.add(new FourSlantLayout(index));
                    index++;
                }
                break;
            case 6:
                while (index < 2) {
                    layouts.add(new SixSlantLayout(index));
                    index++;
                }
                break;
            case 7:
                // Counts 7, 11 and 13 each give a single layout with index 0, the only index their
                // applyLayout builds.
                while (index < 1) {
                    layouts.add(new SevenSlantLayout(index));
                    index++;
                }
                break;
            default:
                // Counts not matched in the outer switch end up here; one that matches none of
                // these three falls through, so the list stays empty.
                switch (count) {
                    case 11:
                        while (index < 1) {
                            layouts.add(new ElevenSlantLayout(index));
                            index++;
                        }
                        break;
                    case 12:
                        // Count 12 gives three TwelveSlantLayout instances with indices 0 to 2.
                        while (index < 3) {
                            layouts.add(new TwelveSlantLayout(index));
                            index++;
                        }
                        break;
                    case 13:
                        while (index < 1) {
                            layouts.add(new ThirteenSlantLayout(index));
                            index++;
                        }
                        break;
                }
        }
        return layouts;
    }
}
