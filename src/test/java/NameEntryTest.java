import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {

  private static void keys(int... codes) {
    for (int i = 0; i < codes.length; i++) {
      Phone.key(codes[i]);
    }
  }

  @Test
  public void theNameAndScoreEnterTheTableInScoreOrder() {
    GameMenu menu = Phone.menu();
    PauseRecordState engine = menu.engine;
    engine.insertScore("HIGH", 330, 1);
    engine.insertScore("LOW", 10, 1);

    // a score not above zero stays out, and the count does not run ahead of the names
    engine.insertScore("NONE", 0, 1);
    assertEquals(2, ((int[]) Phone.get(engine, "counts"))[1]);

    // a Marble game ended with one marble left: 320
    Phone.play(1);
    keys(53);
    for (int index = 0; index < 49; index++) {
      GameScreen.board[index / 7][index % 7] = GameScreen.initialBoard[index / 7][index % 7] == 0 ? 0 : 2;
    }
    GameScreen.board[3][1] = 1;
    GameScreen.board[3][2] = 1;
    keys(52, 52, 53, 54, 54, 53);
    Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas.optionsScreen, "state") == 9);
    Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas.optionsScreen, "highlightTimer") == 0);
    Phone.key(53);
    assertEquals(6, menu.state);

    // left wraps from A to Z, right from Z to A; fire adds the letter, four at most before the last
    keys(52, 53, 54, 53, 53, 53, 53, 53);
    assertEquals("ZAAA", Phone.get(menu, "nameBuffer").toString());
    // the right soft key takes one back, the left soft key adds the letter in front and confirms
    keys(-7, 54, -6);
    assertEquals(5, menu.state);
    assertEquals(1, Phone.get(menu, "selectedGame"));
    assertArrayEquals(new String[] {"HIGH", "ZAAB", "LOW", null}, java.util.Arrays.copyOf(((String[][]) Phone.get(engine, "names"))[1], 4));
    assertArrayEquals(new int[] {330, 320, 10, 0}, java.util.Arrays.copyOf(((int[][]) Phone.get(PauseRecordState.class, "scores"))[1], 4));
    Phone.key(-6);
  }
}
