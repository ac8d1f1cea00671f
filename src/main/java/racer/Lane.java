package racer;

import java.awt.Rectangle;
import java.util.Vector;

import simulator.Model;
import simulator.Node;

/**
 * Represents a lane in a race. A lane has :<br>
 * <ul>
 * <li>the model of the Terrain
 * <li>a currently racing Contender
 * <li>flag <code>raceInProgress</code> which indicates status of lane.
 * <li> auxiliary data for monitoring the race.
 * </ul>
 */
class Lane {
  RaceManager raceManager;

  public RaceManager getRaceManager() {
    return raceManager;
  }
  RaceModel raceModel;

  public Contender getContender() {
    return contender;
  }
  Contender contender;

  public boolean isRaceInProgress() {
    return raceInProgress;
  }
  boolean raceInProgress;
  long startFrame;
  long timeFinished;
  static final int FINISH_INTERVAL = 100;
  static final double VF = 1.0;
  Node startNode;
  Node finishNode;

  /**
   * creates the lane using the terrain specified by <code>terrain</code>
   */
  public Lane(RaceManager raceManager, Model terrain) {
    if (terrain == null)
      throw new Error("Model may not be null");
    raceInProgress = false;
    startFrame = -1;
    startNode = null;
    finishNode = null;
    this.raceManager = raceManager;
    createTerrain(terrain);
  }

  /**
   * CreateTerrain - creates the raceModel for everything and adds the start
   * and finish platforms to it.
   */
  private void createTerrain(Model terrain) {
    raceModel = new RaceModel(terrain);
    startFinishPlatforms(raceModel);
  }

  //----------------------------------------------------------------------
  /**
   * This is the interface for adding a contender to the lane.
   */
  public void addContender(int id, Model model) {
    // remove old contender
    removeContender();
    // add contender
    contender = new Contender(id, model, this);
    // filter model
    // 1st. set to boundingbox perimeter
    Rectangle bb = model.getBounds();
    bb.x = (int) startNode.x;
    bb.width = (int) (finishNode.x - startNode.x);
    // 2nd. apply specified filter
    try {
      raceManager.getRacer().filter(raceManager.getRacer().getContendersFilter(), contender.model);
    } catch (Exception exc) {
      System.out.println("Filter error: " + exc);
      contender = null;
      return;
    }
    // BEGIN OK
    startRace();
    raceManager.getRacer().increaseNCs();
  }

  //----------------------------------------------------------------------
  /**
   * resets contender to new position at start of line.
   */
  void rewind() {
    if (contender != null) {
      raceModel.deleteTag(contender.tag);
      startRace();
    }
  }

  //----------------------------------------------------------------------
  /**
   * This is the interface for starting a race
   */
  public void startRace() {
    raceModel.mergeTag(contender.model, contender.tag, raceManager.getRacer().getMergeFlags());
    startFrame = raceManager.getFrameCount();
    moveToStart();
    raceInProgress = true;
  }

  /**
   * Remove a contender
   */
  void removeContender() {
    if (contender != null) {
      raceModel.deleteTag(contender.tag);
      contender = null;
      raceInProgress = false;
      raceManager.getRacer().decreaseNCs();
    }
  }

  /**
   * Monitor the race, checking if it has finished.
   */
  private void monitor() {
    if (raceModel == null)
      throw new Error("raceModel must be defined.");
    if (contender == null)
      throw new Error("contender must be defined.");
    Rectangle bb = raceModel.findBB(contender.tag);
    long currFrame = raceManager.getFrameCount();
    //---------------------------------------
    // FINISHED!!
    if (bb.x > finishNode.x) {
      contender.result = currFrame - startFrame;
      timeFinished = currFrame;
      raceInProgress = false;
      return;
    }
    //----------------------------------------
    // FAILED - TIMED OUT
    int timeout = raceManager.getRacer().getTimeOut();
    if (currFrame - startFrame > timeout) {
      double startX = startNode.x - bb.width;
      double finishX = finishNode.x;
      double totalDistance = finishX - startX;
      double currDistance = bb.x - startX;
      double percentage = (currDistance / totalDistance);
      contender.result = (timeout + 1) - (float) percentage; // +1 to
      // avoid
      // getting 1 in any
      // case at timeout
      raceInProgress = false;
    }
  }

  /**
   * Main lane interface. Updates the race
   */
  public void update() {
    if (raceInProgress) {
      raceModel.update();
      raceModel.getWave().advance();
      monitor();
    } else if (contender != null && contender.xF != -1)
      updateFinishPosition();
  }

  /**
   * Adds the platforms for the start and finish lines. Requires the racemodel
   * to already have a fixed floor.
   */
  private void startFinishPlatforms(RaceModel raceModel) {
    Vector nodes = raceModel.getNodes();
    int numNodes = nodes.size();
    if (numNodes < 2)
      throw new Error("Terrain must have at least two fixed nodes !");

    startNode = finishNode = (Node) nodes.elementAt(0);

    // LOCATE LEFT-MOST AND RIGHT-MOST NODES
    for (int i = 0; i < numNodes; i++) {
      Node node = (Node) nodes.elementAt(i);
      if (node.x < startNode.x) {
        startNode = node;
      }
      if (node.x > finishNode.x) {
        finishNode = node;
      }
    }

    // CONNECT START AND FINISH WALLS TO FLOOR
    Node other = raceModel.addNode((int) startNode.x - 50000, (int) startNode.y, true);
    raceModel.addFixedBar(other, startNode);
    other = raceModel.addNode((int) finishNode.x + 50000, (int) finishNode.y, true);
    raceModel.addFixedBar(finishNode, other);

    // MODIFY ENVIRONMENT SO ALL CREATURES START IN THE SAME POSITION
    Rectangle bb = new Rectangle(0, 0, 100000 + (int) (finishNode.x - startNode.x), raceModel.getBounds().height);
    raceModel.setBounds(bb);
    raceModel.translate(50000 - (int) startNode.x, 0);
  }

  /**
   * Move creature to start of line. Assumes it has been already been created as
   * a model and will become a contender just by calling startRace after this
   * method.
   */
  private void moveToStart() {
    String tag = contender.tag;
    Rectangle bb = raceModel.findBB(tag);
    int dY = (int) startNode.y - bb.y;
    dY++;
    int dX = (int) startNode.x - (bb.x + bb.width);
    raceModel.translate(dX, dY, tag);
  }

  /**
   * Checks if lane is empty
   */
  boolean isEmpty() {
    if (contender == null) return true;
    else return false;
  }

  /**
   * Checks if race has finished
   */
  boolean isFinished() {
    return (!raceInProgress);
  }


  public void setResult(float result) {
    contender.result = result;
  }

  /**
   * Updates finish position
   */
  void updateFinishPosition() {
    double DELTA = 1.0;
    Rectangle bb = raceModel.findBB(contender.tag);
    if (bb.x - contender.xF > DELTA) {
      raceModel.translate(-DELTA, 0.0, contender.tag);
    }
    if (bb.x - contender.xF < -DELTA) {
      raceModel.translate(DELTA, 0.0, contender.tag);
    }
  }
}
