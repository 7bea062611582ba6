/*
 * Global shown and click counters; isEnabled always returns false.
 */
package com.mivorio.dev422920.app391122;

final public class AdStats {
  public static int shownCount = 0;
  public static int clickCount = 0;

  public static boolean isEnabled() {
    return false;
  }
}
