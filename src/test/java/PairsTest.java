import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the first test ends its game; the second leaves one unfinished
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PairsTest {

  private static int face(PairGame game, int cell) {
    // 64 marks a card taken off the board.
    return game.board[cell / 8][cell % 8];
  }

  /** The first card after this one with the same face (or, when asked, another face). */
  private static int partner(PairGame game, int cell, boolean same) {
    int other = cell + 1;
    // Taken cards are skipped. The caller must know a matching card lies after cell, since the
    // search only moves forward.
    while (face(game, other) == 64 || (face(game, other) == face(game, cell)) != same) {
      other++;
    }
    return other;
  }

  private static void tapCard(PairGame game, int cell) {
    // Two pixels in from the card's top-left corner.
    Phone.tap(((int[]) Phone.get(game, "cardX"))[cell % 8] + 2, ((int[]) Phone.get(game, "cardY"))[cell / 8] + 2);
  }

  /** Turns two cards, fire hurrying each on, and waits for the turn to end. */
  private static void turn(PairGame game, int first, int second) {
    int turns = game.turns;
    tapCard(game, first);
    Phone.key(53);
    tapCard(game, second);
    Phone.key(53, 53);
    Phone.waitFor(() -> game.turns == turns + 1 && (Integer) Phone.get(game, "phase") != 4);
  }

  private static PairGame deal() {
    Phone.play(2);
    PairGame game = Phone.canvas.pairScreen;
    // 3 is the dialog before the deal.
    assertEquals(3, game.screen);
    Phone.key(53);
    Phone.waitFor(() -> game.screen == 0);
    return game;
  }

  private static void toTheMenu() {
    Phone.key(-6);
    // 2 is the OPEN / THE_MENU question; down and fire answer YES.
    assertEquals(2, Phone.canvas.pairScreen.screen);
    Phone.key(56, 53);
    Phone.menu();
  }

  @Test
  public void aDealPlayedToTheLastPairEndsInNameEntry() {
    PairGame game = deal();
    int[] faces = new int[32];
    for (int cell = 0; cell < 64; cell++) {
      // Every face below 32 appears twice, 64 cards in all.
      faces[face(game, cell)]++;
    }
    for (int value = 0; value < 32; value++) {
      assertEquals(2, faces[value]);
    }

    // two pairs in a row score 10 and 20 and leave the board; two cards that differ stay
    int second = partner(game, 0, true);
    turn(game, 0, second);
    assertEquals(64, face(game, 0));
    assertEquals(64, face(game, second));
    assertEquals(10, game.score);
    // Cell 0 is gone, so this finds the first card still on the board.
    int first = partner(game, 0, false);
    turn(game, first, partner(game, first, true));
    assertEquals(30, game.score);
    first = partner(game, 0, false);
    // A later card with another face, so this turn is a miss.
    second = partner(game, first, false);
    turn(game, first, second);
    assertEquals(30, game.score);
    assertEquals(3, game.turns);
    assertTrue(face(game, first) != 64 && face(game, second) != 64);

    // then every pair but the last in a row: the streak climbs to 29, 10 x the streak a pair; the last pair ends the game
    for (int streak = 1; streak <= 29; streak++) {
      first = partner(game, 0, false);
      turn(game, first, partner(game, first, true));
    }
    Phone.waitFor(() -> game.screen == 4);
    // 30 + 10 * (1 + ... + 29) = 30 + 4350 = 4380.
    assertEquals(30 + 10 * (29 * 30 / 2), game.score);
    // 3 turns before the loop and 29 in it.
    assertEquals(32, game.turns);

    // the final dialog counts the turns off the score, then fire opens name entry
    Phone.key(53);
    Phone.waitFor(() -> game.turns == 0);
    // One point comes off for each turn: 4380 - 32.
    assertEquals(4380 - 32, game.score);
    Phone.key(53);
    assertEquals(6, Phone.canvas.menuScreen.state);
    assertEquals(2, Phone.get(Phone.canvas.menuScreen, "gameType"));
    Phone.key(-6, -6);
  }

  @Test
  public void theInGameMenuAndContinue() {
    PairGame game = deal();
    // the last cell is dealt like any other: in three deals it holds card 0 once in 32768
    int lastCells = face(game, 63);
    int other = partner(game, 0, false);
    turn(game, 0, other);

    // BEGIN / NEW_GAME: no goes back to the game, yes deals anew
    Phone.key(-7);
    assertEquals(1, game.screen);
    Phone.key(53);
    assertEquals(0, game.screen);
    // NO kept the one turn already played.
    assertEquals(1, game.turns);
    Phone.key(-7, 56, 53);
    Phone.waitFor(() -> game.screen == 0);
    assertEquals(0, game.turns);
    lastCells += face(game, 63);

    // OPEN / THE_MENU: no goes back to the game, yes to the main menu
    turn(game, 0, partner(game, 0, false));
    int[][] board = new int[8][];
    for (int row = 0; row < 8; row++) {
      // Each row is copied, so later play cannot change the saved board.
      board[row] = (int[]) game.board[row].clone();
    }
    // Left soft key, then fire on the preselected NO.
    Phone.key(-6, 53);
    assertEquals(0, game.screen);
    toTheMenu();

    // IN_GAME / CONTINUE: yes continues the game left unfinished, no deals anew
    Phone.play(2);
    PairGame resumed = Phone.canvas.pairScreen;
    Phone.key(53);
    // 6 is the IN_GAME / CONTINUE question, with YES preselected.
    assertEquals(6, resumed.screen);
    Phone.key(53);
    Phone.waitFor(() -> resumed.screen == 0);
    // The resumed game holds the same deal and turn count.
    assertArrayEquals(board, resumed.board);
    assertEquals(1, resumed.turns);
    toTheMenu();
    Phone.play(2);
    PairGame fresh = Phone.canvas.pairScreen;
    Phone.key(53, 50, 53);
    Phone.waitFor(() -> fresh.screen == 0);
    assertEquals(0, fresh.turns);
    assertTrue(lastCells + face(fresh, 63) > 0);
    toTheMenu();
  }
}
