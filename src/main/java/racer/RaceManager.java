package racer;

import java.io.Reader;

import nanoxml.XMLElement;

/**
 * Plain data class - collects information about simulation run
 * to simplify passing around information.
 */
class RaceManager {
  private Racer racer = new Racer();
  private long frameCount = -1;

  public void setFrameCount(long frameCount) {
    this.frameCount = frameCount;
  }

  public RaceManager() {
  }

  public Racer getRacer() {
    return racer;
  }

  public long getFrameCount() {
    return frameCount;
  }

  /**
   * Imports race from file. It assumes that there are no current creatures.
   */
  void importRace(Reader reader)
    throws RacerException {
    try {
      XMLElement race = new XMLElement();
      race.parseFromReader(reader);
      frameCount = 0;
      racer.parseXML(race);
    } catch (Throwable e) {
      throw new RacerException(e);
    }
  }

}
