package com.tormero.collage.photoeditor.col.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFilterDialogTest {

    private AppCompatActivity activity;
    private final Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    private final List<Bitmap> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        photo.eraseColor(Color.rgb(200, 40, 40));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void cropStartsFreeAndAFixedRatioCutsTheLargestCentredPart() {
        CropDialogFragment crop = CropDialogFragment.newInstance(activity, results::add, photo);
        idle();
        crop.getView().findViewById(R.id.imgSave).performClick();
        idle();
        assertEquals(400, results.get(0).getWidth());
        assertEquals(300, results.get(0).getHeight());
        assertNull(crop.getDialog());

        crop = CropDialogFragment.newInstance(activity, results::add, photo);
        idle();
        // the list: free, 1:1, 4:3, ...
        clickItem(crop.getView().findViewById(R.id.fixed_ratio_list), 1);
        crop.getView().findViewById(R.id.imgSave).performClick();
        idle();
        assertEquals(300, results.get(1).getWidth());
        assertEquals(300, results.get(1).getHeight());
    }

    @Test
    public void aPickedFilterShowsInThePreviewAndSaveHandsItBack() {
        FilterDialogFragment filter = FilterDialogFragment.newInstance(activity, results::add, photo);
        idle();
        RecyclerView filters = filter.getView().findViewById(R.id.rvFilterView);
        clickItem(filters, 4); // "BW"
        filter.getView().findViewById(R.id.imgSave).performClick();
        idle();
        int pixel = results.get(0).getPixel(10, 10);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        assertTrue(Color.red(pixel) > 60 && Color.red(pixel) < 120);
        assertNull(filter.getDialog());
    }
}
