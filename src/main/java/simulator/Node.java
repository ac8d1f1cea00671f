package simulator;

import java.awt.Graphics;

/**
 * A point of a model. A plain Node is fixed: only its subclass Mass moves.
 * Model coordinates have y pointing up.
 */
public class Node {
    public double x;
    public double y;

    public Node(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Marks the node with a small square at (x - left, top - y). */
    void draw(Graphics g, int left, int top) {
        g.fillRect((int)(x - left) - 1, (int)(top - y) - 1, 3, 3);
    }
}
