/*
 * Checks PathEvaluator against the points an AnimatorPath records for a cubic curve, a straight
 * line and a move. Each evaluate call takes a fraction plus the start and end points of one
 * segment. The expected numbers are worked out from that segment's formula.
 */
package com.tencent.mtt.uifw2.base.ui.animation.path;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PathEvaluatorTest {

    @Test
    public void followsCurvesLinesAndMoves() {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(0, 0);
        // Start (0,0), controls (0,100) and (100,100), end (100,0). At t = 0.5 the cubic weights
        // are 0.125, 0.375, 0.375 and 0.125. So x = 0.375·100 + 0.125·100 = 50 and y = 0.375·100 +
        // 0.375·100 = 75.
        path.curveTo(0, 100, 100, 100, 100, 0);
        path.lineTo(200, 0);
        path.moveTo(500, 500);
        List<PathPoint> points = new ArrayList<PathPoint>(path.getPoints());
        PathEvaluator evaluator = new PathEvaluator();

        PathPoint mid = evaluator.evaluate(0.5f, points.get(0), points.get(1));
        assertEquals(50f, mid.x, 0.001f);
        assertEquals(75f, mid.y, 0.001f);
        PathPoint end = evaluator.evaluate(1f, points.get(0), points.get(1));
        assertEquals(100f, end.x, 0.001f);
        assertEquals(0f, end.y, 0.001f);

        // The line runs from (100,0) to (200,0), so x = 100 + 0.25·100 = 125.
        PathPoint onLine = evaluator.evaluate(0.25f, points.get(1), points.get(2));
        assertEquals(125f, onLine.x, 0.001f);

        // The move segment jumps straight to its point, so even a fraction of 0.1 gives (500,500).
        PathPoint jumped = evaluator.evaluate(0.1f, points.get(2), points.get(3));
        assertEquals(500f, jumped.x, 0.001f);
        assertEquals(500f, jumped.y, 0.001f);
    }
}
