package com.tormero.collage.photoeditor.col.photocollage;

import android.graphics.PointF;

/**
 * One cut through an area, from edge to edge. A HORIZONTAL line runs from the area's left edge to
 * its right edge, a VERTICAL one from the top edge to the bottom edge. The line remembers which
 * layout step made it, so dragging it changes that step's ratios (see
 * PhotoCollageLayout.moveLine).
 */
public class Line {
    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    final Direction direction;
    final PointF start;
    final PointF end;
    /**
     * The step that cut this line and the index of the line among that step's lines of the same
     * direction.
     */
    final int stepIndex;
    final int indexInStep;
    /**
     * Length, along the drag axis, of the two edges the line ends on. A drag of d pixels moves each
     * end's ratio by d divided by its edge's extent.
     */
    final float startEdgeExtent;
    final float endEdgeExtent;

    Line(Direction direction, PointF start, PointF end, int stepIndex, int indexInStep,
         float startEdgeExtent, float endEdgeExtent) {
        this.direction = direction;
        this.start = start;
        this.end = end;
        this.stepIndex = stepIndex;
        this.indexInStep = indexInStep;
        this.startEdgeExtent = startEdgeExtent;
        this.endEdgeExtent = endEdgeExtent;
    }

    /**
     * Distance from (x, y) to this segment.
     */
    float distanceTo(float x, float y) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : ((x - start.x) * dx + (y - start.y) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        float px = start.x + t * dx - x;
        float py = start.y + t * dy - y;
        return (float) Math.sqrt(px * px + py * py);
    }
}
