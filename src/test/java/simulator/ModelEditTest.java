/*
 * Runs Model's editing calls one after another on a single model, each step starting from what the
 * previous one left: adding nodes and links, turning a spring into a muscle and back in place,
 * deleting, translating, squashing, cropping and setting the sticky mode. Further tests check
 * which nodes a fixed bar may join, that a bar turned into a muscle stops holding a mass up, and
 * what merge copies under each merge flag.
 */
package simulator;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

/** Jobs 5 and 6: a model edited, and merged into another. */
public class ModelEditTest {

    @Test
    public void theEditingMethodsChangeTheModelAsTheySay() {
        Model m = new Model("t", 200, 100);
        Node f = m.addNode(10, 10, true);
        Node a = m.addNode(50, 20, false);
        Node b = m.addNode(80, 60, false);
        assertFalse(f instanceof Mass);
        // addNode with true gives a fixed Node and with false a Mass, so two of the three nodes
        // are masses.
        assertEquals(2, m.getMasses().size());

        Spring s = m.addSpring(a, b);
        // From (50,20) to (80,60) is 30 across and 40 up, so addSpring gives a rest length of 50.
        assertEquals(50, s.getDesiredLength(), 1e-9);
        assertTrue(m.areConnected(b, a));
        assertFalse(m.areConnected(a, f));

        Muscle muscle = m.springToMuscle(s);
        // The muscle takes the spring's slot at index 0 rather than being appended.
        assertSame(muscle, m.getSprings().elementAt(0));
        assertEquals(50, muscle.getDesiredRestLength(), 1e-9);
        Spring plain = m.muscleToSpring(muscle);
        assertFalse(plain instanceof Muscle);
        assertSame(plain, m.getSprings().elementAt(0));

        m.deleteSpring(plain);
        assertFalse(m.areConnected(a, b));
        m.addSpring(a, b);
        m.addSpring(f, a);
        // Deleting a must take both springs that refer to it, leaving none.
        m.deleteNode(a);
        assertEquals(0, m.getSprings().size());
        assertFalse(m.getMasses().contains(a));

        m.translate(5, -15);
        assertEquals(15, f.x, 0);
        assertEquals(-5, f.y, 0);
        // After the move f is at (15,-5) and b at (85,45); the expected box reaches six units past
        // them on each side, from (9,-11) to (91,51).
        assertEquals(new Rectangle(9, -11, 82, 62), m.findBoundingBox());
        b.x = 250;
        // b is put past the width of 200; squash is expected to bring it back to 200 and lift f
        // from y -5 to 0.
        m.squash();
        assertEquals(200, b.x, 0);
        assertEquals(0, f.y, 0);
        b.x = 201;
        // At x 201 b lies outside the width, so crop leaves only the fixed node f.
        m.crop();
        assertEquals(1, m.getNodes().size());
        assertTrue(m.getMasses().isEmpty());

        m.setStickyMode(Model.SLIPPERY);
        assertEquals(Model.SLIPPERY, m.getStickyMode());
        assertEquals(1.0, m.getSurfaceFriction(), 0);
        m.setStickyMode(-1);
        m.setSurfaceFriction(0.1);
        m.setSurfaceReflection(-0.5);
        assertEquals(Model.STICKY, m.getStickyMode());
    }

    @Test
    public void aFixedBarJoinsOnlyFixedNodesAndAtMostTwoMeetAtANode() {
        Model m = new Model("t");
        Node f1 = m.addNode(0, 0, true);
        Node f2 = m.addNode(10, 0, true);
        Node f3 = m.addNode(20, 0, true);
        Node f4 = m.addNode(30, 0, true);
        Node mass = m.addNode(5, 5, false);
        // A bar to a mass is refused, and f2 already has two bars when f2 to f4 is asked for, so
        // only two bars exist.
        m.addFixedBar(f1, mass);
        assertEquals(0, m.getSprings().size());
        m.addFixedBar(f1, f2);
        m.addFixedBar(f2, f3);
        m.addFixedBar(f2, f4);
        assertEquals(2, m.getSprings().size());
        assertFalse(m.areConnected(f2, f4));
    }

    @Test
    public void aFixedBarTurnedIntoAMuscleAfterARunNoLongerHoldsAMassUp() {
        Model m = new Model("t", 400, 400);
        m.addFixedBar(m.addNode(50, 100, true), m.addNode(350, 100, true));
        Mass p = (Mass)m.addNode(200, 150, false);
        // The mass meets the bar during this update before the bar becomes a muscle; within 100
        // more frames it must fall below y = 100.
        m.update();
        m.springToMuscle((Spring)m.getSprings().elementAt(0));
        SimulationTest.run(m, 100);
        assertTrue(p.y < 100);
    }

    @Test
    public void mergeCopiesWhatTheFlagsSelect() {
        Model other = new Model("other");
        other.setGravity(1.5);
        other.setFriction(0.5);
        other.setWave(new Wave(0.9, 0.3, 0.05, -1));
        Node a = other.addNode(0, 0, true);
        Node b = other.addNode(10, 0, false);
        other.springToMuscle(other.addSpring(a, b));
        // Only the flags set on other decide what m takes from it in merge.
        boolean[] flags = new boolean[Model.NUM_MERGE_FLAGS];
        flags[Model.MERGE_M_AND_S] = true;
        flags[Model.MERGE_G] = true;
        flags[Model.MERGE_AMP] = true;
        other.setMergeFlags(flags);

        Model m = new Model("m");
        m.addNode(50, 50, false);
        Vector added = m.merge(other);
        assertEquals(2, added.size());
        assertEquals(3, m.getNodes().size());
        assertEquals(2, m.getMasses().size());
        // The merged nodes are new objects, not the ones in other.
        assertNotSame(b, added.elementAt(1));
        assertTrue(m.areConnected((Node)added.elementAt(0), (Node)added.elementAt(1)));
        assertEquals(1.5, m.getGravity(), 0);
        // Friction is not among the flags, so m keeps 0.05 rather than taking other's 0.5.
        assertEquals(0.05, m.getFriction(), 0);
        assertEquals(0.9, m.getWave().getAmplitude(), 0);
        // MERGE_AMP brings the wave's amplitude only: phase and mode stay at 0 and 1, not other's
        // 0.3 and -1.
        assertEquals(0, m.getWave().getPhase(), 0);
        assertEquals(1, m.getWave().getMode());

        flags[Model.MERGE_M_AND_S] = false;
        flags[Model.MERGE_WAVE_DIR] = true;
        // Without MERGE_M_AND_S no nodes are added, while MERGE_WAVE_DIR brings over other's mode
        // of -1.
        m.merge(other);
        assertEquals(3, m.getNodes().size());
        assertEquals(-1, m.getWave().getMode());
    }
}
