package com.tormero.collage.photoeditor.utils;

import android.view.View;

/**
 * The shadow shown under the finger while a photo cell is dragged onto another cell: the cell as it
 * looks, touched at its centre. The dragged view itself is left unchanged.
 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {

    public MyDragShadowBuilder(View v) {
        super(v);
    }
}
