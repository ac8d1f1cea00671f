/*
 * Builds one sample model with set values for every model and wave setting and a fixed bar, plain
 * springs and a muscle, writes it with writeXML and reads it back with parseXML. The first test
 * requires the parsed model to write exactly the same text and then checks the parsed values; the
 * second changes one attribute or tag at a time and expects an exception whose message names the
 * problem. BinaryFormatTest uses the same sample.
 */
package simulator;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

/** Job 2: a model loaded and saved as XML. */
public class ModelXmlTest {

    static Model sample() {
        Model m = new Model("sample", 500, 300);
        m.setGravity(0.5);
        m.setFriction(0.25);
        m.setSpringyness(0.125);
        m.setGravityDirection(-1);
        m.setAutoReverse(false);
        m.setStickyMode(Model.SLIPPERY);
        m.setWave(new Wave(0.75, 0.25, 0.0625, -1));
        Node f1 = m.addNode(10, 20, true);
        Node f2 = m.addNode(100, 20, true);
        m.addFixedBar(f1, f2);
        Node a = m.addNode(50, 120, false);
        Node b = m.addNode(80, 150, false);
        Node c = m.addNode(60, 180, false);
        ((Mass)a).vx = 1;
        ((Mass)a).vy = 2;
        // Added straight to the springs vector, so the rest length stays 42.5 instead of the
        // distance that addSpring would take.
        m.getSprings().addElement(new Spring(a, b, 42.5));
        // The muscle shares m's wave but has its own amplitude 0.5 and phase 0.125, which both
        // round-trip tests check.
        m.getSprings().addElement(new Muscle(m.getWave(), b, c, 30, 0.5, 0.125));
        m.addSpring(a, f1);
        return m;
    }

    static String xml(Model m) throws Throwable {
        StringBuffer sb = new StringBuffer();
        m.writeXML(sb);
        return sb.toString();
    }

    static Model parse(String xml) throws Exception {
        Model m = new Model("");
        m.parseXML(new StringReader(xml));
        return m;
    }

    @Test
    public void whatIsWrittenReadsBackAsTheSameModel() throws Throwable {
        String written = xml(sample());
        Model back = parse(written);
        // Writing the parsed model again must give identical text, so every attribute that is
        // written must also be read back.
        assertEquals(written, xml(back));

        assertEquals(5, back.getNodes().size());
        assertEquals(3, back.getMasses().size());
        assertEquals(300, back.getBounds().height);
        assertEquals(0.5, back.getGravity(), 0);
        assertEquals(-1, back.getGravityDirection());
        assertEquals(-1, back.getWave().getMode());
        assertEquals(0.0625, back.getWave().getSpeed(), 0);
        assertFalse(back.getAutoReverse());
        assertEquals(Model.SLIPPERY, back.getStickyMode());
        Muscle muscle = null;
        for (Object s : back.getSprings()) if (s instanceof Muscle) muscle = (Muscle)s;
        assertEquals(0.5, muscle.getAmplitude(), 0);
        assertEquals(0.125, muscle.getPhase(), 0);
        assertEquals(30, muscle.getDesiredRestLength(), 0);
        // The parsed model is expected to list the fixed bar as its last link.
        assertTrue(back.getSprings().lastElement() instanceof FixedBar);
    }

    @Test
    public void outOfRangeOrUnknownValuesAreRefusedWithAMessage() throws Throwable {
        String good = xml(sample());
        // Each row holds the text to find, its replacement, and a piece the exception message must
        // contain.
        String[][] bad = {
            { "gravity=\"0.5\"", "gravity=\"9\"", "gravity is outside range" },
            { "surface_reflection=\"-1.0\"", "surface_reflection=\"0.5\"", "surface_reflection is outside range" },
            { "gravitydirection=\"up\"", "gravitydirection=\"sideways\"", "Invalid gravity direction" },
            { "autoreverse=\"off\"", "autoreverse=\"maybe\"", "Invalid auto reverse" },
            { "<mass ", "<blob ", "invalid node type: blob" },
            { "<spring ", "<rope ", "invalid link type: rope" },
            { "restlength=\"42.5\"", "restlength=\"long\"", "attribute: restlength" },
        };
        for (String[] b : bad) {
            // If the text were not there the replacement would change nothing, the model would
            // parse, and the loop would end in fail without testing that value.
            assertTrue(good.contains(b[0]));
            try {
                parse(good.replaceFirst(b[0], b[1]));
                fail(b[1]);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains(b[2]));
            }
        }
    }
}
