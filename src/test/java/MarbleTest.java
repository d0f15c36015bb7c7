import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the questions leave a game unfinished, which the first test must not find
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarbleTest {

  private static int state() {
    return (Integer) Phone.get(Phone.canvas.marbleScreen, "state");
  }

  private static int marbles() {
    int marbles = 0;
    for (int index = 0; index < 49; index++) {
      // On the 7x7 board, 1 is a marble, 2 a hole and 0 a cell outside the cross.
      marbles += GameScreen.board[index / 7][index % 7] == 1 ? 1 : 0;
    }
    return marbles;
  }

  /** From the centre: the marble two rows up jumps down over its neighbour into the centre. */
  static void jumpIntoTheCentre() {
    // Keys 50, 53 and 56 are up, fire and down: up two, select, down two, jump.
    Phone.key(50, 50, 53, 56, 56, 53);
    // The wait ends when jumpFromX is back at -9999, after the jump has landed.
    Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas.marbleScreen, "jumpFromX") == -9999);
  }

  /** Every cell of the cross a hole. */
  static void holesOnly() {
    for (int index = 0; index < 49; index++) {
      GameScreen.board[index / 7][index % 7] = GameScreen.initialBoard[index / 7][index % 7] == 0 ? 0 : 2;
    }
  }

  /** From the centre: two marbles left in a row beside it, and the last jump; then no jump is left. */
  static void lastJump() {
    holesOnly();
    GameScreen.board[3][1] = 1;
    GameScreen.board[3][2] = 1;
    // Left twice to (3, 1), select, right twice to the centre, and the marble jumps over (3, 2).
    Phone.key(52, 52, 53, 54, 54, 53);
    Phone.waitFor(() -> state() == 9);
    Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas.marbleScreen, "highlightTimer") == 0);
  }

  /** The main menu through the in-game question OPEN / THE_MENU, answered YES. */
  static void toTheMenu() {
    Phone.key(-6, 56, 53);
    Phone.menu();
  }

  @Test
  public void aGameOfJumpsEndsWithTheScoreAndNameEntry() {
    Phone.play(1);
    assertEquals(8, state());
    Phone.key(53);
    assertEquals(0, state());
    assertEquals(32, marbles());

    // the marble beside the centre hole moves one cell onto it: no jump, nothing changes
    Phone.key(52, 53, 54, 53);
    assertEquals(32, marbles());
    assertEquals(2, GameScreen.board[3][3]);

    jumpIntoTheCentre();
    assertEquals(2, GameScreen.board[1][3]);
    assertEquals(2, GameScreen.board[2][3]);
    assertEquals(31, marbles());

    lastJump();
    // One marble left scores 320.
    assertEquals(320, GameScreen.getScore());
    Phone.key(53);
    assertEquals(6, Phone.canvas.menuScreen.state);
    assertEquals(1, Phone.get(Phone.canvas.menuScreen, "gameType"));
    // The left soft key confirms the name and then leaves the scores, so the next test starts at
    // the main menu.
    Phone.key(-6, -6);
  }

  @Test
  public void aTapDuringAJumpStartsNoSecondJump() {
    Phone.play(1);
    Phone.key(53);
    holesOnly();
    GameScreen.board[3][2] = 1;
    GameScreen.board[3][3] = 1;
    GameScreen.board[3][4] = 1;
    // the centre marble jumps right; while it flies, a tap on the hole two cells to its left
    Phone.key(53, 54, 54, 53);
    GameScreen screen = Phone.canvas.marbleScreen;
    int cellWidth = (Integer) Phone.get(screen, "cellWidth");
    int cellHeight = (Integer) Phone.get(screen, "cellHeight");
    // The middle of column 1, row 3: boardX plus one and a half cells.
    Phone.tap((Integer) Phone.get(screen, "boardX") + cellWidth + cellWidth / 2, (Integer) Phone.get(screen, "boardY") + 3 * cellHeight + cellHeight / 2);
    Phone.waitFor(() -> state() == 9);
    // Only (3, 2) and (3, 5) are left, so the tap moved nothing.
    assertEquals(2, marbles());
    assertEquals(1, GameScreen.board[3][5]);
    Phone.waitFor(() -> (Integer) Phone.get(screen, "highlightTimer") == 0);
    Phone.key(53, -6, -6);
  }

  @Test
  public void theQuestionsInTheGameDoWhatTheySay() {
    Phone.play(1);
    Phone.key(53);
    jumpIntoTheCentre();

    // BEGIN / NEW_GAME: no goes back to the game, yes starts it anew
    Phone.key(-7);
    // 12 is the BEGIN / NEW_GAME question. NO is preselected, so fire returns to the game.
    assertEquals(12, state());
    Phone.key(53);
    assertEquals(0, state());
    assertEquals(31, marbles());
    Phone.key(-7, 56, 53);
    assertEquals(0, state());
    assertEquals(32, marbles());

    // OPEN / THE_MENU: no goes back to the game, yes to the main menu
    jumpIntoTheCentre();
    Phone.key(-6);
    // 1 is the OPEN / THE_MENU question.
    assertEquals(1, state());
    Phone.key(53);
    assertEquals(0, state());
    toTheMenu();

    // IN_GAME / CONTINUE: yes continues the game left unfinished, no starts anew
    Phone.play(1);
    Phone.key(53);
    // 14 is the IN_GAME / CONTINUE question, with YES preselected.
    assertEquals(14, state());
    Phone.key(53);
    assertEquals(0, state());
    assertEquals(31, marbles());
    toTheMenu();
    Phone.play(1);
    // 50 is up, which moves to NO.
    Phone.key(53, 50, 53);
    assertEquals(0, state());
    assertEquals(32, marbles());
    toTheMenu();
  }
}
