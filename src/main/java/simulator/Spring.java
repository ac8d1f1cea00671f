package simulator;

import java.awt.Graphics;

/**
 * A link between two nodes that pulls or pushes them towards its rest length.
 */
public class Spring {
    public Node a;
    public Node b;
    double restLength;

    /** A spring at rest at the nodes' current distance. */
    public Spring(Node a, Node b) {
        this(a, b, Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y)));
    }

    public Spring(Node a, Node b, double restLength) {
        this.a = a;
        this.b = b;
        this.restLength = restLength;
    }

    /** A plain spring with the muscle's ends and rest length. */
    public Spring(Muscle m) {
        this(m.a, m.b, m.restLength);
    }

    public boolean refersTo(Node n) {
        return (a == n) || (b == n);
    }

    public double getDesiredLength() { return restLength; }

    public double getDesiredRestLength() { return restLength; }

    public void setDesiredLength(double len) { restLength = len; }

    /**
     * Hooke's law: K * (length - desired length) along the spring changes the
     * velocities of its ends that are masses. Fixed nodes never move.
     */
    void applyForces(double K) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) return;
        double f = K * (len - getDesiredLength()) / len;
        if (a instanceof Mass) {
            ((Mass)a).vx += f * dx;
            ((Mass)a).vy += f * dy;
        }
        if (b instanceof Mass) {
            ((Mass)b).vx -= f * dx;
            ((Mass)b).vy -= f * dy;
        }
    }

    /** A line between the ends, in the Graphics' current colour. */
    void draw(Graphics g, int left, int top) {
        g.drawLine((int)(a.x - left), (int)(top - a.y), (int)(b.x - left), (int)(top - b.y));
    }
}
