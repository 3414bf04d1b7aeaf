/*
 * Wires the editors' two filter lists outside any editor: a group list and a filter list built on
 * the same DataBinder.getFilterList() data, stacked in a vertical LinearLayout, with listeners
 * that append to events. The test taps filter rows and checks the order of the callbacks, then
 * taps a group and calls scrollToFilter itself, as the editors do, and checks the filter list has
 * scrolled to that group's first item.
 */
package com.tormero.collage.photoeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.utils.DataBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterPickerTest {

    /**
     * Callbacks are recorded in arrival order and compared as one string.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last SubCategory reported; a tap on row 0 sets it to null.
     */
    private SubCategory picked;

    /** The two filter lists as the editors wire them: a tap reports the group, then the filter (row 0 = none). */
    @Test
    public void tapsReportGroupAndFilterAndGroupTapScrollsTheFilters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Filter> filters = DataBinder.getFilterList();
        RecyclerView groups = new RecyclerView(activity);
        RecyclerView subs = new RecyclerView(activity);
        groups.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        subs.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The group listener only records the position; the scroll is done by hand below.
        FilterMainCategoryAdapter groupAdapter = new FilterMainCategoryAdapter(activity, filters, (filter, position) -> events.add("group " + position));
        FilterSubCategoryAdapter subAdapter = new FilterSubCategoryAdapter(activity, filters, new FilterSubCategoryAdapter.subCategoryListener() {
            @Override
            public void onSubCategorySelected(SubCategory subCategory, int position, boolean fromUser) {
                picked = subCategory;
                events.add("filter " + position);
            }

            @Override
            public void onFilterIndexChanged(int filterIndex) {
                events.add("index " + filterIndex);
            }
        });
        groups.setAdapter(groupAdapter);
        subs.setAdapter(subAdapter);
        android.widget.LinearLayout root = new android.widget.LinearLayout(activity);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT for the width; each list gets 200 px of height so its rows lay out.
        root.addView(groups, -1, 200);
        root.addView(subs, -1, 200);
        activity.setContentView(root);
        // Running the looper lets both lists lay out, so view holders exist for the taps.
        shadowOf(Looper.getMainLooper()).idle();

        subs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertSame(subAdapter.getSubCategories().get(2), picked);
        subs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(picked);
        // Each filter tap reports onFilterIndexChanged(0) before onSubCategorySelected, so two
        // taps give four events.
        assertEquals("[index 0, filter 2, index 0, filter 0]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();

        // the screens answer a group tap with scrollToFilter
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Called directly, since the group listener here only records.
        subAdapter.scrollToFilter(filters.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling, the current filter index is the group's index, 1.
        assertEquals(1, subAdapter.currentFilterIndex);
        // The first visible row is the position of the group's leftMarginData() item in the flat
        // filter list.
        assertEquals(subAdapter.getSubCategories().indexOf(filters.get(1).leftMarginData()),
                ((LinearLayoutManager) subs.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
