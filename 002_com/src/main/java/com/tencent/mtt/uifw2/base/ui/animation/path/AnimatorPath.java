package com.tencent.mtt.uifw2.base.ui.animation.path;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path made of moves, lines and cubic curves, whose points an animator runs through with a
 * {@link PathEvaluator}.
 */
public class AnimatorPath {

    private final ArrayList<PathPoint> points = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        points.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(PathPoint.lineTo(x, y));
    }

    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        points.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
