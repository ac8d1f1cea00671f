package racer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import simulator.Model;

/**
 * Runs a Racer on a terrain XML file and a model XML file. The public run
 * methods accept file names, files, streams or readers and pass them down to
 * the reader variant, which initializes the race and repeatedly calls the
 * Lane update method. When it is finished it returns the contender's result.
 */
public class EasyRacer {

  private static final int MAX_FRAMES = 50000;
  /**
   * ---------------------------------------------------------------------------
   * To reduce memory allocation in functions
   */
  private transient Lane lane = null;
  private transient RaceManager manager = null;

  /**
   * Runs the simulator, with the time out given in the terrain file
   *
   * @param terrainXmlFileName
   *          name of terrain XML file
   * @param modelXmlFileName
   *          name of model XML file
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(String terrainXmlFileName, String modelXmlFileName)
    throws RacerException, IOException {
    return run(terrainXmlFileName, modelXmlFileName, -1);
  }

  /**
   * Runs the simulator, with timeOut=timeOut
   *
   * @param terrainXmlFileName
   *          name of terrain XML file
   * @param modelXmlFileName
   *          name of model XML file
   * @param timeOut
   *          max number of frames to run the simulation; a negative value
   *          keeps the time out given in the terrain file
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(String terrainXmlFileName, String modelXmlFileName,
                    int timeOut)
    throws RacerException, IOException {
    return run(new File(terrainXmlFileName), new File(modelXmlFileName),
               timeOut);
  }

  /**
   * Runs the simulator, with the time out given in the terrain file
   *
   * @param terrainXml
   *          terrain XML file
   * @param modelXml
   *          model XML file
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(File terrainXml, File modelXml)
    throws RacerException, IOException {
    return run(terrainXml, modelXml, -1);
  }

  /**
   * Runs the simulator, with timeOut=timeOut
   *
   * @param terrainXml
   *          terrain XML file
   * @param modelXml
   *          model XML file
   * @param timeOut
   *          max number of frames to run the simulation; a negative value
   *          keeps the time out given in the terrain file
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(File terrainXml, File modelXml, int timeOut)
    throws RacerException, IOException {
    FileInputStream terrIn = null;
    FileInputStream modelIn = null;
    try {
      terrIn = new FileInputStream(terrainXml);
      modelIn = new FileInputStream(modelXml);
      return run(terrIn, modelIn, timeOut);
    } finally {
      if (terrIn != null) {
        terrIn.close();
      }
      if (modelIn != null) {
        modelIn.close();
      }
    }
  }

  /**
   * Runs the simulator, with timeOut=timeOut.
   *
   * @param terrainXml
   *          stream with the terrain XML
   * @param modelXml
   *          stream with the model XML
   * @param timeOut
   *          max number of frames to run the simulation; a negative value
   *          keeps the time out given in the terrain file
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(InputStream terrainXml, InputStream modelXml, int timeOut)
    throws RacerException {
    return run(new InputStreamReader(terrainXml),
               new InputStreamReader(modelXml),
               timeOut);
  }

  /**
   * Runs the simulator, with the time out given in the terrain file
   *
   * @param terrainXml
   *          stream with the terrain XML
   * @param modelXml
   *          stream with the model XML
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(InputStream terrainXml, InputStream modelXml)
    throws RacerException {
    return run(terrainXml, modelXml, -1);
  }

  /**
   * Runs the simulator, with the time out given in the terrain file
   *
   * @param terrainXml
   *          reader with the terrain XML
   * @param modelXml
   *          reader with the model XML
   * @return the number of frames the contender needed to cross the finish
   *         line, or, on time out, time out + 1 minus the fraction of the
   *         lane it covered.
   */
  public double run(Reader terrainXml, Reader modelXml)
    throws RacerException {
    return run(terrainXml, modelXml, -1);
  }

  /**
   * ---------------------------------------------------------------------------
   * runs the simulation. Hides implementation
   */
  public double run(Reader terrainXml, Reader modelXml, int timeOut)
    throws RacerException {
    initLane(terrainXml, modelXml, timeOut);
    run();
    return lane.getContender().getResult();
  }

  /**
   * Prepares the lane for the race. The lane is racing free and ready.
   */
  private void initLane(Reader terrainXml, Reader modelXml, int timeOut)
    throws RacerException {
    manager = new RaceManager();
    manager.importRace(terrainXml);
    if (timeOut >= 0) {
      manager.getRacer().setTimeout(timeOut);
    }
    lane = new Lane(manager, manager.getRacer().getTerrain());
    lane.addContender(0, parseModelXml(modelXml));
    lane.setResult(manager.getRacer().getInitialResult());
  }

  /**
   * Parses from XML and returns the simulator model.
   *
   * @param xmlStream
   *          stream with the XML Creature description.
   * @return Model built from the XML.
   */
  private Model parseModelXml(Reader xmlStream)
    throws RacerException {
    Model model;
    try {
      model = new Model("");
      model.parseXML(xmlStream);
    } catch (Exception e) {
      throw new RacerException(e);
    }
    return model;
  }

  /**
   * ---------------------------------------------------------------------------
   * runs the simulation. Hides implementation
   */
  private void run() {
    int frame = 0;
    do {
      if (!lane.isRaceInProgress()) {
        return;
      }
      lane.update();
      manager.setFrameCount(frame);
    } while (++frame < MAX_FRAMES);
    throw new Error(
      "Race is still in progress after " + MAX_FRAMES + " updates");
  }
}
