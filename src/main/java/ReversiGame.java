/*
 * Runs Reversi on an 8x8 board between the player (side 1, dark discs) and the phone (side 2,
 * light discs), as one screen of the canvas. The canvas hands it keys and pointer events, calls
 * update each frame to step the new disc's animation and the phone's turn, and calls paint to
 * draw. `state` decides whether the help page, the bare board or a question box over it gets input
 * and is drawn. flips is both the legality test and the disc-turning step, and place, hasMove and
 * computerMove are built on it; taps are turned into key codes handed to the canvas's keyPressed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Reversi against the phone on 8x8. The board and the discs are drawn with
 * Graphics primitives, the texts with the menu's BitmapFont.
 */
public final class ReversiGame {
  public static final int GAME_AREA = 0;
  public static final int MENU_REVERSI = 1;
  public static final int DLG_BEGIN = 2;
  public static final int DLG_HELP = 3;
  public static final int DLG_FINAL = 4;
  public static final int NEW_MENU = 6;

  /**
   * The game opens on the help page; fire there either starts a game or asks whether to continue
   * the unfinished one.
   */
  public int state = DLG_HELP;
  public int score;

  // the game as PauseRecordState keeps it; a cell holds 0 (empty), 1 (the player) or 2 (the phone)
  public boolean resumable = false;
  public int currentPlayer = 1;
  public int difficulty = 1;
  /**
   * A cell index, row * boardSize + col: 27 is row 3, col 3, one of the four starting discs.
   */
  public int cursor = 27;
  public int boardSize = 8;
  public int[][] board = new int[8][8];

  // frames between the steps of a new disc's animation, and frames the phone waits before it moves
  public int animDelay = 2;
  public int idleLimit = 10;
  private int animFrame;
  private int idleFrame;
  /**
   * Index of the disc that is animating; -1 means none, so paint draws every disc at full size.
   */
  private int lastMove = -1;

  private Strings texts;
  private BitmapFont font;
  private TextWrapper textPanel;
  private Vector helpLines;
  private int helpContentHeight;
  private int helpViewHeight;
  private int scrollY = 0;
  private int dragStartY;
  private int menuSelected;
  private int cell;
  private int boardX;
  private int boardY;
  /**
   * Size of the grey bottom-corner zones that stand in for the soft keys: a tap in the left one
   * acts as key -6, in the right one as -7.
   */
  private int cornerWidth = 40;
  private int cornerHeight = 24;

  public ReversiGame() {
    texts = new Strings();
    font = MidletMain.canvas.menuScreen.fontRenderer;
    // The board must fit the width and the height left between the two corner bands, less a
    // 16-pixel margin. On a 240x320 screen: min(240, 320 - 48) = 240, minus 16 is 224, / 8 gives a
    // cell of 28.
    cell = (Math.min(SentinelValues.screenWidth, SentinelValues.screenHeight - (cornerHeight << 1)) - 16) / boardSize;
    // The shift binds after the subtraction, so this centres the board: (240 - 224) >> 1 = 8, and
    // boardY (320 - 224) >> 1 = 48.
    boardX = SentinelValues.screenWidth - cell * boardSize >> 1;
    boardY = SentinelValues.screenHeight - cell * boardSize >> 1;
    textPanel = new TextWrapper();
    textPanel.configure(Font.getFont(0, 0, 8), font);
    // Wrapped to screenWidth - 32, the same width paint clips the help page to. The font comes
    // from the menu screen, so that must exist before this constructor runs.
    helpLines = textPanel.wrapText(new StringBuffer().append(texts.get("CONTROL")).append("\n").append(texts.get("INSTR")).toString(), SentinelValues.screenWidth - 32);
    helpContentHeight = (helpLines.size() - 2) * font.getHeight();
    // The visible help height: the screen less one corner band and 32 pixels of margin.
    helpViewHeight = SentinelValues.screenHeight - cornerHeight - 32;
  }

  public final void release() {
    texts = null;
    textPanel = null;
    helpLines = null;
    System.gc();
  }

  private void newGame() {
    for (int index = 0; index < boardSize * boardSize; index++) {
      board[index / boardSize][index % boardSize] = 0;
    }
    // The standard start: two discs of each side crossed in the middle four cells, the player to
    // move first.
    board[3][3] = 2;
    board[4][4] = 2;
    board[3][4] = 1;
    board[4][3] = 1;
    currentPlayer = 1;
    cursor = 27;
    lastMove = -1;
    // Marks a game in progress; it stays true until place ends the game.
    resumable = true;
    state = GAME_AREA;
  }

  private boolean inside(int row, int col) {
    return row >= 0 && row < boardSize && col >= 0 && col < boardSize;
  }

