// Stands in for org.wysaid.nativePort.CGENativeLibrary, the native image-filter engine (not served,
// native code). Plain stand-in: there is no engine to ask for named images, so the callback is
// never called.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }
}
