/*
 * Draws a small model onto a white 200 by 200 image with left 0 and top 200, so a model point (x,
 * y) lands on pixel (x, 200 - y), then checks single pixels of the fixed bar, the spring, a node
 * mark and empty space.
 */
package simulator;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Job 7: a model drawn, with y pointing up on the screen. */
public class DrawTest {

    @Test
    public void linesNodesAndFixedBarsLandOnTheRightPixels() {
        Model m = new Model("t");
        Node f1 = m.addNode(10, 10, true);
        Node f2 = m.addNode(110, 10, true);
        m.addFixedBar(f1, f2);
        Node a = m.addNode(50, 60, false);
        Node b = m.addNode(50, 90, false);
        m.addSpring(a, b);

        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.BLACK);
        m.draw(g, 0, 200);

        // The bar at model y 10 is on row 190, drawn in its own colour rather than the black set
        // before drawing.
        assertEquals(0x0099FF, img.getRGB(60, 190) & 0xFFFFFF);
        assertEquals(0x000000, img.getRGB(50, 125) & 0xFFFFFF);
        // Node b at (50,90) maps to pixel (50,110), and its 3 by 3 mark covers 49 to 51 and 109 to
        // 111, so this is its corner.
        assertEquals(0x000000, img.getRGB(51, 111) & 0xFFFFFF);
        assertEquals(0xFFFFFF, img.getRGB(60, 10) & 0xFFFFFF);
        // Pixel (50,75) is model y 125, above the spring's top end at 90, so it stays white.
        assertEquals(0xFFFFFF, img.getRGB(50, 75) & 0xFFFFFF);
    }
}
