/*
 * Runs an 8x8 memory pair game on a MIDP canvas. It deals 32 card values onto 64 cells, lets the
 * player flip two cards per turn by key or pointer, animates each reveal, removes matched pairs
 * and scores runs of matches. The screen field picks which of seven views paint, update and the
 * pointer and key handlers serve. Most pointer handlers turn taps into keyPressed calls on
 * MidletMain.canvas, so keys and touches share one path. Images are loaded per view and nulled
 * when it is left, so that view's load method must run before it is painted. Turn progress lives
 * in board, phase, firstCard, secondCard, streak, score and turns, which paintBoard and keyPressed
 * both read and advance.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PairGame {
  /**
   * Values for screen. paint, update and the pointer and key handlers each switch on it.
   */
  public static final int GAME_AREA = 0;
  public static final int MENU_PAIR = 1;
  public static final int DLG_BEGIN = 2;
  public static final int DLG_HELP = 3;
  public static final int DLG_FINAL = 4;
  public static final int NEW_SCREEN = 5;
  public static final int NEW_MENU = 6;

  /**
   * Starts at NEW_SCREEN (5), whose paint draws cardImage at cardX and cardY, so card images must
   * be loaded before the first paint in this state.
   */
  public int screen = 5;

  /**
   * Pixels added to slideOffset per painted frame; a 320-pixel-tall screen gives 5. The screen
   * must be at least 64 pixels tall: below that this is 0, slides never advance, and the divisions
   * by frameStep in paintBoard throw.
   */
  public int frameStep = SentinelValues.screenHeight / 64;
  /**
   * Hold time for the enlarged card image, measured as a slideOffset value: 16 steps, so 80 on a
   * 320-pixel screen. The equality test against it is reached exactly because slideOffset restarts
   * at 0 and grows by frameStep.
   */
  public int pauseFrames = frameStep << 4;
  /**
   * Set once a deal is made and cleared when the final score panel opens. When help is left, it
   * decides between the resume menu (NEW_MENU) and a fresh deal.
   */
  public boolean dirty = false;
  private FrameTable fontTables;

  private CenterUtil imageLoader;
  private BitmapFont textFont;
  private Image background;
  private Image turnImage;
  private Image numbersImage;
  /**
   * Per-glyph spans: glyph width plus 2, except the last glyph, which keeps its plain width. The
   * field is static, so all instances share it, and release nulls it.
   */
  private static byte[] charSpans;
  private Image menuBarImage;
  private Image menuImage;
  private Image starImage;

  /**
   * Bottom-bar layout positions are set from image sizes in loadMenuImages and mean nothing until
   * it has run.
   */
  private int turnX;

  private int centerX;

  private int numbersX;

  private int starX;

  private int menuX;

  private int menuRightX;

  private int starRightX;

  private int turnY;

  private int starY;

  private int menuY;

  private Image cardImage;
  private SpriteAnimator selectSprite;
  private SpriteAnimator flipSprite;
  private SpriteAnimator tickSprite;
  private SpriteAnimator crossSprite;
  private SpriteAnimator bonusSprite;
  private Image[] cardFaces;
  private Image[] cardBacks;
  /**
   * Cell values 0 to 31 name a card, each stored in two cells after a deal; 64 marks a removed
   * card. Cell index i (0..63) addresses board[i / 8][i % 8], cardX[i % 8] and cardY[i / 8]. 64
   * also means no card picked in firstCard and secondCard.
   */
  public int[][] board;
  private int[] cardX;
  private int[] cardY;
  /**
   * Highlighted cell index. moveCursor keeps it within 0..63, and pointerPressed sets it from a
   * hit row and column.
   */
  private int cursor;
  /**
   * Paint counter. In paintBoard it cycles 0..10 and shows select frame 1 for values 5..10, frame
   * 0 below that. On the final panel it cycles 0..5 and paces the score countdown.
   */
  private int animTick;
  /**
   * Countdown for the flip in paintCardCover. It is reset to 55 when a card is picked and lowered
   * by 1 per paint down to -10; the face shows from the twelfth paint on, once it is below 45.
   */
  private int revealAlpha;
  /**
   * Grows by 8 per NEW_SCREEN paint up to 512. pileHeight / 8 is the number of cells drawn, so the
   * dealing animation adds one cell per paint over 64 paints.
   */
  private int pileHeight;
  private int spacing;
  /**
   * Pixels the select sprite is drawn up and left of a card's origin.
   */
  private int spriteOffset;
  /**
   * Turn state: 0 waits for a first pick; 1 flips the first card and slides its large image; 2
   * shows it and waits for a second pick; 3 flips the second card; 4 shows the result while the
   * images slide apart; 5 slides in the last pair before the score panel.
   */
  private int phase;
  private int firstCard;
  private int secondCard;
  public int score;
  public int turns;
  private int leftButtonX;
  private int rightButtonX;
  private int buttonY;
  private int markY;
  private int markX;
  private int bonusX;
  private int bonusY;
  /**
   * Consecutive matches. It is raised when the second pick matches and zeroed on a miss. A match
   * adds 10 * streak, so three matches in a row score 10, 20, then 30.
   */
  private int streak;
  /**
   * True makes NEW_SCREEN deal a new board; false makes it resume the current one.
   */
  private boolean ready;
  private Image cardBackImage;
  /**
   * Pixel progress of whichever slide paintBoard is running. Each step resets it to 0 and advances
   * it by frameStep per paint.
   */
  private int slideOffset;
  /**
   * Sub-step of phases 1 and 3: 1 rises from the bottom edge, 2 holds at buttonY for pauseFrames,
   * 3 (phase 1 only) sinks back out.
   */
  private int animState;
  private SpriteAnimator menuSprite;
  private SpriteAnimator tableSprite;
  private Image dottedImage;
  private int menuButtonX;
  private int menuButtonY;
  /**
   * Highlighted dialog button: 2 is the NO row and 3 the YES row. keyPressed and the hit tests
   * keep it to these two values.
   */
  private int menuSelected;
  private int tableX;
  private int tableY;
  private Image backImage;
  private SpriteAnimator yesNoSprite;
  private int yesNoX;
  private int yesNoY;
  private int backY;
  private int panelX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;

  private Vector helpLines;

  private static Font helpFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private Strings texts;
  private SpriteAnimator scoreTableSprite;
  private int scoreYesNoX;
  private int scoreYesNoY;
  private int scoreTableX;
  private int scoreTableY;
  /**
   * False until the first fire on the final panel. After that, card and bar images are gone, the
   * score countdown runs, and the next fire leaves the game.
   */
  private boolean finished;

  /**
   * Instance field initializers run before this body, so resourcePath, scrollY, panelPad and
   * panelInset already hold their values when loadPanel runs at the end.
   */
  public PairGame() {
    fontTables = new FrameTable();
    imageLoader = new CenterUtil();
    texts = new Strings();
    textPanel = new TextWrapper();

    board = new int[8][8];
    score = 0;
    turns = 0;
    // Prefixes GameCanvas.resourceRoot to the initial resourcePath; every image path below is
    // built from the result.
    resourcePath = GameCanvas.resourceRoot + resourcePath;

    // Each codes array is index-matched with the widths array of the same resolution.
    // setupBackgroundLayout hands one such pair to BitmapFont, together with running offsets built
    // from the widths.
    short[] codes480 = new short[] {65, 198, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 193, 8364, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163, 165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208, 191, 161, 47, 32};
    byte[] kerningFlags = new byte[] {23, 29, 22, 22, 26, 20, 18, 24, 23, 12, 18, 22, 19, 29, 24, 27, 21, 27, 20, 21, 23, 23, 23, 31, 22, 23, 21, 23, 23, 24, 23, 23, 23, 24, 23, 25, 19, 19, 19, 19, 12, 12, 16, 15, 19, 23, 23, 27, 27, 27, 27, 27, 23, 23, 23, 23, 23, 21, 21, 21, 20, 19, 21, 21, 17, 19, 20, 18, 23, 17, 27, 17, 20, 18, 26, 24, 13, 13, 13, 13, 13, 13, 11, 30, 15, 21, 20, 23, 22, 19, 11, 11, 10, 10, 10, 10, 16, 12, 16, 14, 21, 12, 20, 14, 20, 20, 22, 20, 22, 20, 21, 22, 22, 26, 17, 12, 17, 10};
    short[] codes176 = new short[] {65, 66, 198, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 193, 8364, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163, 165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208, 191, 161, 47, 32};
    byte[] widths176 = new byte[] {10, 7, 11, 9, 9, 7, 7, 10, 9, 4, 6, 8, 7, 11, 9, 10, 7, 10, 8, 8, 7, 9, 10, 12, 9, 9, 8, 10, 10, 9, 9, 10, 10, 9, 8, 10, 7, 7, 7, 7, 5, 5, 5, 6, 7, 9, 9, 10, 10, 10, 10, 10, 9, 9, 8, 9, 8, 8, 8, 9, 8, 8, 8, 9, 6, 8, 8, 8, 10, 6, 11, 7, 8, 7, 10, 9, 5, 5, 6, 6, 5, 5, 4, 12, 6, 8, 8, 9, 9, 8, 4, 5, 4, 5, 5, 4, 6, 4, 6, 6, 8, 4, 8, 6, 8, 7, 8, 8, 8, 7, 8, 8, 8, 10, 6, 4, 7, 7, 5};
    short[] codes128 = new short[] {65, 198, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 193, 8364, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163, 165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208, 191, 161, 32};
    byte[] widths128 = new byte[] {7, 9, 7, 7, 7, 6, 6, 7, 7, 4, 6, 7, 6, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 10, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 8, 7, 5, 5, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 6, 7, 7, 7, 8, 9, 9, 9, 10, 7, 9, 11, 10, 9, 5, 5, 6, 6, 5, 5, 4, 8, 7, 7, 7, 8, 6, 4, 4, 4, 4, 4, 5, 7, 4, 8, 6, 8, 8, 7, 5, 7, 7, 8, 7, 7, 7, 7, 7, 7, 8, 7, 4, 4};
    short[] codes = new short[] {65, 66, 198, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 193, 8364, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163, 165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208, 191, 161, 47, 32};
    byte[] widths = new byte[] {10, 7, 11, 9, 9, 7, 7, 10, 9, 4, 6, 8, 7, 11, 9, 10, 7, 10, 8, 8, 7, 9, 10, 12, 9, 9, 8, 10, 10, 9, 9, 10, 10, 9, 8, 10, 7, 7, 7, 7, 5, 5, 5, 6, 7, 9, 9, 10, 10, 10, 10, 10, 9, 9, 8, 9, 8, 8, 8, 9, 8, 8, 8, 9, 6, 8, 8, 8, 10, 6, 11, 7, 8, 7, 10, 9, 5, 5, 6, 6, 5, 5, 4, 12, 6, 8, 8, 9, 9, 8, 4, 5, 4, 5, 5, 4, 6, 4, 6, 6, 8, 4, 8, 6, 8, 7, 8, 8, 8, 7, 8, 8, 8, 10, 6, 4, 7, 7, 5};
    byte[] widths480 = new byte[] {23, 29, 22, 22, 26, 20, 18, 24, 23, 12, 18, 22, 19, 29, 24, 27, 21, 27, 20, 21, 23, 23, 23, 31, 22, 23, 21, 23, 23, 24, 23, 23, 23, 24, 23, 25, 19, 19, 19, 19, 12, 12, 16, 15, 19, 23, 23, 27, 27, 27, 27, 27, 23, 23, 23, 23, 23, 21, 21, 21, 20, 19, 21, 21, 17, 19, 20, 18, 23, 17, 27, 17, 20, 18, 26, 24, 13, 13, 13, 13, 13, 13, 11, 30, 15, 21, 20, 23, 22, 19, 11, 11, 10, 10, 10, 10, 16, 12, 16, 14, 21, 12, 20, 14, 20, 20, 22, 20, 22, 20, 21, 22, 22, 26, 17, 12, 17, 10};
    // Tables must be stored before loadBackground, because setupBackgroundLayout reads them.
    // loadPanel needs the textFont that step builds, so it comes last.
    fontTables.codes480 = codes480;
    fontTables.codes176 = codes176;
    fontTables.widths176 = widths176;
    fontTables.codes128 = codes128;
    fontTables.widths128 = widths128;
    fontTables.codes = codes;
    fontTables.widths = widths;
    fontTables.widths480 = widths480;

    loadBackground();
    loadPanel();
  }

  /**
   * Drops the images, glyph tables and board. After this the object cannot be painted or handled,
   * since every view reads some of them. The second gc runs once the static tables are gone as
   * well.
   */
  public final void release() {
    texts = null;
    textPanel = null;
    fontTables = null;
    imageLoader = null;
    background = null;
    System.gc();
    fontImage = null;
    textFont = null;
    board = null;
    charOffsets = null;
    charSpans = null;
    spanOffsets = null;
    System.gc();
  }

  private Image fontImage;

  private static short[] charOffsets;

  private static short[] spanOffsets;

  private    TextWrapper   textPanel;


  private static int widthTotal = 0;

  private static int spanTotal;

  /**
   * Loads the background and font image and returns false if either throws. The font layout step
   * runs in both cases.
   */
  private boolean loadBackground() {
    boolean result;
    try {
      background = Image.createImage(resourcePath + "/background.png");
      fontImage = Image.createImage(resourcePath + "/font.png");
      result = true;
    } catch (Exception e) {
      new StringBuffer().append("Error load image : ").append(e).toString();
      result = false;
    }
    setupBackgroundLayout();
    return result;
  }

  /**
   * Screens 480 wide and taller than 360 use the 480 tables with spacing -1. Widths 176 or 208, or
   * 320 with height under 480, use the 176 tables with spacing 1. Width 128 uses the 128 tables
   * with spacing 1. Any other size keeps the constructor's codes and widths with spacing -1.
   */
  private void setupBackgroundLayout() {
    // Pick the glyph tables that fit the screen resolution
    int letterSpacing = -1;
    if (SentinelValues.screenWidth == 480 && SentinelValues.screenHeight > 360) {
      letterSpacing = -1;
      fontTables.widths = fontTables.widths480;
      fontTables.codes = fontTables.codes480;
    } else if (SentinelValues.screenWidth == 176 || SentinelValues.screenWidth == 208 || (SentinelValues.screenWidth == 320 && SentinelValues.screenHeight < 480)) {
      letterSpacing = 1;
      fontTables.widths = fontTables.widths176;
      fontTables.codes = fontTables.codes176;
    } else if (SentinelValues.screenWidth == 128) {
      letterSpacing = 1;
      fontTables.widths = fontTables.widths128;
      fontTables.codes = fontTables.codes128;
    }
    // The chosen tables overwrite codes and widths, but the per-resolution arrays stay, so running
    // this again picks from the same source.
    charOffsets = new short[fontTables.widths.length];
    charSpans = new byte[fontTables.widths.length];
    spanOffsets = new short[fontTables.widths.length];
    widthTotal = 0;
    spanTotal = 0;
    // Running totals: first widths 10, 7, 11 give charOffsets 0, 10, 17 and, through spans 12, 9,
    // 13, spanOffsets 0, 12, 21. The offsets are stored as short, so totals must stay below 32768.
    for (int index = 0; index < fontTables.widths.length; index++) {
      if (index != fontTables.widths.length - 1) {
        charSpans[index] = (byte) (fontTables.widths[index] + 2);
      } else {
        charSpans[index] = fontTables.widths[index];
      }
      charOffsets[index] = (short) widthTotal;
      spanOffsets[index] = (short) spanTotal;
      widthTotal += fontTables.widths[index];
      spanTotal += charSpans[index];
    }
    textFont = new BitmapFont(fontImage, fontTables.codes, charOffsets, fontTables.widths, letterSpacing, false);
  }

  /**
   * Loads the bottom bar images and lays out the bar from their sizes. loadCardImages depends on
   * the turnY set here.
   */
  private boolean loadMenuImages() {
    boolean result;
    try {
      turnImage = Image.createImage(resourcePath + "/turn.png");
      numbersImage = Image.createImage(resourcePath + "/na_cisla.png");
      menuBarImage = Image.createImage(resourcePath + "/bmenu.png");
      menuImage = Image.createImage(resourcePath + "/menu.png");
      starImage = Image.createImage(resourcePath + "/star.png");
      result = true;
    } catch (Exception e) {
      new StringBuffer().append("Error load image : ").append(e).toString();
      result = false;
    }
    turnY = SentinelValues.screenHeight - turnImage.getHeight();
    turnX = SentinelValues.screenWidth - turnImage.getWidth();
    // numbersImage is drawn once ending at the centre (numbersX) and once starting there
    // (centerX), so the two copies meet at mid-screen. The menu and star icons sit 4 pixels inside
    // them.
    numbersX = (SentinelValues.screenWidth >> 1) - numbersImage.getWidth();
    centerX = SentinelValues.screenWidth >> 1;
    starX = centerX + 4;
    menuX = numbersX + 4;
    menuRightX = menuX + menuImage.getWidth();
    starRightX = starX + starImage.getWidth();

    // >> binds looser than -, so this adds half the spare bar height: a 40-pixel bar with 20-pixel
    // text gives turnY + 10. The star is centred the same way.
    menuY = turnY + (menuBarImage.getHeight() - textFont.getHeight() >> 1);
    starY = turnY + (menuBarImage.getHeight() - starImage.getHeight() >> 1);
    return result;
  }

  private void releaseMenuImages() {
    turnImage = null;
    numbersImage = null;
    menuBarImage = null;
    menuImage = null;
    starImage = null;
    System.gc();
  }

  private String resourcePath = "/pair";

  /**
   * Allocates image slots for the 32 card values and the 8 column and row positions, loads the
   * shared sprites, resets turn state and lays the grid out above turnY. loadMenuImages must
   * therefore run first.
   */
  private boolean loadCardImages() {
    cardFaces = new Image[32];
    cardBacks = new Image[32];
    cardX = new int[8];
    cardY = new int[8];

    boolean result;
    try {
      cardImage = Image.createImage(resourcePath + "/karticka.png");
      selectSprite = new SpriteAnimator(resourcePath + "/select.png", 2);
      flipSprite = new SpriteAnimator(resourcePath + "/otocenie_sprite.png", 3);
      tickSprite = new SpriteAnimator(resourcePath + "/fajka.png", 4);
      crossSprite = new SpriteAnimator(resourcePath + "/krizik.png", 4);
      bonusSprite = new SpriteAnimator(resourcePath + "/cisla_bonusy.png", 11);
      cardBackImage = Image.createImage(resourcePath + "/b" + 0 + ".png");
      result = true;
    } catch (Exception e) {
      new StringBuffer().append("Error load image : ").append(e).toString();
      result = false;
    }
    ready = true;
    // Takes the smaller of the two alignOffset values as the spacing on both axes, then recentres
    // the other axis with it. Since >> binds looser than -, the whole difference is halved: turnY
    // 280, cards 30 tall and spacing 4 give (280 - 240 - 36) / 2 = 2.
    int startX = CenterUtil.alignOffset(SentinelValues.screenWidth, 0, cardImage.getWidth(), 8, 9);
    int startY = CenterUtil.alignOffset(turnY, 0, cardImage.getHeight(), 8, 9);
    if (startX <= startY) {
      spacing = startX;
      startY = turnY - (cardImage.getHeight() << 3) - 9 * spacing >> 1;
    } else {
      spacing = startY;
      startX = SentinelValues.screenWidth - (cardImage.getWidth() << 3) - 9 * spacing >> 1;
    }
    cursor = 0;
    animTick = 0;
    revealAlpha = 55;
    spriteOffset = 2;
    new StringBuffer().append("Offset:").append(spriteOffset).toString();
    phase = 0;
    firstCard = 64;
    secondCard = 64;
    pileHeight = 0;
    streak = 0;
    slideOffset = 0;
    // Only row 0 writes cardX, since columns line up in every row; cellX returns to startX after
    // each row.
    int cellX = startX;
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 8; col++) {
        if (row == 0) {
          cardX[col] = cellX;
        }
        cellX += cardImage.getWidth() + spacing;
      }
      cardY[row] = startY;
      startY += cardImage.getHeight() + spacing;
      cellX = startX;
    }
    // The strip for the enlarged image is sized by cardBackImage. The left and right slots meet at
    // mid-screen and are used in phase 5.
    buttonY = SentinelValues.screenHeight - cardBackImage.getHeight();
    leftButtonX = (SentinelValues.screenWidth >> 1) - cardBackImage.getWidth();
    rightButtonX = SentinelValues.screenWidth >> 1;
    markX = CenterUtil.centerTilesHorizontal(crossSprite, 1);
    markY = buttonY + (cardBackImage.getHeight() >> 1);
    bonusX = CenterUtil.centerTilesHorizontal(bonusSprite, 2);
    bonusY = buttonY;
    return result;
  }

  /**
   * Used when the final panel is first confirmed. It nulls the grid layout, the card image and
   * every per-value face and b image.
   */
  private void releaseCardImages() {
    cardX = null;
    cardY = null;
    cardImage = null;
    selectSprite = null;
    for (int index = 0; index < 32; index++) {
      new StringBuffer().append("finalGameScreen() - null:").append(index).toString();
      cardBacks[index] = null;
      cardFaces[index] = null;
    }
    System.gc();
  }

  /**
   * Draws the grid, the cursor and the current phase's animation, and moves the phase on as frames
   * pass, so painting drives each turn while keyPressed only starts phases or skips ahead. Removed
   * cells (64) and the picked cells are left out of the grid pass; the picked cells' phase draws
   * them instead.
   */
  private void paintBoard(Graphics g) {
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 8; col++) {
        if ((row << 3) + col != firstCard && (row << 3) + col != secondCard) {
          if (board[row][col] != 64) {
            g.drawImage(cardImage, cardX[col], cardY[row], 0);
          }
        }
        if (animTick >= 5) {
          if ((row << 3) + col == cursor) {
            selectSprite.paintFrame(g, 1, cardX[col] - spriteOffset, cardY[row] - spriteOffset);
          }
        } else if ((row << 3) + col == cursor) {
          selectSprite.paintFrame(g, 0, cardX[col] - spriteOffset, cardY[row] - spriteOffset);
        }
      }
    }
    // Phase 1: after the flip, the first card's b image rises until slideOffset exceeds its
    // height, holds at buttonY for pauseFrames, then sinks back and hands over to phase 2. Each
    // step restarts slideOffset. The image is centred with (screenWidth - width) >> 1.
    if (phase == 1) {
      paintCardCover(g, firstCard);
      switch (animState) {
        case 1:
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1, SentinelValues.screenHeight - slideOffset, 0);
          if (slideOffset > cardBacks[board[firstCard / 8][firstCard % 8]].getHeight()) {
            animState = 2;
            slideOffset = 0;
          }
          break;
        case 2:
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1, buttonY, 0);
          if (slideOffset == pauseFrames) {
            slideOffset = 0;
            animState = 3;
          }
          break;
        case 3:
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1, buttonY + slideOffset, 0);
          if (slideOffset > cardBacks[board[firstCard / 8][firstCard % 8]].getHeight()) {
            slideOffset = 0;
            animState = 1;
            phase = 2;
          }
          break;
      }
      slideOffset = slideOffset + frameStep;
    }
    // Phase 2 only shows the first card's face in place until fire picks a second card.
    if (phase == 2) {
      g.drawImage(cardFaces[board[firstCard / 8][firstCard % 8]], cardX[firstCard % 8], cardY[firstCard / 8], 0);
    }
    // Phase 3 mirrors phase 1 for the second card. After the hold it goes straight to phase 4 and
    // starts the tick and cross animations.
    if (phase == 3) {
      g.drawImage(cardFaces[board[firstCard / 8][firstCard % 8]], cardX[firstCard % 8], cardY[firstCard / 8], 0);
      paintCardCover(g, secondCard);
      switch (animState) {
        case 1:
          g.drawImage(cardBacks[board[secondCard / 8][secondCard % 8]], SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1, SentinelValues.screenHeight - slideOffset, 0);
          if (slideOffset > cardBacks[board[secondCard / 8][secondCard % 8]].getHeight()) {
            slideOffset = 0;
            animState = 2;
          }
          break;
        case 2:
          g.drawImage(cardBacks[board[secondCard / 8][secondCard % 8]], SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1, buttonY, 0);
          if (slideOffset == pauseFrames) {
            slideOffset = 0;
            phase = 4;
            tickSprite.startAnimation();
            crossSprite.startAnimation();
          }
          break;
      }
      slideOffset = slideOffset + frameStep;
    }
    // Phase 4 pushes the two enlarged images apart until slideOffset reaches screenWidth. A match
    // shows the bonus tiles and tick, a miss the cross. The last animate argument is (screenWidth
    // / 2) / frameStep, so 24 for a 240-wide screen with frameStep 5.
    if (phase == 4) {
      g.drawImage(cardFaces[board[firstCard / 8][firstCard % 8]], cardX[firstCard % 8], cardY[firstCard / 8], 0);
      g.drawImage(cardFaces[board[secondCard / 8][secondCard % 8]], cardX[secondCard % 8], cardY[secondCard / 8], 0);
      if (slideOffset <= SentinelValues.screenWidth) {
        slideOffset = slideOffset + frameStep;
      }
      g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], (SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1) - slideOffset, buttonY, 0);
      g.drawImage(cardBacks[board[secondCard / 8][secondCard % 8]], (SentinelValues.screenWidth - cardBacks[board[firstCard / 8][firstCard % 8]].getWidth() >> 1) + slideOffset, buttonY, 0);
      boolean matched = sameCard(firstCard, secondCard);
      if (matched) {
        int currentStreak = streak;
        int x = bonusX;
        int y = bonusY;
        new StringBuffer().append("paintNumbers(Graphics g, int iNum, int iPair:").append(currentStreak).toString();
        // For a streak of 1, frames 0 and 10 are drawn. For 2..9 the first frame is streak - 1.
        // From 10 up there is a tile left of bonusX from streak / 10 - 1, then a units tile (frame
        // 10 when streak % 10 is 0). A streak above 1 adds frames 9, 0 and 10, so a streak of 12
        // draws 0, 1, 9, 0, 10.
        if (currentStreak > 1) {
          if (currentStreak < 10) {
            bonusSprite.paintFrame(g, currentStreak - 1, x, y);
          } else {
            bonusSprite.paintFrame(g, currentStreak / 10 - 1, x - bonusSprite.getWidth(), y);
            if (currentStreak % 10 == 0) {
              bonusSprite.paintFrame(g, 10, x, y);
            } else {
              bonusSprite.paintFrame(g, currentStreak % 10 - 1, x, y);
            }
          }
          bonusSprite.paintFrame(g, 9, x + bonusSprite.getWidth(), y);
          bonusSprite.paintFrame(g, 0, x + 2 * bonusSprite.getWidth(), y);
          bonusSprite.paintFrame(g, 10, x + 3 * bonusSprite.getWidth(), y);
        } else {
          bonusSprite.paintFrame(g, 0, x, y);
          bonusSprite.paintFrame(g, 10, x + bonusSprite.getWidth(), y);
        }
        tickSprite.animate(g, markX, markY, (SentinelValues.screenWidth >> 1) / frameStep);
      } else {
        crossSprite.animate(g, markX, markY, (SentinelValues.screenWidth >> 1) / frameStep);
      }
      // Recentres the bonus row for the next paint: four tile widths after a match, two otherwise.
      if (sameCard(firstCard, secondCard)) {
        bonusX = CenterUtil.centerTilesHorizontal(bonusSprite, 4);
      } else {
        bonusX = CenterUtil.centerTilesHorizontal(bonusSprite, 2);
      }
      // When the slide ends, the turn is counted, both value images are dropped, a match empties
      // both cells and adds 10 * streak, and play returns to phase 0 while more than two cards
      // remain.
      if (slideOffset >= SentinelValues.screenWidth) {
        turns = turns + 1;
        releaseCard(board[firstCard / 8][firstCard % 8]);
        releaseCard(board[secondCard / 8][secondCard % 8]);
        if (sameCard(firstCard, secondCard)) {
          board[firstCard / 8][firstCard % 8] = 64;
          board[secondCard / 8][secondCard % 8] = 64;
          score = score + 10 * streak;
        }
        firstCard = 64;
        secondCard = 64;
        bonusY = markY - bonusSprite.getHeight();
        slideOffset = 0;
        if (countOpenCards() > 2) {
          phase = 0;
        } else {
          int openCount = 0;
          for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
              if (board[row][col] != 64) {
                if (openCount == 0) {
                  firstCard = (row << 3) + col;
                } else {
                  secondCard = (row << 3) + col;
                }
                openCount = openCount + 1;
              }
            }
          }
          phase = 5;
        }
      }
    }
    // Phase 5 slides the last pair's image into both button slots until slideOffset reaches
    // buttonY, then opens the score panel and clears dirty.
    if (phase == 5) {
      loadCard(board[firstCard / 8][firstCard % 8]);
      loadCard(board[secondCard / 8][secondCard % 8]);

      if (slideOffset < buttonY) {
        if (slideOffset < cardBacks[board[firstCard / 8][firstCard % 8]].getHeight()) {
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], leftButtonX, SentinelValues.screenHeight - slideOffset, 0);
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], rightButtonX, SentinelValues.screenHeight - slideOffset, 0);
        } else {
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], leftButtonX, buttonY, 0);
          g.drawImage(cardBacks[board[firstCard / 8][firstCard % 8]], rightButtonX, buttonY, 0);
        }
        slideOffset = slideOffset + frameStep;
      } else {
        loadScorePanel();
        screen = DLG_FINAL;
        dirty = false;
      }
    }
    // Wraps the cursor blink counter after 11 paints.
    if (animTick == 10) {
      animTick = 0;
      return;
    }
    animTick += 1;
  }

  /**
   * Counts cells not marked 64; a fresh deal gives 64.
   */
  private int countOpenCards() {
    int openCount = 0;
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 8; col++) {
        if (board[row][col] != 64) {
          openCount = openCount + 1;
        }
      }
    }
    new StringBuffer().append("CheckPlayArea:").append(openCount).toString();
    return openCount;
  }

  /**
   * Compares the values at two cell indexes, both of which must be 0..63.
   */
  private boolean sameCard(int first, int second) {
    if (board[first / 8][first % 8] == board[second / 8][second % 8]) {
      return true;
    }
    return false;
  }

  /**
   * Called once per paint for the flipping card. Flip frames stack as revealAlpha falls: all three
   * at 55, frames 1 and 2 at 51..54, frame 2 alone at 46..50. Below 45 the face is drawn instead.
   */
  private void paintCardCover(Graphics g, int index) {
    if (revealAlpha >= 55) {
      flipSprite.paintFrame(g, 0, cardX[index % 8], cardY[index / 8]);
    }
    if (revealAlpha > 50) {
      flipSprite.paintFrame(g, 1, cardX[index % 8], cardY[index / 8]);
    }
    if (revealAlpha > 45) {
      flipSprite.paintFrame(g, 2, cardX[index % 8], cardY[index / 8]);
    }
    if (revealAlpha < 45) {
      g.drawImage(cardFaces[board[index / 8][index % 8]], cardX[index % 8], cardY[index / 8], 0);
    }
    if (revealAlpha > -10) {
      revealAlpha = revealAlpha - 1;
    }
  }

  /**
   * Sets every cell to 0, which the dealer treats as free; removal marks (64) are cleared too.
   */
  private void clearBoard() {
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 8; col++) {
        board[row][col] = 0;
      }
    }
  }

  /**
   * Loads the face and b images of one card value (0..31) into its slots. If a load throws, any
   * slot not yet assigned keeps its old contents.
   */
  private void loadCard(int index) {
    new StringBuffer().append("initCard:").append(index).append(" start").toString();
    try {
      cardFaces[index] = Image.createImage(resourcePath + "/" + index + ".png");
      cardBacks[index] = Image.createImage(resourcePath + "/b" + index + ".png");
    } catch (Exception e) {
      new StringBuffer().append("Error load image : ").append(e).toString();
    }
    new StringBuffer().append("initCard:").append(index).append(" end").toString();
  }

  /**
   * Nulls both slots of one card value so its images can be collected once the turn ends.
   */
  private void releaseCard(int index) {
    new StringBuffer().append("finalCard start:").append(index).toString();
    cardFaces[index] = null;
    cardBacks[index] = null;
    new StringBuffer().append("finalCard end:").append(index).toString();
  }

  /**
   * Loads the dialog sprites, preselects the NO row (2), and centres the 6-tile table and a 4-row
   * button grid.
   */
  private boolean loadButtons() {
    boolean result;
    try {
      menuSprite = new SpriteAnimator(resourcePath + "/buttons.png", 2);
      tableSprite = new SpriteAnimator(resourcePath + "/tabulka.png", 6);
      dottedImage = Image.createImage(resourcePath + "/dotted.png");
      result = true;
    } catch (Exception e) {
      new StringBuffer().append("Error load image : ").append(e).toString();
      result = false;
    }
    menuSelected = 2;
    tableX = CenterUtil.centerTilesHorizontal(tableSprite, 1);
    tableY = CenterUtil.centerTilesVertical(tableSprite, 6);
    menuButtonX = CenterUtil.centerTilesHorizontal(menuSprite, 1);
    menuButtonY = CenterUtil.centerTilesVertical(menuSprite, 4);
    return result;
  }

  private void releaseButtons() {
    menuSprite = null;
    tableSprite = null;
    dottedImage = null;
    System.gc();
  }

  /**
   * Draws the game behind a tiled dotted overlay, so paintBoard keeps advancing any running phase.
   * Then it draws the table and buttons on rows 2 and 3 of a grid starting at menuButtonY. line1
   * and line2 sit on rows 0 and 1, NO on row 2 and YES on row 3, so menuSelected 3 means YES.
   */
  private void paintMenu(Graphics g, String line1, String line2) {
    g.drawImage(background, 0, 0, 0);
    paintBoard(g);
    for (int x = 0; x < SentinelValues.screenWidth; x = x + dottedImage.getWidth()) {
      for (int y = 0; y < SentinelValues.screenHeight; y = y + dottedImage.getHeight()) {
        g.drawImage(dottedImage, x, y, 0);
      }
    }
    for (int index = 0; index < 6; index++) {
      tableSprite.paintFrame(g, index, tableX, tableY + index * tableSprite.getHeight());
    }
    for (int row = 2; row < 4; row++) {
      if (menuSelected == row) {
        menuSprite.paintFrame(g, 1, menuButtonX, menuButtonY + row * menuSprite.getHeight());
      } else {
        menuSprite.paintFrame(g, 0, menuButtonX, menuButtonY + row * menuSprite.getHeight());
      }
    }
    int textY1 = menuButtonY + (menuSprite.getHeight() >> 1);
    textFont.drawStringCentered(g, SentinelValues.screenWidth, textY1, line1);
    int textY2 = textY1 + menuSprite.getHeight();
    textFont.drawStringCentered(g, SentinelValues.screenWidth, textY2, line2);
    int textY3 = textY2 + menuSprite.getHeight();
    textFont.drawStringCentered(g, SentinelValues.screenWidth, textY3, texts.get("NO"));
    int textY4 = textY3 + menuSprite.getHeight();
    textFont.drawStringCentered(g, SentinelValues.screenWidth, textY4, texts.get("YES"));
  }

  /**
   * NO (2) returns to the board. YES (3) either goes to the main menu when quitGame is set, or
   * clears the board and shows NEW_SCREEN for a fresh deal. In every case the bar images are
   * reloaded and the dialog sprites dropped.
   */
  private void onMenuButton(int button, boolean quitGame) {
    new StringBuffer().append("chooseMenu - iButton:").append(button).toString();
    if (button == 2) {
      screen = GAME_AREA;
    }
    if (button == 3) {
      if (quitGame) {
        MidletMain.canvas.menuScreen.reset();
        MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
      } else {
        pileHeight = 0;
        ready = true;
        clearBoard();
        screen = NEW_SCREEN;
      }
    }
    loadMenuImages();
    releaseButtons();
  }

  /**
   * From the resume menu, button 2 clears the board with ready true for a new deal. Button 3 keeps
   * the board with ready false, so NEW_SCREEN resumes it. Both replay the dealing animation.
   */
  private void onPlayButton(int button) {
    new StringBuffer().append("chooseMenu - iButton:").append(button).toString();
    if (button == 2) {
      pileHeight = 0;
      clearBoard();
      ready = true;
      screen = NEW_SCREEN;
    }
    if (button == 3) {
      pileHeight = 0;
      ready = false;
      screen = NEW_SCREEN;
    }
    loadMenuImages();
    releaseButtons();
  }

  /**
   * Hit-tests rows 2 and 3 of the button grid. A tap outside both leaves menuSelected unchanged,
   * and that button still fires.
   */
  private void selectButton(int x, int y, boolean quitFlag) {
    for (int index = 2; index < 4; index++) {
      if (x >= menuButtonX && x <= menuButtonX + menuSprite.getWidth() && y <= menuButtonY + (index + 1) * menuSprite.getHeight() && y >= menuButtonY + index * menuSprite.getHeight()) {
        menuSelected = index;
      }
    }
    onMenuButton(menuSelected, quitFlag);
  }

  private int panelPad = 5;

  private int panelInset = 4;

  private int helpContentHeight;

  private int helpViewHeight;

  /**
   * Lays out the help panel from the back image: a 40x30 image on a 240x320 screen gives panelX
   * 20, panelY 15, width 200 and height 260. The help text is wrapped to panelWidth - 10. The gap
   * between content and view height bounds how far scrollY may go negative.
   */
  public final boolean loadPanel() {
    boolean result;
    try {
      backImage = Image.createImage(resourcePath + "/back.png");
      yesNoSprite = new SpriteAnimator(resourcePath + "/yes_no.png", 2);
      result = true;
    } catch (Exception ex) {
      new StringBuffer().append("Error load image : ").append(ex).toString();
      result = false;
    }
    backY = SentinelValues.screenHeight - backImage.getHeight();
    yesNoX = SentinelValues.screenWidth - yesNoSprite.getWidth();
    yesNoY = SentinelValues.screenHeight - yesNoSprite.getHeight();
    panelX = backImage.getWidth() >> 1;
    panelY = backImage.getHeight() >> 1;
    panelHeight = SentinelValues.screenHeight - (backImage.getHeight() << 1);
    panelWidth = SentinelValues.screenWidth - backImage.getWidth();
    scrollY = 0;
    textPanel.reset();
    textPanel.configure(helpFont, textFont);
    String helpText = new StringBuffer().append(texts.get("CONTROL_PAIR")).append("\n").append(texts.get("INST_PAIR")).toString();
    helpLines = textPanel.wrapText(helpText, panelWidth - (panelPad << 1));
    helpContentHeight = (helpLines.size() - 1) * textFont.getHeight();
    helpViewHeight = panelHeight - (panelPad << 1);
    return result;
  }

  /**
   * Vertical offset of the help text. update and pointerReleased keep it between
   * -(helpContentHeight - helpViewHeight) and 0.
   */
  private int scrollY = 0;

  private static int scrollDecel = 2;

  /**
   * Static scroll state is shared by every instance; true lets update apply inertia.
   */
  private static boolean notDragging = true;

  private static int dragStartY = 0;

  private static int scrollVelocity = 0;

  /**
   * Loads the score panel sprites, places them, and sets finished false so the first fire starts
   * the countdown.
   */
  private boolean loadScorePanel() {
    boolean result;
    try {
      yesNoSprite = new SpriteAnimator(resourcePath + "/yes_no.png", 2);
      scoreTableSprite = new SpriteAnimator(resourcePath + "/tabulka.png", 6);
      result = true;
    } catch (Exception error) {
      new StringBuffer().append("Error load image : ").append(error).toString();
      result = false;
    }
    scoreTableX = CenterUtil.centerTilesHorizontal(scoreTableSprite, 1);
    scoreTableY = CenterUtil.centerTilesVertical(scoreTableSprite, 6);
    scoreYesNoX = SentinelValues.screenWidth - yesNoSprite.getWidth();
    scoreYesNoY = SentinelValues.screenHeight - yesNoSprite.getHeight();
    finished = false;
    return result;
  }

  /**
   * Builds one text line per row from its first eight entries, so every row needs at least 8.
   */
  public static void dumpBoard(int[][] matrix) {
    for (int row = 0; row < matrix.length; row++) {
      new StringBuffer().append(row).append("line:").append(matrix[row][0]).append(" ").append(matrix[row][1]).append(" ").append(matrix[row][2]).append(" ").append(matrix[row][3]).append(" ").append(matrix[row][4]).append(" ").append(matrix[row][5]).append(" ").append(matrix[row][6]).append(" ").append(matrix[row][7]).append(" ").toString();
    }
  }

  public final void paint(Graphics g) {
    switch (screen) {
      case GAME_AREA:
        g.drawImage(background, 0, 0, 0);
        g.drawImage(turnImage, turnX, turnY, 0);
        g.drawImage(numbersImage, centerX, turnY, 0);
        g.drawImage(numbersImage, numbersX, turnY, 0);
        g.drawImage(menuBarImage, 0, turnY, 0);
        g.drawImage(starImage, starX, starY, 0);
        g.drawImage(menuImage, menuX, starY, 0);
        // Turns and score are drawn at the right edges of the menu and star icons.
        textFont.drawString(g, menuRightX, menuY, Integer.toString(turns));
        textFont.drawString(g, starRightX, menuY, Integer.toString(score));
        GameCanvas.collectGarbage();
        paintBoard(g);
        break;
      case MENU_PAIR:
        paintMenu(g, texts.get("BEGIN"), texts.get("NEW_GAME"));
        break;
      case DLG_BEGIN:
        paintMenu(g, texts.get("OPEN"), texts.get("THE_MENU"));
        break;
      case DLG_HELP:
        g.drawImage(background, 0, 0, 0);
        g.setColor(32896);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(14745599);
        g.drawRect(panelX + panelInset, panelY + panelInset, panelWidth - (panelInset << 1), panelHeight - (panelInset << 1));
        g.drawImage(backImage, 0, backY, 0);
        yesNoSprite.paintFrame(g, 1, yesNoX, yesNoY);
        int clipX = panelX + panelPad;
        int clipY = panelY + panelPad + panelInset;

        // The clip keeps the scrolled text inside the panel. It is reset to the full screen
        // afterwards so later drawing is not cut.
        g.setClip(clipX, clipY, panelX + panelWidth, panelHeight - panelPad * 3);
        int viewX = panelX + (panelPad << 1);
        int viewY = panelY + panelPad + panelInset + scrollY;
        textPanel.drawPage(helpLines, 0, viewX, viewY, panelWidth - (panelPad << 1), (helpLines.size() - 1) * textFont.getHeight(), g);
        g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
        break;
      case DLG_FINAL:
        g.drawImage(background, 0, 0, 0);
        yesNoSprite.paintFrame(g, 1, scoreYesNoX, scoreYesNoY);
        scoreTableSprite.paintFrame(g, 0, scoreTableX, scoreTableY + 0 * scoreTableSprite.getHeight());
        scoreTableSprite.paintFrame(g, 1, scoreTableX, scoreTableY + 1 * scoreTableSprite.getHeight());
        scoreTableSprite.paintFrame(g, 2, scoreTableX, scoreTableY + 2 * scoreTableSprite.getHeight());
        scoreTableSprite.paintFrame(g, 3, scoreTableX, scoreTableY + 3 * scoreTableSprite.getHeight());
        scoreTableSprite.paintFrame(g, 4, scoreTableX, scoreTableY + 4 * scoreTableSprite.getHeight());
        scoreTableSprite.paintFrame(g, 5, scoreTableX, scoreTableY + 5 * scoreTableSprite.getHeight());
        textFont.drawStringCentered(g, SentinelValues.screenWidth, scoreTableY + 2 * scoreTableSprite.getHeight(), new StringBuffer().append("SCORE: ").append(score).toString());
        textFont.drawStringCentered(g, SentinelValues.screenWidth, scoreTableY + 4 * scoreTableSprite.getHeight(), new StringBuffer().append("TURNS: ").append(turns).toString());
        // After the first fire, every sixth paint takes one point from score and one turn until
        // turns is 0. The final score is score minus turns: 150 and 40 end as 110 and 0.
        if (finished && animTick == 5) {
          if (turns != 0) {
            score = score - 1;
            turns = turns - 1;
          }
        }
        if (animTick == 5) {
          animTick = 0;
          return;
        }
        animTick = animTick + 1;
        return;
      case NEW_SCREEN:
        g.drawImage(background, 0, 0, 0);
        for (int col = 0; col < 8; col++) {
          for (int row = 0; row < 8; row++) {
            int iCard = (row << 3) + col;
            // Cell indexes are row-major, so rows fill top to bottom as pileHeight grows.
            if (board[row][col] != 64 && iCard < pileHeight / 8) {
              g.drawImage(cardImage, cardX[col], cardY[row], 0);
            }
          }
        }
        if (pileHeight < 512) {
          pileHeight = pileHeight + 8;
          return;
        }
        // After 64 paints, a key 5 press (code 53) goes through the canvas, dealing or resuming as
        // ready says.
        MidletMain.canvas.keyPressed(53);
        break;
      case NEW_MENU:
        paintMenu(g, texts.get("IN_GAME"), texts.get("CONTINUE"));
        break;
    }
  }

  /**
   * Help scroll inertia. A held up key sets velocity 4 and down sets -4. Each update moves by the
   * velocity, then eases it toward 0 by scrollDecel, so a held key moves 4 pixels per update and a
   * fling of -10 travels -10, -8, -6, -4, -2. It runs only while no drag is active and clamps at
   * both ends.
   */
  public final void update() {
    switch (screen) {
      case DLG_HELP:
        if (MidletMain.canvas.upHeld) {
          scrollVelocity = 4;
        } else if (MidletMain.canvas.downHeld) {
          scrollVelocity = -4;
        }
        if (notDragging) {
          if (scrollVelocity > 0) {
            scrollY += scrollVelocity;
            scrollVelocity -= scrollDecel;
            if (scrollVelocity < 0) {
              scrollVelocity = 0;
            }
            if (scrollY > 0) {
              scrollY = 0;
              scrollVelocity = 0;
            }
          } else if (scrollVelocity < 0) {
            scrollY += scrollVelocity;
            scrollVelocity += scrollDecel;
            if (scrollVelocity > 0) {
              scrollVelocity = 0;
            }
            if (scrollY < -(helpContentHeight - helpViewHeight)) {
              scrollY = -(helpContentHeight - helpViewHeight);
              scrollVelocity = 0;
            }
          }
        }
        break;
    }
  }

  /**
   * On help, the yes_no corner sends key -7 released and the back corner sends -6 pressed through
   * the canvas. Ending a drag re-enables inertia with the last drag delta and clamps scrollY. On
   * every screen, the number keys and -6/-7 are then released to clear direction and fire bits,
   * and GameCanvas input is reset.
   */
  protected final void pointerReleased(int x, int y) {
    switch (screen) {
      case DLG_HELP:
        if (x >= yesNoX && x <= SentinelValues.screenWidth) {
          if (y >= yesNoY && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyReleased(-7);
          }
        }
        if (x >= 0 && x <= backImage.getWidth()) {
          if (y >= backY && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(-6);
          }
        }
        notDragging = true;
        if (scrollY < -(helpContentHeight - helpViewHeight)) {
          scrollY = -(helpContentHeight - helpViewHeight);
          scrollVelocity = 0;
        }
        if (scrollY > 0) {
          scrollY = 0;
          scrollVelocity = 0;
        }
        break;
    }
    keyReleased(Canvas.KEY_NUM1);
    keyReleased(Canvas.KEY_NUM2);
    keyReleased(Canvas.KEY_NUM3);
    keyReleased(Canvas.KEY_NUM4);
    keyReleased(Canvas.KEY_NUM5);
    keyReleased(Canvas.KEY_NUM6);
    keyReleased(Canvas.KEY_NUM7);
    keyReleased(Canvas.KEY_NUM8);
    keyReleased(Canvas.KEY_NUM9);
    keyReleased(Canvas.KEY_NUM0);
    keyReleased(-6);
    keyReleased(-7);
    GameCanvas.resetInput();
  }

  /**
   * Both branches give y - dragStartY, so the text follows the finger exactly, and that delta
   * becomes the velocity once released. Clamping waits for pointerReleased.
   */
  protected final void pointerDragged(int x, int y) {
    switch (screen) {
      case DLG_HELP:
        if (x > panelX && x < panelX + panelWidth) {
          if (y > panelY && y < panelY + panelHeight) {
            if (y < dragStartY) {
              scrollVelocity = -(dragStartY - y);
            } else {
              scrollVelocity = y - dragStartY;
            }
            scrollY += scrollVelocity;
            dragStartY = y;
            notDragging = false;
          }
        }
        break;
    }
  }

  protected final void pointerPressed(int x, int y) {
    switch (screen) {
      case GAME_AREA:
        // The bottom-right corner from turnX sends key -7, and the bottom-left bar sends -6, the
        // codes keyPressed uses to open the dialogs.
        if (x >= turnX && x <= SentinelValues.screenWidth) {
          if (y <= SentinelValues.screenHeight && y >= turnY) {
            MidletMain.canvas.keyPressed(-7);
          }
        }
        if (x >= 0 && x <= menuBarImage.getWidth()) {
          if (y <= SentinelValues.screenHeight && y >= turnY) {
            MidletMain.canvas.keyPressed(-6);
          }
        }
        // The first card rectangle containing the point, edges included, becomes the cursor, and a
        // key 5 press flips it. Taps between cards do nothing.
        int row = 0;
        while (row < 8) {
          int col = 0;
          while (col < 8) {
            if (x >= cardX[col] && x <= cardX[col] + cardImage.getWidth()) {
              if (y >= cardY[row] && y <= cardY[row] + cardImage.getHeight()) {
                cursor = (row << 3) + col;
                MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                return;
              }
            }
            col += 1;
          }
          row += 1;
        }
        break;
      case MENU_PAIR:
        selectButton(x, y, false);
        break;
      case DLG_BEGIN:
        selectButton(x, y, true);
        break;
      case DLG_HELP:
        if (x >= yesNoX && x <= SentinelValues.screenWidth) {
          if (y >= yesNoY && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
          }
        }
        if (x >= 0 && x <= backImage.getWidth()) {
          if (y >= backY && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(-6);
          }
        }
        if (x > panelX && x < panelX + panelWidth) {
          if (y > panelY && y < panelY + panelHeight) {
            dragStartY = y;
            notDragging = false;
          }
        }
        break;
      case DLG_FINAL:
        if (x >= scoreYesNoX && x <= SentinelValues.screenWidth) {
          if (y <= SentinelValues.screenHeight && y >= scoreYesNoY) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
          }
        }
        break;
        // Resume menu taps pick and trigger a button directly, like selectButton but through
        // onPlayButton.
        case NEW_MENU:
        for (int index = 2; index < 4; index++) {
          if (x >= menuButtonX && x <= menuButtonX + menuSprite.getWidth() && y <= menuButtonY + (index + 1) * menuSprite.getHeight() && y >= menuButtonY + index * menuSprite.getHeight()) {
            menuSelected = index;
          }
        }
        onPlayButton(menuSelected);
        break;
        case NEW_SCREEN:
        MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
        break;
    }
  }

  /**
   * Sets direction bits in GameCanvas.keyState (2 up, 4 left, 0x20 right, 0x40 down), then acts
   * for the current screen. Diagonal keys set two bits and clear the opposite pair, and only move
   * the cursor. The 2, 4, 6, 8 and 5 tests also match GameCanvas.gameAction, so game-action keys
   * work the same.
   */
  final void keyPressed(int keyCode) {
    if (keyCode == Canvas.KEY_NUM9) {
      GameCanvas.keyState = (GameCanvas.keyState | 0x40 | 0x20) & ~6;
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM9);
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM3) {
      GameCanvas.keyState = (GameCanvas.keyState | 2 | 0x20) & ~0x44;
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM3);
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM7) {
      GameCanvas.keyState = (GameCanvas.keyState | 0x40 | 4) & ~0x22;
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM7);
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM1) {
      GameCanvas.keyState = (GameCanvas.keyState | 2 | 4) & ~0x60;
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM1);
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
      GameCanvas.keyState |= 0x40;
      new StringBuffer().append("KEY_NUM8 pressed mode:").append(screen).toString();
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM8);
          return;
        case MENU_PAIR:
        case DLG_BEGIN:
        case NEW_MENU:
          // Dialog selection moves between rows 2 and 3 and stops at each end.
          if (menuSelected < 3) {
            menuSelected++;
            return;
          }
          break;
        case DLG_HELP:
          scrollVelocity = -4;
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
      GameCanvas.keyState |= 2;
      new StringBuffer().append("KEY_NUM2 pressed mode:").append(screen).toString();
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM2);
          return;
        case MENU_PAIR:
        case DLG_BEGIN:
        case NEW_MENU:
          if (menuSelected > 2) {
            menuSelected--;
            return;
          }
          break;
        case DLG_HELP:
          scrollVelocity = 4;
          break;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
      GameCanvas.keyState = (GameCanvas.keyState | 4) & ~0x20;
      new StringBuffer().append("KEY_NUM4 pressed mode:").append(screen).toString();
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM4);
          return;
      }
      return;
    }
    if (keyCode == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
      GameCanvas.keyState = (GameCanvas.keyState | 0x20) & ~4;
      new StringBuffer().append("KEY_NUM6 pressed mode:").append(screen).toString();
      switch (screen) {
        case GAME_AREA:
          moveCursor(Canvas.KEY_NUM6);
          return;
      }
      return;
    }
    // Fire adds 256, the 0x100 bit that keyReleased clears.
    if (keyCode == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
      GameCanvas.keyState += 256;
      new StringBuffer().append("KEY_NUM5 pressed mode:").append(screen).toString();
      switch (screen) {
        case GAME_AREA:
          // Fire on a removed cell only ends the phase 5 slide. Otherwise it starts a flip from
          // phase 0 or 2, or skips the running animation: phase 1 goes to 2, phase 3 to 4, and
          // phases 4 and 5 jump slideOffset to its end.
          int iCard = cursor;
          new StringBuffer().append("rotateCard(int iCard:").append(iCard).append(")-start").toString();
          if (board[iCard / 8][iCard % 8] == 64) {
            if (phase == 5) {
              slideOffset = buttonY;
            }
            new StringBuffer().append("rotateCard(int iCard:").append(iCard).append(")-end NON_CARD").toString();
            return;
          }
          if (phase == 0) {
            revealAlpha = 55;
            firstCard = iCard;
            loadCard(board[firstCard / 8][firstCard % 8]);
            slideOffset = 0;
            phase = 1;
            animState = 1;
          } else if (phase == 1) {
            slideOffset = 0;
            phase = 2;
          } else if (phase == 2) {
            // Picking the first card again is ignored. The streak is settled here, when the second
            // card is chosen, so phase 4's bonus already shows the new value.
            if (iCard != firstCard) {
              revealAlpha = 55;
              secondCard = iCard;
              loadCard(board[secondCard / 8][secondCard % 8]);
              slideOffset = 0;
              phase = 3;
              animState = 1;
              if (sameCard(firstCard, secondCard)) {
                streak += 1;
              } else {
                streak = 0;
              }
            }
          } else if (phase == 3) {
            phase = 4;
            tickSprite.startAnimation();
            crossSprite.startAnimation();
          } else if (phase == 4) {
            slideOffset = SentinelValues.screenWidth;
          } else if (phase == 5) {
            slideOffset = buttonY;
          }
          new StringBuffer().append("rotateCard(int iCard:").append(iCard).append(")-end").toString();
          return;
        case MENU_PAIR:
          onMenuButton(menuSelected, false);
          return;
        case DLG_BEGIN:
          onMenuButton(menuSelected, true);
          return;
        // Leaving help loads the bar and then the card grid, which needs turnY. With a game in
        // progress it asks through NEW_MENU with YES preselected; otherwise it shows the dealing
        // animation.
        case DLG_HELP:
          loadMenuImages();
          loadCardImages();
          if (dirty) {
            loadButtons();
            menuSelected = 3;
            screen = NEW_MENU;
            return;
          }
          screen = NEW_SCREEN;
          return;
        // The first fire drops card and bar images and starts the countdown. The second calls
        // menuScreen.initGame(2), sets its state to 6 and switches the canvas to SCREEN_MENU.
        case DLG_FINAL:
          if (!finished) {
            releaseCardImages();
            releaseMenuImages();
            finished = true;
            animTick = 0;
            return;
          }
          MidletMain.canvas.menuScreen.initGame(2);
          MidletMain.canvas.menuScreen.state = 6;
          MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
          return;
        case NEW_SCREEN:
          if (ready) {
            loadMenuImages();
            Random rand = new Random();
            int cardToPlace = 31;
            score = 0;
            turns = 0;
            clearBoard();
            // Deal each card value onto two random free cells, card 0 last: a free cell holds 0
            while (cardToPlace >= 0) {
              // Java's remainder keeps the dividend's sign, so Math.abs gives 0..63. Draws repeat
              // until two distinct free cells come up, so late pairs need many tries: with two
              // free cells left, a draw succeeds 2 times in 4096.
              int positionA = Math.abs(rand.nextInt() % 64);
              int positionB = Math.abs(rand.nextInt() % 64);
              if (positionA != positionB) {
                if (board[positionA / 8][positionA % 8] == 0 && board[positionB / 8][positionB % 8] == 0) {
                  board[positionA / 8][positionA % 8] = cardToPlace;
                  board[positionB / 8][positionB % 8] = cardToPlace;
                  cardToPlace -= 1;
                }
              }
            }
            dumpBoard(board);
            System.gc();
            // After the deal, turn state, score and turns restart and the board view opens.
            dirty = true;
            cursor = 0;
            animTick = 0;
            revealAlpha = 55;
            phase = 0;
            firstCard = 64;
            secondCard = 64;
            score = 0;
            turns = 0;
            pileHeight = 0;
            streak = 0;
            screen = GAME_AREA;
            return;
          }
          // The resume path keeps board, score and turns, and clears firstCard and secondCard.
          loadMenuImages();
          firstCard = 64;
          secondCard = 64;
          cursor = 0;
          animTick = 0;
          revealAlpha = 55;
          screen = GAME_AREA;
          return;
        case NEW_MENU:
          onPlayButton(menuSelected);
          return;
      }
      return;
    }
    // On the board, -6 acts only in phases 0, 2 and 4 and opens the DLG_BEGIN dialog. On help it
    // drops the help images and returns to the main menu. Other screens ignore it.
    if (keyCode == -6) {
      GameCanvas.keyState |= 0x200;
      switch (screen) {
        case GAME_AREA:
          if (phase != 2 && phase != 4 && phase != 0) {
            return;
          }
          releaseMenuImages();
          loadButtons();
          screen = DLG_BEGIN;
          return;
        case DLG_HELP:
          break;
        default:
          return;
      }
      backImage = null;
      yesNoSprite = null;
      tableSprite = null;
      System.gc();
      MidletMain.canvas.menuScreen.reset();
      MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
      return;
    }
    // On the board, -7 (same phases) opens MENU_PAIR. On help and on the final panel it acts as
    // fire.
    if (keyCode == -7) {
      GameCanvas.keyState |= 1024;
      switch (screen) {
        case GAME_AREA:
          if (phase != 2 && phase != 4 && phase != 0) {
            return;
          }
          releaseMenuImages();
          loadButtons();
          screen = MENU_PAIR;
          return;
        case DLG_HELP:
          MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
          return;
        case DLG_FINAL:
          MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
          return;
        default:
          return;
      }
    }
  }

  /**
   * Clears the bits the matching press set. gameAction is first set to 9999, so for -6 and -7,
   * which skip getGameAction, no direction or fire test matches. An exception from getGameAction
   * is caught, and that release changes no bits.
   */
  protected static void keyReleased(int keyCode) {
    try {
      GameCanvas.gameAction = 9999;
      if (-6 != keyCode && -7 != keyCode) {
        GameCanvas.gameAction = MidletMain.canvas.getGameAction(keyCode);
      }
      // Diagonal releases clear both bits their press set: 9 clears down and right (0x60).
      if (keyCode == Canvas.KEY_NUM9) {
        GameCanvas.keyState &= ~0x60;
        return;
      }
      if (keyCode == Canvas.KEY_NUM3) {
        GameCanvas.keyState &= ~0x22;
        return;
      }
      if (keyCode == Canvas.KEY_NUM7) {
        GameCanvas.keyState &= ~0x44;
        return;
      }
      if (keyCode == Canvas.KEY_NUM1) {
        GameCanvas.keyState &= ~6;
        return;
      }
      if (keyCode == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
        GameCanvas.keyState &= ~0x40;
        return;
      }
      if (keyCode == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
        GameCanvas.keyState &= ~2;
        return;
      }
      if (keyCode == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
        GameCanvas.keyState &= ~4;
        return;
      }
      if (keyCode == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
        GameCanvas.keyState &= ~0x20;
        return;
      }
      if (keyCode == Canvas.KEY_NUM0) {
        return;
      }
      if (keyCode == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
        GameCanvas.keyState &= ~0x100;
        return;
      }
      if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR || keyCode == -6 || keyCode == -7) {
        return;
      }
      return;
    } catch (Exception e) {
      new StringBuffer().append("keys released error: ").append(e).toString();
      return;
    }
  }

  /**
   * Moves the cursor one cell with wraparound, keeping it in 0..63. Straight moves wrap to the far
   * side of the same column or row: up from 3 gives 59, left from 16 gives 23. In the diagonal
   * cases the row test comes first, so corners use the row rule.
   */
  private void moveCursor(int direction) {
    if (direction == Canvas.KEY_NUM2) {
      if (cursor >= 0 && cursor < 8) {
        cursor += 56;
      } else {
        cursor -= 8;
      }
    }
    if (direction == Canvas.KEY_NUM4) {
      if (cursor % 8 == 0) {
        cursor += 7;
      } else {
        cursor -= 1;
      }
    }
    if (direction == Canvas.KEY_NUM8) {
      if (cursor >= 56 && cursor < 64) {
        cursor %= 8;
      } else {
        cursor += 8;
      }
    }
    if (direction == Canvas.KEY_NUM6) {
      if (cursor % 8 == 7) {
        cursor -= 7;
      } else {
        cursor += 1;
      }
    }
    // Up-left off the top row goes to column 7, row 7 - column: 3 gives 39. Off the left edge it
    // goes to row 7, column 7 - row: 24 gives 60. 0 goes to 63.
    if (direction == Canvas.KEY_NUM1) {
      if (cursor >= 0 && cursor < 8) {
        cursor = 63 - cursor - cursor * 7;
      } else if (cursor % 8 == 0) {
        cursor = 63 - cursor / 8;
      } else {
        cursor -= 8;
        cursor -= 1;
      }
    }
    // Shift binds looser than minus, so the bottom-row case is (63 - cursor) * 8: 58 gives 40 (row
    // 5, column 0). Off the right edge, (63 - cursor) / 8 lands on the top row: 31 gives 4.
    if (direction == Canvas.KEY_NUM9) {
      if (cursor >= 56 && cursor < 64) {
        cursor = 63 - cursor << 3;
      } else if (cursor % 8 == 7) {
        cursor = (63 - cursor) / 8;
      } else {
        cursor += 8;
        cursor += 1;
      }
    }
    // Down-left from the bottom row: 58 gives 63 - 40 = 23 (row 2, column 7). Off the left edge,
    // 24 gives 3 (row 0, column 3). Otherwise it adds 7.
    if (direction == Canvas.KEY_NUM7) {
      if (cursor >= 56 && cursor < 64) {
        cursor = 63 - (63 - cursor << 3);
      } else if (cursor % 8 == 0) {
        cursor = cursor / 8;
      } else {
        cursor += 8;
        cursor -= 1;
      }
    }
    // Up-right from the top row: 2 gives 16 (row 2, column 0). Off the right edge, 31 gives 59
    // (row 7, column 3). Otherwise it subtracts 7.
    if (direction == Canvas.KEY_NUM3) {
      if (cursor >= 0 && cursor < 8) {
        cursor = cursor << 3;
      } else if (cursor % 8 == 7) {
        cursor = 56 + cursor / 8;
      } else {
        cursor -= 8;
        cursor += 1;
      }
    }
  }
}
