/*
 * Runs the menu front end of a three-game collection as a state machine keyed by the int field
 * state: a timed logo splash, a sound prompt, the main menu, a sliding game carousel, score and
 * instruction boards with their own carousel and scrollable text, name entry after a game, an
 * about screen and a quit prompt. Moving to a screen loads that screen's images, lays them out
 * from SentinelValues.screenWidth and screenHeight, and usually drops the previous screen's images
 * and calls System.gc. paint draws and updateGame animates whatever state is current, and
 * handleKeyPress performs the state changes. Most touch hits become key presses sent to
 * MidletMain.canvas.keyPressed instead of changing state themselves. Scroll momentum, drag
 * tracking and the input bitmask GameCanvas.keyState are static, so they are shared with the
 * canvas and any other instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

    private String title = "3IN1 OLD SCHOOL";
    private String version = "GAMES, 1.0.0";
    /**
     * Starts at 10, the logo splash. The states used are 10 splash, 8 sound prompt, 0 main menu, 1
     * game carousel, 5 score board, 7 instruction board, 6 name entry, 9 quit prompt and 11 about
     * screen. Code outside may set this field because it is public.
     */
    public int state = 10;
    /**
     * The game whose score is being entered. initGame sets it, and the name-confirm branch of
     * handleKeyPress reads it to pick where the score comes from and which game's board to open.
     */
    private int gameType;
    private SpriteTable fontData;
    /**
     * Letters already confirmed on the name-entry screen. LetterEntry draws from it, fire appends
     * to it, key -7 removes its last letter, and the confirm step turns it into the stored name.
     */
    private StringBuffer nameBuffer;
    /**
     * Start position of each glyph in the font strip. Each one is the sum of the raw widths before
     * it. Only this table is handed to BitmapFont.
     */
    private static short[] fontOffsets;
    /**
     * Width of each glyph plus a two-pixel gap, except the last glyph, which gets its bare width.
     */
    private static byte[] fontAdvances;
    /**
     * Running sum of fontAdvances, that is, where each glyph would start if every glyph carried
     * its gap.
     */
    private static short[] fontStarts;
    /**
     * Running totals used while the three tables above are built. They are static, so
     * loadBaseImages zeroes them before it sums.
     */
    private static int fontOffsetTotal = 0;
    private static int fontAdvanceTotal;
    BitmapFont fontRenderer;
    private CenterUtil textHelper;
    public PauseRecordState engine;
    private Image background;
    private Image fontImage;
    private Image titleImage;
    private int titleX;
    private int titleY;
    private Strings localizer;
    /**
     * True when the screen is under 200 pixels tall. initBoard then shows only the centre game
     * icon at the top and gives the rest of the height to the board.
     */
    private boolean smallScreen;
    /**
     * Set when the sound prompt is touched. From then on the main menu stops drawing the bouncing
     * selector, and leaving the about screen no longer moves the selector to the developer button.
     */
    private boolean touched = false;
    private Image musicOnImage;
    private Image musicOffImage;
    private Image quitImage;
    private Image playImage;
    private Image infoImage;
    private Image scoreImage;
    private Image selectorImage;
    private Image developerImage;
    private int leftButtonY;
    private int rightButtonX;
    private int rightButtonY;
    private int playBtnX;
    private int playBtnY;
    private int infoBtnY;
    private int scoreBtnYMenu;
    /**
     * Vertical centre of the Play, Info and Score buttons, indexed by menuIndex. This tells the
     * selector where to sit on the main menu.
     */
    private int[] menuItemY;
    /**
     * Horizontal position of the selector. Half the screen width means the button column, and
     * developerCenter means the developer button. When Info is chosen, this value also decides
     * between the instructions board and the about screen.
     */
    private int selectorBaseX;
    /**
     * Highlighted main-menu row, kept between 0 and 2 by the up and down keys. Row 1 is shared by
     * Info and the developer button.
     */
    private int menuIndex;
    private int developerX;
    private int developerY;
    private int developerCenter;
    /**
     * Vertical bounce of the selector. paint moves it one pixel per frame between -5 and 5, and
     * bobUp gives the direction.
     */
    private int bobOffset;
    private boolean bobUp;
    private int textX;
    private int textY;
    private String textValue;
    private Image logoImage;
    /**
     * Frames shown so far on the splash. updateGame leaves the splash once this reaches
     * logoDuration.
     */
    private int logoTimer;
    private int logoDuration = 50;
    private Image noButton;
    private String textValue2;
    private Image arrowLeft;
    private Image arrowRight;
    private SpriteAnimator undoButton;
    private Image yesButton;
    private SpriteAnimator[] gameIcons;
    private SpriteAnimator tileSheet;
    /**
     * Game under the carousel centre: 0, 1 or 2, in the order reversi.png, solitaire.png,
     * pairs.png. It changes as soon as a slide starts, not when the slide ends.
     */
    private int selectedGame;
    private int yesY;
    private int yesX;
    private int undoX;
    private int undoY;
    /**
     * Resting x of the centre carousel icon. updateSlide measures a slide from here and snaps back
     * to it when the slide ends.
     */
    private int selectorHomeX;
    private int selectorX;
    private int selectorY;
    private int arrowY;
    private int leftArrowX;
    private int rightArrowX;
    private int playX;
    private int playY;
    private int playCols;
    private int playRows;
    /**
     * Slide flags for the carousel. nextGame and prevGame only start a slide when both are false,
     * so at most one runs at a time.
     */
    private boolean slidingRight;
    private boolean slidingLeft;
    /**
     * Half a tile width, trimmed from each side of the carousel clip so icons do not paint over
     * the board's edge tiles.
     */
    private int clipInset;
    private SpriteAnimator smallArrows;
    private int boardX;
    private int boardY;
    private int boardRows;
    private int boardCols;
    private int headerX;
    private int headerY;
    private int headerRows;
    private int headerCols;
    private int innerLeftX;
    private int innerRightX;
    private int innerTopY;
    private int scoreBtnLeftX;
    private int scoreBtnRightX;
    private int scoreBtnY;
    private TextWrapper textPanel;
    private static Font textFont = Font.getFont(0, 0, 8);
    /**
     * scrollMax is the height of the content and scrollView the height visible in the board.
     * scrollOffset is kept between -(scrollMax - scrollView) and 0.
     */
    private int scrollMax;
    private int scrollView;
    private Vector textLines;
    private boolean scoreMode;
    /**
     * Amount by which momentum loses speed each frame in updateScroll.
     */
    private static int scrollStep = 2;
    private int scrollOffset = 0;
    /**
     * True while no finger is on a board. Momentum in updateScroll only runs while this is true,
     * so a held finger freezes the scroll.
     */
    private static boolean scrollIdle = true;
    /**
     * Last touch y seen on a board. handleDrag turns each change in y into scroll movement.
     */
    private static int dragStartY = 0;
    /**
     * Scroll velocity in pixels per frame. A positive value moves content down, toward offset 0.
     */
    private static int scrollSpeed = 0;
    private String helpText;
    private SpriteAnimator gameIcon;
    private Image cornerImage;
    private Image smallPlayImage;
    private int smallPlayY;
    private int logoX;
    private int logoY;
    private int endTextY;
    private int endTextX;
    /**
     * Extra pixels added on every side of the small arrow hit boxes, so touches near them still
     * count.
     */
    private int hitMargin = 5;
    /**
     * Starts at the screen width, so the first drag over a carousel reads as leftward (x <
     * lastDragX) and queues the right-arrow key.
     */
    private int lastDragX = SentinelValues.screenWidth;
    /**
     * Cleared while a finger is on a carousel and set again on release. updateKeys only replays a
     * queued swipe while it is set, so a swipe acts once, after the finger lifts.
     */
    private boolean touchEnabled = true;
    /**
     * Swipe waiting to be replayed: 0 none, 1 sends KEY_NUM4 and 2 sends KEY_NUM6.
     */
    private int pendingKey = 0;

    /**
     * Creates the score store and fills the font tables, then loads the background, font and title
     * and the splash logo. The object starts in state 10 because of the field initialiser.
     */
    public GameMenu() {
        engine = new PauseRecordState();
        fontData = new SpriteTable();
        // Five character-code tables and five width tables, paired by position. loadBaseImages
        // picks one code table and one width table for the screen size, and the pair named
        // codes/widths is used when no size matches.
        final short[] codes480 = {65, 66, 198, 67, 338, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
                87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206,
                317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36,
                35, 38, 42, 64, 92, 8364, 91, 40, 123, 125, 41, 93, 124, 37, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 96,
                34, 33, 63, 45, 95, 58, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208, 191, 161, 32};
        final byte[] widths360 = {16, 12, 22, 13, 19, 15, 11, 11, 14, 13, 6, 9, 14, 11, 17, 13, 16, 13, 16, 13, 13, 14, 14, 17, 21,
                16, 15, 14, 15, 16, 16, 16, 16, 16, 14, 14, 14, 11, 11, 11, 11, 8, 7, 10, 9, 10, 13, 13, 16, 16, 15, 16,
                15, 15, 14, 14, 13, 15, 14, 13, 13, 12, 12, 13, 14, 12, 15, 17, 11, 23, 10, 15, 7, 7, 10, 9, 7, 7, 10,
                24, 14, 11, 11, 11, 15, 5, 6, 5, 7, 6, 8, 11, 5, 11, 8, 13, 5, 13, 12, 12, 12, 14, 13, 13, 13, 13, 13,
                11, 16, 11, 5, 7};
        final short[] codes176 = {65, 66, 198, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
                88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317,
                209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163,
                165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61,
                35, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208,
                191, 161, 32};
        final byte[] widths176 = {9, 7, 10, 8, 8, 7, 6, 8, 8, 5, 5, 8, 6, 10, 7, 9, 7, 9, 7, 7, 7, 8, 8, 11, 8, 7, 8, 8, 8, 9, 9, 8,
                8, 8, 7, 8, 7, 7, 7, 6, 5, 4, 6, 4, 6, 8, 8, 8, 9, 8, 9, 8, 8, 8, 8, 8, 7, 8, 8, 7, 7, 8, 6, 8, 7, 7, 8,
                7, 9, 6, 11, 6, 7, 9, 10, 6, 5, 5, 6, 6, 5, 6, 5, 11, 6, 7, 7, 7, 7, 9, 4, 5, 5, 5, 5, 5, 6, 4, 7, 5, 7,
                4, 8, 6, 7, 7, 8, 6, 8, 6, 8, 7, 7, 8, 7, 5, 4};
        final short[] codes128 = {65, 198, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
                88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317,
                209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163,
                165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61,
                46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208,
                191, 161, 32};
        final byte[] widths128 = {7, 9, 7, 7, 7, 6, 6, 7, 7, 4, 6, 7, 6, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 10, 7, 8, 7, 7, 7, 7, 7, 7,
                7, 7, 7, 7, 6, 6, 8, 7, 5, 5, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 6, 7, 7, 7, 8,
                9, 9, 9, 10, 7, 9, 11, 10, 9, 5, 5, 6, 6, 5, 5, 4, 8, 7, 7, 7, 8, 6, 4, 4, 4, 4, 4, 5, 7, 4, 8, 6, 8, 8,
                7, 5, 7, 7, 8, 7, 7, 7, 7, 7, 7, 8, 7, 4, 5};
        final short[] codes = {65, 66, 198, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
                88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206, 317,
                209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 163,
                165, 35, 38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61,
                35, 46, 44, 58, 59, 39, 96, 8220, 33, 63, 45, 95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 223, 208,
                191, 161, 32};
        final byte[] widths = {12, 10, 15, 10, 11, 9, 8, 10, 10, 6, 8, 11, 9, 13, 10, 11, 10, 12, 11, 9, 10, 10, 12, 15, 11, 12,
                11, 12, 12, 11, 11, 11, 11, 11, 10, 11, 9, 9, 9, 9, 6, 6, 8, 7, 9, 10, 11, 12, 12, 12, 12, 12, 10, 10,
                11, 10, 12, 10, 11, 10, 10, 10, 10, 10, 10, 9, 11, 12, 12, 9, 15, 9, 11, 13, 13, 9, 6, 6, 7, 7, 6, 6, 8,
                16, 8, 9, 9, 9, 9, 11, 5, 6, 5, 6, 6, 7, 9, 5, 9, 7, 9, 6, 10, 9, 9, 10, 11, 10, 10, 10, 10, 10, 9, 12,
                9, 6, 7};
        final byte[] widths480 = {16, 12, 22, 13, 19, 15, 11, 11, 14, 13, 6, 9, 14, 11, 17, 13, 16, 13, 16, 13, 13, 14, 14, 17, 21,
                16, 15, 14, 15, 16, 16, 16, 16, 16, 14, 14, 14, 11, 11, 11, 11, 8, 7, 10, 9, 10, 13, 13, 16, 16, 15, 16,
                15, 15, 14, 14, 13, 15, 14, 13, 13, 12, 12, 13, 14, 12, 15, 17, 11, 23, 10, 15, 7, 7, 10, 9, 7, 7, 10,
                24, 14, 11, 11, 11, 15, 5, 6, 5, 7, 6, 8, 11, 5, 11, 8, 13, 5, 13, 12, 12, 12, 14, 13, 13, 13, 13, 13,
                11, 16, 11, 5, 7};
        // All variants are kept in fontData, and loadBaseImages overwrites fontData.codes and
        // fontData.widths with the chosen pair.
        fontData.codes480 = codes480;
        fontData.widths360 = widths360;
        fontData.codes176 = codes176;
        fontData.widths176 = widths176;
        fontData.codes128 = codes128;
        fontData.widths128 = widths128;
        fontData.codes = codes;
        fontData.widths = widths;
        fontData.widths480 = widths480;
        textHelper = new CenterUtil();
        nameBuffer = new StringBuffer();
        localizer = new Strings();
        if (SentinelValues.screenHeight < 200) {
            smallScreen = true;
        } else {
            smallScreen = false;
        }
        // loadBaseImages must run after fontData is filled, because it reads the width tables to
        // build the glyph offsets and the renderer.
        loadBaseImages();
        loadLogoImage();
    }

    /**
     * Loads the stored scores and saved games only when a saved record exists. It is called when
     * the sound prompt is answered.
     */
    private void readRecords() {
        if (PauseRecordState.hasSavedGame()) {
            engine.readSlot();
        }
    }

    /**
     * Loads the background, font strip and title image, then builds the bitmap font from the width
     * table that suits this screen. It returns false if any image failed to load.
     */
    private boolean loadBaseImages() {
        boolean ok = false;
        try {
            this.background = Image.createImage(GameCanvas.resourceRoot + "/back.png");
            this.fontImage = Image.createImage(GameCanvas.resourceRoot + "/font.png");
            this.titleImage = Image.createImage(GameCanvas.resourceRoot + "/napis.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        // Pick the glyph table matching the screen resolution
        int letterSpacing = -1;
        // Cases are tested in order. 480 wide and over 360 tall uses the 480 tables. 176, 208, or
        // 320 wide and under 480 tall share the 176 tables. 360 wide uses the 360 widths with the
        // 480 codes. 128 wide uses the 128 tables. Any other size keeps the default pair and a
        // letter spacing of -1.
        if (SentinelValues.screenWidth == 480 && SentinelValues.screenHeight > 360) {
            letterSpacing = 1;
            this.fontData.widths = this.fontData.widths480;
            this.fontData.codes = this.fontData.codes480;
        } else if (SentinelValues.screenWidth == 176 || SentinelValues.screenWidth == 208 || (SentinelValues.screenWidth == 320 && SentinelValues.screenHeight < 480)) {
            letterSpacing = 1;
            this.fontData.widths = this.fontData.widths176;
            this.fontData.codes = this.fontData.codes176;
        } else if (SentinelValues.screenWidth == 360) {
            letterSpacing = 1;
            this.fontData.widths = this.fontData.widths360;
            this.fontData.codes = this.fontData.codes480;
        } else if (SentinelValues.screenWidth == 128) {
            letterSpacing = 1;
            this.fontData.widths = this.fontData.widths128;
            this.fontData.codes = this.fontData.codes128;
        }
        // Builds prefix sums over the widths. With the default widths 12, 10, 15 at the start,
        // offsets become 0, 12, 22, advances 14, 12, 17 and starts 0, 14, 26.
        GameMenu.fontOffsets = new short[this.fontData.widths.length];
        GameMenu.fontAdvances = new byte[this.fontData.widths.length];
        GameMenu.fontStarts = new short[this.fontData.widths.length];
        GameMenu.fontOffsetTotal = 0;
        GameMenu.fontAdvanceTotal = 0;
        for (int i = 0; i < this.fontData.widths.length; i++) {
            if (i != this.fontData.widths.length - 1) {
                // Every glyph but the last gets a two-pixel gap in its advance.
                GameMenu.fontAdvances[i] = (byte) (this.fontData.widths[i] + 2);
            } else {
                GameMenu.fontAdvances[i] = this.fontData.widths[i];
            }
            // Sums are cast to short, so the total width of the strip must stay below 32768 for
            // the offsets to stay correct.
            GameMenu.fontOffsets[i] = (short) GameMenu.fontOffsetTotal;
            GameMenu.fontStarts[i] = (short) GameMenu.fontAdvanceTotal;
            GameMenu.fontOffsetTotal += this.fontData.widths[i];
            GameMenu.fontAdvanceTotal += GameMenu.fontAdvances[i];
        }
        // The renderer receives the raw widths and the gap-free offsets. The advance and start
        // tables built alongside are not passed to it.
        this.fontRenderer = new BitmapFont(this.fontImage, this.fontData.codes, GameMenu.fontOffsets, this.fontData.widths, letterSpacing, false);
        return ok;
    }

    /**
     * Loads the main-menu images and lays the menu out. It splits the height left over after the
     * title and three buttons into fifths: one before the title, one after it, and half a fifth
     * between buttons. It returns false if loading failed.
     */
    public final boolean loadMenuImages() {
        boolean ok = false;
        try {
            this.quitImage = Image.createImage(GameCanvas.resourceRoot + "/m_quit.png");
            this.musicOffImage = Image.createImage(GameCanvas.resourceRoot + "/m_musicOff.png");
            this.musicOnImage = Image.createImage(GameCanvas.resourceRoot + "/m_musicOn.png");
            this.playImage = Image.createImage(GameCanvas.resourceRoot + "/mi_play.png");
            this.scoreImage = Image.createImage(GameCanvas.resourceRoot + "/mi_score.png");
            this.infoImage = Image.createImage(GameCanvas.resourceRoot + "/mi_info.png");
            this.selectorImage = Image.createImage(GameCanvas.resourceRoot + "/mi_selector.png");
            this.developerImage = Image.createImage(GameCanvas.resourceRoot + "/mi_developer.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.menuItemY = new int[3];
        this.leftButtonY = SentinelValues.screenHeight - this.musicOnImage.getHeight();
        this.rightButtonX = SentinelValues.screenWidth - this.quitImage.getWidth();
        this.rightButtonY = SentinelValues.screenHeight - this.quitImage.getHeight();
        // For example, with a screen 320 tall, a title 60 tall and buttons 40 tall, step is
        // (320-60-120)/5 = 28. titleY is then 28, Play 116, Info 116+40+14 = 170 and Score 224.
        final int step = (SentinelValues.screenHeight - this.titleImage.getHeight() - this.playImage.getHeight() - this.scoreImage.getHeight() - this.infoImage.getHeight()) / 5;
        this.titleX = CenterUtil.centerImage(this.titleImage);
        this.titleY = step;
        this.playBtnX = CenterUtil.centerImage(this.playImage);
        this.playBtnY = this.titleY + this.titleImage.getHeight() + step;
        this.infoBtnY = this.playBtnY + this.playImage.getHeight() + (step >> 1);
        this.scoreBtnYMenu = this.infoBtnY + this.infoImage.getHeight() + (step >> 1);
        this.bobUp = true;
        this.bobOffset = 0;
        this.menuIndex = 0;
        this.selectorBaseX = SentinelValues.screenWidth >> 1;
        // Selector targets are the button centres. In the example above these are 136, 190 and
        // 244.
        this.menuItemY[0] = this.playBtnY + (this.playImage.getHeight() >> 1);
        this.menuItemY[1] = this.infoBtnY + (this.infoImage.getHeight() >> 1);
        this.menuItemY[2] = this.scoreBtnYMenu + (this.scoreImage.getHeight() >> 1);
        // Centres the developer button on the Info row. Subtraction binds tighter than >>, so this
        // is (infoH - developerH) / 2.
        this.developerY = this.infoBtnY + (this.infoImage.getHeight() - this.developerImage.getHeight() >> 1);
        // Places the developer button one step to the right of the button column, using the Score
        // button's width as the column width.
        this.developerX = this.playBtnX + this.scoreImage.getWidth() + step;
        this.developerCenter = this.developerX + (this.developerImage.getWidth() >> 1);
        return ok;
    }

    // The way back to the main menu, from the game-select screen or from a game: the menu paints again
    public final void reset() {
        // Reloads the menu images before the carousel images are dropped. It needs the carousel's
        // undoButton, gameIcons and tileSheet to be loaded, as they are in state 1.
        this.loadMenuImages();
        this.state = 0;
        this.arrowLeft = null;
        this.arrowRight = null;
        this.undoButton.release();
        this.yesButton = null;
        System.gc();
        // Each icon is released before the array itself is dropped.
        for (int i = 0; i < this.gameIcons.length; ++i) {
            this.gameIcons[i].release();
        }
        this.gameIcons = null;
        this.tileSheet.release();
        System.gc();
    }

    /**
     * Drops the main-menu images so the next screen's images fit in memory. It is called whenever
     * the main menu is left for another screen.
     */
    private void releaseMenuImages() {
        this.quitImage = null;
        this.musicOnImage = null;
        this.musicOnImage = null;
        this.menuItemY = null;
        System.gc();
        this.playImage = null;
        this.scoreImage = null;
        this.infoImage = null;
        this.selectorImage = null;
        this.developerImage = null;
        System.gc();
    }

    /**
     * Sets up the sound prompt: the on/off buttons sit in the bottom corners, and the prompt text
     * is centred on a tiled panel whose size follows the text.
     */
    private boolean loadSoundImages() {
        boolean ok = false;
        try {
            this.musicOffImage = Image.createImage(GameCanvas.resourceRoot + "/m_musicOff.png");
            this.musicOnImage = Image.createImage(GameCanvas.resourceRoot + "/m_musicOn.png");
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.leftButtonY = SentinelValues.screenHeight - this.musicOnImage.getHeight();
        this.rightButtonX = SentinelValues.screenWidth - this.musicOffImage.getWidth();
        this.rightButtonY = SentinelValues.screenHeight - this.musicOffImage.getHeight();
        this.textValue = this.localizer.get("ENABLE_SOUNDS");
        // Subtraction binds tighter than >>, so this is (width - textWidth) / 2. For example, (240
        // - 180) >> 1 = 30.
        this.textX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.textValue) >> 1;
        // Evaluates as (height + fontHeight) / 2. For example, (320 + 20) >> 1 = 170.
        this.textY = SentinelValues.screenHeight + this.fontRenderer.getHeight() >> 1;
        // Panel size in tiles. Columns divide by the tile height, not the width. With font height
        // 20, tiles 16 and text 180 wide this gives 20/16+2 = 3 rows and 180/16+4 = 15 columns.
        this.headerRows = this.fontRenderer.getHeight() / this.tileSheet.getHeight() + 2;
        this.headerCols = this.fontRenderer.stringWidth(this.textValue) / this.tileSheet.getHeight() + 4;
        this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
        // Centres the panel on the middle of the text line. In the example this is 170 + 10 - 24 =
        // 156.
        this.headerY = this.textY + (this.fontRenderer.getHeight() >> 1) - (this.tileSheet.getHeight() * this.headerRows >> 1);
        // Too wide for the screen: drop the first word and lay out again
        if (this.headerX <= 0) {
            // substring keeps the space in front of the remaining words, so the retried text
            // starts with a space.
            this.textValue = this.textValue.substring(this.textValue.indexOf(" "));
            this.textX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.textValue) >> 1;
            this.textY = SentinelValues.screenHeight + this.fontRenderer.getHeight() >> 1;
            this.headerRows = this.fontRenderer.getHeight() / this.tileSheet.getHeight() + 2;
            this.headerCols = this.fontRenderer.stringWidth(this.textValue) / this.tileSheet.getHeight() + 4;
            this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
            this.headerY = this.textY + (this.fontRenderer.getHeight() >> 1) - (this.tileSheet.getHeight() * this.headerRows >> 1);
        }
        new StringBuffer().append("Start info:").append(this.headerX).toString();
        // The title is centred horizontally and placed by CenterUtil in the band above the panel's
        // top, headerY.
        this.titleX = CenterUtil.centerImage(this.titleImage);
        this.titleY = CenterUtil.centerInHeight(this.headerY, this.titleImage);
        return ok;
    }

    /**
     * Loads the splash logo and restarts its frame count. loadAboutImages loads the same file
     * again, because updateGame drops the logo after the splash.
     */
    private boolean loadLogoImage() {
        boolean ok = false;
        try {
            this.logoImage = Image.createImage(GameCanvas.resourceRoot + "/l.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.logoTimer = 0;
        return ok;
    }

    /**
     * Sets up the quit prompt: two lines of text on a tiled panel, with No at bottom left and Yes
     * at bottom right.
     */
    private boolean loadEndImages() {
        boolean ok = false;
        try {
            this.yesButton = Image.createImage(GameCanvas.resourceRoot + "/yes.png");
            this.noButton = Image.createImage(GameCanvas.resourceRoot + "/no.png");
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.leftButtonY = SentinelValues.screenHeight - this.noButton.getHeight();
        this.rightButtonX = SentinelValues.screenWidth - this.yesButton.getWidth();
        this.rightButtonY = SentinelValues.screenHeight - this.yesButton.getHeight();
        this.textValue = this.localizer.get("END");
        this.textValue2 = this.localizer.get("GAME_E");
        this.textX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.textValue) >> 1;
        this.endTextX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.textValue2) >> 1;
        // Places the two lines half a font height above and below the point (height + fontHeight)
        // / 2. With height 320 and font 20 they sit at 160 and 180.
        this.textY = (SentinelValues.screenHeight + this.fontRenderer.getHeight() >> 1) - (this.fontRenderer.getHeight() >> 1);
        this.endTextY = (SentinelValues.screenHeight + this.fontRenderer.getHeight() >> 1) + (this.fontRenderer.getHeight() >> 1);
        // Rows for two lines of text. With font 20 and tiles 16: 40/16+1 = 3, and since (3-1)*16 =
        // 32 is under 40, one more row is added, giving 4.
        this.headerRows = (this.fontRenderer.getHeight() << 1) / this.tileSheet.getHeight() + 1;
        // Columns follow whichever line is wider, measured in tile widths, with two columns added
        // for the frame.
        this.headerCols = this.fontRenderer.stringWidth(this.textValue) / this.tileSheet.getWidth() + 2;
        final int txt = this.fontRenderer.stringWidth(this.textValue2) / this.tileSheet.getWidth() + 2;
        if (txt > this.headerCols) {
            this.headerCols = txt;
        }
        if ((this.headerRows - 1) * this.tileSheet.getHeight() < this.fontRenderer.getHeight() << 1) {
            ++this.headerRows;
        }
        new StringBuffer().append("Height:").append(this.headerRows).append(" Width:").append(this.headerCols).toString();
        this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
        // The panel starts half a tile above the first line.
        this.headerY = this.textY - (this.tileSheet.getHeight() >> 1);
        this.titleX = CenterUtil.centerImage(this.titleImage);
        this.titleY = CenterUtil.centerInHeight(this.headerY, this.titleImage);
        return ok;
    }

    /**
     * Sets up the game carousel: the title, a tiled strip holding the game icons, a pair of arrows
     * under it, and Yes and undo buttons in the bottom corners. Selection starts at game 0.
     */
    private boolean loadGameImages() {
        this.gameIcons = new SpriteAnimator[3];
        boolean ok = false;
        try {
            this.arrowLeft = Image.createImage(GameCanvas.resourceRoot + "/arrowLeft.png");
            this.arrowRight = Image.createImage(GameCanvas.resourceRoot + "/arrowRight.png");
            this.undoButton = new SpriteAnimator(GameCanvas.resourceRoot + "/undo.png", 2);
            this.yesButton = Image.createImage(GameCanvas.resourceRoot + "/yes.png");
            this.gameIcons[0] = new SpriteAnimator(GameCanvas.resourceRoot + "/reversi.png", 2);
            this.gameIcons[1] = new SpriteAnimator(GameCanvas.resourceRoot + "/solitaire.png", 2);
            this.gameIcons[2] = new SpriteAnimator(GameCanvas.resourceRoot + "/pairs.png", 2);
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.selectedGame = 0;
        this.slidingRight = false;
        this.slidingLeft = false;
        this.yesY = SentinelValues.screenHeight - this.yesButton.getHeight();
        this.yesX = SentinelValues.screenWidth - this.yesButton.getWidth();
        this.undoX = 0;
        this.undoY = SentinelValues.screenHeight - this.undoButton.getHeight();
        // The strip is wide enough for two and a half icons. With icons 64 and tiles 16 that is
        // 64*5/2/16 = 10 columns. Rows are (iconHeight / tileHeight) << 1, because the shift binds
        // looser than the division, so a 64-pixel icon gives 8 rows.
        this.playCols = this.gameIcons[0].getWidth() * 5 / 2 / this.tileSheet.getWidth();
        this.playRows = this.gameIcons[0].getHeight() / this.tileSheet.getHeight() << 1;
        // Splits the leftover height into four equal gaps: above the title, title to strip, strip
        // to arrows, and below the arrows.
        final int padding = (SentinelValues.screenHeight - this.tileSheet.getHeight() * this.playRows - this.arrowLeft.getHeight() - this.titleImage.getHeight()) / 4;
        this.clipInset = this.tileSheet.getWidth() >> 1;
        this.titleX = CenterUtil.centerImage(this.titleImage);
        this.titleY = padding;
        this.playX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.playCols);
        this.playY = this.titleY + this.titleImage.getHeight() + padding;
        this.arrowY = this.playY + this.tileSheet.getHeight() * this.playRows + padding;
        // The arrows sit 10 pixels either side of the screen centre.
        this.leftArrowX = (SentinelValues.screenWidth >> 1) - this.arrowLeft.getWidth() - 10;
        this.rightArrowX = (SentinelValues.screenWidth >> 1) + 10;
        this.selectorX = CenterUtil.centerTilesHorizontal(this.gameIcons[0], 1);
        this.selectorY = this.playY + CenterUtil.alignOffset(this.playY + this.tileSheet.getHeight() * this.playRows, this.playY, this.gameIcons[0].getHeight(), 1, 2);
        this.selectorHomeX = this.selectorX;
        return ok;
    }

    private void drawPlayfield(final Graphics g) {
        // Draws the carousel: the centre icon highlighted, its neighbours dimmed
        for (int i = -2; i < 3; ++i) {
            int game;
            if (i < 0) {
                game = i + 3;
            } else {
                game = i;
            }
            // Frame 0 is the bright centre icon and frame 1 the dimmed neighbour.
            if (i == 0) {
                this.gameIcons[game].paintFrame(g, 0, this.selectorX + i * this.gameIcons[game].getWidth(), this.selectorY);
            } else {
                this.gameIcons[game].paintFrame(g, 1, this.selectorX + i * this.gameIcons[game].getWidth(), this.selectorY);
            }
            // During a slide, the neighbour that is moving in is painted again with frame 0 over
            // its dim frame, so it lights up as it travels.
            if (this.slidingRight && i == 1) {
                this.gameIcons[game].paintFrame(g, 0, this.selectorX + i * this.gameIcons[game].getWidth(), this.selectorY);
            }
            if (this.slidingLeft && i == -1) {
                this.gameIcons[game].paintFrame(g, 0, this.selectorX + i * this.gameIcons[game].getWidth(), this.selectorY);
            }
        }
    }

    /**
     * Moves the icons 10 pixels per frame. Once they have travelled a full icon width, it snaps
     * back to selectorHomeX and rotates the array so the new game is in the centre slot. With
     * 64-pixel icons, the 7th frame (70 pixels) ends the slide.
     */
    private void updateSlide() {
        if (this.slidingRight) {
            this.selectorX -= 10;
        }
        if (this.slidingLeft) {
            this.selectorX += 10;
        }
        if (this.selectorX <= this.selectorHomeX - this.gameIcons[0].getWidth() && this.slidingRight) {
            this.slidingRight = false;
            this.selectorX = this.selectorHomeX;
            // Rotates left, [a,b,c] to [b,c,a]: the former right neighbour becomes icon 0, which
            // is the one drawn in the centre.
            final SpriteAnimator sp = this.gameIcons[0];
            this.gameIcons[0] = this.gameIcons[1];
            this.gameIcons[1] = this.gameIcons[2];
            this.gameIcons[2] = sp;
        }
        if (this.selectorX >= this.selectorHomeX + this.gameIcons[0].getWidth() && this.slidingLeft) {
            this.slidingLeft = false;
            this.selectorX = this.selectorHomeX;
            // Rotates right, [a,b,c] to [c,a,b]: the former left neighbour becomes icon 0.
            final SpriteAnimator sp = this.gameIcons[2];
            this.gameIcons[2] = this.gameIcons[1];
            this.gameIcons[1] = this.gameIcons[0];
            this.gameIcons[0] = sp;
        }
    }

    /**
     * Releases a game screen by index without saving its state first. Any other index does
     * nothing.
     */
    private void releaseGame(final int game) {
        switch (game) {
            case 0: {
                this.releaseReversi(false);
                break;
            }
            case 1: {
                this.releaseMarble(false);
                break;
            }
            case 2: {
                this.releasePairs(false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * If the game screen exists, it optionally copies the game state into engine, then frees the
     * screen and drops the canvas reference so the next fire creates a new one. The same pattern
     * is used for the other two games.
     */
    private void releaseMarble(final boolean save) {
        if (MidletMain.canvas.marbleScreen != null) {
            if (save) {
                this.engine.captureMarble();
            }
            MidletMain.canvas.marbleScreen.releaseResources();
            MidletMain.canvas.marbleScreen = null;
            System.gc();
        }
    }

    private void releaseReversi(final boolean save) {
        if (MidletMain.canvas.reversiScreen != null) {
            if (save) {
                this.engine.captureReversi();
            }
            MidletMain.canvas.reversiScreen.release();
            MidletMain.canvas.reversiScreen = null;
            System.gc();
        }
    }

    private void releasePairs(final boolean save) {
        if (MidletMain.canvas.pairScreen != null) {
            if (save) {
                this.engine.capturePair();
            }
            MidletMain.canvas.pairScreen.release();
            MidletMain.canvas.pairScreen = null;
            System.gc();
        }
    }

    /**
     * Lays out the score board (score true) or the instruction board with its own carousel of game
     * icons above it. Small screens show only the centre icon, with arrows beside it. Other
     * screens frame the icons in a tiled strip with arrows on its edges. Slides and scrolling are
     * reset.
     */
    private boolean initBoard(final boolean score) {
        this.gameIcons = new SpriteAnimator[3];
        this.textPanel = new TextWrapper();
        boolean ok = false;
        try {
            this.smallArrows = new SpriteAnimator(GameCanvas.resourceRoot + "/sipky_male.png", 2);
            this.undoButton = new SpriteAnimator(GameCanvas.resourceRoot + "/undo.png", 2);
            this.gameIcons[0] = new SpriteAnimator(GameCanvas.resourceRoot + "/reversi.png", 2);
            this.gameIcons[1] = new SpriteAnimator(GameCanvas.resourceRoot + "/solitaire.png", 2);
            this.gameIcons[2] = new SpriteAnimator(GameCanvas.resourceRoot + "/pairs.png", 2);
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.scoreMode = score;
        this.selectedGame = 0;
        this.slidingRight = false;
        this.slidingLeft = false;
        // The undo button is centred at the bottom on these boards, unlike the carousel, where it
        // sits at bottom left.
        this.undoX = SentinelValues.screenWidth - this.undoButton.getWidth() >> 1;
        this.undoY = SentinelValues.screenHeight - this.undoButton.getHeight();
        this.scrollOffset = 0;
        if (this.smallScreen) {
            this.selectorX = CenterUtil.centerTilesHorizontal(this.gameIcons[0], 1);
            this.selectorY = 0;
            this.selectorHomeX = this.selectorX;
            final int padding = this.tileSheet.getHeight();
            this.clipInset = this.tileSheet.getWidth() >> 1;
            // Board height in whole tiles: what is left after the icon, two tile-high gaps and the
            // undo button.
            this.boardRows = (SentinelValues.screenHeight - this.gameIcons[0].getHeight() - (padding << 1) - this.undoButton.getHeight()) / this.tileSheet.getHeight();
            this.boardCols = (SentinelValues.screenWidth - (padding << 1)) / this.tileSheet.getWidth();
            this.boardX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.boardCols);
            this.boardY = this.gameIcons[0].getHeight() + (padding << 1);
            // Text and score columns run from one tile inside the board's left edge (two on larger
            // screens) to two tiles short of its right edge. The tile height is used as the step.
            this.innerLeftX = this.boardX + this.tileSheet.getHeight();
            this.innerRightX = this.boardX + this.tileSheet.getHeight() * (this.boardCols - 2);
            this.innerTopY = this.boardY + (this.tileSheet.getHeight() << 1);
            this.headerRows = this.fontRenderer.getHeight() / this.tileSheet.getHeight() + 1;
            if (this.scoreMode) {
                this.headerCols = this.fontRenderer.stringWidth(this.localizer.get("SCORE")) / this.tileSheet.getHeight() + 4;
            } else {
                this.headerCols = this.fontRenderer.stringWidth(this.localizer.get("INSTRUCTION")) / this.tileSheet.getHeight() + 4;
            }
            this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
            // The header panel straddles the board's top edge, with half its height above boardY.
            this.headerY = this.boardY - (this.tileSheet.getHeight() * this.headerRows >> 1);
            this.arrowY = this.gameIcons[0].getHeight() >> 1;
            this.leftArrowX = this.selectorX - this.smallArrows.getWidth();
            this.rightArrowX = this.selectorX + this.gameIcons[0].getWidth();
        } else {
            this.playCols = this.gameIcons[0].getWidth() * 5 / 2 / this.tileSheet.getWidth();
            // On larger screens the strip is as tall as an icon plus four tile rows.
            this.playRows = this.gameIcons[0].getHeight() / this.tileSheet.getHeight() + 4;
            final int padding = this.tileSheet.getHeight();
            this.clipInset = this.tileSheet.getWidth() >> 1;
            this.playX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.playCols);
            this.playY = padding;
            this.boardRows = (SentinelValues.screenHeight - (this.playY + this.tileSheet.getHeight() * this.playRows) - (padding << 1) - this.undoButton.getHeight()) / this.tileSheet.getHeight();
            this.boardCols = (SentinelValues.screenWidth - (padding << 1)) / this.tileSheet.getWidth();
            this.boardX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.boardCols);
            this.boardY = this.playY + this.tileSheet.getHeight() * this.playRows + (padding << 1);
            this.innerLeftX = this.boardX + (this.tileSheet.getHeight() << 1);
            this.innerRightX = this.boardX + this.tileSheet.getHeight() * (this.boardCols - 2);
            this.innerTopY = this.boardY + (this.tileSheet.getHeight() << 1);
            this.headerRows = this.fontRenderer.getHeight() / this.tileSheet.getHeight() + 1;
            if (this.scoreMode) {
                this.headerCols = this.fontRenderer.stringWidth(this.localizer.get("SCORE")) / this.tileSheet.getHeight() + 4;
            } else {
                this.headerCols = this.fontRenderer.stringWidth(this.localizer.get("INSTRUCTION")) / this.tileSheet.getHeight() + 4;
            }
            this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
            this.headerY = this.boardY - (this.tileSheet.getHeight() * this.headerRows >> 1);
            // The small arrows sit on the strip's left and right edges, centred on those edges.
            this.arrowY = this.playY + CenterUtil.alignOffset(this.playY + this.playRows * this.tileSheet.getHeight(), this.playY, this.smallArrows.getHeight(), 1, 2);
            this.leftArrowX = this.playX - (this.smallArrows.getWidth() >> 1);
            this.rightArrowX = this.playX + this.tileSheet.getWidth() * this.playCols - (this.smallArrows.getWidth() >> 1);
            this.selectorX = CenterUtil.centerTilesHorizontal(this.gameIcons[0], 1);
            this.selectorY = this.playY + CenterUtil.alignOffset(this.playY + this.tileSheet.getHeight() * this.playRows, this.playY, this.gameIcons[0].getHeight(), 1, 2);
            this.selectorHomeX = this.selectorX;
        }
        if (score) {
            // Ten score lines do not fit: enable scrolling with the small arrows
            if (this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
                // The scroll arrows straddle the board's bottom edge, two tiles in from each side.
                this.scoreBtnY = this.boardY + this.tileSheet.getHeight() * this.boardRows - (this.smallArrows.getHeight() >> 1);
                this.scoreBtnLeftX = this.boardX + (this.tileSheet.getWidth() << 1);
                this.scoreBtnRightX = this.boardX + this.boardCols * this.tileSheet.getWidth() - (this.tileSheet.getWidth() << 1) - this.smallArrows.getWidth();
                // Scrolling covers eleven lines. For example, with font 20, tiles 16 and 10 board
                // rows: 200 > 160 turns scrolling on, scrollView is 16*8 = 128, and the lowest
                // offset is -(220-128) = -92.
                this.scrollMax = 11 * this.fontRenderer.getHeight();
                this.scrollView = this.tileSheet.getHeight() * (this.boardRows - 2);
                this.scrollOffset = 0;
            } else {
                // When ten lines fit, the board grows to hold them plus four tile rows, for
                // example 200/16+4 = 16 rows. After this the fit test used in paint and updateGame
                // stays false, so that test also tells whether scrolling was set up.
                this.boardRows = this.fontRenderer.getHeight() * 10 / this.tileSheet.getHeight() + 4;
            }
        } else {
            // Instruction mode builds the wrapped help text now, using the board size just
            // computed.
            this.buildHelpText();
        }
        return ok;
    }

    /**
     * Shared frame for the score and instruction boards. On small screens the clip allows only the
     * centre icon, so neighbours stay hidden during a slide. On other screens the strip is drawn
     * and its inner width is clipped. The full clip is restored before the board, header and
     * arrows are drawn.
     */
    private void drawBoardFrame(final Graphics g) {
        if (this.smallScreen) {
            g.setClip(this.selectorX, 0, this.gameIcons[0].getWidth(), SentinelValues.screenHeight);
        } else {
            this.tileSheet.paintVerticalTiles(g, this.playX, this.playY, this.playCols, this.playRows);
            g.setClip(this.playX + this.clipInset, 0, this.tileSheet.getWidth() * this.playCols - (this.clipInset << 1), SentinelValues.screenHeight);
        }
        this.drawPlayfield(g);
        g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
        this.tileSheet.paintVerticalTiles(g, this.boardX, this.boardY, this.boardCols, this.boardRows);
        this.tileSheet.paintVerticalTiles(g, this.headerX, this.headerY, this.headerCols, this.headerRows);
        // Draws the scroll arrows only when initBoard turned scrolling on. The same test is
        // repeated in paint, updateGame and the left/right key handlers.
        if (this.scoreMode && this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
            this.smallArrows.paintTransformed(g, 1, this.scoreBtnLeftX, this.scoreBtnY);
            this.smallArrows.paintTransformed(g, 0, this.scoreBtnRightX, this.scoreBtnY);
        }
        this.smallArrows.paintFrame(g, 0, this.leftArrowX, this.arrowY);
        this.smallArrows.paintFrame(g, 1, this.rightArrowX, this.arrowY);
        this.undoButton.paintFrame(g, 0, this.undoX, this.undoY);
    }

    /**
     * Picks the pair of localized texts for selectedGame, joins them with a newline, and wraps
     * them to the board's inner width of boardCols-2 tiles. The scroll range is then set to the
     * text height, for example (12 lines - 1) * 20 = 220.
     */
    private void buildHelpText() {
        if (this.selectedGame == 0) {
            this.helpText = new StringBuffer().append(this.localizer.get("CONTROL")).append("\n").append(this.localizer.get("INSTR")).toString();
        }
        if (this.selectedGame == 1) {
            this.helpText = new StringBuffer().append(this.localizer.get("ABOUT_TXT")).append("\n").append(this.localizer.get("INST_TXT")).toString();
        }
        if (this.selectedGame == 2) {
            this.helpText = new StringBuffer().append(this.localizer.get("CONTROL_PAIR")).append("\n").append(this.localizer.get("INST_PAIR")).toString();
        }
        this.textPanel.reset();
        this.textPanel.configure(GameMenu.textFont, this.fontRenderer);
        new StringBuffer().append("text:").append(this.helpText).toString();
        // The old line list is dropped and memory collected before wrapping, so both lists are
        // never held at once.
        this.textLines = null;
        System.gc();
        this.textLines = this.textPanel.wrapText(this.helpText, this.tileSheet.getWidth() * (this.boardCols - 2));
        this.scrollMax = (this.textLines.size() - 1) * this.fontRenderer.getHeight();
        this.scrollView = this.tileSheet.getHeight() * (this.boardRows - 2);
        new StringBuffer().append(" ").append(this.textLines).toString();
    }

    private void updateKeys() {
        // Replays a swipe on the carousel as a left/right key press
        if (this.touchEnabled) {
            // Each queued swipe fires once, because pendingKey goes back to 0 after it is sent.
            switch (this.pendingKey) {
                case 1: {
                    MidletMain.canvas.keyPressed(Canvas.KEY_NUM4);
                    this.pendingKey = 0;
                    break;
                }
                case 2: {
                    MidletMain.canvas.keyPressed(Canvas.KEY_NUM6);
                    this.pendingKey = 0;
                    break;
                }
            }
        }
    }

    /**
     * Gives the boards momentum scrolling. A held up or down key keeps the speed at ±4, so the
     * content moves a steady 4 pixels per frame. Once the key is released, the speed decays by
     * scrollStep each frame, so a single press travels 4 + 2 = 6 pixels.
     */
    private void updateScroll() {
        if (MidletMain.canvas.upHeld) {
            GameMenu.scrollSpeed = 4;
        } else if (MidletMain.canvas.downHeld) {
            GameMenu.scrollSpeed = -4;
        }
        // While a finger is down, momentum is paused and handleDrag moves the offset directly.
        if (GameMenu.scrollIdle) {
            if (GameMenu.scrollSpeed > 0) {
                this.scrollOffset += GameMenu.scrollSpeed;
                GameMenu.scrollSpeed -= GameMenu.scrollStep;
                if (GameMenu.scrollSpeed < 0) {
                    GameMenu.scrollSpeed = 0;
                }
                // Offset 0 shows the top of the content. Moving past it clamps the offset and
                // stops.
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                    GameMenu.scrollSpeed = 0;
                }
            } else if (GameMenu.scrollSpeed < 0) {
                this.scrollOffset += GameMenu.scrollSpeed;
                GameMenu.scrollSpeed += GameMenu.scrollStep;
                if (GameMenu.scrollSpeed > 0) {
                    GameMenu.scrollSpeed = 0;
                }
                // The lower bound shows the last of the content. In the example from initBoard it
                // is -92.
                if (this.scrollOffset < -(this.scrollMax - this.scrollView)) {
                    this.scrollOffset = -(this.scrollMax - this.scrollView);
                    GameMenu.scrollSpeed = 0;
                }
            }
        }
    }

    /**
     * Sets up the name-entry screen after a game: the game's icon, a tiled name board with a
     * header, arrows to change the letter, Yes at bottom centre, a corner button at bottom right
     * and a small play button at bottom left. game must be 0, 1 or 2 for gameIcon to be loaded.
     */
    public final boolean initGame(final int game) {
        boolean ok = false;
        try {
            this.arrowLeft = Image.createImage(GameCanvas.resourceRoot + "/arrowLeft.png");
            this.arrowRight = Image.createImage(GameCanvas.resourceRoot + "/arrowRight.png");
            this.yesButton = Image.createImage(GameCanvas.resourceRoot + "/yes.png");
            this.cornerImage = Image.createImage(GameCanvas.resourceRoot + "/c.png");
            this.smallPlayImage = Image.createImage(GameCanvas.resourceRoot + "/mi_play_small.png");
            if (game == 0) {
                this.gameIcon = new SpriteAnimator(GameCanvas.resourceRoot + "/reversi.png", 2);
            }
            if (game == 2) {
                this.gameIcon = new SpriteAnimator(GameCanvas.resourceRoot + "/pairs.png", 2);
            }
            if (game == 1) {
                this.gameIcon = new SpriteAnimator(GameCanvas.resourceRoot + "/solitaire.png", 2);
            }
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.gameType = game;
        new StringBuffer().append("Init name for game:").append(this.gameType).toString();
        this.smallPlayY = SentinelValues.screenHeight - this.smallPlayImage.getHeight();
        this.yesY = SentinelValues.screenHeight - this.yesButton.getHeight();
        // Yes is centred here, and undoX/undoY are reused for the bottom-right corner image.
        this.yesX = SentinelValues.screenWidth - this.yesButton.getWidth() >> 1;
        this.undoX = SentinelValues.screenWidth - this.cornerImage.getWidth();
        this.undoY = SentinelValues.screenHeight - this.cornerImage.getHeight();
        // The board is two text lines plus two frame rows tall and twice the icon's width wide.
        this.boardRows = (this.fontRenderer.getHeight() << 1) / this.tileSheet.getHeight() + 2;
        this.boardCols = (this.gameIcon.getWidth() << 1) / this.tileSheet.getWidth();
        // Splits the leftover height into four gaps: above the icon, icon to board, board to
        // arrows, and arrows to the Yes button.
        final int padding = (SentinelValues.screenHeight - this.yesButton.getHeight() - this.gameIcon.getHeight() - this.arrowLeft.getHeight() - this.tileSheet.getHeight() * this.boardRows) / 4;
        this.selectorX = CenterUtil.centerTilesHorizontal(this.gameIcon, 1);
        this.selectorY = padding;
        this.boardX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.boardCols);
        this.boardY = this.selectorY + this.gameIcon.getHeight() + padding;
        this.headerRows = this.fontRenderer.getHeight() / this.tileSheet.getHeight() + 1;
        this.headerCols = this.fontRenderer.stringWidth(this.localizer.get("NAME")) / this.tileSheet.getHeight() + 4;
        this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
        this.headerY = this.boardY - (this.tileSheet.getHeight() * this.headerRows >> 1);
        this.arrowY = SentinelValues.screenHeight - this.yesButton.getHeight() - padding - this.arrowLeft.getHeight();
        this.leftArrowX = (SentinelValues.screenWidth >> 1) - this.arrowLeft.getWidth() - 10;
        this.rightArrowX = (SentinelValues.screenWidth >> 1) + 10;
        // Clears the saved-game flag for this game in the score store before the name is entered.
        this.engine.clearSavedFlag(game);
        // LetterEntry draws the letter picker at the screen centre, on the board's middle row.
        LetterEntry.setEntryText(this.fontRenderer, SentinelValues.screenWidth >> 1, this.boardY + this.tileSheet.getHeight() * (this.boardRows >> 1), this.nameBuffer);
        return ok;
    }

    /**
     * Sets up the about screen: a board filling the screen inside a one-tile margin, the logo two
     * tiles down, and a panel under the logo holding two lines of text.
     */
    private boolean loadAboutImages() {
        boolean ok = false;
        try {
            this.undoButton = new SpriteAnimator(GameCanvas.resourceRoot + "/undo.png", 2);
            this.logoImage = Image.createImage(GameCanvas.resourceRoot + "/l.png");
            this.tileSheet = new SpriteAnimator(GameCanvas.resourceRoot + "/tabulka.png");
            ok = true;
        } catch (Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
        this.undoX = 0;
        this.undoY = SentinelValues.screenHeight - this.undoButton.getHeight();
        this.boardRows = (SentinelValues.screenHeight - this.undoButton.getHeight()) / this.tileSheet.getHeight() - 2;
        this.boardCols = SentinelValues.screenWidth / this.tileSheet.getWidth() - 2;
        this.boardX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.boardCols);
        this.boardY = this.tileSheet.getHeight();
        this.logoX = CenterUtil.centerImage(this.logoImage);
        this.logoY = this.boardY + (this.tileSheet.getHeight() << 1);
        final int padding = SentinelValues.screenHeight - this.undoButton.getHeight() - (this.logoY + this.logoImage.getHeight());
        // If the space under the logo holds more than two text lines, the panel is sized for two
        // lines plus a frame. Otherwise it takes as many whole tile rows as fit.
        if (padding > this.fontRenderer.getHeight() << 1) {
            this.headerRows = (this.fontRenderer.getHeight() << 1) / this.tileSheet.getHeight() + 2;
        } else {
            this.headerRows = padding / this.tileSheet.getHeight();
        }
        this.headerCols = this.fontRenderer.stringWidth(this.title) / this.tileSheet.getHeight() + 2;
        this.headerX = CenterUtil.centerTilesHorizontal(this.tileSheet, this.headerCols);
        this.headerY = this.logoY + this.logoImage.getHeight();
        // The two lines are centred separately. The second line sits one font height below the
        // first.
        this.textX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.title) >> 1;
        this.textY = this.headerY + (this.tileSheet.getHeight() >> 1);
        this.endTextX = SentinelValues.screenWidth - this.fontRenderer.stringWidth(this.version) >> 1;
        this.endTextY = this.textY + this.fontRenderer.getHeight();
        return ok;
    }

    private void drawBackground(final Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
    }

    /**
     * Draws the screen for the current state. The states that use clipping restore the full-screen
     * clip before they return, so later drawing is not cut off.
     */
    public final void paint(final Graphics g) {
        switch (this.state) {
            case 10: {
                // The splash clears to black and centres the logo.
                g.setColor(0);
                g.fillRect(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
                g.drawImage(this.logoImage, SentinelValues.screenWidth - this.logoImage.getWidth() >> 1, SentinelValues.screenHeight - this.logoImage.getHeight() >> 1, 0);
                break;
            }
            case 0: {
                this.drawBackground(g);
                g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
                g.drawImage(this.playImage, this.playBtnX, this.playBtnY, 0);
                g.drawImage(this.infoImage, this.playBtnX, this.infoBtnY, 0);
                g.drawImage(this.scoreImage, this.playBtnX, this.scoreBtnYMenu, 0);
                g.drawImage(this.developerImage, this.developerX, this.developerY, 0);
                // The selector is moved in paint, not updateGame, so its bounce follows the
                // repaint rate. One cycle from 0 up to 5, down to -5 and back takes 20 frames.
                if (!this.touched) {
                    g.drawImage(this.selectorImage, this.selectorBaseX, this.menuItemY[this.menuIndex] + this.bobOffset, 0);
                    if (this.bobUp) {
                        ++this.bobOffset;
                    } else {
                        --this.bobOffset;
                    }
                    if (this.bobOffset == 5) {
                        this.bobUp = false;
                    }
                    if (this.bobOffset == -5) {
                        this.bobUp = true;
                    }
                }
                if (MidletMain.canvas.musicEnabled) {
                    g.drawImage(this.musicOnImage, 0, this.leftButtonY, 0);
                } else {
                    g.drawImage(this.musicOffImage, 0, this.leftButtonY, 0);
                }
                g.drawImage(this.quitImage, this.rightButtonX, this.rightButtonY, 0);
                break;
            }
            case 1: {
                this.drawBackground(g);
                g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
                this.tileSheet.paintVerticalTiles(g, this.playX, this.playY, this.playCols, this.playRows);
                // The clip keeps sliding icons inside the strip, clipInset pixels in from each
                // edge.
                g.setClip(this.playX + this.clipInset, 0, this.tileSheet.getWidth() * this.playCols - (this.clipInset << 1), SentinelValues.screenHeight);
                this.drawPlayfield(g);
                g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
                g.drawImage(this.arrowLeft, this.leftArrowX, this.arrowY, 0);
                g.drawImage(this.arrowRight, this.rightArrowX, this.arrowY, 0);
                g.drawImage(this.yesButton, this.yesX, this.yesY, 0);
                this.undoButton.paintFrame(g, 0, this.undoX, this.undoY);
                break;
            }
            case 5: {
                this.drawBackground(g);
                this.drawBoardFrame(g);
                this.fontRenderer.drawString(g, CenterUtil.centerFontString(this.fontRenderer, this.localizer.get("SCORE")), this.headerY + (this.tileSheet.getHeight() * this.headerRows - this.fontRenderer.getHeight() >> 1), this.localizer.get("SCORE"));
                // When scrolling is on, three rows are cut from the visible area instead of two,
                // keeping the scores clear of the arrows on the bottom edge.
                if (this.scoreMode && this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
                    g.setClip(this.boardX + this.tileSheet.getWidth(), this.headerY + this.tileSheet.getHeight() * this.headerRows, (this.boardCols - 2) * this.tileSheet.getWidth(), (this.boardRows - 3) * this.tileSheet.getHeight());
                } else {
                    g.setClip(this.boardX + this.tileSheet.getWidth(), this.headerY + this.tileSheet.getHeight() * this.headerRows, (this.boardCols - 2) * this.tileSheet.getWidth(), (this.boardRows - 2) * this.tileSheet.getHeight());
                }
                // The scroll offset shifts the first score row. The clip set just before it hides
                // the rows that fall outside the board.
                this.engine.drawScores(g, this.fontRenderer, this.innerLeftX, this.innerRightX, this.innerTopY + this.scrollOffset, this.selectedGame);
                g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
                break;
            }
            case 9: {
                this.drawBackground(g);
                g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
                this.tileSheet.paintVerticalTiles(g, this.headerX, this.headerY, this.headerCols, this.headerRows);
                this.fontRenderer.drawString(g, this.textX, this.textY, this.textValue);
                this.fontRenderer.drawString(g, this.endTextX, this.endTextY, this.textValue2);
                g.drawImage(this.noButton, 0, this.leftButtonY, 0);
                g.drawImage(this.yesButton, this.rightButtonX, this.rightButtonY, 0);
                break;
            }
            case 6: {
                this.drawBackground(g);
                this.gameIcon.paintFrame(g, 0, this.selectorX, this.selectorY);
                this.tileSheet.paintVerticalTiles(g, this.boardX, this.boardY, this.boardCols, this.boardRows);
                this.tileSheet.paintVerticalTiles(g, this.headerX, this.headerY, this.headerCols, this.headerRows);
                this.fontRenderer.drawString(g, CenterUtil.centerFontString(this.fontRenderer, this.localizer.get("NAME")), this.headerY + (this.tileSheet.getHeight() * this.headerRows - this.fontRenderer.getHeight() >> 1), this.localizer.get("NAME"));
                LetterEntry.drawEntry(g, this.nameBuffer);
                g.drawImage(this.arrowLeft, this.leftArrowX, this.arrowY, 0);
                g.drawImage(this.arrowRight, this.rightArrowX, this.arrowY, 0);
                g.drawImage(this.yesButton, this.yesX, this.yesY, 0);
                g.drawImage(this.cornerImage, this.undoX, this.undoY, 0);
                g.drawImage(this.smallPlayImage, 0, this.smallPlayY, 0);
                // Asks GameCanvas to collect garbage on every name-entry frame.
                GameCanvas.collectGarbage();
                break;
            }
            case 8: {
                this.drawBackground(g);
                g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
                this.tileSheet.paintVerticalTiles(g, this.headerX, this.headerY, this.headerCols, this.headerRows);
                this.fontRenderer.drawString(g, this.textX, this.textY, this.textValue);
                // Left button is the on image and right button the off image, matching key -6 (on)
                // and key -7 (off) in handleKeyPress.
                g.drawImage(this.musicOnImage, 0, this.leftButtonY, 0);
                g.drawImage(this.musicOffImage, this.rightButtonX, this.rightButtonY, 0);
                break;
            }
            case 7: {
                this.drawBackground(g);
                this.drawBoardFrame(g);
                this.fontRenderer.drawString(g, CenterUtil.centerFontString(this.fontRenderer, this.localizer.get("INSTRUCTION")), this.headerY + (this.tileSheet.getHeight() * this.headerRows - this.fontRenderer.getHeight() >> 1), this.localizer.get("INSTRUCTION"));
                g.setClip(this.boardX + this.tileSheet.getWidth(), this.headerY + this.tileSheet.getHeight() * this.headerRows, (this.boardCols - 2) * this.tileSheet.getWidth(), (this.boardRows - 2) * this.tileSheet.getHeight());
                // The help lines are drawn from just below the header, moved by scrollOffset and
                // clipped to the board's inner area.
                this.textPanel.drawPage(this.textLines, 0, this.boardX + this.tileSheet.getWidth(), this.headerY + this.tileSheet.getHeight() * this.headerRows + this.scrollOffset, (this.boardCols - 5) * this.tileSheet.getWidth(), (this.textLines.size() - 1) * this.fontRenderer.getHeight(), g);
                g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
                break;
            }
            case 11: {
                this.drawBackground(g);
                this.tileSheet.paintVerticalTiles(g, this.boardX, this.boardY, this.boardCols, this.boardRows);
                g.setColor(0);
                // The inside of the about board is filled black, leaving only the frame tiles.
                g.fillRect(this.boardX + this.tileSheet.getWidth(), this.boardY + this.tileSheet.getHeight(), this.tileSheet.getWidth() * (this.boardCols - 2), this.tileSheet.getHeight() * (this.boardRows - 2));
                this.tileSheet.paintVerticalTiles(g, this.headerX, this.headerY, this.headerCols, this.headerRows);
                g.drawImage(this.logoImage, this.logoX, this.logoY, 0);
                this.fontRenderer.drawString(g, this.textX, this.textY, this.title);
                this.fontRenderer.drawString(g, this.endTextX, this.endTextY, this.version);
                this.undoButton.paintFrame(g, 0, this.undoX, this.undoY);
                break;
            }
        }
    }

    /**
     * Per-frame updates that do not depend on input. These are the splash countdown, carousel
     * slides, scroll momentum and replaying a queued swipe.
     */
    public final void updateGame() {
        switch (this.state) {
            case 10: {
                // With logoDuration 50, the splash switches to the sound prompt on the 51st call.
                if (this.logoTimer < this.logoDuration) {
                    ++this.logoTimer;
                    break;
                }
                this.logoTimer = 0;
                this.loadSoundImages();
                this.state = 8;
                this.logoImage = null;
                System.gc();
                break;
            }
            case 1: {
                this.updateSlide();
                // Whenever the carousel is on screen, any game screen still held for a game other
                // than the selected one is saved into engine and released. So only the highlighted
                // game keeps a live screen.
                if (this.selectedGame != 0) {
                    this.releaseReversi(true);
                }
                if (this.selectedGame != 2) {
                    this.releasePairs(true);
                }
                if (this.selectedGame != 1) {
                    this.releaseMarble(true);
                }
                this.updateKeys();
                break;
            }
            case 7: {
                this.updateSlide();
                this.updateScroll();
                this.updateKeys();
                break;
            }
            case 5: {
                this.updateSlide();
                // Momentum runs only when initBoard turned scrolling on. On the instruction board
                // it always runs.
                if (this.scoreMode && this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
                    this.updateScroll();
                }
                this.updateKeys();
                break;
            }
        }
    }

    /**
     * Undo is tested against the bottom band of the screen rather than undoY. A hit is sent as key
     * -6.
     */
    private void hitUndo(final int x, final int y) {
        if (x >= this.undoX && x <= this.undoX + this.undoButton.getWidth() && y >= SentinelValues.screenHeight - this.undoButton.getHeight() && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(-6);
        }
    }

    /**
     * The sound button in the bottom-left corner also sends key -6. In state 8 that turns music
     * on, and in state 0 it toggles music.
     */
    private void hitSound(final int x, final int y) {
        if (x >= 0 && x <= this.musicOffImage.getWidth() && y >= SentinelValues.screenHeight - this.musicOffImage.getHeight() && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(-6);
        }
    }

    /**
     * The bottom-right button sends key -7, which opens the quit prompt from the menu or turns
     * music off on the sound prompt.
     */
    private void hitQuit(final int x, final int y) {
        if (x >= this.rightButtonX && x <= SentinelValues.screenWidth && y >= this.rightButtonY && y <= SentinelValues.screenHeight) {
            MidletMain.canvas.keyPressed(-7);
        }
    }

    private void hitLeftArrow(final int x, final int y) {
        // Both arrow tests use arrowLeft's height, so the two arrow images are expected to be the
        // same height.
        if (x >= this.leftArrowX && x <= this.leftArrowX + this.arrowLeft.getWidth() && y >= this.arrowY && y <= this.arrowY + this.arrowLeft.getHeight()) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM4);
        }
    }

    private void hitRightArrow(final int x, final int y) {
        if (x >= this.rightArrowX && x <= this.rightArrowX + this.arrowRight.getWidth() && y >= this.arrowY && y <= this.arrowY + this.arrowLeft.getHeight()) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM6);
        }
    }

    private void hitPlayLeft(final int x, final int y) {
        // The small arrows are tested with hitMargin pixels of slack on every side. For example, a
        // 16-pixel arrow gets a 26-pixel square.
        if (x >= this.leftArrowX - this.hitMargin && x <= this.leftArrowX + this.smallArrows.getWidth() + this.hitMargin && y >= this.arrowY - this.hitMargin && y <= this.arrowY + this.smallArrows.getHeight() + this.hitMargin) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM4);
        }
    }

    private void hitPlayRight(final int x, final int y) {
        if (x >= this.rightArrowX - this.hitMargin && x <= this.rightArrowX + this.smallArrows.getWidth() + this.hitMargin && y >= this.arrowY - this.hitMargin && y <= this.arrowY + this.smallArrows.getHeight() + this.hitMargin) {
            MidletMain.canvas.keyPressed(Canvas.KEY_NUM6);
        }
    }

    /**
     * A press on the board's carousel only holds back swipe replay. The swipe itself is read in
     * handleDrag. The tested band starts one small-arrow width right of playX.
     */
    private void hitCarousel(final int x, final int y) {
        if (x >= this.playX + this.smallArrows.getWidth() && x <= this.playX + this.smallArrows.getWidth() + this.playCols * this.tileSheet.getWidth() && y >= this.playY && y <= this.playY + this.playRows * this.tileSheet.getHeight()) {
            this.touchEnabled = false;
        }
    }

    /**
     * Hit-tests a touch against the current screen. Matches are sent as the key the same button
     * would use, so handleKeyPress does the work.
     */
    protected final void handlePress(final int x, final int y) {
        new StringBuffer().append("Press X :").append(x).append(" Y :").append(y).toString();
        switch (this.state) {
            case 8: {
                this.hitSound(x, y);
                this.hitQuit(x, y);
                // Marks the touch, so the main menu later hides the bouncing selector.
                this.touched = true;
                break;
            }
            case 0: {
                // The three rows are all tested with the Play button's height, and a touch on any
                // row both selects it and presses fire.
                if (x >= this.playBtnX && x <= this.playBtnX + this.playImage.getWidth()) {
                    if (y >= this.playBtnY && y <= this.playBtnY + this.playImage.getHeight()) {
                        this.menuIndex = 0;
                        MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                    }
                    if (y >= this.infoBtnY && y <= this.infoBtnY + this.playImage.getHeight()) {
                        this.menuIndex = 1;
                        MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                    }
                    if (y >= this.scoreBtnYMenu && y <= this.scoreBtnYMenu + this.playImage.getHeight()) {
                        this.menuIndex = 2;
                        MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                    }
                }
                if (x >= this.developerX && x <= this.developerX + this.developerImage.getWidth() && y >= this.developerY && y <= this.developerY + this.developerImage.getHeight()) {
                    // The developer button moves the selector to itself before fire. Fire on row 1
                    // then opens the about screen instead of the instructions.
                    this.selectorBaseX = this.developerCenter;
                    this.menuIndex = 1;
                    MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                }
                this.hitSound(x, y);
                this.hitQuit(x, y);
                break;
            }
            case 1: {
                this.hitRightArrow(x, y);
                this.hitLeftArrow(x, y);
                this.hitUndo(x, y);
                // The Yes area runs to the screen's bottom-right corner. Key -7 on the carousel
                // acts as fire.
                if (x >= this.yesX && x <= SentinelValues.screenWidth && y >= this.yesY && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(-7);
                }
                if (x >= this.playX && x <= this.playX + this.playCols * this.tileSheet.getWidth() && y >= this.playY && y <= this.playY + this.playRows * this.tileSheet.getHeight()) {
                    this.touchEnabled = false;
                }
                break;
            }
            case 5: {
                // A press inside the board records where the drag starts and pauses momentum until
                // release.
                if (x > this.boardX && x < this.boardX + this.tileSheet.getWidth() * this.boardCols && y > this.boardY && y < this.boardY + this.tileSheet.getHeight() * this.boardRows) {
                    GameMenu.dragStartY = y;
                    GameMenu.scrollIdle = false;
                }
                this.hitCarousel(x, y);
                this.hitPlayLeft(x, y);
                this.hitPlayRight(x, y);
                if (this.scoreMode) {
                    // The right scroll arrow sends KEY_NUM2 (scroll toward the top) and the left
                    // sends KEY_NUM8 (scroll toward the end).
                    if (x >= this.scoreBtnRightX - this.hitMargin && x <= this.scoreBtnRightX + this.smallArrows.getWidth() + this.hitMargin && y >= this.scoreBtnY - this.hitMargin && y <= this.scoreBtnY + this.smallArrows.getHeight() + this.hitMargin) {
                        MidletMain.canvas.keyPressed(Canvas.KEY_NUM2);
                    }
                    if (x >= this.scoreBtnLeftX - this.hitMargin && x <= this.scoreBtnLeftX + this.smallArrows.getWidth() + this.hitMargin && y >= this.scoreBtnY - this.hitMargin && y <= this.scoreBtnY + this.smallArrows.getHeight() + this.hitMargin) {
                        MidletMain.canvas.keyPressed(Canvas.KEY_NUM8);
                    }
                }
                this.hitUndo(x, y);
                break;
            }
            case 7: {
                if (x > this.boardX && x < this.boardX + this.tileSheet.getWidth() * this.boardCols && y > this.boardY && y < this.boardY + this.tileSheet.getHeight() * this.boardRows) {
                    GameMenu.dragStartY = y;
                    GameMenu.scrollIdle = false;
                }
                this.hitCarousel(x, y);
                this.hitPlayLeft(x, y);
                this.hitPlayRight(x, y);
                this.hitUndo(x, y);
                break;
            }
            case 6: {
                // On name entry, the corner button sends key -7 (remove a letter), Yes sends fire
                // (accept the letter), and the small play button sends key -6 (confirm the name).
                if (x >= this.undoX && x <= this.undoX + this.cornerImage.getWidth() && y >= SentinelValues.screenHeight - this.cornerImage.getHeight() && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(-7);
                }
                if (x >= this.yesX && x <= this.yesX + this.yesButton.getWidth() && y >= this.yesY && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                }
                this.hitRightArrow(x, y);
                this.hitLeftArrow(x, y);
                if (x >= 0 && x <= this.smallPlayImage.getWidth() && y >= SentinelValues.screenHeight - this.smallPlayImage.getHeight() && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(-6);
                }
                break;
            }
            case 9: {
                // No sends key -6 (back to the menu) and Yes sends key -7 (save and quit).
                if (x >= 0 && x <= this.noButton.getWidth() && y >= SentinelValues.screenHeight - this.noButton.getHeight() && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(-6);
                }
                if (x >= this.rightButtonX && x <= SentinelValues.screenWidth && y >= this.rightButtonY && y <= SentinelValues.screenHeight) {
                    MidletMain.canvas.keyPressed(-7);
                }
                break;
            }
            case 11: {
                // Touching the about screen sets the selector back to the button column before
                // undo is tested.
                this.selectorBaseX = SentinelValues.screenWidth >> 1;
                this.hitUndo(x, y);
                break;
            }
        }
    }

    /**
     * Turns finger movement into carousel swipes and board scrolling.
     */
    protected final void handleDrag(final int x, final int y) {
        new StringBuffer().append("Drag X :").append(x).append(" Y :").append(y).toString();
        switch (this.state) {
            case 1: {
                if (x >= this.playX + this.arrowLeft.getWidth() && x <= this.playX + this.arrowLeft.getWidth() + this.playCols * this.tileSheet.getWidth() && y >= this.playY && y <= this.playY + this.playRows * this.tileSheet.getHeight()) {
                    // Moving left queues a right-arrow key, and moving right or staying still
                    // queues a left-arrow key. The key is replayed by updateKeys once the finger
                    // lifts.
                    if (x < this.lastDragX) {
                        this.pendingKey = 2;
                    } else {
                        this.pendingKey = 1;
                    }
                    this.lastDragX = x;
                    this.touchEnabled = false;
                }
                break;
            }
            case 5:
            case 7: {
                if (x > this.boardX && x < this.boardX + this.tileSheet.getWidth() * this.boardCols && y > this.boardY && y < this.boardY + this.tileSheet.getHeight() * this.boardRows) {
                    // Each move changes the offset by the change in y since the last event and
                    // keeps that change as the speed, so lifting the finger leaves momentum. For
                    // example, a move from y 200 to 190 gives offset -10 and speed -10, and after
                    // release the content travels a further 8+6+4+2 = 20 pixels.
                    if (y < GameMenu.dragStartY) {
                        GameMenu.scrollSpeed = -(GameMenu.dragStartY - y);
                    } else {
                        GameMenu.scrollSpeed = y - GameMenu.dragStartY;
                    }
                    this.scrollOffset += GameMenu.scrollSpeed;
                    GameMenu.dragStartY = y;
                    GameMenu.scrollIdle = false;
                }
                if (x >= this.playX + this.smallArrows.getWidth() && x <= this.playX + this.smallArrows.getWidth() + this.playCols * this.tileSheet.getWidth() && y >= this.playY && y <= this.playY + this.playRows * this.tileSheet.getHeight()) {
                    if (x < this.lastDragX) {
                        this.pendingKey = 2;
                    } else {
                        this.pendingKey = 1;
                    }
                    this.lastDragX = x;
                    this.touchEnabled = false;
                }
                break;
            }
        }
    }

    /**
     * Ends a touch. It re-enables swipe replay, resumes momentum with the offset clamped to its
     * range, and then releases every key a touch could have pressed, so no bit in keyState stays
     * set after a synthetic press.
     */
    protected final void handleRelease(final int x, final int y) {
        new StringBuffer().append("Release X :").append(x).append(" Y :").append(y).toString();
        switch (this.state) {
            case 1: {
                this.lastDragX = x;
                this.touchEnabled = true;
                break;
            }
            case 5:
            case 7: {
                GameMenu.scrollIdle = true;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                    GameMenu.scrollSpeed = 0;
                }
                // Dragging can push the offset out of range, so it is clamped here as well as in
                // updateScroll.
                if (this.scrollOffset < -(this.scrollMax - this.scrollView)) {
                    this.scrollOffset = -(this.scrollMax - this.scrollView);
                    GameMenu.scrollSpeed = 0;
                }
                this.lastDragX = x;
                this.touchEnabled = true;
                break;
            }
        }
        handleKeyRelease(Canvas.KEY_NUM1);
        handleKeyRelease(Canvas.KEY_NUM2);
        handleKeyRelease(Canvas.KEY_NUM3);
        handleKeyRelease(Canvas.KEY_NUM4);
        handleKeyRelease(Canvas.KEY_NUM5);
        handleKeyRelease(Canvas.KEY_NUM6);
        handleKeyRelease(Canvas.KEY_NUM7);
        handleKeyRelease(Canvas.KEY_NUM8);
        handleKeyRelease(Canvas.KEY_NUM9);
        handleKeyRelease(Canvas.KEY_NUM0);
        handleKeyRelease(-6);
        handleKeyRelease(-7);
        GameCanvas.resetInput();
    }

    /**
     * Starts a right slide and moves selectedGame forward with wraparound (2 goes to 0), but only
     * when no slide is running. It returns true whenever a right slide is running after the call,
     * including one already in progress. While a left slide runs it returns false.
     */
    private boolean nextGame() {
        if (!this.slidingRight && !this.slidingLeft) {
            ++this.selectedGame;
            if (this.selectedGame > 2) {
                this.selectedGame -= 3;
            }
            this.slidingRight = true;
        }
        new StringBuffer().append("SetGame:").append(this.selectedGame).toString();
        return this.slidingRight;
    }

    /**
     * Mirror of nextGame: it moves selectedGame back with wraparound (0 goes to 2) and reports
     * whether a left slide is running.
     */
    private boolean prevGame() {
        if (!this.slidingRight && !this.slidingLeft) {
            --this.selectedGame;
            if (this.selectedGame < 0) {
                this.selectedGame += 3;
            }
            this.slidingLeft = true;
        }
        new StringBuffer().append("SetGame:").append(this.selectedGame).toString();
        return this.slidingLeft;
    }

    // keyState bits: 0x02 up, 0x04 left, 0x20 right, 0x40 down, 0x100 fire, 0x200/0x400 soft keys
    final void handleKeyPress(int key) {
        // Numeric diagonals set two direction bits and clear the opposite ones. Here 0x40|0x20 is
        // set and 6 (0x02|0x04) is cleared.
        if (key == Canvas.KEY_NUM9) {
            GameCanvas.keyState = (GameCanvas.keyState | 0x40 | 0x20) & ~6;
            return;
        }
        if (key == Canvas.KEY_NUM3) {
            GameCanvas.keyState = (GameCanvas.keyState | 2 | 0x20) & ~0x44;
            return;
        }
        if (key == Canvas.KEY_NUM7) {
            GameCanvas.keyState = (GameCanvas.keyState | 0x40 | 4) & ~0x22;
            return;
        }
        if (key == Canvas.KEY_NUM1) {
            GameCanvas.keyState = (GameCanvas.keyState | 2 | 4) & ~0x60;
            return;
        }
        // Down moves the menu selector back to the column and one row down, stopping at row 2. On
        // the boards it starts scrolling toward the end of the content.
        if (key == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
            GameCanvas.keyState |= 0x40;
            switch (this.state) {
                case 0: {
                    this.selectorBaseX = SentinelValues.screenWidth >> 1;
                    if (this.menuIndex < 2) {
                        ++this.menuIndex;
                    }
                    break;
                }
                case 7:
                case 5: {
                    GameMenu.scrollSpeed = -4;
                    break;
                }
            }
            return;
        }
        if (key == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
            GameCanvas.keyState |= 2;
            switch (this.state) {
                case 0: {
                    this.selectorBaseX = SentinelValues.screenWidth >> 1;
                    if (this.menuIndex > 0) {
                        --this.menuIndex;
                    }
                    break;
                }
                case 7:
                case 5: {
                    GameMenu.scrollSpeed = 4;
                    break;
                }
            }
            return;
        }
        // Left and right on the main menu both select row 1. Left points the selector at the Info
        // button and right at the developer button.
        if (key == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
            GameCanvas.keyState = (GameCanvas.keyState | 4) & ~0x20;
            switch (this.state) {
                case 0: {
                    this.selectorBaseX = SentinelValues.screenWidth >> 1;
                    this.menuIndex = 1;
                    break;
                }
                case 1: {
                    this.prevGame();
                    break;
                }
                case 5: {
                    // A slide started from the score board returns the scroll to the top and
                    // resets the scroll range with the same formula initBoard uses.
                    if (this.prevGame()) {
                        this.scrollOffset = 0;
                        if (this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
                            this.scrollMax = 11 * this.fontRenderer.getHeight();
                            this.scrollView = this.tileSheet.getHeight() * (this.boardRows - 2);
                        }
                    }
                    break;
                }
                case 7: {
                    // On the instruction board, a slide rewraps the help text for the newly
                    // selected game straight away.
                    if (this.prevGame()) {
                        this.scrollOffset = 0;
                        this.buildHelpText();
                    }
                    break;
                }
                case 6: {
                    LetterEntry.previousLetter();
                    break;
                }
            }
            return;
        }
        if (key == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
            GameCanvas.keyState = (GameCanvas.keyState | 0x20) & ~4;
            switch (this.state) {
                case 0: {
                    this.selectorBaseX = this.developerCenter;
                    this.menuIndex = 1;
                    break;
                }
                case 1: {
                    this.nextGame();
                    break;
                }
                case 5: {
                    if (this.nextGame()) {
                        this.scrollOffset = 0;
                        if (this.fontRenderer.getHeight() * 10 > this.tileSheet.getHeight() * this.boardRows) {
                            this.scrollMax = 11 * this.fontRenderer.getHeight();
                            this.scrollView = this.tileSheet.getHeight() * (this.boardRows - 2);
                        }
                    }
                    break;
                }
                case 7: {
                    if (this.nextGame()) {
                        this.scrollOffset = 0;
                        this.buildHelpText();
                    }
                    break;
                }
                case 6: {
                    LetterEntry.nextLetter();
                    break;
                }
            }
            return;
        }
        if (key == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
            GameCanvas.keyState += 256;
            switch (this.state) {
                // Fire on the carousel opens the selected game. If no screen exists it creates one
                // and restores any saved state, otherwise it reuses the live screen. Then the
                // canvas switches to it. state goes to 0 so the main menu shows next time this
                // object draws.
                case 1: {
                    if (this.selectedGame == 0) {
                        if (MidletMain.canvas.reversiScreen == null) {
                            MidletMain.canvas.reversiScreen = new ReversiGame();
                            if (this.engine.isReversiSaved()) {
                                this.engine.restoreReversi();
                            }
                        }
                        MidletMain.canvas.reversiScreen.state = 3;
                        MidletMain.canvas.screen = GameCanvas.SCREEN_REVERSI;
                    }
                    if (this.selectedGame == 1) {
                        if (MidletMain.canvas.marbleScreen == null) {
                            MidletMain.canvas.marbleScreen = new GameScreen();
                            if (this.engine.isMarbleSaved()) {
                                this.engine.restoreMarble();
                            }
                        }
                        MidletMain.canvas.marbleScreen.showHelp(2);
                        MidletMain.canvas.screen = GameCanvas.SCREEN_MARBLE;
                    }
                    if (this.selectedGame == 2) {
                        if (MidletMain.canvas.pairScreen == null) {
                            MidletMain.canvas.pairScreen = new PairGame();
                            if (this.engine.isPairSaved()) {
                                this.engine.restorePair();
                            }
                        } else {
                            MidletMain.canvas.pairScreen.loadPanel();
                        }
                        new StringBuffer().append("Save:").append(MidletMain.canvas.pairScreen.dirty).toString();
                        MidletMain.canvas.pairScreen.screen = 3;
                        MidletMain.canvas.screen = GameCanvas.SCREEN_PAIRS;
                    }
                    this.state = 0;
                    break;
                }
                // Fire on the main menu: row 2 opens the score board, row 1 opens the instructions
                // or the about screen depending on selectorBaseX, and row 0 opens the carousel.
                // Each branch changes state, so the later tests on menuIndex do not match again.
                case 0: {
                    if (this.menuIndex == 2) {
                        this.releaseMenuImages();
                        this.initBoard(true);
                        this.state = 5;
                    }
                    if (this.menuIndex == 1) {
                        this.releaseMenuImages();
                        if (this.selectorBaseX == SentinelValues.screenWidth >> 1) {
                            this.initBoard(false);
                            this.state = 7;
                        } else {
                            this.loadAboutImages();
                            this.state = 11;
                        }
                    }
                    if (this.menuIndex == 0) {
                        this.loadGameImages();
                        this.releaseMenuImages();
                        this.state = 1;
                    }
                    break;
                }
                case 6: {
                    // The letter is stored only when LetterEntry reports that it moved to the next
                    // slot.
                    if (LetterEntry.advanceSlot()) {
                        this.nameBuffer.append(LetterEntry.currentLetter());
                    }
                    break;
                }
                case 5:
                case 7: {
                    MidletMain.canvas.keyPressed(-6);
                    break;
                }
                case 10: {
                    // Fire on the splash skips the rest of the wait.
                    this.loadSoundImages();
                    this.state = 8;
                    break;
                }
                case 11: {
                    MidletMain.canvas.keyPressed(-6);
                    break;
                }
            }
            return;
        }
        // Key -6 means accept or back, depending on the screen.
        if (key == -6) {
            GameCanvas.keyState |= 0x200;
            switch (this.state) {
                case 8: {
                    // Turning sound on starts the player, then loads the menu and the stored
                    // records.
                    MidletMain.canvas.musicEnabled = true;
                    MidletMain.player.setEnabled(true);
                    MidletMain.player.setVolume(0);
                    MidletMain.player.play(0, -1);
                    this.loadMenuImages();
                    this.readRecords();
                    this.state = 0;
                    break;
                }
                case 0: {
                    if (MidletMain.canvas.musicEnabled) {
                        MidletMain.canvas.musicEnabled = false;
                        MidletMain.player.setEnabled(false);
                        break;
                    }
                    MidletMain.canvas.musicEnabled = true;
                    MidletMain.player.setEnabled(true);
                    MidletMain.player.setVolume(0);
                    MidletMain.player.play(0, -1);
                    break;
                }
                case 6: {
                    // Confirm the name, store the score and show the score table
                    if (LetterEntry.getSlot() < 5) {
                        this.nameBuffer.append(LetterEntry.currentLetter());
                    }
                    // The score comes from the finished game's own screen, so that screen must
                    // still exist here. It is released only after the score is stored.
                    if (this.gameType == 1) {
                        this.engine.insertScore(this.nameBuffer.toString(), GameScreen.getScore(), this.gameType);
                    }
                    if (this.gameType == 2) {
                        this.engine.insertScore(this.nameBuffer.toString(), MidletMain.canvas.pairScreen.score, this.gameType);
                    }
                    if (this.gameType == 0) {
                        this.engine.insertScore(this.nameBuffer.toString(), MidletMain.canvas.reversiScreen.score, this.gameType);
                    }
                    // Saves the records, frees the name-entry images and the finished game's
                    // screen, and opens the score board.
                    this.engine.writeSlot();
                    new StringBuffer().append("save score:").append(this.gameType).toString();
                    this.arrowLeft = null;
                    this.arrowRight = null;
                    this.yesButton = null;
                    this.tileSheet.release();
                    this.gameIcon.release();
                    this.cornerImage = null;
                    System.gc();
                    this.releaseGame(this.gameType);
                    this.initBoard(true);
                    // initBoard leaves the icons with game 0 in the centre. The slide set here
                    // carries the carousel to the played game: game 1 takes one right rotation and
                    // game 2 one left rotation.
                    this.selectedGame = this.gameType;
                    if (this.selectedGame == 1) {
                        this.slidingRight = true;
                    }
                    if (this.selectedGame == 2) {
                        this.slidingLeft = true;
                    }
                    this.releaseGame(this.gameType);
                    this.state = 5;
                    break;
                }
                case 5:
                case 7: {
                    // Returns to the menu with the selector on the row that opened the board, then
                    // frees the board's images.
                    this.loadMenuImages();
                    if (this.scoreMode) {
                        this.menuIndex = 2;
                    } else {
                        this.menuIndex = 1;
                    }
                    this.state = 0;
                    this.smallArrows.release();
                    this.undoButton.release();
                    for (int i = 0; i < this.gameIcons.length; ++i) {
                        this.gameIcons[i].release();
                    }
                    this.gameIcons = null;
                    this.tileSheet.release();
                    this.textPanel = null;
                    System.gc();
                    break;
                }
                case 1: {
                    this.reset();
                    break;
                }
                case 11: {
                    this.loadMenuImages();
                    // Unless the screen was touched, the selector goes back onto the developer
                    // button that opened the about screen.
                    if (!this.touched) {
                        this.selectorBaseX = this.developerCenter;
                    }
                    this.menuIndex = 1;
                    this.state = 0;
                    this.undoButton = null;
                    this.logoImage = null;
                    this.tileSheet = null;
                    System.gc();
                    break;
                }
                case 9: {
                    this.loadMenuImages();
                    this.state = 0;
                    this.yesButton = null;
                    this.noButton = null;
                    this.tileSheet = null;
                    System.gc();
                    break;
                }
            }
            return;
        }
        // Key -7 means the right-hand action, depending on the screen.
        if (key == -7) {
            GameCanvas.keyState |= 0x400;
            switch (this.state) {
                case 0: {
                    // The quit prompt is loaded before the menu images are freed, because
                    // loadEndImages reads the title image.
                    this.loadEndImages();
                    this.state = 9;
                    this.releaseMenuImages();
                    break;
                }
                case 1: {
                    MidletMain.canvas.keyPressed(Canvas.KEY_NUM5);
                    break;
                }
                case 6: {
                    // A letter is removed only when LetterEntry moved back a slot and the buffer
                    // holds something to remove.
                    if (LetterEntry.retreatSlot() && this.nameBuffer.length() != 0) {
                        this.nameBuffer.deleteCharAt(this.nameBuffer.length() - 1);
                    }
                    break;
                }
                case 8: {
                    MidletMain.canvas.musicEnabled = false;
                    MidletMain.player.setEnabled(false);
                    this.loadMenuImages();
                    this.readRecords();
                    this.state = 0;
                    break;
                }
                case 9: {
                    // Records are written before the midlet quits.
                    this.engine.writeSlot();
                    MidletMain.canvas.musicEnabled = false;
                    MidletMain.player.setEnabled(false);
                    this.releaseMenuImages();
                    MidletMain.quit();
                    break;
                }
            }
        }
    }

    /**
     * Clears the keyState bits of a released key. gameAction is reset first so an action left over
     * from an earlier key cannot match. Keys -6 and -7 are not passed to getGameAction. Any
     * exception is caught, so a bad key code cannot stop handleRelease from clearing the remaining
     * keys.
     */
    protected static void handleKeyRelease(int key) {
        try {
            GameCanvas.gameAction = 9999;
            if (-6 != key && -7 != key) {
                GameCanvas.gameAction = MidletMain.canvas.getGameAction(key);
            }
            // Releasing a diagonal clears both of its direction bits, matching what handleKeyPress
            // set.
            if (key == Canvas.KEY_NUM9) {
                GameCanvas.keyState &= ~0x60;
                return;
            }
            if (key == Canvas.KEY_NUM3) {
                GameCanvas.keyState &= ~0x22;
                return;
            }
            if (key == Canvas.KEY_NUM7) {
                GameCanvas.keyState &= ~0x44;
                return;
            }
            if (key == Canvas.KEY_NUM1) {
                GameCanvas.keyState &= ~6;
                return;
            }
            if (key == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
                GameCanvas.keyState &= ~0x40;
                return;
            }
            if (key == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
                GameCanvas.keyState &= ~2;
                return;
            }
            if (key == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
                GameCanvas.keyState &= ~4;
                return;
            }
            if (key == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
                GameCanvas.keyState &= ~0x20;
                return;
            }
            if (key == Canvas.KEY_NUM0) {
                return;
            }
            if (key == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
                GameCanvas.keyState &= ~0x100;
                return;
            }
            if (key == Canvas.KEY_POUND || key == Canvas.KEY_STAR || key == -6 || key == -7) {
                return;
            }
        } catch (Exception e) {
            new StringBuffer().append("keys released error: ").append(e).toString();
        }
    }
}
