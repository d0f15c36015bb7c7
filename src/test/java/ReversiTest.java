import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReversiTest {

  /** From the main menu into a new Reversi game: the help screen first, then fire. */
  private static ReversiGame newGame() {
    Phone.play(0);
    ReversiGame game = Phone.canvas.reversiScreen;
    assertEquals(3, game.state);
    Phone.key(53);
    assertEquals(0, game.state);
    // A new board holds four discs in all, so the sum minus 2 is 2.
    assertEquals(2, count(game, 1) + count(game, 2) - 2);
    return game;
  }

  private static int count(ReversiGame game, int side) {
    int discs = 0;
    for (int index = 0; index < 64; index++) {
      discs += game.board[index / 8][index % 8] == side ? 1 : 0;
    }
    return discs;
  }

  /** Sets the board from rows of '.', 'X' (the player) and 'O' (the phone), the player to move. */
  private static void set(ReversiGame game, String... rows) {
    for (int index = 0; index < 64; index++) {
      // '.' maps to 0, 'X' to 1 and 'O' to 2.
      game.board[index / 8][index % 8] = ".XO".indexOf(rows[index / 8].charAt(index % 8));
    }
    game.currentPlayer = 1;
  }

  private static void place(ReversiGame game, int row, int col) {
    game.cursor = row * 8 + col;
    Phone.key(53);
  }

  /** Name entry takes the name, the score screen shows the table, and back leads to the main menu. */
  private static void leaveNameEntry() {
    Phone.key(-6);
    assertEquals(5, Phone.canvas.menuScreen.state);
    Phone.key(-6);
  }

  @Test
  public void aGamePlayedToTheEndHandsTheScoreToNameEntry() {
    ReversiGame game = newGame();
    // Both set to 1 so the loop below runs without long waits.
    game.animDelay = 1;
    game.idleLimit = 1;
    Phone.key(50, 53);
    assertEquals(4, count(game, 1));
    while (game.state == 0) {
      Phone.waitFor(() -> game.currentPlayer == 1 || game.state != 0);
      int discs = count(game, 1) + count(game, 2);
      // Stops at the first tap that changes the disc count, that is, at an accepted move.
      for (int index = 0; index < 64 && game.state == 0 && count(game, 1) + count(game, 2) == discs; index++) {
        // Cells are 28 pixels from (8, 48), tapped at their centres; index 10 is row 1, col 2, at
        // (78, 90).
        Phone.tap(8 + index % 8 * 28 + 14, 48 + index / 8 * 28 + 14);
      }
    }
    assertEquals(4, game.state);
    assertFalse(game.resumable);
    assertEquals(count(game, 1), game.score);
    Phone.key(53);
    assertEquals(6, Phone.canvas.menuScreen.state);
    assertEquals(0, Phone.canvas.screen);
    leaveNameEntry();
  }

  @Test
  public void theRulesOfAMove() {
    ReversiGame game = newGame();

    // a move that brackets nothing is refused
    place(game, 0, 0);
    assertEquals(0, game.board[0][0]);
    assertEquals(1, game.currentPlayer);

    // one move turns every bracketed line, in several directions at once, and nothing beyond
    set(game, "........", ".X.X....", "..OO....", ".XO.O...", "...O....", "...O....", "...X....", "........");
    place(game, 3, 3);
    assertEquals(1, game.board[3][2]);
    assertEquals(1, game.board[2][3]);
    assertEquals(1, game.board[2][2]);
    assertEquals(1, game.board[4][3]);
    assertEquals(1, game.board[5][3]);
    assertEquals(2, game.board[3][4]);
    assertEquals(2, game.currentPlayer);
    // Lets the phone answer before the next board is set.
    Phone.waitFor(() -> game.currentPlayer == 1);

    // the phone has no move after this one: it passes and the player moves again
    set(game, "XO......", "........", "........", "........", "........", "........", "........", "XO......");
    // After this move the phone's only disc, at (7,1), brackets nothing, so it must pass.
    place(game, 0, 2);
    assertEquals(1, game.board[0][1]);
    assertEquals(1, game.currentPlayer);
    assertEquals(0, game.state);

    // neither side can move: the game ends with the player's discs as the score
    set(game, "XO......", "........", "........", "........", "........", "........", "........", "........");
    // Only the player's discs are left, so the score is 3.
    place(game, 0, 2);
    assertEquals(4, game.state);
    assertFalse(game.resumable);
    assertEquals(3, game.score);
    Phone.key(53);
    assertTrue(Phone.canvas.menuScreen.state == 6);
    leaveNameEntry();
  }
}
