package racer;

import simulator.Model;

/**
 * Interface for model filters
 */
interface ModelFilter {
  public void filter(Model model);
}
