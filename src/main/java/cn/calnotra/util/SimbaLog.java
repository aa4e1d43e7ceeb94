/*
 * Filters android.util.Log calls by a process-wide minimum level before passing them on. A message
 * is logged when the current level's number is at most the message's level, and a null current
 * level lets everything through. Calls with a null message are dropped without logging, except
 * w(tag, Exception), which takes no message.
 */
package cn.calnotra.util;

import android.util.Log;

public class SimbaLog
{

  public static enum Level
  {
    /**
     * The numbers rise with severity, which the <= comparisons in every logging method rely on.
     */
    V(1), D(2), I(3), W(4), E(5);

    private int mIntValue = 0;

    static Level getDefault()
    {
      return I;
    }

    private Level(int v)
    {
      this.mIntValue = v;
    }

    int getIntValue()
    {
      return this.mIntValue;
    }
  }

  /**
   * Starts at I, so v and d output is suppressed until setLogLevel lowers the level.
   */
  private static Level currentLevel = Level.getDefault();
  public static boolean enableWriteLogFile = true;

  /**
   * Passing null turns filtering off, since every method treats a null level as allowing output.
   */
  public static void setLogLevel(Level level)
  {
    currentLevel = level;
  }

  public static void v(String tag, String msg)
  {
    // Example: with the level at D (2), V's value 1 fails 2 <= 1 and nothing is written, while the
    // same test for W passes because 2 <= 4.
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.V.getIntValue()))
      if (msg != null)
        Log.v(tag, msg);
  }

  public static void d(String tag, String msg)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.D.getIntValue()))
      if (msg != null)
        Log.d(tag, msg);
  }

  public static void i(String tag, String msg)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.I.getIntValue()))
      if (msg != null)
        Log.i(tag, msg);
  }

  public static void e(String tag, String msg)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.E.getIntValue()))
      if (msg != null)
        Log.e(tag, msg);
  }

  public static void w(String tag, String msg)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.W.getIntValue()))
      if (msg != null)
        Log.w(tag, msg);
  }

  public static void w(String tag, Exception ex)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.W.getIntValue())) {
      Log.w(tag, ex);
    }

  }

  public static void i(String tag, String msg, Exception ex)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.I.getIntValue()))
      if (msg != null)
        Log.i(tag, msg, ex);
  }

  public static void d(String tag, String msg, Exception ex)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.D.getIntValue()))
      if (msg != null)
        Log.d(tag, msg, ex);
  }

  public static void v(String tag, String msg, Exception ex)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.V.getIntValue()))
      if (msg != null)
        Log.v(tag, msg, ex);
  }

  public static void e(String tag, String msg, Exception ex)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.E.getIntValue()))
      if (msg != null)
        Log.e(tag, msg, ex);
  }

  public static void d(String tag, String msg, Throwable tr)
  {
    if ((currentLevel == null) || (currentLevel.getIntValue() <= Level.D.getIntValue()))
      if (msg != null)
        Log.d(tag, msg, tr);
  }
}
