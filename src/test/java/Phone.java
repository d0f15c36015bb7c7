import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.app.Headless;

/** The MIDlet started in MicroEmulator's Headless mode inside the test JVM, driven as a user drives it. */
final class Phone {

  static GameCanvas canvas;

  static GameCanvas start() {
    // The MIDlet runs on its own thread. The system class loader makes its statics the ones the
    // test reads, and memory RMS keeps record stores in memory.
    new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "MidletMain"})).start();
    waitFor(() -> MidletMain.canvas != null && MidletMain.canvas.menuScreen != null);
    canvas = MidletMain.canvas;
    return canvas;
  }

  /** The main menu: on the first call the MIDlet starts and the sound prompt is answered with music off. */
  static GameMenu menu() {
    if (canvas == null) {
      start();
      waitFor(() -> canvas.menuScreen.state == 8);
      // -7 answers the sound prompt, state 8, with music off.
      key(-7);
    }
    waitFor(() -> canvas.menuScreen.state == 0 && canvas.screen == 0);
    return canvas.menuScreen;
  }

  /** From the main menu through the game-select screen into game 0 (Reversi), 1 (Marble) or 2 (Pairs). */
  static void play(int game) {
    GameMenu menu = menu();
    key(50, 50, 53);
    for (int i = 0; i < game; i++) {
      key(54);
      waitFor(() -> !(Boolean) get(menu, "slidingRight"));
    }
    key(53);
    // The games are screens 2, 3 and 4.
    waitFor(() -> canvas.screen == 2 + game);
  }

  /**
   * Each code is pressed and released directly on the canvas, in order.
   */
  static void key(int... codes) {
    for (int i = 0; i < codes.length; i++) {
      canvas.keyPressed(codes[i]);
      canvas.keyReleased(codes[i]);
    }
  }

  static void tap(int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  static void waitFor(BooleanSupplier condition) {
    // Polls every 5 ms for at most 30 seconds.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      Assert.assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static Object get(Object owner, String name) {
    try {
      // A Class owner reads a static field. Only fields declared on the class itself are found.
      Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
