import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NameEntryTest {

  @Test
  public void theNameAndScoreEnterTheTableInScoreOrder() {
    GameMenu menu = Phone.menu();
    PauseRecordState engine = menu.engine;
    // Table 1 is Marble's.
    engine.insertScore("HIGH", 330, 1);
    engine.insertScore("LOW", 10, 1);

    // a score not above zero stays out, and the count does not run ahead of the names
    engine.insertScore("NONE", 0, 1);
    assertEquals(2, ((int[]) Phone.get(engine, "counts"))[1]);

    // a Marble game ended with one marble left: 320
    Phone.play(1);
    Phone.key(53);
    MarbleTest.lastJump();
    Phone.key(53);
    assertEquals(6, menu.state);

    // left wraps from A to Z, right from Z to A; fire adds the letter, four at most before the last
    Phone.key(52, 53, 54, 53, 53, 53, 53, 53);
    assertEquals("ZAAA", Phone.get(menu, "nameBuffer").toString());
    // the right soft key takes one back, the left soft key adds the letter in front and confirms
    Phone.key(-7, 54, -6);
    assertEquals(5, menu.state);
    assertEquals(1, Phone.get(menu, "selectedGame"));
    // Only the first four entries are compared, since a table holds more.
    assertArrayEquals(new String[] {"HIGH", "ZAAB", "LOW", null}, Arrays.copyOf(((String[][]) Phone.get(engine, "names"))[1], 4));
    // scores is static, so it is read from the class.
    assertArrayEquals(new int[] {330, 320, 10, 0}, Arrays.copyOf(((int[][]) Phone.get(PauseRecordState.class, "scores"))[1], 4));
    Phone.key(-6);
  }
}
