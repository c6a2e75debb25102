package com.tencent.mtt.uifw2.base.ui.animation.path;

/**
 * One point of an {@link AnimatorPath}: where the path is after a move, a line or a cubic curve.
 * A curve point also holds its two control points.
 */
public class PathPoint {

    public static final int MOVE = 0;
    public static final int LINE = 1;
    public static final int CURVE = 2;

    public float x, y;
    public float control0X, control0Y;
    public float control1X, control1Y;
    public int operation;

    private PathPoint(int operation, float x, float y) {
        this.operation = operation;
        this.x = x;
        this.y = y;
    }

    private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        this(CURVE, x, y);
        control0X = c0X;
        control0Y = c0Y;
        control1X = c1X;
        control1Y = c1Y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    public static PathPoint lineTo(float x, float y) {
        return new PathPoint(LINE, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
    }
}
