/*
 * Supplies one StoreCateFragment page per ResourceData entry to a FragmentStatePagerAdapter. Each
 * page is titled with the resource's name, and its fragment is built from that name and id.
 * createTabView inflates a matching custom tab that shows the same name and an icon picked by
 * position.
 */
package com.tormero.collage.photoeditor.activity.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.store.fragment.StoreCateFragment;
import com.tormero.collage.photoeditor.activity.store.model.ResourceData;

import java.util.List;

public class StoreResTabAdapter extends FragmentStatePagerAdapter {
    List<ResourceData> resources;
    Context context;
    /**
     * Icons by page position; createTabView reads tabIcons[position], so position must stay below
     * four, the length of this array.
     */
    private int[] tabIcons = {
            R.drawable.ic_bg,
            R.drawable.ic_sticker,
            R.drawable.ic_pip_frame,
            R.drawable.ic_spiral_store
    };

    public StoreResTabAdapter(FragmentManager fm, List<ResourceData> resources, Context context) {
        super(fm);
        this.resources = resources;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.resources.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.resources.get(position).getName();
    }

    /**
     * A fresh fragment is created on each call, from the resource's name and id at that position.
     */
    @Override
    public Fragment getItem(int position) {
        return StoreCateFragment.newInstance(this.resources.get(position).getName(), this.resources.get(position).getId());
    }

    public View createTabView(int position) {
        // Inflated with no parent, so the tab container that receives the view supplies its layout
        // parameters.
        View v = LayoutInflater.from(this.context).inflate(R.layout.custom_tab, null);
        TextView txt_title = v.findViewById(R.id.textView);
        txt_title.setText(this.resources.get(position).getName());
        ImageView image = v.findViewById(R.id.img_collage);
        image.setImageResource(tabIcons[position]);
        return v;
    }
}
