/*
 * A Robolectric test with native graphics that runs the editor's adjust filters on a small bitmap
 * through GPUImage. With untouched settings the filter group must give back the original colour.
 * Two models are then changed through the selection callback, and the group is rebuilt so it picks
 * up the new values. The result is compared with a computed grey level.
 */
package com.tormero.collage.photoeditor.col.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormero.collage.photoeditor.col.models.AdjustModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustImageTest {

    /**
     * Filled by the selection callback; the test writes new values through this reference.
     */
    private AdjustModel reported;

    /** As the editor's adjust dial does: pick a model, set its value, filter through all four. */
    @Test
    public void adjustValuesChangePixelsThroughTheFilterGroup() {
        AdjustImage adjustImage = new AdjustImage(RuntimeEnvironment.getApplication(), (model, i) -> reported = model);
        // A 3 x 3 bitmap of one colour, so the centre pixel does not depend on how edges are
        // sampled.
        Bitmap photo = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 60, 20));
        GPUImage gpuImage = new GPUImage(RuntimeEnvironment.getApplication());

        gpuImage.setFilter(new GPUImageFilterGroup(adjustImage.createFilters()));
        // With default values the group must leave the colour unchanged.
        assertEquals(Color.rgb(100, 60, 20), gpuImage.getBitmapWithFilterApplied(photo).getPixel(1, 1));

        adjustImage.setSelectedIndex(0);
        assertSame(adjustImage.getSelectedModel(), reported);
        // Writing through the reported model, which is the same object as the selected one,
        // changes what the next createFilters() builds.
        reported.setOriginValue(0.2f);
        adjustImage.setSelectedIndex(2);
        reported.setOriginValue(0f);
        // The group is built again because the earlier group was made before the values changed.
        gpuImage.setFilter(new GPUImageFilterGroup(adjustImage.createFilters()));
        int out = gpuImage.getBitmapWithFilterApplied(photo).getPixel(1, 1);
        // brightness +0.2 (51) on every channel, then saturation 0: all channels the luminance
        int grey = Math.round(0.2125f * 151 + 0.7154f * 111 + 0.0721f * 71);
        // A tolerance of 3 allows for rounding in the rendered pixel.
        assertEquals(grey, Color.red(out), 3);
        assertEquals(Color.red(out), Color.green(out));
        assertEquals(Color.red(out), Color.blue(out));
    }
}
