// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer (not served;
// the body model runs on the device only). It keeps the whole photo as the foreground (an ARGB_8888
// copy); a frame without a usable bitmap fails, so the caller's failure path runs.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap bitmap = frame.getPreviewBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return new Task<>(null, new IllegalArgumentException("No bitmap in frame"));
        }
        return new Task<>(new MLImageSegmentation(bitmap.copy(Bitmap.Config.ARGB_8888, true)), null);
    }
}
