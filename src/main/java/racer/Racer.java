package racer;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

import simulator.Model;
import simulator.Node;

/**
 * Racer. This class manages the settings of the race. It parses and holds
 * the configuration of the race read from the XML file: terrain, timeout,
 * race constraints and contenders.
 */
class Racer {
  private int timeOut;
  private Model terrain;
  private int nCs; // number of contenders
  private boolean[] mergeFlags;
  private int[] constraints;
  private String terrainFilter;
  private String contendersFilter;
  private float initialResult = -1;

  public float getInitialResult() {
    return initialResult;
  }

  //------------------------------------------------------------------------------
  // Instantiates the named filter class and applies it to the model
  public void filter(String filterName, Model model)
    throws Exception {
    Class objClass = Class.forName(filterName);
    ModelFilter obj = (ModelFilter) objClass.newInstance();
    obj.filter(model);
  }

  public String getContendersFilter() {
    return "racer.FilterScaledSquare";
  }

  //--------------------------------------------
  // Interface
  //--------------------------------------------
  public boolean[] getMergeFlags() {
    return mergeFlags;
  }

  public int getNCs() {
    return nCs;
  }

  public void decreaseNCs() {
    nCs--;
  }

  public void increaseNCs() {
    nCs++;
  }

  public int getTimeOut() {
    return timeOut;
  }

  public void setNCs(int n) {
    nCs = n;
  }
  //--------------------------------------------
  // Implementation
  //--------------------------------------------

  public Racer() {
    nCs = 0;
    terrain = null;
    constraints = new int[11];
    mergeFlags = new boolean[Model.NUM_MERGE_FLAGS];
  }

  public Model getTerrain() {
    return terrain;
  }

  /**
   * will scan the XML tree for every child element, parsing for every recognized
   * child. Then it returns.
   */
  public void parseXML(XMLElement xmlTree)
    throws Throwable {
    XMLElement child;
    String name;

    clear();

    for (Enumeration e = xmlTree.enumerateChildren(); e.hasMoreElements();) {
      child = (XMLElement) e.nextElement();
      name = child.getName();
      if ("terrain".equals(name)) {
        parseTerrain(child);
      }
      if ("timeout".equals(name)) {
        timeOut = Integer.parseInt((String) child.getAttribute("value"));
      }
      if ("race_constraints".equals(name)) {
        parseConstraints(child);
        setMergeFlags(); // derives the merge flags from the constraints
      }
      if ("contenders".equals(name)) {
        parseContenders(child);
      }
    }

    if (timeOut <= 0) {
      info("warning: timeout invalid - resetting it to 10,000");
      timeOut = 10000;
    }
  }


  /**
   * Parses the itemized list of contenders.
   */
  private void parseContenders(XMLElement child)
    throws Throwable {
    contendersFilter = (String) child.getAttribute("filter");
    Enumeration e;
    int i = 0;
    for (e = child.enumerateChildren(); e.hasMoreElements();) {
      XMLElement contender = (XMLElement) e.nextElement();
      parseContender(contender, i++);
    }
  }


  /**
   * Parses all the tags in a contender. A "result" tag sets the initial
   * result.
   */
  private void parseContender(XMLElement contender, int i)
    throws Throwable {
    Enumeration e = contender.enumerateChildren();
    while (e.hasMoreElements()) {
      XMLElement child = (XMLElement) e.nextElement();
      if (child.getName().equals("model")) {
        Model model = new Model("");
        try {
          model.parseXML(child);
        } catch (Throwable exc) {
          System.out.println("Error parsing contender [" + i + "]: " + exc);
        }
      }
      if (child.getName().equals("result")) {
        Float result = Float.valueOf((String) child.getAttribute("frames"));
        initialResult = result.floatValue();
      }
    }
  }

  /**
   * Resets the state of the Racer.
   */
  void clear() {
    terrain = null;
    nCs = 0;
  }

  /**
   * Parses the terrain and sends it to setTerrain to enable calcs.
   */
  private void parseTerrain(XMLElement child)
    throws RacerException {
    terrainFilter = (String) child.getAttribute("filter");
    Enumeration e = child.enumerateChildren();
    while (e.hasMoreElements()) {
      XMLElement model = (XMLElement) e.nextElement();
      if (model.getName().equals("model")) {
        Model terrainModel = new Model("");
        try {
          terrainModel.parseXML(model);
          setTerrain(terrainModel);
        } catch (Exception exc) {
          throw new RacerException(exc);
        }
        break;
      }
    }
  }

