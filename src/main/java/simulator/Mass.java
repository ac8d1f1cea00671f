package simulator;

import java.awt.Rectangle;

/**
 * A node that moves: it carries a velocity and is moved once a frame by
 * Model.update.
 */
public class Mass extends Node {
    public double vx;
    public double vy;
    /** This frame's step, read and written by FixedBar's collision helpers. */
    double dx, dy;
    /** Set by FixedBar.containPoint*: -1 or 1 when a slide passed end a or b. */
    int moveBar;
    /** The bar whose end holds the mass, and which end (0 = a, 1 = b). */
    FixedBar cornerBar;
    int corner;

    static final int LEFT_WALL  = 1;
    static final int RIGHT_WALL = 2;
    static final int FLOOR      = 3;
    static final int CEILING    = 4;
    static final int BAR        = 5;

    public Mass(double x, double y, double vx, double vy) {
        super(x, y);
        this.vx = vx;
        this.vy = vy;
    }

    /**
     * One frame: gravity G pulls towards smaller y, friction F scales the
     * velocity, and the mass moves by it, kept inside the container. On a
     * wall or a fixed bar the velocity along it is scaled by surfaceFriction
     * and across it by surfaceReflection, and on a bar the mass slides from
     * where its step crosses it. Returns 0 when nothing was hit, otherwise the
     * id of the surface hit: LEFT_WALL (x = 0), RIGHT_WALL (x = width), FLOOR,
     * CEILING or BAR.
     */
    int move(double G, double F, FixedBar[] bars, double surfaceFriction, double surfaceReflection, Rectangle bounds) {
        vy -= G;
        vx *= F;
        vy *= F;
        dx = vx;
        dy = vy;
        int hit = 0;

        FixedBar bar = firstHit(bars);
        if (bar == null && (x + dx < 0 || x + dx > bounds.width)) {
            // The wall stops the step there, so the bars are tested again against that
            // shorter step: the wall must not set the mass down behind one.
            dx = ((x + dx < 0) ? 0 : bounds.width) - x;
            bar = firstHit(bars);
            if (bar == null) dx = vx;
        }
        if (bar != null) {
            hit = BAR;
            moveBar = 0;
            double[] p = bar.containPointFriction(this, surfaceFriction, 0);
            int side = ((Integer)bar.colinearHash.get(this)).intValue();
            if (moveBar != 0 && ((moveBar == 1) ? bar.nextBar : bar.prevBar) != null) {
                // The slide passed a joint: the side goes on to the bar across it, and a
                // joint that turns towards the mass holds it at the end.
                bar.passSide(moveBar, side, this);
                if (side * ((moveBar == 1) ? bar.crossNext() : bar.crossPrev()) > 0) {
                    p = bar.containPointClamp(this);
                }
            }
            // A tweak off the line on the mass's side, as saveTweakPosition sets it, so
            // that rounding never leaves it behind the bar; like there, a mass within five
            // tweaks of an end first moves in, or a sharp joint leaves it behind the other bar.
            double d = (p[0] - bar.x1) * bar.dx + (p[1] - bar.y1) * bar.dy;
            double in = (Math.abs(d) < bar.tweak * 5) ? 5 : (Math.abs(d - bar.length) < bar.tweak * 5) ? -5 : 0;
            int s = (side == 1) ? 1 : -1;
            p[0] += (in * bar.dx + s * bar.dy) * bar.tweak;
            p[1] += (in * bar.dy - s * bar.dx) * bar.tweak;
            double[] v = bar.reflect(vx, vy, surfaceFriction, surfaceReflection);
            vx = v[0];
            vy = v[1];
            dx = p[0] - x;
            dy = p[1] - y;
        }

        x += dx;
        y += dy;
        if (x < 0 || x > bounds.width) {
            double w = (x < 0) ? 0 : bounds.width;
            // A mass slid past the wall on a bar goes back along it, so it stays on its side.
            if (bar != null && bar.dx != 0) y += (w - x) * bar.dy / bar.dx;
            x = w;
            hit = (x == 0) ? LEFT_WALL : RIGHT_WALL;
            vx *= surfaceReflection;
            vy *= surfaceFriction;
        }
        if (y < 0 || y > bounds.height) {
            y = (y < 0) ? 0 : bounds.height;
            hit = (y == 0) ? FLOOR : CEILING;
            vy *= surfaceReflection;
            vx *= surfaceFriction;
        }
        return hit;
    }

    /**
     * The bar this frame's step crosses first. A bar the mass already rests on
     * is weighed before the others, and a bar that loses forgets the side it
     * remembers, so that it never judges the mass later from where it only
     * seemed to come from.
     */
    private FixedBar firstHit(FixedBar[] bars) {
        FixedBar hit = null;
        double first = Double.MAX_VALUE;
        for (int i = 0; i < bars.length; i++) {
            FixedBar b = bars[i];
            boolean resting = b.colinearHash.containsKey(this);
            if (!b.intersectsRect(this) || !b.collisionTest(this)) continue;
            double[] p = b.intersectPoint(this);
            double d = (resting || p == null) ? -1 : (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y);
            if (d < first) {
                if (hit != null) hit.colinearHash.remove(this);
                hit = b;
                first = d;
            } else {
                b.colinearHash.remove(this);
            }
        }
        return hit;
    }
}
