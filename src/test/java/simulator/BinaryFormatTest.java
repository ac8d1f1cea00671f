/*
 * Round-trips models through Model.write and Model.read over in-memory byte streams. The bytes and
 * read helpers wrap byte array streams in Data streams, so each test holds a plain byte array it
 * can copy, cut short or alter. The tests check that the sample model from ModelXmlTest comes back
 * node for node, link for link and setting for setting, that reading into a model that has already
 * run keeps only what was read, and that damaged bytes give an IOException.
 */
package simulator;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** Job 3: a model saved and loaded in the binary format. */
public class BinaryFormatTest {

    static byte[] bytes(Model m) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        m.write(new DataOutputStream(bo));
        return bo.toByteArray();
    }

    static Model read(byte[] b) throws IOException {
        // An empty-named model is the target that read fills from the stream.
        Model m = new Model("");
        m.read(new DataInputStream(new ByteArrayInputStream(b)));
        return m;
    }

    @Test
    public void whatIsWrittenReadsBackInTheSamePlace() throws IOException {
        Model m = ModelXmlTest.sample();
        Model back = read(bytes(m));

        assertEquals(m.getNodes().size(), back.getNodes().size());
        assertEquals(3, back.getMasses().size());
        // Nodes are compared by position in the vector, so reading must keep the written order;
        // coordinates and velocities must match exactly.
        for (int i = 0; i < m.getNodes().size(); i++) {
            Node n = (Node)m.getNodes().elementAt(i);
            Node r = (Node)back.getNodes().elementAt(i);
            assertEquals(n instanceof Mass, r instanceof Mass);
            assertEquals(n.x, r.x, 0);
            assertEquals(n.y, r.y, 0);
            if (n instanceof Mass) {
                assertEquals(((Mass)n).vx, ((Mass)r).vx, 0);
                assertEquals(((Mass)n).vy, ((Mass)r).vy, 0);
            }
        }
        assertEquals(4, back.getSprings().size());
        for (int i = 0; i < 4; i++) {
            Spring s = (Spring)m.getSprings().elementAt(i);
            Spring r = (Spring)back.getSprings().elementAt(i);
            // Ends are matched by index in each model's node list, because the read springs point
            // at new node objects.
            assertEquals(m.getNodes().indexOf(s.a), back.getNodes().indexOf(r.a));
            assertEquals(m.getNodes().indexOf(s.b), back.getNodes().indexOf(r.b));
            // Rest lengths are allowed a 1e-4 difference, while positions above had to match
            // exactly.
            assertEquals(s.getDesiredRestLength(), r.getDesiredRestLength(), 1e-4);
            assertEquals(s instanceof Muscle, r instanceof Muscle);
            assertEquals(s instanceof FixedBar, r instanceof FixedBar);
        }
        // The third link read back must be the sample's muscle, with the amplitude 0.5 and phase
        // 0.125 that sample() gave it.
        Muscle muscle = (Muscle)back.getSprings().elementAt(2);
        assertEquals(0.5, muscle.getAmplitude(), 0);
        assertEquals(0.125, muscle.getPhase(), 0);

        // Every expected setting is an exact binary fraction (0.5, 0.25, 0.125, 0.75, 0.0625), so
        // comparing with a delta of 0 is sound.
        assertEquals(0.5, back.getGravity(), 0);
        assertEquals(0.25, back.getFriction(), 0);
        assertEquals(0.125, back.getSpringyness(), 0);
        assertEquals(-1, back.getGravityDirection());
        assertFalse(back.getAutoReverse());
        assertEquals(0.75, back.getWave().getAmplitude(), 0);
        assertEquals(0.25, back.getWave().getPhase(), 0);
        assertEquals(0.0625, back.getWave().getSpeed(), 0);
        assertEquals(-1, back.getWave().getMode());
    }

    /** A model that has run, read over with a mass above a bar: only the read mass moves, on the read bar. */
    @Test
    public void aModelReadIntoOneThatHasRunKeepsOnlyTheMassesAndBarsRead() throws IOException {
        Model m = new Model("t", 400, 400);
        m.addNode(20, 20, false);
        // m runs one frame before the read, so the read lands in a model that has already been
        // updated.
        m.update();
        Model saved = new Model("t", 400, 400);
        saved.addFixedBar(saved.addNode(50, 100, true), saved.addNode(350, 100, true));
        saved.addNode(200, 150, false);
        // After the read only the saved mass is left, and 100 frames later it must still be on or
        // above the saved bar at y = 100.
        m.read(new DataInputStream(new ByteArrayInputStream(bytes(saved))));
        assertEquals(1, m.getMasses().size());
        SimulationTest.run(m, 100);
        assertTrue(((Mass)m.getMasses().elementAt(0)).y >= 100);
    }

    @Test
    public void aWrongTypeACutOffStreamOrAWrongTrailerIsAnIOException() throws IOException {
        byte[] good = bytes(ModelXmlTest.sample());
        byte[] wrongType = good.clone();
        // By the test's name, a bumped second byte makes a wrong type and a bumped last byte a
        // wrong trailer; dropping the final 5 bytes gives a cut-off stream.
        wrongType[1]++;
        byte[] wrongTrailer = good.clone();
        wrongTrailer[good.length - 1]++;
        for (byte[] b : new byte[][] { wrongType, Arrays.copyOf(good, good.length - 5), wrongTrailer }) {
            try {
                read(b);
                fail();
            } catch (IOException expected) {
            }
        }
    }
}
