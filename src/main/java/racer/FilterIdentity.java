package racer;

import simulator.Model;

/**
 * Filter for continuing creatures as they are.
 */
class FilterIdentity
  implements ModelFilter {

  public void filter(Model model) {
    ;
  }
}
