/*
 * Draws a number below the positive total and subtracts each weight in turn. For example, weights
 * {2, 0, 3} give a total of 5; a draw of 3 passes index 0 (3 - 2 = 1), skips index 1, and stops at
 * index 2 (1 - 3 < 0).
 */
package app.tools;

import java.util.Random;

public final class WeightedRandom {

  private static final Random RANDOM = new Random();

  /**
   * Picks an index with a chance proportional to its weight; weights of zero or below are never
   * picked. Gives -1 when no weight is above zero.
   */
  public static int pickIndex(int[] weights) {
    int total = 0;
    for (int weight : weights) {
      total += Math.max(weight, 0);
    }
    if (total <= 0) {
      return -1;
    }
    int pick = RANDOM.nextInt(total);
    for (int i = 0; i < weights.length; i++) {
      pick -= Math.max(weights[i], 0);
      if (pick < 0) {
        return i;
      }
    }
    return -1;
  }
}
