/*
 * Boots the phone: menu state 10 moves to 8 without input, then key -6 reaches main menu state 0
 * with music on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  @Test
  public void logoThenSoundPromptThenMainMenuWithMusicOn() {
    GameMenu menu = Phone.start().menuScreen;
    assertEquals(10, menu.state);
    Phone.waitFor(() -> menu.state == 8);
    Phone.key(-6);
    assertEquals(0, menu.state);
    assertTrue(Phone.canvas.musicEnabled);
  }
}
