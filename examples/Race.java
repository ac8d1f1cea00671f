import racer.EasyRacer;

/**
 * Races the creature in the second file over the terrain in the first and
 * prints the result: the frames it took to cross the finish line or, with a
 * time-out (the terrain's, or the third argument in frames), time-out + 1
 * minus the fraction of the lane it covered.
 */
public class Race {
  public static void main(String[] args) throws Exception {
    EasyRacer racer = new EasyRacer();
    double result = (args.length > 2)
      ? racer.run(args[0], args[1], Integer.parseInt(args[2]))
      : racer.run(args[0], args[1]);
    System.out.println("Result: " + result);
  }
}
