/*
 * Lists font thumbnails and, when a row is tapped while the device is online, downloads that row's
 * font through FontsContractCompat and hands the Typeface and row position to a TextFont listener.
 * The font list is read from FontProvider once, at construction. The selection border is handled
 * separately: the host calls setSelectedPosition, which redraws all rows. Font lookups share one
 * background thread that getHandler creates lazily and stops when the activity is destroyed.
 */
package com.tormero.collage.photoeditor.col.addtext.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.FontProvider;
import com.tormero.collage.photoeditor.col.addtext.utils.QueryBuilder;
import com.tormero.collage.photoeditor.col.models.Font;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.util.List;

public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {
    Activity activity;
    List<Font> fonts;
    private TextFont textFontListener;
    /**
     * An empty string means nothing is selected; otherwise the field holds a row index as decimal
     * text, set by setSelectedPosition.
     */
    String selectedPosition = "";
    private Handler handler = null;

    public FontsAdapter(Activity activity) {
        this.activity = activity;
        this.fonts = FontProvider.getFonts();
    }

    /**
     * Creates one background "fonts" thread on the first request. Every later request reuses it,
     * and it quits when the screen is destroyed.
     */
    private Handler getHandler() {
        if (null == handler) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // quitSafely lets work already queued on the thread finish before the looper
                    // stops.
                    handlerThread.quitSafely();
                }
            });
        }
        return handler;
    }

    private void requestFont(final String fontName, final int position) {
        String query = new QueryBuilder(fontName).withBestEffort(true).build();
        Log.d("TAG", "Requesting a font. Query: " + query);
        // The certificate array lets the platform check the provider's signature before it returns
        // any font.
        FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        // The lookup runs on the "fonts" thread. The position is captured so the listener can tell
        // which row the typeface belongs to.
        FontsContractCompat.requestFont(activity, fontRequest, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                // The failure reason code is shown unchanged in a long toast.
                Toast.makeText(activity, "Something went wrong :" + reason, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                // textFontListener must be set before any tap, or this throws NullPointerException.
                textFontListener.onFontLoaded(typeface, position);
            }
        }, getHandler());
    }

    public void onBindViewHolder(FontsAdapter.ViewHolder viewHolder, int position) {
        Font font = this.fonts.get(position);
        // Example: after setSelectedPosition(2) the field is "2", so only row 2 shows its border,
        // while "" hides every border. Each branch sets visibility explicitly because recycled
        // holders keep the state of the last row they showed.
        if (this.selectedPosition.equals("")) {
            viewHolder.borderView.setVisibility(View.GONE);
        } else if (position == Integer.parseInt(this.selectedPosition)) {
            viewHolder.borderView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderView.setVisibility(View.GONE);
        }
        viewHolder.fontView.setImageResource(font.getFontThumb());
    }

    public FontsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FontsAdapter.ViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.font_adapter, viewGroup, false));
    }

    public int getItemCount() {
        return this.fonts.size();
    }

    public void setTextFontListener(TextFont textFontListener) {
        this.textFontListener = textFontListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = String.valueOf(position);
        // Rebinds every row, so the row that had the border loses it.
        notifyDataSetChanged();
    }

    public interface TextFont {
        void onFontLoaded(Typeface typeface, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView borderView;
        ImageView fontView;

        public ViewHolder(View view) {
            super(view);
            this.fontView = view.findViewById(R.id.font_item);
            this.borderView = view.findViewById(R.id.ivBorder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    // getAdapterPosition gives -1 (NO_POSITION) when the holder has no current
                    // position. The value is clamped to 0, so such a tap requests the first font.
                    if (adapterPosition < 0) {
                        adapterPosition = 0;
                    }
                    // A request is made only with a network connection. Otherwise a short toast is shown.
                    if (DataBinder.isNetworkAvailable(activity)) {
                        requestFont(fonts.get(adapterPosition).getFontName(), adapterPosition);
                    } else {
                        Toast.makeText(activity, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
