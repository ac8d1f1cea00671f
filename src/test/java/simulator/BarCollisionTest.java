package simulator;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

/** Job 4: masses collide with fixed bars, through Mass.move and FixedBar's helpers. */
public class BarCollisionTest {

    /** Walls up to the ceiling at both ends; between them a flat, a convex joint, a slope down,
        a concave joint, a flat, a slope up and a convex joint, a slope down and a flat. */
    static final double[][] TERRAIN = {
        {10, 600}, {10, 200}, {150, 200}, {300, 100}, {400, 100},
        {550, 250}, {700, 250}, {800, 150}, {890, 150}, {890, 600} };

    /** Adds fixed bars along the points, drawn alternately forwards and backwards. */
    static void terrain(Model m, double[][] pts) {
        Node prev = null;
        for (int i = 0; i < pts.length; i++) {
            Node n = m.addNode((int)pts[i][0], (int)pts[i][1], true);
            if (prev != null) {
                if (i % 2 == 0) m.addFixedBar(prev, n); else m.addFixedBar(n, prev);
            }
            prev = n;
        }
    }

    static double height(double[][] pts, double x) {
        for (int i = 0; i < pts.length - 1; i++) {
            double[] p = pts[i], q = pts[i + 1];
            if (p[0] != q[0] && (x - p[0]) * (x - q[0]) <= 0) return p[1] + (q[1] - p[1]) * (x - p[0]) / (q[0] - p[0]);
        }
        return 0;
    }

    static void assertAboveTerrain(Model m, double[][] pts, int frames) {
        for (int f = 0; f < frames; f++) {
            m.update();
            m.getWave().advance();
            for (Object o : m.getMasses()) {
                Mass p = (Mass)o;
                assertTrue("frame " + f + ": " + p.x + "," + p.y, p.y >= height(pts, p.x) - 1);
            }
        }
    }

    /** Drops a square creature, two of its sides muscles, and a lone mass above it onto the bars
        along pts, both sticky and slippery, every step px across and at several speeds. */
    static void drop(double[][] pts, int width, int height, int y0, int step) {
        for (int mode = Model.STICKY; mode <= Model.SLIPPERY; mode++) {
            for (int x0 = 40; x0 < width - 50; x0 += step) {
                for (int vx = -12; vx <= 12; vx += 8) {
                    Model m = new Model("t", width, height);
                    m.setStickyMode(mode);
                    terrain(m, pts);
                    m.addNode(x0 + 15, y0 + 80, false);
                    Node a = m.addNode(x0, y0, false);
                    Node b = m.addNode(x0 + 30, y0, false);
                    Node c = m.addNode(x0 + 30, y0 + 30, false);
                    Node d = m.addNode(x0, y0 + 30, false);
                    m.addSpring(a, b);
                    m.springToMuscle(m.addSpring(b, c));
                    m.addSpring(c, d);
                    m.springToMuscle(m.addSpring(d, a));
                    m.addSpring(a, c);
                    m.addSpring(b, d);
                    for (Object o : m.getMasses()) ((Mass)o).vx = vx;
                    assertAboveTerrain(m, pts, 1200);
                }
            }
        }
    }

    @Test
    public void massesAndCreaturesNeverPassThroughTheTerrain() {
        drop(TERRAIN, 900, 600, 400, 65);
    }

    /** Where a slope runs into the right or the left wall, the wall must not set a mass behind it. */
    @Test
    public void noMassGetsBehindASlopeThatRunsIntoAWall() {
        drop(new double[][] { {-50, 180}, {650, 20} }, 600, 400, 240, 45);
        drop(new double[][] { {650, 20}, {-50, 180} }, 600, 400, 240, 45);
        drop(new double[][] { {-50, 20}, {650, 180} }, 600, 400, 240, 45);
        drop(new double[][] { {650, 180}, {-50, 20} }, 600, 400, 240, 45);
    }

    /** Arms rising 150 and 300 px over 100 px meet in a joint sharper than a right angle. */
    @Test
    public void noMassPassesThroughTheArmsOfASharpV() {
        drop(new double[][] { {0, 170}, {100, 170}, {200, 20}, {300, 170}, {400, 170} }, 400, 400, 240, 20);
        drop(new double[][] { {0, 320}, {100, 320}, {200, 20}, {300, 320}, {400, 320} }, 400, 500, 380, 20);
    }

    /** A mass resting on a bar drawn from (0,300) down to (500,0), run for 60 frames. */
    static Mass slide(int stickyMode) {
        Model m = new Model("t", 600, 400);
        m.setStickyMode(stickyMode);
        terrain(m, new double[][] { {500, 0}, {0, 300} });
        Mass p = (Mass)m.addNode(100, 241, false);
        for (int f = 0; f < 60; f++) {
            m.update();
            assertTrue(p.y >= 300 - 0.6 * p.x - 0.01);
        }
        return p;
    }

    @Test
    public void onASlopeASlipperySurfaceLetsAMassSlideAndAStickyOneHoldsItBack() {
        double slippery = slide(Model.SLIPPERY).x - 100;
        double sticky = slide(Model.STICKY).x - 100;
        assertTrue(slippery > 100);
        assertTrue(sticky > 0 && sticky * 10 < slippery);
    }

    @Test
    public void aMassThrownAtABarBouncesOffByTheReflection() {
        Model m = new Model("t", 400, 400);
        m.setGravityDirection(0);
        m.setFriction(0);
        terrain(m, new double[][] { {300, 100}, {50, 100} });
        Mass p = (Mass)m.addNode(200, 110, false);
        p.vx = 4;
        p.vy = -20;
        m.update();
        assertEquals(-20 * Model.STICKY_R, p.vy, 1e-9);
        assertEquals(4 * Model.STICKY_F, p.vx, 1e-9);
        assertEquals(100, p.y, 0.001);
        m.update();
        assertTrue(p.y > 110);
    }

    @Test
    public void aMassPastTheFreeEndOfABarFallsOff() {
        Model m = new Model("t", 400, 400);
        m.setStickyMode(Model.SLIPPERY);
        terrain(m, new double[][] { {100, 100}, {200, 100} });
        Mass p = (Mass)m.addNode(150, 101, false);
        p.vx = 5;
        for (int f = 0; f < 5; f++) m.update();
        assertTrue(p.x < 200 && p.y >= 100 && p.y < 102);
        for (int f = 0; f < 95; f++) m.update();
        assertTrue(p.x > 200 && p.y < 50);
    }

    @Test
    public void restingMassesAreSavedATweakAboveTheirBarsAndStayOnTop() throws Throwable {
        Model m = new Model("t", 500, 400);
        terrain(m, new double[][] { {50, 100}, {450, 100} });
        Node a = m.addNode(200, 120, false);
        m.addSpring(a, m.addNode(230, 120, false));
        SimulationTest.run(m, 300);
        StringBuffer sb = new StringBuffer();
        m.writeXML(sb);
        Model back = new Model("");
        back.parseXML(new StringReader(sb.toString()));
        for (Object o : back.getMasses()) {
            double y = ((Mass)o).y;
            assertTrue(y + "", y > 100 && y < 100.01);
        }
        back.setGravity(Model.MAX_GRAVITY);
        SimulationTest.run(back, 300);
        for (Object o : back.getMasses()) assertTrue(((Mass)o).y >= 100);
    }
}
