import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PersistenceTest {

  @Test
  public void scoresAndAnUnfinishedGameComeBackAfterARestart() throws Exception {
    GameMenu menu = Phone.menu();
    // Table 2 is Pairs'.
    menu.engine.insertScore("KEPT", 100, 2);

    // a Marble game left unfinished: one jump, then back to the menu
    Phone.play(1);
    Phone.key(53);
    MarbleTest.jumpIntoTheCentre();
    MarbleTest.toTheMenu();

    // a pause more than three seconds after the start writes record store "B"
    assertFalse(PauseRecordState.hasSavedGame());
    Phone.waitFor(() -> System.currentTimeMillis() - MidletMain.startTime > 3000);
    MidletMain.instance.pauseApp();
    assertTrue(PauseRecordState.hasSavedGame());
    Phone.canvas.showNotify();

    // a new start on fresh tables: answering the sound prompt reads the record store back
    Field scores = PauseRecordState.class.getDeclaredField("scores");
    scores.setAccessible(true);
    // The table is zeroed, so the 100 found later can only come from the record store.
    scores.set(null, new int[3][10]);
    // With no Marble screen left, the continue question must come from the store.
    Phone.canvas.marbleScreen = null;
    Phone.canvas.menuScreen = new GameMenu();
    Phone.waitFor(() -> Phone.canvas.menuScreen.state == 8);

    // paused and resumed at the sound prompt, more than three seconds after the start: nothing is written
    MidletMain.instance.pauseApp();
    Phone.canvas.showNotify();
    // -7 answers the sound prompt with music off.
    Phone.key(-7);
    assertEquals("KEPT", ((String[][]) Phone.get(Phone.canvas.menuScreen.engine, "names"))[2][0]);
    assertEquals(100, ((int[][]) scores.get(null))[2][0]);
    Phone.play(1);
    Phone.key(53);
    // 14 is the continue question, so the unfinished game came back too.
    assertEquals(14, Phone.get(Phone.canvas.marbleScreen, "state"));
  }
}
