/** The screen's width and height, set by GameCanvas; -9999 until then. */
public final class SentinelValues {
  /**
   * Code that reads these before GameCanvas sets them gets -9999, not zero.
   */
  public static int screenWidth = -9999;
  public static int screenHeight = -9999;
}
