package com.tencent.mtt.uifw2.base.ui.animation.path;

import android.animation.TypeEvaluator;

/**
 * Finds the point a fraction of the way from one path point to the next: along the cubic Bezier
 * curve for a curve point, on the straight line otherwise; a move jumps to its end.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
        float x, y;
        if (end.operation == PathPoint.CURVE) {
            float u = 1 - t;
            float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
            x = a * start.x + b * end.control0X + c * end.control1X + d * end.x;
            y = a * start.y + b * end.control0Y + c * end.control1Y + d * end.y;
        } else if (end.operation == PathPoint.LINE) {
            x = start.x + t * (end.x - start.x);
            y = start.y + t * (end.y - start.y);
        } else {
            x = end.x;
            y = end.y;
        }
        return PathPoint.moveTo(x, y);
    }
}
