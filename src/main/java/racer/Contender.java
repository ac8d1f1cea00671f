package racer;

import java.awt.Rectangle;

import simulator.Model;

/**
 * Contender : represents a contender for a race
 * 
 * A Contender has :
 *  + a reference to the Model representing it in the race
 *  + a reference to the Lane containing the race
 */
class Contender {

  public float getResult() {
    return result;
  }

  int id;
  String tag;
  Model model;
  float result;
  double xF=-1.0;
  // ----------------
  Lane lane; // lane where it races

  public Contender(int id, Model model, Lane lane) {
    this.id = id;
    this.model = model;
    this.lane = lane;
    result = -1.0f;
    tag = new StringBuffer("c").append(id).toString();
  }

  //----------------------------------------------------------------------
  /**
   * Bounding box of this contender in the race model.
   */
  Rectangle getBB() {
    return lane.raceModel.findBB(tag);
  }
}
