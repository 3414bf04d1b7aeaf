/*
 * Layers stickers over a frame's children and moves them by touch. dispatchDraw paints the
 * children, then the stickers in list order, then the selected one's border and corner icons;
 * findSticker searches the list from the end, so the sticker drawn on top is the one touched. A
 * press is routed in three steps: dispatchTouchEvent drops the selection when nothing is hit,
 * onInterceptTouchEvent claims the gesture when an icon or sticker is hit, and onTouchEvent runs
 * it in a mode chosen on the press. Every gesture resets the sticker's matrix to downMatrix, taken
 * at its start, and applies the total change since then, reporting each step to the listener.
 */
package com.tormero.collage.photoeditor.col.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tormero.collage.photoeditor.col.event.AbstractFlipEvent;
import com.tormero.collage.photoeditor.col.event.EditTextIconEvent;
import com.tormero.collage.photoeditor.col.photocollage.BitmapStickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose children (the photo) are drawn first and the stickers over them. A touch on a
 * sticker selects it (border and corner icons); it can then be dragged, pinched (zoom and
 * rotate with two fingers) or worked through its icons. A double tap asks to edit it. Locked, the
 * view ignores touches and draws no border or icons, as in a saved picture.
 */
public class StickerView extends FrameLayout {
    /**
     * The only direction flip acts on; any other value is ignored.
     */
    private static final int FLIP_HORIZONTALLY = 1;
    /**
     * Used both to draw icons and to hit them: 12 dp is 24 pixels at density 2.
     */
    private static final int ICON_RADIUS_DP = 12;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_WITH_TWO_FINGER = 2;
    private static final int MODE_ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker's matrix when the current gesture began.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;

    private Sticker handlingSticker;
    /**
     * Kept when the selection is dropped, and even after the sticker is removed;
     * restoreHandlingSticker checks the list before using it.
     */
    private Sticker lastHandlingSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener onStickerOperationListener;

