/*
 * Holds one shared instance that prints stack traces of reported throwables to standard error.
 */
package valdetor.util;

/**
 * Shared debug log, written to System.err
 */
public class Debug {
  private static final Debug instance = new Debug();

  public static Debug getInstance() {
    return instance;
  }

  public void logStackTrace(Throwable t) {
    t.printStackTrace(System.err);
  }
}