  // how many discs of the other side a disc of this side at (row, col) brackets, in all eight directions; turns them when asked
  private int flips(int row, int col, int side, boolean turn) {
    int total = 0;
    // Also makes the zero direction (dRow = dCol = 0) harmless, because the while below then stops
    // at once on the empty cell.
    if (board[row][col] != 0) {
      return 0;
    }
    for (int dRow = -1; dRow <= 1; dRow++) {
      for (int dCol = -1; dCol <= 1; dCol++) {
        int r = row + dRow;
        int c = col + dCol;
        int count = 0;
        // 3 - side is the other side (1 gives 2, 2 gives 1). The walk counts the unbroken run of
        // the other side's discs in this direction.
        while (inside(r, c) && board[r][c] == 3 - side) {
          r += dRow;
          c += dCol;
          count++;
        }
        // The run only counts when a disc of this side closes it; a run ending at the edge or on
        // an empty cell turns nothing.
        if (count > 0 && inside(r, c) && board[r][c] == side) {
          total += count;
          // Walks back from the closing disc count steps, turning exactly the bracketed run.
          while (turn && count-- > 0) {
            r -= dRow;
            c -= dCol;
            board[r][c] = side;
          }
        }
      }
    }
    return total;
  }

  private boolean hasMove(int side) {
    for (int index = 0; index < boardSize * boardSize; index++) {
      if (flips(index / boardSize, index % boardSize, side, false) > 0) {
        return true;
      }
    }
    return false;
  }

  private int count(int side) {
    int discs = 0;
    for (int index = 0; index < boardSize * boardSize; index++) {
      if (board[index / boardSize][index % boardSize] == side) {
        discs++;
      }
    }
    return discs;
  }

  // a move that brackets nothing is refused; then the other side moves, or passes, or, when neither can move, the game ends
  private void place(int index, int side) {
    // flips must run before the new disc is set, since it returns 0 for a cell that is already
    // taken.
    if (flips(index / boardSize, index % boardSize, side, true) == 0) {
      return;
    }
    board[index / boardSize][index % boardSize] = side;
    lastMove = index;
    // Restarts the grow-in animation for the new disc; update also waits for it to finish before
    // the phone moves.
    animFrame = 0;
    // If the other side cannot move it passes and this side moves again; when neither can, the
    // final dialog shows the player's disc count as the score.
    if (hasMove(3 - side)) {
      currentPlayer = 3 - side;
    } else if (!hasMove(side)) {
      resumable = false;
      score = count(1);
      state = DLG_FINAL;
    }
  }

  // the phone takes the move that turns the most discs; its level sets how much more a corner weighs
  private void computerMove() {
    int best = 0;
    int bestValue = 0;
    for (int index = 0; index < boardSize * boardSize; index++) {
      int value = flips(index / boardSize, index % boardSize, 2, false);
      // Only the four corner cells get the bonus, and only when the move is legal. At difficulty 1
      // a corner turning one disc scores 11 and beats a side move turning 10.
      if (value > 0 && (index / boardSize == 0 || index / boardSize == boardSize - 1) && (index % boardSize == 0 || index % boardSize == boardSize - 1)) {
        value += 10 * difficulty;
      }
      // Strict comparison keeps the lowest index among equal values.
      if (value > bestValue) {
        bestValue = value;
        best = index;
      }
    }
    place(best, 2);
  }

  public final void update() {
    if (state != GAME_AREA) {
      return;
    }
    // With animDelay 2 the animation lasts 6 frames.
    if (animFrame < 3 * animDelay) {
      animFrame++;
    } else if (currentPlayer == 2) {
      // After the animation, the phone waits idleLimit frames and moves on the next one; idleFrame
      // goes back to 0 for its next turn.
      if (idleFrame < idleLimit) {
        idleFrame++;
        return;
      }
      idleFrame = 0;
      computerMove();
    }
  }

