/*
 * Drives the main menu through Phone the way a user does and checks its states by reflection. Key
 * codes 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8 (up, left, fire, right,
 * down), and -6 and -7 are the soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {

  @Test
  public void leftSoftKeyTurnsMusicOnAndOff() {
    Phone.menu();
    // Phone.menu answered the sound prompt with music off, so the first press turns it on.
    Phone.key(-6);
    assertTrue(Phone.canvas.musicEnabled);
    Phone.key(-6);
    assertFalse(Phone.canvas.musicEnabled);
  }

  @Test
  public void instructionsSwitchBetweenTheGamesAndScroll() {
    GameMenu menu = Phone.menu();
    Phone.key(52, 53);
    assertEquals(7, menu.state);
    // The first wrapped line is the title of the game whose instructions are shown.
    Object reversi = ((Vector) Phone.get(menu, "textLines")).elementAt(0);
    Phone.canvas.pointerPressed(120, 250);
    Phone.canvas.pointerDragged(120, 200);
    // A press at 250 dragged to 200 moves the text by exactly -50.
    assertEquals(-50, Phone.get(menu, "scrollOffset"));
    Phone.canvas.pointerReleased(120, 200);
    // Waits for scrollSpeed to reach 0 so the offset read next no longer changes.
    Phone.waitFor(() -> (Integer) Phone.get(GameMenu.class, "scrollSpeed") == 0);
    int end = (Integer) Phone.get(menu, "scrollOffset");
    Phone.key(50);
    Phone.waitFor(() -> (Integer) Phone.get(menu, "scrollOffset") > end);
    Phone.key(54);
    Object marble = ((Vector) Phone.get(menu, "textLines")).elementAt(0);
    // Each switch slides; the next key waits until slidingRight clears.
    Phone.waitFor(() -> !(Boolean) Phone.get(menu, "slidingRight"));
    Phone.key(54);
    Object pairs = ((Vector) Phone.get(menu, "textLines")).elementAt(0);
    assertEquals("REVERSI", reversi);
    assertEquals("MARBLE SOLITAIRE", marble);
    assertEquals("PAIRS", pairs);
    Phone.key(-6);
    assertEquals(0, menu.state);
  }

  /** The wrapper behind the instructions: each line once, an unknown tag skipped, a page drawn from the line asked for. */
  @Test(timeout = 30000)
  public void theTextWrapperKeepsEveryLineOnceAndDrawsTheAskedPage() {
    GameMenu menu = Phone.menu();
    TextWrapper wrapper = new TextWrapper();
    wrapper.configure(Font.getDefaultFont(), menu.fontRenderer);
    assertEquals(4, wrapper.wrapText("ONE\nTWO\n", 200).size());
    wrapper.reset();
    assertEquals(3, wrapper.wrapText("A ~X B", 200).size());
    Graphics g = Image.createImage(240, 320).getGraphics();
    wrapper.reset();
    wrapper.drawPage(wrapper.wrapText("", 200), 0, 0, 0, 200, 100, g);
    wrapper.reset();
    wrapper.drawPage(wrapper.wrapText("ONE\nTWO\nTHREE", 200), 1, 0, 0, 200, menu.fontRenderer.getHeight(), g);
    assertEquals("TWO", Phone.get(wrapper, "currentLine"));
  }

  @Test
  public void scoresSwitchGamesAndScroll() {
    GameMenu menu = Phone.menu();
    Phone.key(56, 56, 53);
    assertEquals(5, menu.state);
    Phone.key(52);
    assertEquals(2, Phone.get(menu, "selectedGame"));
    Phone.key(56);
    Phone.waitFor(() -> (Integer) Phone.get(menu, "scrollOffset") < 0);
    Phone.key(-6);
    assertEquals(0, menu.state);
  }

  @Test
  public void developerIconOpensTheAboutScreen() {
    GameMenu menu = Phone.menu();
    Phone.key(54, 53);
    assertEquals(11, menu.state);
    assertNotNull(Phone.get(menu, "logoImage"));
    Phone.key(-6);
    assertEquals(0, menu.state);
  }

  @Test
  public void gameSelectRotatesStartsTheGameInFrontAndGoesBack() {
    GameMenu menu = Phone.menu();
    Phone.key(50, 50, 53);
    assertEquals(1, menu.state);
    Phone.key(-6);
    assertEquals(0, menu.state);
    Phone.key(53, 52);
    // Left from the first game gives 2 and the right key below gives 0 again, so selection wraps
    // around the three games.
    assertEquals(2, Phone.get(menu, "selectedGame"));
    Phone.waitFor(() -> !(Boolean) Phone.get(menu, "slidingLeft"));
    Phone.key(54);
    assertEquals(0, Phone.get(menu, "selectedGame"));
    Phone.waitFor(() -> !(Boolean) Phone.get(menu, "slidingRight"));
    Phone.key(54, 53);
    // The second right key leaves game 1 in front; screen 3 is the Marble screen, as in
    // Phone.play.
    assertEquals(3, Phone.canvas.screen);
    assertNotNull(Phone.canvas.marbleScreen);
    Phone.key(-6);
    assertEquals(0, Phone.canvas.screen);
    assertNotNull(Phone.get(menu, "playImage"));
  }
}
