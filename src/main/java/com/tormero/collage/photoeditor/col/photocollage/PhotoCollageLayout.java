package com.tormero.collage.photoeditor.col.photocollage;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collage layout: the outer rectangle cut into areas, one photo each. applyLayout() names the
 * cuts (addLine, addSlantLine, cutAreaCornerToCorner, cutArea); each cut takes the area at the
 * given index and replaces it with its pieces, and after every cut the areas are sorted by their
 * top-left corner, y first, then x. The cuts are recorded once, on a unit square, and every later
 * layout replays them on the real bounds, so a size change or a dragged line never changes which
 * area is which.
 */
public abstract class PhotoCollageLayout {

    /**
     * A cut of one area by lines running edge to edge. Each line is a pair of ratios (start, end):
     * a horizontal line starts on the left edge and ends on the right edge, at those fractions of
     * the edges' heights from the top; a vertical line starts on the top edge and ends on the
     * bottom edge, at fractions of their widths from the left.
     */
    public static class Step {
        /**
         * The area cut: the step that made it (-1 for the whole layout) and its index among that
         * step's pieces, which are numbered row by row.
         */
        public final int parentStep;
        public final int parentChild;
        public final float[] hLines;
        public final float[] vLines;

        public Step(int parentStep, int parentChild, float[] hLines, float[] vLines) {
            this.parentStep = parentStep;
            this.parentChild = parentChild;
            this.hLines = hLines;
            this.vLines = vLines;
        }

        Step copy() {
            return new Step(parentStep, parentChild, hLines.clone(), vLines.clone());
        }
    }

    /**
     * Everything needed to rebuild a layout (PhotoCollageLayoutParser.parse): the cuts, the order
     * of the final areas as (step, piece) pairs, padding, corner radius and thumbnail. It holds
     * ratios only, so it does not depend on the size the layout was shown at.
     */
    public static class Info {
        public final List<Step> steps = new ArrayList<>();
        public int[] order;
        public float padding;
        public float radian;
        public int themeResId;
    }

    /**
     * One area: a convex quadrilateral (corners left-top, right-top, right-bottom, left-bottom),
     * and the rounded path of that shape inset by the layout's padding, which is where the photo
     * shows.
     */
    public static class Area {
        final int stepIndex;
        final int child;
        final PointF[] corners;
        final PointF[] inner = new PointF[4];
        final Path path = new Path();
        final RectF bounds = new RectF();

        Area(int stepIndex, int child, PointF lt, PointF rt, PointF rb, PointF lb) {
            this.stepIndex = stepIndex;
            this.child = child;
            corners = new PointF[]{lt, rt, rb, lb};
        }

        public PointF[] getCorners() {
            return corners;
        }

        /**
         * Bounds of the inset shape: the rectangle a photo must cover.
         */
        public RectF getBounds() {
            return bounds;
        }

        public Path getPath() {
            return path;
        }

        public float centerX() {
            return bounds.centerX();
        }

        public float centerY() {
            return bounds.centerY();
        }

        public boolean contains(float x, float y) {
            for (int i = 0; i < 4; i++) {
                PointF a = corners[i];
                PointF b = corners[(i + 1) % 4];
                if ((b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x) < 0) {
                    return false;
                }
            }
            return true;
        }

