/*
 * Races the example terrain and creature through EasyRacer and checks the result's shape: a whole
 * frame count under 4000 when the creature finishes, a value between the time-out and one more
 * when it does not, and the same answer whether text or file paths go in. The run helper feeds
 * strings through StringReader, so a test can edit the XML text before racing it. Bad input must
 * give a RacerException and a missing file an IOException.
 */
package racer;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/** Job 1: a race through EasyRacer.run, on the example's files read as resources (job 8). */
public class EasyRacerTest {

  /**
   * Loads a resource as text, so a test can alter it with string replacements.
   */
  static String resource(String name) throws IOException {
    return Util.current().resourceToString(name);
  }

  static double run(String terrain, String creature, int timeOut) throws RacerException {
    return new EasyRacer().run(new StringReader(terrain), new StringReader(creature), timeOut);
  }

  @Test
  public void theExampleCreatureCrossesTheFinishLineInAWholeNumberOfFrames() throws Exception {
    double frames = new EasyRacer().run(Util.current().resourceToReader("terrain.xml"),
                                        Util.current().resourceToReader("creature.xml"));
    assertTrue(frames > 0 && frames < 4000);
    // A finish is counted in whole frames, so a fractional part would mean the race timed out.
    assertEquals(Math.floor(frames), frames, 0);
    assertEquals(frames, new EasyRacer().run("examples/terrain.xml", "examples/creature.xml"), 0);
  }

  @Test
  public void onTimeOutTheResultIsTimeOutPlusOneLessTheFractionCovered() throws Exception {
    double result = run(resource("terrain.xml"), resource("creature.xml"), 300);
    // With a 300-frame time-out the result is 301 minus the fraction covered, so any partial run
    // lands strictly between 300 and 301; the message shows the value if it does not.
    assertTrue(result + "", result > 300 && result < 301);
  }

  @Test
  public void aTrailingFixedNodeIsFilteredOutOfTheCreature() throws Exception {
    String creature = resource("creature.xml");
    // A fixed node appended to the creature's nodes must leave the race result exactly unchanged.
    String withFixedNode = creature.replace("</nodes>", "<node id=\"n9\" x=\"0\" y=\"0\"/></nodes>");
    assertEquals(run(resource("terrain.xml"), creature, 300),
                 run(resource("terrain.xml"), withFixedNode, 300), 0);
  }

  @Test
  public void badInputIsARacerExceptionAndAMissingFileAnIOException() throws Exception {
    String terrain = resource("terrain.xml");
    String creature = resource("creature.xml");
    // Each pair breaks one input: a terrain cut in half, a creature without its links end tag,
    // another value in place of CONTENDER, and a springyness with a 9 put before its digits.
    String[][] bad = {
      { terrain.substring(0, terrain.length() / 2), creature },
      { terrain, creature.replace("</links>", "") },
      { terrain.replaceFirst("\"CONTENDER\"", "\"BOTH\""), creature },
      { terrain, creature.replace("springyness=\"", "springyness=\"9") },
    };
    for (String[] b : bad) {
      try {
        run(b[0], b[1], -1);
        fail();
      } catch (RacerException expected) {
      }
    }
    try {
      new EasyRacer().run("examples/no-such-terrain.xml", "examples/creature.xml");
      fail();
    } catch (IOException expected) {
    }
    try {
      Util.current().resourceToReader("no-such-resource.xml");
      // A missing resource is expected as an Error, not an exception.
      fail();
    } catch (Error expected) {
    }
  }
}