    private int currentMode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * Pivot of zoom and rotation: the two fingers' midpoint, or the sticker's centre for an icon
     * drag.
     */
    private PointF midPoint = new PointF();
    /**
     * oldDistance and oldRotation are the distance and angle at the start of the gesture, against
     * which each move's scale and turn are measured.
     */
    private float oldDistance;
    private float oldRotation;
    /**
     * Time and target of the last tap, for double-tap detection.
     */
    private long lastClickTime;
    private Sticker lastClickedSticker;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_RADIUS_DP, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        borderPaint.setShadowLayer(2, 0, 0, Color.GRAY);
    }

    // region drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so every sticker is painted over the photo; later stickers in the list
        // land on top of earlier ones.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (sticker.isVisible()) {
                sticker.draw(canvas);
            }
        }
        if (!isSelectionShown()) {
            return;
        }
        // Corner pairs come in getMappedCorners order: 0-1 left-top, 2-3 right-top, 4-5
        // left-bottom, 6-7 right-bottom; the four lines join them into the top, left, right and
        // bottom edges, following any rotation.
        float[] corners = handlingSticker.getMappedCorners();
        canvas.drawLine(corners[0], corners[1], corners[2], corners[3], borderPaint);
        canvas.drawLine(corners[0], corners[1], corners[4], corners[5], borderPaint);
        canvas.drawLine(corners[2], corners[3], corners[6], corners[7], borderPaint);
        canvas.drawLine(corners[6], corners[7], corners[4], corners[5], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            if (isIconShown(icon, handlingSticker)) {
                // An icon's position, 0 to 3, picks its corner in that same order.
                icon.draw(canvas, corners[icon.getPosition() * 2], corners[icon.getPosition() * 2 + 1], iconRadius);
            }
        }
    }

    private boolean isSelectionShown() {
        // The contains check hides the border of a sticker removed through the live list from
        // getStickers while still selected.
        return !locked && handlingSticker != null && handlingSticker.isVisible() && stickers.contains(handlingSticker);
    }

    /** FLIP and EDIT share a corner: text stickers get the edit icon, the others the flip icon. */
    private boolean isIconShown(BitmapStickerIcon icon, Sticker sticker) {
        if (icon.getIconEvent() instanceof EditTextIconEvent) {
            return sticker instanceof TextSticker;
        }
        if (icon.getIconEvent() instanceof AbstractFlipEvent) {
            return !(sticker instanceof TextSticker);
        }
        return true;
    }

    // endregion

    // region touch

    private BitmapStickerIcon findIcon(float x, float y) {
        // No icon can be hit while no border is shown.
        if (!isSelectionShown()) {
            return null;
        }
        float[] corners = handlingSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            float dx = x - corners[icon.getPosition() * 2];
            float dy = y - corners[icon.getPosition() * 2 + 1];
            // A hit is a point inside the circle of iconRadius around the icon's corner; where
            // circles overlap, the first shown icon in list order wins.
            if (isIconShown(icon, handlingSticker) && dx * dx + dy * dy <= iconRadius * iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost visible sticker under the point. */
    private Sticker findSticker(float x, float y) {
        // Searches from the end of the list, the reverse of drawing order.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.isVisible() && sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press on empty canvas drops the selection and tells the screen; the children (the
        // photo) still get the touch.
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && findIcon(ev.getX(), ev.getY()) == null && findSticker(ev.getX(), ev.getY()) == null) {
            setHandlingSticker(null);
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchOutside();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the press keeps the children from getting a gesture that starts on a sticker or
        // icon; every other press goes to the children.
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // Locked, the frame's default handling applies and no sticker moves.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A zoom starts only on exactly two fingers and not during an icon drag; the pivot
                // is the fingers' midpoint at this moment and stays fixed.
                if (handlingSticker != null && currentIcon == null && event.getPointerCount() == 2) {
                    currentMode = MODE_ZOOM_WITH_TWO_FINGER;
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture: the remaining finger does not resume a
                // drag, since the mode stays MODE_NONE until the next press.
                if (currentMode == MODE_ZOOM_WITH_TWO_FINGER && handlingSticker != null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                currentMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                currentMode = MODE_NONE;
                currentIcon = null;
                break;
        }
        // Consumes every event, so the rest of a claimed gesture stays here.
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentIcon = findIcon(downX, downY);
        // An icon takes priority over a sticker lying under it.
        if (currentIcon != null) {
            currentMode = MODE_ICON;
            midPoint = handlingSticker.getMappedCenterPoint();
            // For an icon, scale and turn are measured from the sticker's centre to the finger:
            // pressed 100 pixels from the centre and dragged to 150 pixels and 30 degrees further
            // round gives scale 1.5 and a 30-degree turn.
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
            downMatrix.set(handlingSticker.getMatrix());
            // The icon's event decides what the press does; one whose moves call
            // zoomAndRotateCurrentSticker relies on the baseline set just above.
            currentIcon.getIconEvent().onActionDown(this, event);
            invalidate();
            return true;
        }
        Sticker touched = findSticker(downX, downY);
        if (touched == null) {
            currentMode = MODE_NONE;
            // Returning false on a press over empty canvas means no further events of this gesture
            // arrive here.
            return false;
        }
        currentMode = MODE_DRAG;
        // The touched sticker becomes the selection before the listener hears of it, so the
        // callbacks see it as current.
        setHandlingSticker(touched);
        downMatrix.set(touched.getMatrix());
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onTouchDown(downX, downY);
            onStickerOperationListener.onStickerTouchedDown(touched);
            onStickerOperationListener.onStickerSelected(touched);
        }
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (currentMode == MODE_DRAG && handlingSticker != null) {
            // Resetting to downMatrix and translating by the total offset keeps the sticker on the
            // finger without adding small errors each move.
            handlingSticker.getMatrix().set(downMatrix);
            handlingSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
            // The constraint runs after every move, so a drag ends with the centre inside the
            // view.
            if (constrained) {
                constrainSticker(handlingSticker);
            }
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onTouchMove(event.getX(), event.getY());
                onStickerOperationListener.onStickerMoved(event.getX() - downX, event.getY() - downY);
            }
            invalidate();
        } else if (currentMode == MODE_ZOOM_WITH_TWO_FINGER && handlingSticker != null && event.getPointerCount() >= 2) {
            float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float newRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            zoomAndRotate(newDistance, newRotation);
        } else if (currentMode == MODE_ICON && currentIcon != null) {
            currentIcon.getIconEvent().onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onTouchUp(event.getX(), event.getY());
        }
        if (currentMode == MODE_ICON && currentIcon != null) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (currentMode == MODE_DRAG && handlingSticker != null && onStickerOperationListener != null) {
            // Each axis is tested alone against touchSlop: with a slop of 16, a release 10 pixels
            // right and 12 down is still a tap.
            boolean moved = Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
            if (moved) {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            } else {
                onStickerOperationListener.onStickerClicked(handlingSticker);
                // Two taps on the same sticker within the double-tap timeout request an edit, the
                // second also reporting a click first. Since the time is updated on each tap, a
                // third quick tap pairs with the second. Taps are counted only while a listener is
                // set.
                if (lastClickedSticker == handlingSticker
                        && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerEditRequested(handlingSticker);
                }
                lastClickedSticker = handlingSticker;
                lastClickTime = event.getEventTime();
            }
        }
        currentMode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    /** The zoom icon's drag: scales and turns the selected sticker about its centre. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker != null) {
            zoomAndRotate(distance(midPoint.x, midPoint.y, event.getX(), event.getY()),
                    rotation(midPoint.x, midPoint.y, event.getX(), event.getY()));
        }
    }

    private void zoomAndRotate(float newDistance, float newRotation) {
        // A zero baseline (two fingers on one spot, or an icon pressed at the centre) would divide
        // by zero, so nothing changes.
        if (oldDistance == 0) {
            return;
        }
        float scale = newDistance / oldDistance;
        // The difference can jump by 360 where atan2 wraps from 180 to -180; a turn 360 degrees
        // more or less gives the same matrix.
        float angle = newRotation - oldRotation;
        Matrix matrix = handlingSticker.getMatrix();
        matrix.set(downMatrix);
        // Scale and rotation share the pivot, so that point stays fixed on screen.
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        matrix.postRotate(angle, midPoint.x, midPoint.y);
        if (onStickerOperationListener != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            // The length of the mapped x axis is the overall scale whatever the rotation: scale 2
            // turned 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, so 2.
            float currentScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
            // scale and angle are totals since the gesture began, not steps since the last move.
            onStickerOperationListener.onStickerZoomed(scale, angle);
            onStickerOperationListener.onStickerRotated(angle, scale);
            onStickerOperationListener.onStickerScaled(currentScale, currentScale);
        }
        invalidate();
    }

    /** Keeps the sticker's centre inside the view. */
    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        // Pulls the centre back by how far it lies past an edge: centre x -30 gives dx 30, centre
        // x width + 20 gives -20, inside gives 0. Only the centre is kept in, so the rest may
        // still hang outside.
        float dx = Math.max(0, -center.x) - Math.max(0, center.x - getWidth());
        float dy = Math.max(0, -center.y) - Math.max(0, center.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle of the line from the first point to the second, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    // endregion

    // region stickers

    /** Adds the sticker in the middle of the view (a large one scaled to half the view) and selects it. */
    public void addSticker(Sticker sticker) {
        // Lets the sticker's own property setters redraw this view.
        sticker.stickerView = this;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        // Translating first puts the sticker's centre on the view's centre, which the scale about
        // that centre then keeps.
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        if (sticker.getWidth() > 0 && sticker.getHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Large stickers shrink to at most half the view in either dimension; small ones keep
            // their size: 1200 x 400 in a 1000 x 800 view gives min(0.83, 2) / 2 ≈ 0.42, about 500
            // x 167, while 100 x 100 gives min(10, 8) / 2 = 4, capped to 1. Before the view has a
            // size, only the translation applies.
            float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2f);
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        stickers.add(sticker);
        setHandlingSticker(sticker);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
            onStickerOperationListener.onStickerChanged();
        }
    }

    /** The live list: removing from it removes the sticker from the picture. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Selects the sticker; null drops the selection. */
    public void setHandlingSticker(Sticker sticker) {
        // lastHandlingSticker follows every non-null selection.
        handlingSticker = sticker;
        if (sticker != null) {
            lastHandlingSticker = sticker;
        }
        invalidate();
    }

    /** The last sticker selected, still known after the selection is dropped. */
    public Sticker getLastHandlingSticker() {
        return lastHandlingSticker;
    }

    /** Shows and selects again the last selected sticker (hidden while its text was edited). */
    public void restoreHandlingSticker() {
        if (lastHandlingSticker != null && stickers.contains(lastHandlingSticker)) {
            lastHandlingSticker.setVisible(true);
            setHandlingSticker(lastHandlingSticker);
        }
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // Acts only when the selected sticker is still in the list; lastHandlingSticker still
        // points to it afterwards.
        if (sticker != null && stickers.remove(sticker)) {
            handlingSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDeleted(sticker);
                onStickerOperationListener.onStickerChanged();
            }
            invalidate();
        }
    }

    /** 1 mirrors the selected sticker left to right. */
    public void flip(int direction) {
        if (handlingSticker != null && direction == FLIP_HORIZONTALLY) {
            // setFlippedHorizontally does not redraw, so this method does.
            handlingSticker.setFlippedHorizontally(!handlingSticker.isFlippedHorizontally());
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerFlipped(handlingSticker);
            }
            invalidate();
        }
    }

    /** Moves the selected sticker to the horizontal middle of the view. */
    public void alignHorizontally() {
        if (handlingSticker != null) {
            // Only the centre's x moves, and the listener is not told.
            handlingSticker.getMatrix().postTranslate(getWidth() / 2f - handlingSticker.getMappedCenterPoint().x, 0);
            invalidate();
        }
    }

    /** The edit icon: asks the screen to edit the selected (text) sticker. */
    public void editTextSticker() {
        if (handlingSticker != null && onStickerOperationListener != null) {
            // The same callback a double tap fires.
            onStickerOperationListener.onStickerEditRequested(handlingSticker);
        }
    }

    // endregion

    // region settings

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        // Copied into the view's own list, so later changes to the given list do not affect the
        // icons.
        this.icons.addAll(icons);
        invalidate();
    }

    /** Locked: no touch on stickers, no border or icons. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // Locked also skips dispatchTouchEvent's selection drop and the interception, so presses
        // go straight to the children.
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Constrained: a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        // Applies to drags only; zooms, rotations and icon drags are not held in.
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    // endregion

    /**
     * What the screens hear from the view; each overrides only what it needs.
     */
    public interface OnStickerOperationListener {
        /**
         * Fired after the sticker is in the list and selected, before onStickerChanged.
         */
        default void onStickerAdded(Sticker sticker) {
        }

        /** A sticker was added or deleted. */
        default void onStickerChanged() {
        }

        /** A finger went down on the sticker, which is now the current one. */
        default void onStickerTouchedDown(Sticker sticker) {
        }

        /** The sticker became the current one by a touch (fired right after onStickerTouchedDown). */
        default void onStickerSelected(Sticker sticker) {
        }

        /** A tap (down and up without moving) on the sticker. */
        default void onStickerClicked(Sticker sticker) {
        }

        /** A double tap on the sticker or its edit icon. */
        default void onStickerEditRequested(Sticker sticker) {
        }

        /** A press on the canvas outside every sticker; the selection is already dropped. */
        default void onStickerTouchOutside() {
        }

        /**
         * Fired after the sticker has left the list and the selection is cleared.
         */
        default void onStickerDeleted(Sticker sticker) {
        }

        /**
         * Fired after the flip flag changes, before the redraw.
         */
        default void onStickerFlipped(Sticker sticker) {
        }

        /**
         * Fired on release of a drag that moved past touchSlop on either axis.
         */
        default void onStickerDragFinished(Sticker sticker) {
        }

        /**
         * Fired when a finger lifts during a two-finger zoom; an icon drag never fires it.
         */
        default void onStickerZoomFinished(Sticker sticker) {
        }

        /** Raw touch on a sticker, in view coordinates. */
        default void onTouchDown(float x, float y) {
        }

        /**
         * Fired during a drag only, with the finger's current position.
         */
        default void onTouchMove(float x, float y) {
        }

        /**
         * Fired on every release this view handles while unlocked, whatever the gesture.
         */
        default void onTouchUp(float x, float y) {
        }

        /** Drag offset since the finger went down. */
        default void onStickerMoved(float dx, float dy) {
        }

        /** Zoom step: scale factor and rotation (degrees) since the gesture began. */
        default void onStickerZoomed(float scaleFactor, float angle) {
        }

        /**
         * Fired right after onStickerZoomed with the same two values in the other order.
         */
        default void onStickerRotated(float angle, float scaleFactor) {
        }

        /** The sticker's scale now. */
        default void onStickerScaled(float scaleX, float scaleY) {
        }
    }
}
