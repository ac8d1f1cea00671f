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

    public Mass(double x, double y, double vx, double vy) {
        super(x, y);
        this.vx = vx;
        this.vy = vy;
    }

    /**
     * One frame: gravity G pulls towards smaller y, friction F scales the
     * velocity, and the mass moves by it, kept inside the container. On a
     * wall the velocity along it is scaled by surfaceFriction and across it by
     * surfaceReflection. Returns 0 when nothing was hit, otherwise the id of
     * the surface hit: LEFT_WALL (x = 0), RIGHT_WALL (x = width), FLOOR or
     * CEILING.
     */
    int move(double G, double F, FixedBar[] bars, double surfaceFriction, double surfaceReflection, Rectangle bounds) {
        vy -= G;
        vx *= F;
        vy *= F;
        dx = vx;
        dy = vy;
        int hit = 0;

        x += dx;
        y += dy;
        if (x < 0 || x > bounds.width) {
            x = (x < 0) ? 0 : bounds.width;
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
}