  private void scrollHelp(int step) {
    scrollY += step;
    // Clamps scrollY between helpViewHeight - helpContentHeight and 0. The upper clamp runs last,
    // so text shorter than the view stays at 0.
    if (scrollY < helpViewHeight - helpContentHeight) {
      scrollY = helpViewHeight - helpContentHeight;
    }
    if (scrollY > 0) {
      scrollY = 0;
    }
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
    g.setColor(0x808080);
    g.fillRect(0, SentinelValues.screenHeight - cornerHeight, cornerWidth, cornerHeight);
    g.fillRect(SentinelValues.screenWidth - cornerWidth, SentinelValues.screenHeight - cornerHeight, cornerWidth, cornerHeight);
    if (state == DLG_HELP) {
      // Limits the help text to its frame; the clip is reset afterwards so later drawing is not
      // cut.
      g.setClip(16, 16, SentinelValues.screenWidth - 32, helpViewHeight);
      textPanel.drawPage(helpLines, 0, 16, 16 + scrollY, SentinelValues.screenWidth - 32, helpContentHeight, g);
      g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
      return;
    }
    g.setColor(0x006600);
    g.fillRect(boardX, boardY, cell * boardSize, cell * boardSize);
    g.setColor(0x003300);
    for (int line = 0; line <= boardSize; line++) {
      g.drawLine(boardX + line * cell, boardY, boardX + line * cell, boardY + cell * boardSize);
      g.drawLine(boardX, boardY + line * cell, boardX + cell * boardSize, boardY + line * cell);
    }
    for (int index = 0; index < boardSize * boardSize; index++) {
      int side = board[index / boardSize][index % boardSize];
      if (side != 0) {
        int inset = 2;
        if (index == lastMove && animFrame < 3 * animDelay) {
          // Integer division makes the disc grow in steps. With animDelay 2 and cell 28 (cell >> 3
          // = 3), frames 0 to 5 give extra insets 9, 6, 6, 3, 3, 0.
          inset += (3 * animDelay - animFrame) / animDelay * (cell >> 3);
        }
        g.setColor(side == 1 ? 0x202020 : 0xF0F0F0);
        g.fillArc(boardX + index % boardSize * cell + inset, boardY + index / boardSize * cell + inset, cell - (inset << 1), cell - (inset << 1), 0, 360);
      }
    }
    String discs = Integer.toString(count(2));
    // The player's disc count goes above the board's left end, the phone's right-aligned above its
    // right end.
    font.drawString(g, boardX, boardY - font.getHeight() - 4, Integer.toString(count(1)));
    font.drawString(g, boardX + cell * boardSize - font.stringWidth(discs), boardY - font.getHeight() - 4, discs);
    switch (state) {
      case GAME_AREA:
        g.setColor(0xFFFF00);
        g.drawRect(boardX + cursor % boardSize * cell, boardY + cursor / boardSize * cell, cell, cell);
        break;
      case MENU_REVERSI:
        paintBox(g, new String[] {texts.get("BEGIN"), texts.get("NEW_GAME"), texts.get("NO"), texts.get("YES")}, menuSelected);
        break;
      case DLG_BEGIN:
        paintBox(g, new String[] {texts.get("OPEN"), texts.get("THE_MENU"), texts.get("NO"), texts.get("YES")}, menuSelected);
        break;
      case DLG_FINAL:
        // The final box always lights row 1, the OK row.
        paintBox(g, new String[] {new StringBuffer().append(texts.get("SCORE")).append(" : ").append(score).toString(), texts.get("OK")}, 1);
        break;
      case NEW_MENU:
        paintBox(g, new String[] {texts.get("IN_GAME"), texts.get("CONTINUE"), texts.get("NO"), texts.get("YES")}, menuSelected);
        break;
    }
  }

  // the top of a box of this many rows in the middle of the screen
  private int boxY(int rows) {
    // Centres the box: with a 16-pixel font and 4 rows, lineHeight is 24 and (320 - 96) >> 1 gives
    // 112.
    return SentinelValues.screenHeight - rows * (font.getHeight() + 8) >> 1;
  }

  // a box of rows in the middle of the screen, the selected row lit
  private void paintBox(Graphics g, String[] rows, int selected) {
    int lineHeight = font.getHeight() + 8;
    int boxY = boxY(rows.length);
    g.setColor(0x000080);
    g.fillRect(16, boxY, SentinelValues.screenWidth - 32, rows.length * lineHeight);
    g.setColor(0x4040C0);
    // The selected row is lit by a lighter band drawn over the box before the texts.
    g.fillRect(16, boxY + selected * lineHeight, SentinelValues.screenWidth - 32, lineHeight);
    for (int row = 0; row < rows.length; row++) {
      font.drawStringCentered(g, SentinelValues.screenWidth, boxY + row * lineHeight + (lineHeight >> 1), rows[row]);
    }
  }

  // the row of a box of this many rows under y, or -1
  private int rowAt(int y, int rows) {
    int lineHeight = font.getHeight() + 8;
    int top = boxY(rows);
    if (y < top || y >= top + rows * lineHeight) {
      return -1;
    }
    return (y - top) / lineHeight;
  }

