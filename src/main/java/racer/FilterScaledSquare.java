package racer;

import java.util.Vector;

import simulator.Mass;
import simulator.Model;
import simulator.Muscle;
import simulator.Node;
import simulator.Spring;

/**
 * Scales a creature relative to the height of its bounds. It also removes
 * nodes that are not masses and parts of the creature that are disconnected
 * from its biggest connected part.
 * It modifies the gravity proportionally to its new size.
 * The scaling keeps the horizontal center and the bottom of the creature in
 * place.
 */
class FilterScaledSquare
  implements ModelFilter {

  //-----------------------------------------------------------------------------
  public FilterScaledSquare() {
  }

  //-----------------------------------------------------------------------------
  public void filter(Model model) {
    scaleForRace(model, model.getBounds().height);
  }

  /**
   * Modifies the original creature's model, scaling it by maxDim / 2 divided
   * by the root of the summed squared spring lengths. It modifies position
   * and velocity of masses, spring lengths and gravity. Without springs the
   * scale is 1.
   * To work, first filter out all boundary nodes and erase disconnected
   * portions of the creature.
   *
   * @param model
   *          Model original.
   * @param maxDim
   *          Maximum creature dimension desired.
   */
  private static void scaleForRace(Model model, double maxDim) {
    Vector nodes = model.getNodes();
    int numNodes = nodes.size();
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    double sumSquares = 0;

    int i;

    // DELETE BOUNDARY NODES
    for (i = numNodes - 1; i >= 0; i--) {
      Node node = (Node) nodes.elementAt(i);
      if (!(node instanceof Mass)) {
        model.deleteNode(node);
      }
    }

    Vector springs = model.getSprings();

    // Eliminate disconnected subgraphs
    connectedGraphFilter(model, nodes, springs);
    numNodes = nodes.size();

    // FIND BOUNDING BOX OF THE OBJECT
    for (i = 0; i < numNodes; i++) {
      Node node = (Node) nodes.elementAt(i);
      minX = (minX <= node.x) ? minX : node.x;
      minY = (minY <= node.y) ? minY : node.y;
      maxX = (maxX >= node.x) ? maxX : node.x;
      maxY = (maxY >= node.y) ? maxY : node.y;
    }

    // FIND SCALING FACTOR
    int numSprings = springs.size();

    for (i = 0; i < numSprings; i++) {
      Spring spring = (Spring) springs.elementAt(i);
      if (spring instanceof Muscle) {
        sumSquares += Math.pow(((Muscle) spring).getMaxDesiredLength(), 2);
      } else {
        sumSquares += Math.pow(spring.getDesiredLength(), 2);
      }

    }

    double newMaxDim = maxDim / 2;
    double scalingX = (sumSquares > 0) ? (newMaxDim / Math.sqrt(sumSquares)) : 1;

    //----------------------------------
    // APPLY CHANGES TO MODEL.

    // SCALE GRAVITY
    model.setGravity(model.getGravity() * scalingX);

    // MOVE ALL MASSES ACCORDING TO THEIR SCALING FACTOR.

    double centerX = (minX + maxX) / 2;
    double centerY = maxY;

    numNodes = nodes.size();
    for (i = 0; i < numNodes; i++) {
      Node node = (Node) nodes.elementAt(i);
      node.x = (node.x - centerX) * scalingX + centerX;
      node.y = (node.y - centerY) * scalingX + centerY;
      if (node instanceof Mass) {
        Mass mass = (Mass) node;
        mass.vx *= scalingX;
        mass.vy *= scalingX;
      }

    }

    // EXPAND SPRINGS BY scalingX
    numSprings = springs.size();
    for (i = 0; i < numSprings; i++) {
      Spring spring = (Spring) springs.elementAt(i);
      spring.setDesiredLength(spring.getDesiredRestLength() * scalingX);
    }
  }

  /**
   * Removes all nodes which are unreachable from the biggest connected
   * subgraph.
   */
  static void connectedGraphFilter(Model model, Vector nodes, Vector springs) {
    Vector graphs = new Vector();
    int i, j;
    Vector biggest = null;
    int biggestSize = 0;
    // FIND ALL DISCONNECTED SUBGRAPHS
    for (j = nodes.size(), i = 0; i < j; i++) {
      Vector graph = new Vector();
      graphs.addElement(graph);
      Node startNode = (Node) nodes.elementAt(i);
      boolean found = false;
      for (int p = 0, q = graphs.size(); p < q && !found; p++) {
        Vector gr = (Vector) graphs.elementAt(p);
        for (int k = 0, l = gr.size(); k < l && !found; k++) {
          Node node = (Node) gr.elementAt(k);
          found = (node == startNode);
        }
      }
      if (!found) {
        //----------------------------------------------------------------------
        // Recursive !!
        connectGraph(graph, startNode, springs);
        //----------------------------------------------------------------------
      }
    }

    // FIND THE BIGGEST SUBGRAPH
    int size;
    for (j = graphs.size(), i = 0; i < j; i++) {
      Vector graph = (Vector) graphs.elementAt(i);
      size = graph.size();
      if (size > biggestSize) {
        biggestSize = size;
        biggest = graph;
      }
    }

    // REMOVE ALL NODES WHICH ARE NOT PART OF THE BIGGEST SUBGRAPH
    for (i = 0; i < j; i++) {
      Vector graph = (Vector) graphs.elementAt(i);
      if (graph != biggest) {
        for (int k = 0, l = graph.size(); k < l; k++) {
          Node node = (Node) graph.elementAt(k);
          model.deleteNode(node);
        }
      }
    }
  }

  static boolean connectGraph(Vector graph, Node origin, Vector springs) {
    graph.addElement(origin);
    //---------------------------------------
    // ADD ALL NODES CONNECTED TO THIS
    for (int j = springs.size(), i = 0; i < j; i++) {
      Spring currSpring = (Spring) springs.elementAt(i);
      Node neighbor = null;
      if (currSpring.a == origin) {
        neighbor = currSpring.b;
      } else if (currSpring.b == origin) {
        neighbor = currSpring.a;
      }
      if (neighbor != null) {
        boolean found = false;
        for (int k = 0, l = graph.size(); k < l && !found; k++) {
          Node old = (Node) graph.elementAt(k);
          found = (neighbor == old);
        }
        if (!found) {
          connectGraph(graph, neighbor, springs);
        }
      }
    }
    return false;
  }


}
