/*
 * A single shared instance is first bound with setup to the current screen and its overlay.
 * showDownloadDialog then fills the overlay with the item's title, banner, progress bar and cancel
 * button, and starts a DownloadTask. The task copies each file on a background thread and
 * publishes the overall percent to the bar. Back on the main thread it hides the overlay and
 * either calls the listener or shows a failure toast. Cancelling hides the overlay at once, and
 * the task stops before its next file.
 */
package com.tormero.collage.photoeditor.activity.store.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.store.model.CategoryData;
import com.tormero.collage.photoeditor.activity.store.model.SubCategoryData;
import com.tormero.collage.photoeditor.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an image-type store item (Spiral, Template) in place: its primary image and the files
 * named in getStickers() go flat into getFilesDir()/&lt;type&gt;/&lt;categoryName&gt;/, with progress
 * shown over the screen's overlay layout.
 */
public class DownloadDialog {
    /**
     * Shared across screens, so setup must run before each show; activity and container are set
     * only there.
     */
    private static DownloadDialog instance;
    private Activity activity;
    private RelativeLayout container;
    private DownloadTask task;

    public interface onDownloadComplete {
        void onDialogDownloadFinished();
    }

    public static DownloadDialog getInstance() {
        if (instance == null) {
            instance = new DownloadDialog();
        }
        return instance;
    }

    /**
     * Binds the dialog to the screen showing it and to that screen's overlay layout.
     */
    public void setup(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void showDownloadDialog(String type, CategoryData category, SubCategoryData subCategory, String kind, String title, String bannerUrl, onDownloadComplete listener) {
        // Clears whatever the overlay held, so a new item's view replaces the previous one.
        container.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_download_dialog, container, false);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(title);
        Glide.with(activity).load(bannerUrl).placeholder(R.drawable.ic_placeholder_template).into((ImageView) view.findViewById(R.id.imgBanner));
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView progressText = view.findViewById(R.id.txtProgress);

        // The item's files: the primary image, then the list text ["a.png","b.png"].
        List<String> names = new ArrayList<>();
        names.add(subCategory.getPrimaryImage());
        // Example: ["a_back.png","a_front.png"] splits into ["a_back.png" and "a_front.png"];
        // removing the brackets and quotes leaves a_back.png and a_front.png.
        for (String name : subCategory.getStickers().split(",")) {
            names.add(name.replaceAll("[\\[\\]\"]", "").trim());
        }
        // Items of one category share this folder, so a file with the same name written by another
        // item of that category is overwritten.
        File dir = new File(activity.getFilesDir(), type + "/" + subCategory.getCategoryName());
        task = new DownloadTask(Constants.subcategoryImageBaseUrl + subCategory.getFolderName() + "/", names, dir, progressBar, progressText, listener);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            // cancel(true) also interrupts the worker. The overlay is hidden here because a
            // cancelled AsyncTask does not run onPostExecute.
            task.cancel(true);
            hide();
        });
        task.execute();
    }

    private void hide() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        final String baseUrl;
        final List<String> names;
        final File dir;
        final ProgressBar progressBar;
        final TextView progressText;
        final onDownloadComplete listener;

        DownloadTask(String baseUrl, List<String> names, File dir, ProgressBar progressBar, TextView progressText, onDownloadComplete listener) {
            this.baseUrl = baseUrl;
            this.names = names;
            this.dir = dir;
            this.progressBar = progressBar;
            this.progressText = progressText;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            dir.mkdirs();
            try {
                // Cancellation is checked only before each file starts.
                for (int i = 0; i < names.size() && !isCancelled(); i++) {
                    URLConnection connection = new URL(baseUrl + names.get(i)).openConnection();
                    long length = connection.getContentLength();
                    long done = 0;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(new File(dir, names.get(i)))) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            if (length > 0) {
                                // Overall percent across all files. With 3 files, halfway through
                                // the second (i = 1) gives (100 + 50) / 3 = 50. When the server
                                // gives no length (-1), nothing is published for that file.
                                publishProgress((int) ((i * 100 + done * 100 / length) / names.size()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the whole item; files already written stay in the folder and
                // the result is false.
                Log.e("DownloadDialog", "download", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
            // A cancelled run returns false here, but onPostExecute is not called for it.
            return !isCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            progressText.setText(values[0] + " %");
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Runs on the main thread and removes the overlay in both outcomes; the listener hears
            // only of a run that copied every file.
            hide();
            if (ok) {
                listener.onDialogDownloadFinished();
            } else {
                Toast.makeText(activity, "Some Issue In Download! Try Again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
