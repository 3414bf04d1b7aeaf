/*
 * Draws the pieces of a layout and edits them by touch, keeping pieces index for index with the
 * layout's areas: piece i takes area i whenever areas are assigned, whether on adding, moving into
 * a new layout, resizing or re-laying after a line drag. A layout must be set before photos are
 * added, since addPiece ignores calls without one and setPhotoCollageLayout drops every existing
 * piece. Touch runs as a small state machine: ACTION_DOWN picks a mode from what lies under the
 * finger, moves act on that mode, and release turns the gesture into a selection, a swap or a
 * slide back. Drag and zoom rebuild the photo matrix from a snapshot taken when the gesture began.
 */
package com.tormero.collage.photoeditor.col.photocollage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PhotoCollageLayout with one photo per area, each clipped to its area inset by the piece
 * padding and rounded by the piece radius; the view's own background shows through the gaps.
 * Touch: a tap selects a piece (a second tap, or a tap outside, clears it); a drag pans the photo
 * under the finger and two fingers zoom it, after which it slides back to cover its area; the
 * selected photo dropped on another piece swaps with it; a drag on a line between areas moves the
 * line and lays the areas out again.
 */
public class PhotoCollageView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PhotoCollagePiece piece, int pieceIndex);
    }

    public interface OnPieceUnSelectedListener {
        void onPieceUnSelected();
    }

    /**
     * Gesture modes, chosen on ACTION_DOWN or ACTION_POINTER_DOWN and reset to MODE_NONE when the
     * finger lifts.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_MOVE_LINE = 3;

    private PhotoCollageLayout photoCollageLayout;
    private final List<PhotoCollagePiece> pieces = new ArrayList<>();
    /**
     * The selected piece, outlined and given handle bars; previousHandlingPiece keeps the one
     * before it, updated on every tap and swap.
     */
    private PhotoCollagePiece handlingPiece;
    private PhotoCollagePiece previousHandlingPiece;
    private OnPieceSelectedListener onPieceSelectedListener;
    private OnPieceUnSelectedListener onPieceUnSelectedListener;

    private boolean needDrawLine = true;
    private boolean needDrawOuterLine = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int animateDuration = 300;
    private float piecePadding;
    private float pieceRadian;
    /**
     * ratioPosition and backgroundResourceMode are only stored and returned here; nothing in this
     * view reads them for drawing.
     */
    private int ratioPosition;
    private int backgroundResourceMode;

    private int mode = MODE_NONE;
    /**
     * The piece under the finger at ACTION_DOWN, null when the press missed every piece; it stays
     * fixed for the whole gesture even if the finger ends over another piece.
     */
    private PhotoCollagePiece touchPiece;
    /**
     * Index into the layout's lines of the line being dragged, or -1 when none is.
     */
    private int handlingLineIndex = -1;
    /**
     * downX and downY hold the press point for the slop test and the drag offset; lastX and lastY
     * hold the point of the last accepted line move.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Set once the finger travels past touchSlop or a second finger lands; from then on the
     * gesture no longer counts as a tap.
     */
    private boolean moved;
    private float startDistance;
    private final PointF zoomCenter = new PointF();
    /**
     * The piece matrix at the start of a drag or zoom; each move restarts from it, so offsets are
     * totals and rounding does not pile up.
     */
    private final Matrix startMatrix = new Matrix();
    private final int touchSlop;
    private ValueAnimator animator;

    public PhotoCollageView(Context context) {
        this(context, null);
    }

    public PhotoCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // background mode 0 is a colour, and the screen reads it back as a ColorDrawable
        setBackgroundColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        selectedLinePaint.setStyle(Paint.Style.STROKE);
        handleBarPaint.setStyle(Paint.Style.STROKE);
        handleBarPaint.setStrokeCap(Paint.Cap.ROUND);
        // Gives a stroke of 4 to lines and outline and 12 to the handle bars.
        setLineSize(4);
    }

    // ---------------------------------------------------------------- layout and pieces

    public PhotoCollageLayout getPhotoCollageLayout() {
        return photoCollageLayout;
    }

    /**
     * Shows a layout with no photos yet, with this view's padding and radius.
     */
    public void setPhotoCollageLayout(PhotoCollageLayout layout) {
        // A running slide-back animation still holds a piece of the old layout and would keep
        // writing its matrix and redrawing.
        cancelAnimation();
        pieces.clear();
        handlingPiece = null;
        previousHandlingPiece = null;
        photoCollageLayout = layout;
        // Padding and radius reach the layout before update so the areas are built with them.
        // Before the view is measured getWidth and getHeight are 0, so these bounds hold only
        // until onSizeChanged sets them again.
        layout.setPadding(piecePadding);
        layout.setRadian(pieceRadian);
        layout.setOuterBounds(contentBounds());
        layout.update();
        invalidate();
    }

    /**
     * Moves the photos into a new layout, in order; they repeat when it has more areas.
     */
    public void updateLayout(PhotoCollageLayout layout) {
        // Copied first, because setPhotoCollageLayout clears the list.
        List<PhotoCollagePiece> old = new ArrayList<>(pieces);
        setPhotoCollageLayout(layout);
        if (old.isEmpty()) {
            return;
        }
        for (int i = 0; i < layout.getAreaCount(); i++) {
            // Cycles through the old photos: two photos into a four-area layout fill the areas
            // with photo 0, 1, 0, 1; five photos into three areas keep only the first three.
            PhotoCollagePiece from = old.get(i % old.size());
            PhotoCollagePiece piece = new PhotoCollagePiece(from.getDrawable(), layout.getArea(i));
            piece.setPath(from.getPath());
            pieces.add(piece);
        }
        invalidate();
    }

    public void addPiece(Bitmap bitmap) {
        // The new piece goes to the area whose index is the current piece count, so photos fill
        // areas in the order added; once every area has one, further bitmaps are dropped.
        if (photoCollageLayout == null || pieces.size() >= photoCollageLayout.getAreaCount()) {
            return;
        }
        pieces.add(new PhotoCollagePiece(new BitmapDrawable(getResources(), bitmap),
                photoCollageLayout.getArea(pieces.size())));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /**
     * The live list, indexed like the layout's areas.
     */
    public List<PhotoCollagePiece> getPhotoCollagePieces() {
        return pieces;
    }

    public void reset() {
        cancelAnimation();
        pieces.clear();
        handlingPiece = null;
        previousHandlingPiece = null;
        invalidate();
    }

    public PhotoCollagePiece getHandlingPiece() {
        return handlingPiece;
    }

    public void setHandlingPiece(PhotoCollagePiece piece) {
        handlingPiece = piece;
    }

    public void setPreviousHandlingPiece(PhotoCollagePiece piece) {
        previousHandlingPiece = piece;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }

    public void setOnPieceUnSelectedListener(OnPieceUnSelectedListener listener) {
        onPieceUnSelectedListener = listener;
    }

    // ---------------------------------------------------------------- actions on the selected piece

    public void replace(Bitmap bitmap, String path) {
        // Acts only on the selected piece.
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.resetOrientation();
        handlingPiece.setDrawable(new BitmapDrawable(getResources(), bitmap));
        handlingPiece.setPath(path);
        handlingPiece.fit();
        invalidate();
    }

    public void flipHorizontally() {
        if (handlingPiece != null) {
            handlingPiece.flip(true);
            invalidate();
        }
    }

    public void flipVertically() {
        if (handlingPiece != null) {
            handlingPiece.flip(false);
            invalidate();
        }
    }

    public void rotate(float degrees) {
        if (handlingPiece != null) {
            handlingPiece.rotate(degrees);
            invalidate();
        }
    }

    // ---------------------------------------------------------------- style and state

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        linePaint.setStrokeWidth(lineSize);
        selectedLinePaint.setStrokeWidth(lineSize);
        // Handle bars are three times the line width: line size 4 gives 12-pixel bars.
        handleBarPaint.setStrokeWidth(lineSize * 3);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedLinePaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handleBarPaint.setColor(color);
        invalidate();
    }

    public void setAnimateDuration(int duration) {
        animateDuration = duration;
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    /**
     * Insets every area by padding pixels and fits the photos to the new areas.
     */
    public void setPiecePadding(float padding) {
        // The value is kept even without a layout, so setPhotoCollageLayout can apply it later.
        piecePadding = padding;
        if (photoCollageLayout != null) {
            photoCollageLayout.setPadding(padding);
            for (PhotoCollagePiece piece : pieces) {
                piece.fit();
            }
        }
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPieceRadian(float radian) {
        pieceRadian = radian;
        if (photoCollageLayout != null) {
            photoCollageLayout.setRadian(radian);
        }
    }

    public int getRatioPosition() {
        return ratioPosition;
    }

    public void setRatioPosition(int ratioPosition) {
        this.ratioPosition = ratioPosition;
    }

    /**
     * What the background holds: 0 a colour, 1 a drawable resource or gradient, 2 a bitmap or
     * pattern.
     */
    public int getBackgroundResourceMode() {
        return backgroundResourceMode;
    }

    public void setBackgroundResourceMode(int backgroundResourceMode) {
        this.backgroundResourceMode = backgroundResourceMode;
    }

    // ---------------------------------------------------------------- size and drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (photoCollageLayout == null) {
            return;
        }
        // New bounds and update rebuild the areas; each piece then takes its area again by index
        // and refits, since its old area no longer matches the view.
        photoCollageLayout.setOuterBounds(contentBounds());
        photoCollageLayout.update();
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).setArea(photoCollageLayout.getArea(i));
            pieces.get(i).fit();
        }
    }

    private RectF contentBounds() {
        // The view rectangle less its padding; the layout's outer bounds, and with them every
        // area, are set to it.
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photoCollageLayout == null) {
            return;
        }
        // Photos first, then the lines and outer frame over them, then the selection outline on
        // top.
        for (PhotoCollagePiece piece : pieces) {
            piece.draw(canvas);
        }
        if (needDrawLine) {
            for (Line line : photoCollageLayout.getLines()) {
                canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(photoCollageLayout.getOuterBounds(), linePaint);
        }
        if (handlingPiece != null) {
            canvas.drawPath(handlingPiece.getArea().getPath(), selectedLinePaint);
            // a bar in the middle of each side that lies on a movable line
            PointF[] corners = handlingPiece.getArea().getCorners();
            for (int i = 0; i < 4; i++) {
                PointF a = corners[i];
                PointF b = corners[(i + 1) % 4];
                float mx = (a.x + b.x) / 2, my = (a.y + b.y) / 2;
                // A side whose midpoint lies within 1 pixel of no layout line gets no bar.
                if (findLine(mx, my, 1f) < 0) {
                    continue;
                }
                float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
                // The bar is a third of the side, capped at 30 dp: a 300-pixel side at density 2
                // gives min(100, 60) = 60, and ux, uy are the side's unit direction times 30, so
                // the bar runs 30 pixels either way from the midpoint.
                float bar = Math.min(length / 3, 30 * getResources().getDisplayMetrics().density);
                float ux = (b.x - a.x) / length * bar / 2, uy = (b.y - a.y) / length * bar / 2;
                canvas.drawLine(mx - ux, my - uy, mx + ux, my + uy, handleBarPaint);
            }
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photoCollageLayout == null) {
            // Without a layout, touches are not consumed and pass on.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any slide-back so the finger takes over the photo where it
                // stands.
                cancelAnimation();
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchPiece = findPiece(x, y);
                // Lines win over pieces: a press within padding plus 6 dp of a line (10 + 18 = 28
                // pixels at padding 10, density 3) moves the line even though it also lies over a
                // piece.
                handlingLineIndex = findLine(x, y, piecePadding + 6 * getResources().getDisplayMetrics().density);
                if (handlingLineIndex >= 0) {
                    mode = MODE_MOVE_LINE;
                } else if (touchPiece != null) {
                    mode = MODE_DRAG;
                    startMatrix.set(touchPiece.getMatrix());
                } else {
                    mode = MODE_NONE;
                }
                // Returning true on the press is what makes the view receive the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a zoom only when the press began over a piece, including
                // a press that began on a line over a piece. The pivot is the fingers' midpoint at
                // this moment and stays fixed; startMatrix is taken again so the zoom builds on
                // any drag so far.
                if (touchPiece != null && event.getPointerCount() == 2) {
                    mode = MODE_ZOOM;
                    moved = true;
                    startDistance = spacing(event);
                    zoomCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startMatrix.set(touchPiece.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is tested only until the first real move; after that every move
                // applies, however small.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == MODE_DRAG) {
                    touchPiece.getMatrix().set(startMatrix);
                    touchPiece.getMatrix().postTranslate(x - downX, y - downY);
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = spacing(event) / startDistance;
                    touchPiece.getMatrix().set(startMatrix);
                    touchPiece.getMatrix().postScale(scale, scale, zoomCenter.x, zoomCenter.y);
                } else if (mode == MODE_MOVE_LINE) {
                    moveLine(x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finishTouch reads mode and touchPiece, so they are reset only after it.
                finishTouch(x, y);
                mode = MODE_NONE;
                touchPiece = null;
                handlingLineIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void moveLine(float x, float y) {
        Line line = photoCollageLayout.getLines().get(handlingLineIndex);
        // The offset is the finger's motion across the line since the last accepted move: a
        // horizontal line dragged from y = 200 to 215 moves by 15.
        float offset = line.direction == Line.Direction.HORIZONTAL ? y - lastY : x - lastX;
        // Area bounds before the move, one per piece, to tell afterwards which areas changed.
        List<RectF> before = new ArrayList<>();
        for (PhotoCollagePiece piece : pieces) {
            before.add(new RectF(piece.getArea().getBounds()));
        }
        // When the layout refuses the move, lastX and lastY stay put, so the next move retries
        // with the whole offset gathered since the last accepted one.
        if (!photoCollageLayout.moveLine(line, offset)) {
            return;
        }
        lastX = x;
        lastY = y;
        // the layout made new areas: every piece takes its own again, and those that changed refit
        for (int i = 0; i < pieces.size(); i++) {
            PhotoCollagePiece piece = pieces.get(i);
            piece.setArea(photoCollageLayout.getArea(i));
            // Pieces whose area kept its bounds keep their pan and zoom; only resized ones refit.
            if (!piece.getArea().getBounds().equals(before.get(i))) {
                piece.fit();
            }
        }
    }

    private void finishTouch(float x, float y) {
        // A press without movement on a piece or a line is a tap and selects (or clears, if
        // nothing is there) the piece under the release point. A moved line drag falls through
        // every branch, its work already done.
        if (mode == MODE_DRAG && !moved || mode == MODE_MOVE_LINE && !moved) {
            select(findPiece(x, y));
        } else if (mode == MODE_NONE) {
            // A press that began on no piece and no line clears the selection, moved or not.
            select(null);
        } else if (mode == MODE_DRAG || mode == MODE_ZOOM) {
            PhotoCollagePiece target = findPiece(x, y);
            // A swap needs the dragged piece to be the selected one and the release to land on a
            // different piece; selection then passes to the target and previousHandlingPiece gets
            // the dragged piece. Any other drag or zoom that leaves the area uncovered slides
            // back.
            if (mode == MODE_DRAG && touchPiece == handlingPiece && target != null && target != touchPiece) {
                touchPiece.swapWith(target);
                previousHandlingPiece = touchPiece;
                handlingPiece = target;
                if (onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceSelected(target, pieces.indexOf(target));
                }
            } else if (!touchPiece.coversArea()) {
                animateTo(touchPiece, touchPiece.coveringMatrix());
            }
        }
    }

    /**
     * A tap on a piece selects it; a tap on the selected piece or outside every piece clears the
     * selection.
     */
    private void select(PhotoCollagePiece piece) {
        // The old selection is recorded even when the tap only clears it.
        previousHandlingPiece = handlingPiece;
        if (piece == null || piece == handlingPiece) {
            handlingPiece = null;
            if (onPieceUnSelectedListener != null) {
                onPieceUnSelectedListener.onPieceUnSelected();
            }
        } else {
            handlingPiece = piece;
            if (onPieceSelectedListener != null) {
                onPieceSelectedListener.onPieceSelected(piece, pieces.indexOf(piece));
            }
        }
    }

    private PhotoCollagePiece findPiece(float x, float y) {
        // List order decides overlaps: the first piece containing the point wins.
        for (PhotoCollagePiece piece : pieces) {
            if (piece.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Index of the first line within tolerance of (x, y), or -1.
     */
    private int findLine(float x, float y, float tolerance) {
        List<Line> lines = photoCollageLayout.getLines();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).distanceTo(x, y) <= tolerance) {
                return i;
            }
        }
        return -1;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void animateTo(PhotoCollagePiece piece, Matrix target) {
        cancelAnimation();
        // A zero or negative duration jumps straight to the target matrix.
        if (animateDuration <= 0) {
            piece.getMatrix().set(target);
            invalidate();
            return;
        }
        float[] from = new float[9];
        float[] to = new float[9];
        piece.getMatrix().getValues(from);
        target.getValues(to);
        float[] now = new float[9];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animateDuration);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                // Each of the nine matrix values moves linearly from start to target: a
                // translation of -40 heading for 0 stands at -20 halfway.
                now[i] = from[i] + (to[i] - from[i]) * t;
            }
            piece.getMatrix().setValues(now);
            invalidate();
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Cancelling stops further updates, leaving the matrix where the last update put it.
            animator.cancel();
            animator = null;
        }
    }
}
