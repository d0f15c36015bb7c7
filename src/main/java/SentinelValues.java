/** Shared static values that start at -9999. */
public final class SentinelValues {
  public static int sentinelX = -9999;
  public static int sentinelY = -9999;
}