        void refresh(float padding, float radius) {
            float cx = 0, cy = 0;
            for (PointF p : corners) {
                cx += p.x / 4;
                cy += p.y / 4;
            }
            // each edge moves inward by padding; the inset corners are where neighbouring edges meet
            PointF[] offStart = new PointF[4];
            PointF[] offDir = new PointF[4];
            for (int i = 0; i < 4; i++) {
                PointF a = corners[i];
                PointF b = corners[(i + 1) % 4];
                float dx = b.x - a.x, dy = b.y - a.y;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                float nx = len == 0 ? 0 : -dy / len, ny = len == 0 ? 0 : dx / len;
                if ((cx - a.x) * nx + (cy - a.y) * ny < 0) {
                    nx = -nx;
                    ny = -ny;
                }
                offStart[i] = new PointF(a.x + nx * padding, a.y + ny * padding);
                offDir[i] = new PointF(dx, dy);
            }
            for (int i = 0; i < 4; i++) {
                int prev = (i + 3) % 4;
                PointF p = intersect(offStart[prev], offDir[prev], offStart[i], offDir[i]);
                inner[i] = p != null ? p : new PointF(offStart[i].x, offStart[i].y);
            }
            bounds.set(inner[0].x, inner[0].y, inner[0].x, inner[0].y);
            for (PointF p : inner) {
                bounds.union(p.x, p.y);
            }
            path.reset();
            for (int i = 0; i < 4; i++) {
                PointF c = inner[i];
                PointF a = inner[(i + 3) % 4];
                PointF b = inner[(i + 1) % 4];
                float r = Math.min(radius, Math.min(dist(a, c), dist(b, c)) / 2);
                PointF p1 = towards(c, a, r);
                PointF p2 = towards(c, b, r);
                if (i == 0) {
                    path.moveTo(p1.x, p1.y);
                } else {
                    path.lineTo(p1.x, p1.y);
                }
                path.quadTo(c.x, c.y, p2.x, p2.y);
            }
            path.close();
        }

        boolean isValid(float minSide) {
            for (int i = 0; i < 4; i++) {
                PointF a = corners[i];
                PointF b = corners[(i + 1) % 4];
                PointF c = corners[(i + 2) % 4];
                if ((b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) <= 0) {
                    return false;
                }
            }
            RectF r = new RectF(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (PointF p : corners) {
                r.union(p.x, p.y);
            }
            return r.width() >= minSide && r.height() >= minSide;
        }
    }

    private static final RectF UNIT = new RectF(0, 0, 1, 1);

    private List<Step> steps;
    private int[] order;
    private int themeResId;
    private float padding;
    private float radian;
    private final RectF bounds = new RectF();
    private final List<Area> areas = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    /**
     * The sorted areas while applyLayout is being recorded.
     */
    private List<Area> recording;

    /**
     * Names this layout's cuts through the protected steps below.
     */
    public abstract void applyLayout();

    // ---------------------------------------------------------------- steps

    protected void addLine(int position, Line.Direction direction, float ratio) {
        addSlantLine(position, direction, ratio, ratio);
    }

    protected void addSlantLine(int position, Line.Direction direction, float startRatio, float endRatio) {
        float[] line = {startRatio, endRatio};
        if (direction == Line.Direction.HORIZONTAL) {
            cut(position, line, new float[0]);
        } else {
            cut(position, new float[0], line);
        }
    }

    /**
     * A horizontal and a vertical line crossing, giving four areas.
     */
    protected void cutAreaCornerToCorner(int position, float hStart, float hEnd, float vStart, float vEnd) {
        cut(position, new float[]{hStart, hEnd}, new float[]{vStart, vEnd});
    }

    /**
     * An even grid of (hLines + 1) rows by (vLines + 1) columns.
     */
    protected void cutArea(int position, int hLines, int vLines) {
        float[] h = new float[hLines * 2];
        for (int i = 0; i < hLines; i++) {
            h[2 * i] = h[2 * i + 1] = (i + 1f) / (hLines + 1);
        }
        float[] v = new float[vLines * 2];
        for (int i = 0; i < vLines; i++) {
            v[2 * i] = v[2 * i + 1] = (i + 1f) / (vLines + 1);
        }
        cut(position, h, v);
    }

    protected void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    private void cut(int position, float[] h, float[] v) {
        Area target = recording.remove(position);
        Step step = new Step(target.stepIndex, target.child, h, v);
        steps.add(step);
        recording.addAll(split(target, steps.size() - 1, step, null));
        sortAreas(recording);
    }

    // ---------------------------------------------------------------- use

    public int getThemeResId() {
        ensureRecorded();
        return themeResId;
    }

    public int getAreaCount() {
        ensureRecorded();
        return order.length / 2;
    }

    public void setOuterBounds(RectF outer) {
        bounds.set(outer);
    }