  final void handleKey(int key) {
    if (key == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
      GameCanvas.keyState |= 2;
      if (state == GAME_AREA) {
        // Adding boardSize * (boardSize - 1) modulo 64 moves up one row and wraps from the top row
        // to the bottom: 3 becomes 59.
        cursor = (cursor + boardSize * (boardSize - 1)) % (boardSize * boardSize);
      } else if (state == DLG_HELP) {
        scrollHelp(font.getHeight());
      } else {
        // In the question boxes up picks row 2 (NO) and down row 3 (YES); fire then acts on
        // menuSelected.
        menuSelected = 2;
      }
      return;
    }
    if (key == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
      GameCanvas.keyState |= 0x40;
      if (state == GAME_AREA) {
        cursor = (cursor + boardSize) % (boardSize * boardSize);
      } else if (state == DLG_HELP) {
        scrollHelp(-font.getHeight());
      } else {
        menuSelected = 3;
      }
      return;
    }
    if (key == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
      // Left and right clear each other's bit, so only one of them is ever set.
      GameCanvas.keyState = (GameCanvas.keyState | 4) & ~0x20;
      if (state == GAME_AREA) {
        // Wraps within the row: column 0 goes to column 7 of the same row, and the right key wraps
        // 7 back to 0.
        cursor += cursor % boardSize == 0 ? boardSize - 1 : -1;
      }
      return;
    }
    if (key == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
      GameCanvas.keyState = (GameCanvas.keyState | 0x20) & ~4;
      if (state == GAME_AREA) {
        cursor += cursor % boardSize == boardSize - 1 ? 1 - boardSize : 1;
      }
      return;
    }
    if (key == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
      GameCanvas.keyState += 256;
      switch (state) {
        case GAME_AREA:
          if (currentPlayer == 1) {
            // Fire only places for the player's own turn; during the phone's turn it is ignored.
            place(cursor, 1);
          }
          return;
        case MENU_REVERSI:
          if (menuSelected == 3) {
            newGame();
          } else {
            state = GAME_AREA;
          }
          return;
        case DLG_BEGIN:
          if (menuSelected == 3) {
            MidletMain.canvas.menuScreen.reset();
            MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
          } else {
            state = GAME_AREA;
          }
          return;
        case DLG_HELP:
          if (resumable) {
            menuSelected = 3;
            // With a game in progress, fire asks whether to continue, with YES (continue)
            // preselected; NO starts a new game.
            state = NEW_MENU;
          } else {
            newGame();
          }
          return;
        case DLG_FINAL:
          // Hands over to the menu screen in its state 6, which the tests show to be name entry.
          MidletMain.canvas.menuScreen.initGame(0);
          MidletMain.canvas.menuScreen.state = 6;
          MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
          return;
        case NEW_MENU:
          if (menuSelected == 3) {
            state = GAME_AREA;
          } else {
            newGame();
          }
          return;
      }
      return;
    }
    if (key == -6) {
      GameCanvas.keyState |= 0x200;
      if (state == GAME_AREA) {
        // Both soft-key questions open with NO lit, so an extra fire returns to the game.
        menuSelected = 2;
        state = DLG_BEGIN;
      } else if (state == DLG_HELP) {
        MidletMain.canvas.menuScreen.reset();
        MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
      }
      return;
    }
    if (key == -7) {
      GameCanvas.keyState |= 0x400;
      if (state == GAME_AREA) {
        menuSelected = 2;
        state = MENU_REVERSI;
      } else if (state == DLG_HELP || state == DLG_FINAL) {
        // From the help page or the final dialog, the right soft key hands fire to the canvas.
        MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
      }
    }
  }

  // the same key-state bookkeeping as the menu's
  protected static void handleKeyRelease(int key) {
    GameMenu.handleKeyRelease(key);
  }

  protected final void handlePointerPress(int x, int y) {
    if (y >= SentinelValues.screenHeight - cornerHeight && (x < cornerWidth || x >= SentinelValues.screenWidth - cornerWidth)) {
      MidletMain.canvas.keyPressed(x < cornerWidth ? -6 : -7);
      return;
    }
    switch (state) {
      case GAME_AREA:
        if (x >= boardX && x < boardX + cell * boardSize && y >= boardY && y < boardY + cell * boardSize) {
          // For example x = 69, y = 133 on the 240x320 layout gives row (133 - 48) / 28 = 3,
          // column (69 - 8) / 28 = 2, cursor 26.
          cursor = (y - boardY) / cell * boardSize + (x - boardX) / cell;
          MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
        }
        break;
      case DLG_HELP:
        // Only records where a drag starts; handlePointerDrag does the scrolling.
        dragStartY = y;
        break;
      case DLG_FINAL:
        if (rowAt(y, 2) == 1) {
          MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
        }
        break;
      default:
        // the questions: NO and YES are rows 2 and 3
        int row = rowAt(y, 4);
        if (row >= 2) {
          menuSelected = row;
          MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
        }
        break;
    }
  }

  protected final void handlePointerDrag(int x, int y) {
    if (state == DLG_HELP) {
      scrollHelp(y - dragStartY);
      // Moving the start along makes each drag event scroll by its own step, not by the whole
      // distance again.
      dragStartY = y;
    }
  }

  protected final void handlePointerRelease(int x, int y) {
    GameCanvas.resetInput();
  }
}
