/*
 * Walks the quit prompt by key codes: -7 opens state 9, -6 backs out to menu state 0, and -7 twice
 * writes a saved game and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

  @Test
  public void noReturnsToTheMenuAndYesWritesTheRecordStoreAndEnds() {
    GameMenu menu = Phone.menu();
    Phone.key(-7);
    assertEquals(9, menu.state);
    Phone.key(-6);
    assertEquals(0, menu.state);
    assertFalse(PauseRecordState.hasSavedGame());
    Phone.key(-7, -7);
    assertTrue(PauseRecordState.hasSavedGame());
    // Ending leaves the bridge holding a MIDlet other than this instance.
    assertNotSame(MidletMain.instance, MIDletBridge.getCurrentMIDlet());
  }
}
