/*
 * Asks the store server for its resource list when created; the reply arrives on the main thread,
 * and a successful one builds the tab adapter and binds the pager and tab strip to it. Until then
 * the pager has no adapter, so no page fragment exists before onCreate has assigned dialogConfig.
 */
package com.tormero.collage.photoeditor.activity.store.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.store.adapter.StoreResTabAdapter;
import com.tormero.collage.photoeditor.activity.store.model.Resource;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreClient;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The store home: one tab per store resource (Pattern, Sticker, Template, Spiral), each page a
 * StoreCateFragment. dialogConfig is the overlay DownloadDialog shows over the pages; it is set
 * before the pager creates any fragment.
 */
public class StoreActivity extends AppCompatActivity {
    /**
     * Static so the page fragments can reach the overlay; it refers to a view of this activity and
     * is replaced by each new onCreate.
     */
    public static RelativeLayout dialogConfig;
    ViewPager viewPager;
    SmartTabLayout tabLayout;
    StoreResTabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        dialogConfig = findViewById(R.id.blur_layout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        loadResources();
    }

    public void loadResources() {
        ApiStoreInterface apiService = ApiStoreClient.getInstance().getStoreClient(this).create(ApiStoreInterface.class);
        apiService.getResource().enqueue(new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                // A reply that is not HTTP 200, has no body or carries a status other than "1"
                // leaves the screen without tabs and shows no message.
                if (response.code() == 200 && response.body() != null && "1".equals(response.body().getStatus())) {
                    tabAdapter = new StoreResTabAdapter(getSupportFragmentManager(), response.body().getResponse(), StoreActivity.this);
                    viewPager.setAdapter(tabAdapter);
                    // The tab strip builds its tabs when the pager is attached, so the custom tab
                    // view provider has to be set first.
                    tabLayout.setCustomTabView((container, position, adapter) -> tabAdapter.createTabView(position));
                    tabLayout.setViewPager(viewPager);
                }
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                // Only a request that got no reply at all reaches this short toast.
                Toast.makeText(StoreActivity.this, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