    public RectF getOuterBounds() {
        return bounds;
    }

    public Area getArea(int index) {
        return areas.get(index);
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setPadding(float padding) {
        this.padding = padding;
        for (Area area : areas) {
            area.refresh(padding, radian);
        }
    }

    public void setRadian(float radian) {
        this.radian = radian;
        for (Area area : areas) {
            area.refresh(padding, radian);
        }
    }

    /**
     * Lays the recorded cuts out on the outer bounds.
     */
    public void update() {
        ensureRecorded();
        areas.clear();
        lines.clear();
        Map<Long, Area> byId = new HashMap<>();
        Area root = rectArea(bounds);
        byId.put(key(-1, 0), root);
        for (int k = 0; k < steps.size(); k++) {
            Step step = steps.get(k);
            List<Area> pieces = split(byId.get(key(step.parentStep, step.parentChild)), k, step, lines);
            for (Area piece : pieces) {
                byId.put(key(k, piece.child), piece);
            }
        }
        for (int i = 0; i < order.length; i += 2) {
            Area area = byId.get(key(order[i], order[i + 1]));
            area.refresh(padding, radian);
            areas.add(area);
        }
    }

    /**
     * Moves a line across its direction by offset pixels (down for a horizontal line, right for a
     * vertical one) and lays the areas out again. A move that would fold an area or make it
     * smaller than a twentieth of the layout is undone; returns whether the line moved.
     */
    public boolean moveLine(Line line, float offset) {
        Step step = steps.get(line.stepIndex);
        float[] ratios = line.direction == Line.Direction.HORIZONTAL ? step.hLines : step.vLines;
        int i = line.indexInStep * 2;
        float oldStart = ratios[i];
        float oldEnd = ratios[i + 1];
        if (line.startEdgeExtent <= 0 || line.endEdgeExtent <= 0) {
            return false;
        }
        ratios[i] = oldStart + offset / line.startEdgeExtent;
        ratios[i + 1] = oldEnd + offset / line.endEdgeExtent;
        update();
        float minSide = Math.min(bounds.width(), bounds.height()) / 20f + 2 * padding;
        for (Area area : areas) {
            if (!area.isValid(minSide)) {
                ratios[i] = oldStart;
                ratios[i + 1] = oldEnd;
                update();
                return false;
            }
        }
        return true;
    }

    public Info generateInfo() {
        ensureRecorded();
        Info info = new Info();
        for (Step step : steps) {
            info.steps.add(step.copy());
        }
        info.order = order.clone();
        info.padding = padding;
        info.radian = radian;
        info.themeResId = themeResId;
        return info;
    }

    void setInfo(Info info) {
        steps = new ArrayList<>();
        for (Step step : info.steps) {
            steps.add(step.copy());
        }
        order = info.order.clone();
        padding = info.padding;
        radian = info.radian;
        themeResId = info.themeResId;
    }

    private void ensureRecorded() {
        if (steps != null) {
            return;
        }
        steps = new ArrayList<>();
        recording = new ArrayList<>();
        recording.add(rectArea(UNIT));
        applyLayout();
        order = new int[recording.size() * 2];
        for (int i = 0; i < recording.size(); i++) {
            order[2 * i] = recording.get(i).stepIndex;
            order[2 * i + 1] = recording.get(i).child;
        }
        recording = null;
    }

    // ---------------------------------------------------------------- geometry

    private static long key(int step, int child) {
        return ((long) (step + 1) << 32) | child;
    }

    private static Area rectArea(RectF r) {
        return new Area(-1, 0, new PointF(r.left, r.top), new PointF(r.right, r.top),
                new PointF(r.right, r.bottom), new PointF(r.left, r.bottom));
    }

    private static void sortAreas(List<Area> list) {
        Collections.sort(list, (a, b) -> {
            PointF p = a.corners[0];
            PointF q = b.corners[0];
            if (Math.abs(p.y - q.y) > 1e-4f) {
                return Float.compare(p.y, q.y);
            }
            if (Math.abs(p.x - q.x) > 1e-4f) {
                return Float.compare(p.x, q.x);
            }
            return 0;
        });
    }

    /**
     * Cuts an area by the step's lines into rows (between horizontal lines) and columns (between
     * vertical lines); pieces are numbered row by row. The lines made are added to linesOut when
     * it is given.
     */
    private static List<Area> split(Area area, int stepIndex, Step step, List<Line> linesOut) {
        PointF lt = area.corners[0], rt = area.corners[1], rb = area.corners[2], lb = area.corners[3];
        int rows = step.hLines.length / 2 + 1;
        int cols = step.vLines.length / 2 + 1;
        // the boundaries: rows + 1 horizontal segments (top edge, lines, bottom edge) and cols + 1
        // vertical ones (left edge, lines, right edge)
        PointF[][] h = new PointF[rows + 1][];
        PointF[][] v = new PointF[cols + 1][];
        h[0] = new PointF[]{lt, rt};
        h[rows] = new PointF[]{lb, rb};
        v[0] = new PointF[]{lt, lb};
        v[cols] = new PointF[]{rt, rb};
        for (int i = 1; i < rows; i++) {
            h[i] = new PointF[]{lerp(lt, lb, step.hLines[2 * i - 2]), lerp(rt, rb, step.hLines[2 * i - 1])};
            if (linesOut != null) {
                linesOut.add(new Line(Line.Direction.HORIZONTAL, h[i][0], h[i][1], stepIndex, i - 1,
                        lb.y - lt.y, rb.y - rt.y));
            }
        }
        for (int j = 1; j < cols; j++) {
            v[j] = new PointF[]{lerp(lt, rt, step.vLines[2 * j - 2]), lerp(lb, rb, step.vLines[2 * j - 1])};
            if (linesOut != null) {
                linesOut.add(new Line(Line.Direction.VERTICAL, v[j][0], v[j][1], stepIndex, j - 1,
                        rt.x - lt.x, rb.x - lb.x));
            }
        }
        PointF[][] grid = new PointF[rows + 1][cols + 1];
        for (int i = 0; i <= rows; i++) {
            for (int j = 0; j <= cols; j++) {
                if (j == 0) {
                    grid[i][j] = i == 0 ? lt : i == rows ? lb : h[i][0];
                } else if (j == cols) {
                    grid[i][j] = i == 0 ? rt : i == rows ? rb : h[i][1];
                } else if (i == 0) {
                    grid[i][j] = v[j][0];
                } else if (i == rows) {
                    grid[i][j] = v[j][1];
                } else {
                    PointF p = intersect(h[i][0], new PointF(h[i][1].x - h[i][0].x, h[i][1].y - h[i][0].y),
                            v[j][0], new PointF(v[j][1].x - v[j][0].x, v[j][1].y - v[j][0].y));
                    grid[i][j] = p != null ? p : new PointF(v[j][0].x, h[i][0].y);
                }
            }
        }
        List<Area> pieces = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                pieces.add(new Area(stepIndex, i * cols + j, grid[i][j], grid[i][j + 1],
                        grid[i + 1][j + 1], grid[i + 1][j]));
            }
        }
        return pieces;
    }

    private static PointF lerp(PointF a, PointF b, float t) {
        return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    private static float dist(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    private static PointF towards(PointF from, PointF to, float length) {
        float d = dist(from, to);
        if (d == 0) {
            return new PointF(from.x, from.y);
        }
        return new PointF(from.x + (to.x - from.x) * length / d, from.y + (to.y - from.y) * length / d);
    }

    /**
     * Where the line through p with direction r meets the line through q with direction s; null
     * when they are parallel.
     */
    private static PointF intersect(PointF p, PointF r, PointF q, PointF s) {
        float denominator = r.x * s.y - r.y * s.x;
        if (Math.abs(denominator) < 1e-9f) {
            return null;
        }
        float t = ((q.x - p.x) * s.y - (q.y - p.y) * s.x) / denominator;
        return new PointF(p.x + t * r.x, p.y + t * r.y);
    }
}
