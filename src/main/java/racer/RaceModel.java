package racer;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import simulator.Model;
import simulator.Node;

/**
 * Models race. <br>
 * 1. Enables finding the bounding box of any Contender. <br>
 * 2. Provides access to the nodes that make up the Contenders. <br>
 * 3. Provides translation and merging services. <br>
 * 4. Uses tags to store the relationship between original Model nodes and
 * RaceModel nodes. <br>
 * 5. All nodes in RaceModel are merged from each Model provided. <br>
 * 6. Merge flags are handled by the creature.
 */
class RaceModel
  extends Model {
  Hashtable hash = new Hashtable();

  /**
   * Constructor. Sets all merge flags on modelRef before merging it.
   */
  public RaceModel(Model modelRef) {
    super("", modelRef.getBounds().width, modelRef.getBounds().height);
    boolean[] merged = new boolean[NUM_MERGE_FLAGS];
    for (int i = 0; i < merged.length; i++) {
      merged[i] = true;
    }
    modelRef.setMergeFlags(merged);
    merge(modelRef);
  }

  void mergeTag(Model model, String tag, boolean[] flags) {
    model.setMergeFlags(flags);
    Vector nodes = merge(model);
    hash.put(tag, nodes);
  }

  /**
   * Finds bounding box of the nodes stored for a tag.
   */
  Rectangle findBB(String tag) {
    Vector nodes = (Vector) hash.get(tag);
    return (findBB(nodes));
  }

  /**
   * Returns the nodes for a given tag.
   */
  Vector getNodes(String tag) {
    return (Vector) (hash.get(tag));
  }

  void translate(double dX, double dY, String tag) {
    Vector nodes = (Vector) hash.get(tag);
    translate(dX, dY, nodes);
  }

  void deleteTag(String tag) {
    Vector nodes = (Vector) (hash.get(tag));
    for (int i = 0; i < nodes.size(); i++) {
      Node node = (Node) (nodes.elementAt(i));
      deleteNode(node);
    }
  }
}
