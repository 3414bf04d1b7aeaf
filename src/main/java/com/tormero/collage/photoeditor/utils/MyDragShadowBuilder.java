package com.tormero.collage.photoeditor.utils;

import android.view.View;

/**
 * The drag shadow of a photo cell: the cell as it is drawn, under the finger.
 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {

    public MyDragShadowBuilder(View v) {
        super(v);
    }
}
