/*
 * Robolectric tests of the collage layouts returned for each photo count from 2 to 18. Each layout
 * gets its outer bounds and then update(), which must run before areas are read. The tests check
 * that the areas cover the frame one per photo, and that a layout rebuilt from generateInfo()
 * gives the same areas at another size. They also pin the area order for one slanted layout, and
 * check that moveLine refuses a move that would fold an area.
 */
package com.tormero.collage.photoeditor.col.photocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageLayoutTest {

    /**
     * A 900 x 600 frame, so all areas of a layout must add up to 540000.
     */
    private static final RectF BOUNDS = new RectF(0, 0, 900, 600);

    /**
     * Signed area of the four-corner area by the shoelace formula; a 450 x 180 rectangle gives
     * 81000. Corners in reverse order or a crossed shape give a small or negative value.
     */
    private static float size(PhotoCollageLayout.Area area) {
        PointF[] c = area.getCorners();
        float sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += c[i].x * c[(i + 1) % 4].y - c[(i + 1) % 4].x * c[i].y;
        }
        return sum / 2;
    }

    @Test
    public void everyCountFrom2To18GetsLayoutsThatTileTheFrameWithOneAreaPerPhoto() {
        for (int n = 2; n <= 18; n++) {
            List<PhotoCollageLayout> layouts = PhotoCollageUtils.getPhotoCollageLayouts(n);
            assertFalse("count " + n, layouts.isEmpty());
            for (PhotoCollageLayout layout : layouts) {
                layout.setOuterBounds(BOUNDS);
                // update() computes the areas from the bounds just set; without it getAreaCount
                // and getArea have nothing new to read.
                layout.update();
                assertEquals("count " + n, n, layout.getAreaCount());
                float total = 0;
                for (int i = 0; i < n; i++) {
                    PhotoCollageLayout.Area area = layout.getArea(i);
                    // Each area must exceed 1000 square units, so a folded or collapsed area fails
                    // even if the total still matches.
                    assertTrue("count " + n + " has a folded or empty area", size(area) > 1000);
                    total += size(area);
                }
                // The tolerance of 1 absorbs float rounding over up to 18 areas.
                assertEquals("count " + n, BOUNDS.width() * BOUNDS.height(), total, 1f);
                assertTrue(layout.getThemeResId() != 0);
            }
        }
    }

    @Test
    public void aParsedInfoRebuildsTheSameAreasAtAnySize() {
        for (int n = 2; n <= 18; n++) {
            for (PhotoCollageLayout layout : PhotoCollageUtils.getPhotoCollageLayouts(n)) {
                // the info is taken from a thumbnail-sized layout, as the layout list hands it over
                layout.setOuterBounds(new RectF(0, 0, 60, 60));
                layout.update();
                layout.setPadding(5);
                // The parsed layout comes from info taken at 60 x 60 with padding 5, and must
                // still match once both are laid out at 900 x 600.
                PhotoCollageLayout parsed = PhotoCollageLayoutParser.parse(layout.generateInfo());
                layout.setOuterBounds(BOUNDS);
                layout.update();
                parsed.setOuterBounds(BOUNDS);
                parsed.update();
                assertEquals(layout.getThemeResId(), parsed.getThemeResId());
                for (int i = 0; i < n; i++) {
                    // RectF and PointF equality is exact, so the rebuilt areas must match without
                    // any rounding drift.
                    assertEquals(layout.getArea(i).getBounds(), parsed.getArea(i).getBounds());
                    for (int k = 0; k < 4; k++) {
                        assertEquals(layout.getArea(i).getCorners()[k], parsed.getArea(i).getCorners()[k]);
                    }
                }
            }
        }
    }

    @Test
    public void cutsFollowTheTopLeftOrderOfTheAreas() {
        // FourSlant variant 1: a half vertical line, then index 0 (left column) and index 1,
        // which after sorting is the right column, not the left column's lower half
        PhotoCollageLayout layout = PhotoCollageUtils.getPhotoCollageLayouts(4).get(1);
        layout.setOuterBounds(BOUNDS);
        layout.update();
        // 450 is half of 900; 180 and 420 are 0.3 and 0.7 of 600.
        assertEquals(new RectF(0, 0, 450, 180), layout.getArea(0).getBounds());
        assertEquals(new RectF(450, 0, 900, 420), layout.getArea(1).getBounds());
        assertEquals(new RectF(0, 180, 450, 600), layout.getArea(2).getBounds());
        assertEquals(new RectF(450, 420, 900, 600), layout.getArea(3).getBounds());
    }

    @Test
    public void aMovedLineReshapesItsNeighboursAndStopsBeforeFoldingOne() {
        PhotoCollageLayout layout = PhotoCollageUtils.getPhotoCollageLayouts(5).get(0);
        layout.setOuterBounds(BOUNDS);
        layout.update();
        // the grid's one horizontal line, between a row of 2 and a row of 3
        Line line = layout.getLines().get(0);
        assertEquals(Line.Direction.HORIZONTAL, line.direction);
        // The line starts at 300, half of 600, so moving it by 60 puts the edge between the rows
        // at 360.
        assertTrue(layout.moveLine(line, 60));
        assertEquals(360f, layout.getArea(0).getBounds().bottom, 0.01f);
        assertEquals(360f, layout.getArea(4).getBounds().top, 0.01f);
        // Another 300 would take the line to 660, past the frame's bottom at 600. The move is
        // refused and the line stays at 360.
        assertFalse(layout.moveLine(layout.getLines().get(0), 300));
        assertEquals(360f, layout.getArea(0).getBounds().bottom, 0.01f);
    }
}
