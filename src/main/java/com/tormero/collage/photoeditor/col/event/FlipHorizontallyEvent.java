/*
 * Flip icon event that supplies direction 1 to the release handling in AbstractFlipEvent.
 */
package com.tormero.collage.photoeditor.col.event;

public class FlipHorizontallyEvent extends AbstractFlipEvent {
    @Override
    protected int getFlipDirection() {
        return 1;
    }
}
