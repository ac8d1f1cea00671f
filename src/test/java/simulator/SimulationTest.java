/*
 * Tests the simulator by building small models of masses and springs and stepping them frame by
 * frame. Each test then checks positions, velocities or the wave mode. Default gravity pulls y
 * towards 0, the container clamps positions to its bounds, and hitting a wall can change the wave
 * mode.
 */
package simulator;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: a model simulated frame by frame, as racer.Lane runs it. */
public class SimulationTest {

    /**
     * Each frame updates the model first and advances the wave second; a frame count of zero or
     * less does nothing.
     */
    static void run(Model m, int frames) {
        for (int i = 0; i < frames; i++) {
            m.update();
            m.getWave().advance();
        }
    }

    static double distance(Node a, Node b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    static Model weightless() {
        Model m = new Model("t", 400, 400);
        // With gravity direction 0 the masses see no gravity drift, so only springs and walls move
        // them.
        m.setGravityDirection(0);
        return m;
    }

    @Test
    public void aSquareCreatureFallsAndSettlesOnTheFloor() {
        Model m = new Model("t");
        m.setSpringyness(Model.MAX_SPRINGYNESS);
        Node[] n = {
            m.addNode(100, 50, false), m.addNode(140, 50, false),
            m.addNode(140, 90, false), m.addNode(100, 90, false) };
        // Links all six pairs of the four corners, sides and both diagonals, so the square keeps
        // its shape.
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++) m.addSpring(n[i], n[j]);
        run(m, 1000);
        for (int i = 0; i < n.length; i++) {
            Mass p = (Mass)n[i];
            // The square is 40 high, so corners between y 0 and 45 mean it rests on the floor.
            assertTrue(p.y >= 0 && p.y < 45);
            assertEquals(0, Math.hypot(p.vx, p.vy), 0.5);
        }
        assertEquals(40, distance(n[0], n[1]), 1);
    }

    @Test
    public void aStretchedSpringPullsItsMassesBackToItsRestLength() {
        Model m = weightless();
        Node a = m.addNode(100, 200, false);
        Node b = m.addNode(200, 200, false);
        // Rest length 50 against a gap of 100 leaves the spring stretched by 50, so one update
        // must push a right and b left.
        m.getSprings().addElement(new Spring(a, b, 50));
        m.update();
        assertTrue(((Mass)a).vx > 0 && ((Mass)b).vx < 0);
        run(m, 500);
        assertEquals(50, distance(a, b), 0.01);
        // Equal and opposite pulls keep the midpoint at (100 + 200) / 2 = 150.
        assertEquals(150, (a.x + b.x) / 2, 1e-9);
    }

    @Test
    public void aMuscleFollowsTheWaveAndStandsStillInManualMode() {
        Model m = weightless();
        Node a = m.addNode(100, 200, false);
        Node b = m.addNode(200, 200, false);
        Muscle muscle = m.springToMuscle(m.addSpring(a, b));
        run(m, 100);
        // After a 100-frame warm-up, the distance over 100 more frames must swing by more than 10.
        double min = Double.MAX_VALUE, max = 0;
        for (int i = 0; i < 100; i++) {
            run(m, 1);
            min = Math.min(min, distance(a, b));
            max = Math.max(max, distance(a, b));
        }
        assertTrue(max - min > 10);
        assertTrue(max <= muscle.getMaxDesiredLength() + 1);

        m.getWave().setMode(0);
        run(m, 500);
        double still = distance(a, b);
        run(m, 50);
        assertEquals(still, distance(a, b), 1e-3);
        assertEquals(muscle.getDesiredLength(), still, 0.01);
    }

    @Test
    public void gravityPullsTowardsSmallerYOrUpAndTheContainerHoldsTheMass() {
        Model m = new Model("t", 400, 300);
        Mass p = (Mass)m.addNode(100, 100, false);
        run(m, 5);
        assertTrue(p.y < 100 && p.vy < 0);
        run(m, 500);
        assertEquals(0, p.y, 0.5);
        assertEquals(100, p.x, 1e-9);

        // Direction -1 reverses gravity, so the mass settles at the container's other edge, y 300.
        m.setGravityDirection(-1);
        run(m, 500);
        assertEquals(300, p.y, 0.5);
    }

    @Test
    public void hittingTheLeftThenTheRightWallReversesTheWave() {
        for (boolean autoReverse : new boolean[] { true, false }) {
            Model m = weightless();
            m.setFriction(0);
            m.setAutoReverse(autoReverse);
            Mass p = (Mass)m.addNode(20, 200, false);
            // Moving left at 30 from x 20 passes the wall at x 0 in one update, which clamps x and
            // reflects vx.
            p.vx = -30;
            m.update();
            assertEquals(0, p.x, 0);
            assertTrue(p.vx > 0);
            assertEquals(autoReverse ? -1 : 1, m.getWave().getMode());

            p.vx = -30;
            m.update();
            assertEquals("the same wall twice reverses once", autoReverse ? -1 : 1, m.getWave().getMode());

            // From x 390 at speed 30 the mass hits the right wall at 400, which sets mode 1
            // whether autoReverse is on or off.
            p.x = 390;
            p.vx = 30;
            m.update();
            assertEquals(400, p.x, 0);
            assertEquals(1, m.getWave().getMode());
        }
    }
}