  /**
   * Processes terrain to provide start and finish
   */
  void setTerrain(Model myTerrain) {
    terrain = myTerrain;
    try {
      filter(terrainFilter, terrain);
    } catch (Exception exc) {
      info("Error using filter: " + terrainFilter + ". Error: " + exc);
      terrain = null;
      return;
    }

    int xy[] = startFinishXY(terrain);
    Rectangle bounds = terrain.getBounds();
    int maxY = (xy[2] > xy[3]) ? xy[2] : xy[3];
    if (bounds.height < maxY + 200) {
      bounds.height = maxY + 200;
    }
  }

  private int[] startFinishXY(Model model) {
    Node startNode = null;
    Node finalNode = null;
    Vector nodes = model.getNodes();
    int numNodes;
    numNodes = nodes.size();
    if (numNodes < 2) {
      throw new Error("Terrain must have at least two fixed nodes !");
    }

    startNode = finalNode = (Node) nodes.elementAt(0);

    // LOCATE LEFT-MOST AND RIGHT-MOST NODES
    for (int i = 0; i < numNodes; i++) {
      Node node = (Node) nodes.elementAt(i);
      if (node.x < startNode.x) {
        startNode = node;
      }
      if (node.x > finalNode.x) {
        finalNode = node;
      }
    }
    int[] array = new int[4];
    array[0] = (int) startNode.x;
    array[1] = (int) finalNode.x;
    array[2] = (int) startNode.y;
    array[3] = (int) finalNode.y;
    return array;
  }


  /**
   * Parses all the options for the race.
   */
  private void parseConstraints(XMLElement child)
    throws Throwable {
    XMLElement constraint;
    Enumeration e;

    // PARSE CONSTRAINT CHILDREN
    e = child.enumerateChildren();
    while (e.hasMoreElements()) {
      constraint = (XMLElement) e.nextElement();
      if (constraint.getName().equals("environment")) {
        constraints[0] = cmap(constraint.getAttribute("gravity"));
        constraints[1] = cmap(constraint.getAttribute("friction"));
        constraints[2] = cmap(constraint.getAttribute("springyness"));
      }
      if (constraint.getName().equals("collisions")) {
        constraints[3] = cmap(constraint.getAttribute("surface_friction"));
        constraints[4] = cmap(constraint.getAttribute("surface_reflection"));
      }
      if (constraint.getName().equals("wave")) {
        constraints[5] = cmap(constraint.getAttribute("amplitude"));
        constraints[6] = cmap(constraint.getAttribute("phase"));
        constraints[7] = cmap(constraint.getAttribute("speed"));
      }
      if (constraint.getName().equals("settings")) {
        constraints[8] = cmap(constraint.getAttribute("gravitydirection"));
        constraints[9] = cmap(constraint.getAttribute("wavedirection"));
        constraints[10] = cmap(constraint.getAttribute("autoreverse"));
      }
    }
  }

  /**
   * Maps constraint strings to numbers: RACER to 0, CONTENDER to 1.
   */
  private int cmap(Object obj) {
    String str = (String) obj;
    if (str.equals("RACER")) {
      return 0;
    }
    if (str.equals("CONTENDER")) {
      return 1;
    }

    throw new Error("Invalid constraint: " + str);
  }

  void setMergeFlags() {
    mergeFlags[Model.MERGE_M_AND_S] = true;
    mergeFlags[Model.MERGE_G] = (constraints[0] == 1);
    mergeFlags[Model.MERGE_F] = (constraints[1] == 1);
    mergeFlags[Model.MERGE_K] = (constraints[2] == 1);
    mergeFlags[Model.MERGE_SPEED] = (constraints[7] == 1);
    mergeFlags[Model.MERGE_AMP] = (constraints[5] == 1);
    mergeFlags[Model.MERGE_PHASE] = (constraints[6] == 1);
    mergeFlags[Model.MERGE_SURFACE_F] = (constraints[3] == 1);
    mergeFlags[Model.MERGE_SURFACE_R] = (constraints[4] == 1);
    mergeFlags[Model.MERGE_GRAVITY_DIR] = (constraints[8] == 1);
    mergeFlags[Model.MERGE_WAVE_DIR] = (constraints[9] == 1);
    mergeFlags[Model.MERGE_AUTO_REVERSE] = (constraints[10] == 1);
  }

  /**
   * outputs a message to console with the class name prepended.
   */
  private void info(String msg) {
    System.out.println(getClass().getName() + ">>" + msg);
  }

  /**
   * public method to provide access from driver program to override the value provided in
   * the file
   *
   * @param timeout
   *          new time out in frames
   */
  public void setTimeout(int timeout) {
    this.timeOut = timeout;
  }
}
