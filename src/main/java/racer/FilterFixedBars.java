package racer;

import java.util.Vector;

import simulator.Mass;
import simulator.Model;
import simulator.Node;

/**
 * This class filters out mass nodes from a Model, leaving the remaining
 * nodes in the same model.
 */
class FilterFixedBars
  implements ModelFilter {

  public FilterFixedBars() {
  }

  public void filter(Model model) {
    Vector nodes = model.getNodes();
    int size = nodes.size();

    // DELETE MASSES
    for (int i = size - 1; i >= 0; i--) {
      Node node = (Node) nodes.elementAt(i);
      if (node instanceof Mass) {
        model.deleteNode(node);
      }
    }
  }
}
