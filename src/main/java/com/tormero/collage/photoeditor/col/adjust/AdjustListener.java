/*
 * Callback from AdjustImage.setSelectedIndex, giving the newly selected model and its index.
 */
package com.tormero.collage.photoeditor.col.adjust;

import com.tormero.collage.photoeditor.col.models.AdjustModel;

public interface AdjustListener {
    void onAdjustChanged(AdjustModel adjustModel, int index);
}
