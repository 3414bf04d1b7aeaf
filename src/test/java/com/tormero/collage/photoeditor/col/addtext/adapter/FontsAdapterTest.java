/*
 * A Robolectric test checking that tapping an entry in the font list fetches the font through the
 * Play services font provider and reports it to the adapter's listener. The test registers a fake
 * provider package with the package manager so the font request can be resolved. It then lays out
 * the adapter in a horizontal RecyclerView and clicks the first row. Because the answer arrives
 * from another thread, the test polls while idling the main looper until the listener fires.
 */
package com.tormero.collage.photoeditor.col.addtext.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.fonts.FontsProvider;
import com.tormero.collage.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontsAdapterTest {
    private Typeface loaded;
    /**
     * Stays -1 until the listener runs, so the assertion below can tell that the callback happened
     * and which row it reported.
     */
    private int loadedPosition = -1;

    @Test
    public void tappingAFontLoadsItFromTheFontProvider() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The Play services font provider, as the device would have it: its package, signed with the
        // certificate the request names, holding the provider's authority.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The signature is built from the first entry of the app's certificate array, decoded from
        // Base64, so the installed package carries the certificate the font request asks for.
        String cert = activity.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs)[0];
        gms.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = gms.packageName;
        provider.name = FontsProvider.class.getName();
        gms.providers = new ProviderInfo[]{provider};
        // Registering the package lets the provider lookup for the font authority resolve to this
        // package.
        shadowOf(activity.getPackageManager()).installPackage(gms);

        FontsAdapter fontsAdapter = new FontsAdapter(activity);
        fontsAdapter.setTextFontListener((typeface, position) -> {
            loaded = typeface;
            loadedPosition = position;
        });
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(fontsAdapter);
        activity.setContentView(recyclerView);
        // Idling lets the RecyclerView lay out and bind its rows, so getChildAt(0) exists for the
        // click.
        shadowOf(Looper.getMainLooper()).idle();

        recyclerView.getChildAt(0).performClick(); // Lobster
        // The font is fetched on the adapter's "fonts" thread; the answer is posted to the main looper.
        for (int n = 0; n < 500 && loaded == null; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded);
        // The position reported is the tapped row's, 0.
        assertEquals(0, loadedPosition);
    }
}
