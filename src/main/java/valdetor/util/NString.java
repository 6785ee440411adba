/*
 * Static string helper whose replace swaps every literal occurrence of one substring for another.
 */
package valdetor.util;

/**
 * String helpers
 */
public class NString {

  /**
   * Replaces every occurrence of strOld in str by strNew
   */
  public static String replace(String str, String strOld, String strNew) {
    return str.replace(strOld, strNew);
  }
}
