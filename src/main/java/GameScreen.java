/*
 * Runs a peg-solitaire style marble game on a MIDP canvas. The constructor loads images and builds
 * two bitmap fonts from glyph width tables; after that, paint, update and the key and pointer
 * handlers all dispatch on the integer state field. State 0 is play, states 1, 12 and 14 are
 * yes/no dialogs, state 8 is the scrolling help text that showHelp prepares, state 9 is the
 * game-over score box, and state 13 shows only the soft buttons. The static board array is shared
 * by every method, and a jump is split in two: selectCell empties the source and jumped cells at
 * once, and update fills the target only after a seven-step animation. Pointer touches are turned
 * into the same key codes keyPressed handles, and keyPressed and keyReleased set and clear
 * direction and button bits in GameCanvas.keyState.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen {
   /**
    * Line-wrapping helper whose buffers showHelp clears and refills; its lines Vector is what
    * textLines ends up pointing to.
    */
   private TextRenderer textLayout;
   /**
    * Glyph code and width tables; the constructor may swap in screen-size specific arrays before
    * the font offsets are computed from the widths.
    */
   private EncodingTables fontTables;
   private Strings texts;
   /**
    * Folder of all image resources; the constructor prepends GameCanvas.resourceRoot to it before
    * any image is loaded.
    */
   private static String resPath = "/marble";
   /**
    * System face, plain style, small size (the MIDP constants 0, 0 and 8). showHelp hands it to
    * the text renderer, and paint sets it back on the Graphics after drawing the help text.
    */
   private static Font font = Font.getFont(0, 0, 8);
   /**
    * Screen state read by paint, update and every input handler. The start value 5 has no case
    * anywhere, so nothing is drawn or handled in it, and showHelp is the only way out of it.
    */
   private int state = 5;
   /**
    * X offset of each glyph in the font image: the running sum of the widths of all glyphs before
    * it.
    */
   private static short[] fontOffsets;
   /**
    * Per-glyph advance: the glyph width plus a two-pixel gap, except for the last glyph, which
    * gets no gap.
    */
   private static byte[] fontAdvances;
   /**
    * Running sum of the advances before each glyph; fontOffsetTotal and fontAdvanceTotal hold both
    * sums after the last glyph.
    */
   private static short[] fontStarts;
   private static int fontOffsetTotal = 0;
   private static int fontAdvanceTotal;
   private BitmapFont primaryFont;
   public BitmapFont altFont;
   private int textWidth;
   /**
    * About text and instructions joined by a newline; showHelp wraps this string.
    */
   private static String helpText;
   /**
    * Wrapped help lines followed by two metadata strings. It is the same Vector object as the
    * renderer's lines, so a later showHelp call empties it in place.
    */
   private static Vector textLines;
   /**
    * Pixel height of all wrapped lines; together with viewHeight it sets the lowest allowed
    * scrollOffset, -(contentHeight - viewHeight).
    */
   private int contentHeight;
   private int viewHeight;
   /**
    * Side length of the square board; every board loop, bounds check and centering formula uses
    * it.
    */
   private static int gridSize = 7;
   /**
    * Current position, indexed board[row][col]: 0 is off the board, 1 a marble, 2 an empty hole.
    * It is static, so getScore reads it without an instance.
    */
   public static int[][] board;
   /**
    * Starting position copied into board for each new game; copyBoard only reads from it.
    */
   public static int[][] initialBoard;
   /**
    * Pixel gap between the screen edge and the help text frame; viewHeight subtracts it five
    * times.
    */
   private int margin = 10;
   /**
    * Side index passed to drawSoftButton for the bottom-right button; side 0 is bottom-left.
    */
   private int rightSlot = 1;
   /**
    * Frame numbers within the eight-frame icon strip, used for the soft button icons.
    */
   private int selectFrame = 1;
   private int backFrame = 2;
   private int menuFrame = 5;
   private int exitFrame = 6;
   /**
    * Cursor cell; every write keeps it within 0..gridSize-1, and it starts at the top of the
    * middle column.
    */
   private int cursorCol = 3;
   private int cursorRow = 0;
   /**
    * -9999 marks that no marble is selected; selectCell tests selectedCol against it.
    */
   private int selectedCol = -9999;
   private int selectedRow = -9999;
   /**
    * Size of one board cell, taken from the cube image; the board layout and the jump distances
    * are derived from it.
    */
   private int cellWidth;
   private int cellHeight;
   /**
    * Size of a full four-segment button row, used for hit testing in the dialogs.
    */
   private int buttonWidth;
   private int buttonHeight;
   private int menuX;
   /**
    * Top-left pixel of the board, set so that the 7x7 grid is centred on the screen.
    */
   private int boardX = 0;
   private int boardY = 0;
   /**
    * The highlight and fade timers tick once every frameDelay+1 update calls; with the value 1
    * that is every second call.
    */
   private int frameDelay = 1;
   private int frameCounter = 0;
   /**
    * Cell playing the select animation, and its remaining ticks; paint turns timer values 5..1
    * into sprite frames 1..5.
    */
   private int highlightCol = -9999;
   private int highlightRow = -9999;
   private int highlightTimer = 0;
   /**
    * Cell playing the reverse (fade) animation; fadeTimer values 5..1 show frames 5..1.
    */
   private int lastCol = -9999;
   private int lastRow = -9999;
   private int fadeTimer = 0;
   private Image cubeImage;
   private Image fontImage;
   private Image fontImage2;
   private Image bgImage;
   private Image buttonImage;
   private Image iconsImage;
   private Sprite iconSprite;
   private Image buttonSheetImage;
   private Sprite buttonSprite;
   private Image skinImage;
   private Sprite skinSprite;
   private Image selectImage;
   private Sprite selectSprite;
   private Image jumpImage;
   private Sprite jumpSprite;
   /**
    * Sprite frame for each jump step: the frame rises to 3 and falls back over seven steps.
    */
   private int[] jumpFrames;
   /**
    * Pixel distance moved from the source centre after each step; the last entry comes close to
    * two cell widths.
    */
   private int[] jumpOffsets;
   private int jumpSteps = 7;
   private int jumpStep = 0;
   /**
    * Pixel centres of the jump source and target. Any jumpFromX other than -9999 means a jump
    * animation is running, and that blocks new selections.
    */
   private int jumpFromX = -9999;
   private int jumpFromY = -9999;
   private int jumpToX = -9999;
   private int jumpToY = -9999;
   /**
    * Labels built in the constructor; the length of menuItems (4) also sets the row layout that
    * pointerPressed uses to hit-test the dialogs.
    */
   private String[] menuItems;
   /**
    * Two status strings; the game-over paint stores the score text in the first one.
    */
   private String[] statusTexts;
   /**
    * Colours picked at random for the particles of a jump.
    */
   private int[] particleColors;
   /**
    * True marks the upper button row of a yes/no dialog, the row drawn with the NO text; false
    * marks the lower YES row. Fire acts on whichever row is marked.
    */
   private boolean confirmYes = true;
   /**
    * Set once a jump has been made in the current game, and cleared when no move is left; fire on
    * the help screen then asks whether to resume.
    */
   public boolean resumable = false;
   /**
    * Amount taken off the scroll speed on each update while the text coasts.
    */
   private static int scrollDecel = 2;
   /**
    * Vertical shift of the help text in pixels: 0 shows the top, and negative values scroll
    * further down.
    */
   private int scrollOffset = 0;
   /**
    * False while a pointer drag is moving the help text; update only lets the scroll coast while
    * this is true.
    */
   private static boolean notDragging = true;
   /**
    * Last pointer y seen during a drag; each drag event scrolls by the change from this value.
    */
   private static int dragStartY = 0;
   /**
    * Scroll pixels per update: a positive value moves the text down, a negative value moves it up.
    */
   private static int scrollVelocity = 0;

   /**
    * Loads every image, builds both bitmap fonts and precomputes the layout values. The images
    * must load before the layout lines, because the cell, button and skin sizes all come from
    * them.
    */
   public GameScreen() {
      resPath = new StringBuffer().append(GameCanvas.resourceRoot).append(resPath).toString();
      this.textLayout = new TextRenderer();
      this.texts = new Strings();
      board = new int[gridSize][gridSize];
      this.fontTables = new EncodingTables();
      // Fills the default tables; the screen-size checks further down may replace some of them.
      this.fontTables.loadTables();

      try {
         new StringBuffer().append("Load:").append(resPath).append("/font.png").toString();
         this.fontImage = Image.createImage(new StringBuffer().append(resPath).append("/font.png").toString());
         new StringBuffer().append("Load:").append(resPath).append("/font2.png").toString();
         this.fontImage2 = Image.createImage(new StringBuffer().append(resPath).append("/font2.png").toString());
         new StringBuffer().append("Load:").append(resPath).append("/bg.png").toString();
         this.bgImage = Image.createImage(new StringBuffer().append(resPath).append("/bg.png").toString());
         new StringBuffer().append("Load:").append(resPath).append("/game_cube.png").toString();
         this.cubeImage = Image.createImage(new StringBuffer().append(resPath).append("/game_cube.png").toString());
         // Cell size equals the cube image size, so all board geometry scales with that image.
         this.cellWidth = this.cubeImage.getWidth();
         this.cellHeight = this.cubeImage.getHeight();
         new StringBuffer().append("Load:").append(resPath).append("/buton_cube.png").toString();
         this.buttonImage = Image.createImage(new StringBuffer().append(resPath).append("/buton_cube.png").toString());
         new StringBuffer().append("Load:").append(resPath).append("/icons.png").toString();
         this.iconsImage = Image.createImage(new StringBuffer().append(resPath).append("/icons.png").toString());
         // The icon strip holds eight frames side by side; once the Sprite holds the image, the
         // field is dropped.
         this.iconSprite = new Sprite(this.iconsImage, this.iconsImage.getWidth() / 8, this.iconsImage.getHeight());
         this.iconsImage = null;
         new StringBuffer().append("Load:").append(resPath).append("/buton.png").toString();
         this.buttonSheetImage = Image.createImage(new StringBuffer().append(resPath).append("/buton.png").toString());
         this.buttonSprite = new Sprite(this.buttonSheetImage, this.buttonSheetImage.getWidth() / 3, this.buttonSheetImage.getHeight());
         this.buttonSheetImage = null;
         // A button row is four segments wide, matching the four frames that drawButtonRow draws.
         this.buttonWidth = this.buttonSprite.getWidth() << 2;
         this.buttonHeight = this.buttonSprite.getHeight();
         new StringBuffer().append("Load:").append(resPath).append("/dcSkin.png").toString();
         this.skinImage = Image.createImage(new StringBuffer().append(resPath).append("/dcSkin.png").toString());
         // The skin is a 3x3 grid: corners are frames 0, 2, 6 and 8, edges are frames 1, 3, 5 and
         // 7, and drawFrame uses frame 4 as the fill.
         this.skinSprite = new Sprite(this.skinImage, this.skinImage.getWidth() / 3, this.skinImage.getHeight() / 3);
         this.skinImage = null;
         new StringBuffer().append("Load:").append(resPath).append("/selectSprite.png").toString();
         this.selectImage = Image.createImage(new StringBuffer().append(resPath).append("/selectSprite.png").toString());
         // Seven frames: 0 is a plain marble, 1..5 are the select animation, and 6 is a selected
         // marble.
         this.selectSprite = new Sprite(this.selectImage, this.selectImage.getWidth() / 7, this.selectImage.getHeight());
         this.selectImage = null;
         new StringBuffer().append("Load:").append(resPath).append("/red_jump.png").toString();
         this.jumpImage = Image.createImage(new StringBuffer().append(resPath).append("/red_jump.png").toString());
         // Four jump frames, indexed through jumpFrames.
         this.jumpSprite = new Sprite(this.jumpImage, this.jumpImage.getWidth() / 4, this.jumpImage.getHeight());
         this.jumpImage = null;
         System.gc();
         helpText = new StringBuffer().append(this.texts.get("ABOUT_TXT")).append("\n").append(this.texts.get("INST_TXT")).toString();
      } catch (Exception ex) {
         new StringBuffer().append("Error load imgs :").append(ex).toString();
      }

      // Board cells: 0 = off the board, 1 = marble, 2 = empty hole.
      initialBoard = new int[][]{{0, 0, 1, 1, 1, 0, 0}, {0, 0, 1, 1, 1, 0, 0}, {1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 2, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1}, {0, 0, 1, 1, 1, 0, 0}, {0, 0, 1, 1, 1, 0, 0}};
      this.particleColors = new int[]{134239, 601738, 4357059, 2399970, 13232374, 601738, 881883, 16055037, 134239, 280015};
      this.menuItems = new String[]{this.texts.get("NEW_GAME"), this.texts.get("OPTIONS"), this.texts.get("HELP"), this.texts.get("QUIT")};
      String[] musicItems = new String[]{new StringBuffer().append(this.texts.get("MUSIC")).append(" ").append(this.texts.get("OFF")).toString()};
      String[] modeItems = new String[]{this.texts.get("CLASSIC"), this.texts.get("ARCADE")};
      this.statusTexts = new String[]{"", ""};
      String[] resetItems = new String[]{new StringBuffer().append(this.texts.get("RESET")).append("?").toString()};
      String[] quitItems = new String[]{new StringBuffer().append(this.texts.get("QUIT")).append("?").toString()};
      // Centres the grid. Subtraction binds before the shift, so with a 240 pixel screen and 30
      // pixel cells, boardX = (240 - 210) >> 1 = 15.
      this.boardX = SentinelValues.screenWidth - gridSize * this.cellWidth >> 1;
      this.boardY = SentinelValues.screenHeight - gridSize * this.cellHeight >> 1;
      int letterSpacing = -1;
      // Picks glyph tables by screen size. On the 480-wide branch only the widths change. In the
      // middle branch && binds before ||, so widths 176 and 208 match any height, while 320 needs
      // a height under 480. All other sizes keep the default tables and a spacing of -1.
      if (SentinelValues.screenWidth == 480 && SentinelValues.screenHeight > 360) {
         letterSpacing = -1;
         this.fontTables.widths = this.fontTables.widths480;
      } else if (SentinelValues.screenWidth == 176 || SentinelValues.screenWidth == 208 || SentinelValues.screenWidth == 320 && SentinelValues.screenHeight < 480) {
         letterSpacing = 1;
         this.fontTables.widths = this.fontTables.widths176;
         this.fontTables.codes = this.fontTables.codes176;
      } else if (SentinelValues.screenWidth == 128) {
         letterSpacing = 1;
         this.fontTables.widths = this.fontTables.widths128;
         this.fontTables.codes = this.fontTables.codes128;
      }

      fontOffsets = new short[this.fontTables.widths.length];
      fontAdvances = new byte[this.fontTables.widths.length];
      fontStarts = new short[this.fontTables.widths.length];
      fontOffsetTotal = 0;
      fontAdvanceTotal = 0;

      // Prefix sums over the glyph widths. For widths {5, 3, 4} the offsets are 0, 5, 8, the
      // advances 7, 5, 4, and the starts 0, 7, 12.
      for(int index = 0; index < this.fontTables.widths.length; ++index) {
         if (index != this.fontTables.widths.length - 1) {
            fontAdvances[index] = (byte)(this.fontTables.widths[index] + 2);
         } else {
            fontAdvances[index] = this.fontTables.widths[index];
         }

         fontOffsets[index] = (short)fontOffsetTotal;
         fontStarts[index] = (short)fontAdvanceTotal;
         fontOffsetTotal += this.fontTables.widths[index];
         fontAdvanceTotal += fontAdvances[index];
      }

      for(int index = 0; index < 10; ++index) {
         new StringBuffer().append("data:").append(fontOffsets[index]).toString();
      }

      // Both fonts share the code table, offsets and widths; only the glyph image differs.
      this.primaryFont = new BitmapFont(this.fontImage, this.fontTables.codes, fontOffsets, this.fontTables.widths, letterSpacing, false);
      this.altFont = new BitmapFont(this.fontImage2, this.fontTables.codes, fontOffsets, this.fontTables.widths, letterSpacing, false);
      // Left edge of a centred four-segment button row.
      this.menuX = SentinelValues.screenWidth - this.buttonWidth >> 1;
      this.jumpFrames = new int[]{0, 1, 2, 3, 2, 1, 0};
      this.jumpOffsets = new int[this.jumpSteps];

      for(int step = 0; step < this.jumpSteps; ++step) {
         // Distance covered after step+1 of a two-cell jump, scaled by 100 to keep integer
         // precision. With 30 pixel cells, 60*100/7 = 857, so step 0 gives 8 pixels and step 6
         // gives 5999/100 = 59 pixels. Vertical jumps use these width-based values as well.
         this.jumpOffsets[step] = (this.cellWidth << 1) * 100 / this.jumpSteps * (step + 1) / 100;
      }

   }

   /**
    * Drops every image, sprite, font and table reference, including the static board arrays, with
    * collection requests in between. Afterwards paint, update, getScore and the input handlers
    * would read null fields, so a new GameScreen must be built before the screen is used again.
    */
   public final void releaseResources() {
      this.textLayout = null;
      this.fontTables = null;
      this.texts = null;
      board = null;
      System.gc();
      this.fontImage = null;
      this.fontImage2 = null;
      this.bgImage = null;
      this.cubeImage = null;
      this.buttonImage = null;
      this.iconSprite = null;
      this.buttonSprite = null;
      this.skinSprite = null;
      this.selectSprite = null;
      this.jumpSprite = null;
      System.gc();
      this.primaryFont = null;
      this.altFont = null;
      this.jumpFrames = null;
      this.jumpOffsets = null;
      fontOffsets = null;
      fontAdvances = null;
      fontStarts = null;
      initialBoard = null;
      this.particleColors = null;
      this.menuItems = null;
      this.statusTexts = null;
      System.gc();
   }

   /**
    * Copies cell values into the existing static board, which must already have at least as many
    * rows and columns as source. Called with board itself, it changes nothing, and that is how
    * startGame keeps a saved position.
    */
   private static void copyBoard(int[][] source) {
      for(int row = 0; row < source.length; ++row) {
         for(int col = 0; col < source[0].length; ++col) {
            board[row][col] = source[row][col];
         }
      }

   }

   /**
    * Prints the grid as a Java array literal, one row per line. For the start position the first
    * line is {{0,0,1,1,1,0,0}, and the last line ends with }}.
    */
   public static void printBoard(int[][] cells) {
      System.out.print("{");

      for(int row = 0; row < gridSize; ++row) {
         System.out.print("{");

         for(int col = 0; col < gridSize; ++col) {
            System.out.print(cells[row][col]);
            if (col >= gridSize - 1) {
               System.out.print("}");
            } else {
               System.out.print(",");
            }
         }

         if (row >= gridSize - 1) {
            System.out.print("}");
         } else {
            System.out.print(",");
         }

         System.out.println();
      }

   }

   /**
    * Draws a nine-patch box with the skin sprite in this order: fill tiles, then edges, then
    * corners, so later tiles cover earlier ones. Tile counts use integer division, so a width that
    * is not a whole number of tiles leaves the fill short, while the right and bottom edges and
    * corners still sit flush with the box sides.
    */
   private void drawFrame(int x, int y, int width, int height, Graphics g) {
      for(int i = 0; i < width / this.skinSprite.getWidth(); ++i) {
         for(int j = 0; j < height / this.skinSprite.getHeight(); ++j) {
            this.skinSprite.setFrame(4);
            this.skinSprite.setPosition(x + i * this.skinSprite.getWidth(), y + j * this.skinSprite.getHeight());
            this.skinSprite.paint(g);
         }
      }

      for(int i = 0; i < width / this.skinSprite.getWidth(); ++i) {
         this.skinSprite.setFrame(1);
         this.skinSprite.setPosition(x + i * this.skinSprite.getWidth(), y);
         this.skinSprite.paint(g);
         this.skinSprite.setFrame(7);
         this.skinSprite.setPosition(x + i * this.skinSprite.getWidth(), y + height - this.skinSprite.getHeight());
         this.skinSprite.paint(g);
      }

      for(int i = 0; i < height / this.skinSprite.getHeight(); ++i) {
         this.skinSprite.setFrame(3);
         this.skinSprite.setPosition(x, y + i * this.skinSprite.getHeight());
         this.skinSprite.paint(g);
         this.skinSprite.setFrame(5);
         this.skinSprite.setPosition(x + width - this.skinSprite.getWidth(), y + i * this.skinSprite.getHeight());
         this.skinSprite.paint(g);
      }

      this.skinSprite.setFrame(0);
      this.skinSprite.setPosition(x, y);
      this.skinSprite.paint(g);
      this.skinSprite.setFrame(2);
      this.skinSprite.setPosition(x + width - this.skinSprite.getWidth(), y);
      this.skinSprite.paint(g);
      this.skinSprite.setFrame(6);
      this.skinSprite.setPosition(x, y + height - this.skinSprite.getHeight());
      this.skinSprite.paint(g);
      this.skinSprite.setFrame(8);
      this.skinSprite.setPosition(x + width - this.skinSprite.getWidth(), y + height - this.skinSprite.getHeight());
      this.skinSprite.paint(g);
   }

   private void drawBackground(Graphics g) {
      // Anchor 3 is HCENTER|VCENTER, so the background image is centred on the screen whatever its
      // size.
      g.drawImage(this.bgImage, SentinelValues.screenWidth >> 1, SentinelValues.screenHeight >> 1, 3);
   }

   /**
    * gridSize/2 is 3, the middle cell, which is the one empty hole of the start position.
    */
   private void centerCursor() {
      this.cursorCol = gridSize / 2;
      this.cursorRow = gridSize / 2;
   }

   // Wraps the help text into lines that fit the text box; markup tags (~x) do not count toward the width.
   public final void showHelp(int mode) {
      // Every renderer buffer is emptied first, so a second call rebuilds the lines from scratch
      // instead of appending to them.
      TextRenderer renderer = this.textLayout;
      TextRenderer.scratch.setLength(0);
      renderer.colors.setSize(0);
      renderer.lines.setSize(0);
      renderer.spans.setSize(0);
      renderer.lineBuf.setLength(0);
      renderer.indentBuf.setLength(0);
      renderer.widthBuf.setLength(0);
      renderer.tagBuf.setLength(0);
      this.textLayout.font = font;
      // Usable text width: the screen minus a margin and a skin tile on each side. With 10 pixel
      // margins and 8 pixel tiles that is 240 - 20 - 16 = 204, the same as the clip width paint
      // uses for the help box.
      this.textWidth = SentinelValues.screenWidth - (this.margin << 1) - (this.skinSprite.getWidth() << 1);
      String source = helpText;
      int maxWidth = this.textWidth;
      renderer.font.getHeight();
      int length = source.length();
      int pos = 0;
      int lineStart = 0;
      int breakPos = 0;
      int spaceCount = 0;
      int lastBreak = 0;
      int lineSpaces = 0;
      int lineMarkup = 0;
      int markupWidth = 0;
      boolean lineEnds = false;
      // Pixel widths of the two-character tags, subtracted from a line's measured width so that
      // markup takes no space.
      int tagBWidth = TextRenderer.textWidth("~b");
      int tagUWidth = TextRenderer.textWidth("~u");
      int tagDWidth = TextRenderer.textWidth("~d");
      int tagLWidth = TextRenderer.textWidth("~l");
      int tagCWidth = TextRenderer.textWidth("~c");
      TextRenderer.textWidth("~p");
      renderer.lineBuf.setLength(0);
      // Empty help text adds nothing, not even the two metadata entries, so textLines stays empty.
      if (length != 0) {
         while(pos < length) {
            // Each pass takes one word, up to the nearest space (32) or newline (10) from pos
            // onward.
            int newlinePos = source.indexOf(10, pos);
            int spacePos = source.indexOf(32, pos);
            // The nearer delimiter wins. A newline sets lineEnds, so the line is closed after this
            // word; a space is counted in spaceCount. For "ab cd\nef" at pos 0, the space at index
            // 2 comes first, so breakPos is 2 and spaceCount becomes 1.
            if (newlinePos == -1 && spacePos == -1) {
               breakPos = length;
            } else if (newlinePos != -1 && spacePos != -1) {
               if (newlinePos < spacePos) {
                  breakPos = newlinePos;
                  lineEnds = true;
               }

               if (newlinePos > spacePos) {
                  breakPos = spacePos;
                  ++spaceCount;
               }
            }

            if (newlinePos != -1 && spacePos == -1) {
               breakPos = newlinePos;
               lineEnds = true;
            }

            if (newlinePos == -1 && spacePos != -1) {
               breakPos = spacePos;
               ++spaceCount;
            }

            // The delimiter is kept in the buffer, except after the final word, which has none.
            if (newlinePos == -1 && spacePos == -1) {
               renderer.lineBuf.append(source.substring(lineStart, breakPos));
            } else {
               renderer.lineBuf.append(source.substring(lineStart, breakPos + 1));
            }

            // markupWidth is recomputed over the whole pending line on every pass, so it always
            // covers every tag currently in lineBuf.
            markupWidth = 0;
            int searchFrom = 0;

            while(renderer.lineBuf.toString().indexOf("~", searchFrom) != -1) {
               int tagPos = renderer.lineBuf.toString().indexOf("~", searchFrom);
               char tag = tagPos + 1 < renderer.lineBuf.length() ? renderer.lineBuf.toString().charAt(tagPos + 1) : ' ';
               if (tagPos != -1) {
                  switch (tag) {
                     case 'b':
                        markupWidth += tagBWidth;
                        searchFrom = tagPos + 1;
                        continue;
                     case 'c':
                        // A ~c tag also discounts the eight characters that follow it.
                        markupWidth += tagCWidth + TextRenderer.textWidth(renderer.lineBuf.toString().substring(tagPos + 2, tagPos + 10));
                        searchFrom = tagPos + 1;
                        continue;
                     case 'd':
                        markupWidth += tagDWidth;
                        searchFrom = tagPos + 1;
                        continue;
                     case 'l':
                        markupWidth += tagLWidth;
                        searchFrom = tagPos + 1;
                        continue;
                     // A ~p tag cancels a pending newline break. Its text is then cut out of the
                     // buffer, so it adds no width and needs no subtraction.
                     case 'p': {
                        lineEnds = false;
                        renderer.pendingBreak = false;
                        Integer.parseInt(renderer.lineBuf.toString().substring(tagPos + 3, tagPos + 6));
                        String lineText = renderer.lineBuf.toString();
                        lineText.length();
                        int scan = 0;
                        int copyFrom = 0;
                        renderer.tagBuf.setLength(0);

                        // Strip every ~p tag (7 characters) from the line.
                        while(lineText.indexOf(126, scan) != -1) {
                           int pTagPos = lineText.indexOf(126, scan);
                           char pTag = pTagPos + 1 < lineText.length() ? lineText.charAt(pTagPos + 1) : ' ';
                           scan = pTagPos + 1;
                           switch (pTag) {
                              case 'p':
                                 renderer.tagBuf.append(lineText.substring(copyFrom, pTagPos));
                                 // copyFrom skips the tag together with its six following
                                 // characters.
                                 copyFrom = pTagPos + 7;
                                 continue;
                              default:
                                 continue;
                           }
                        }

                        if (copyFrom < lineText.length()) {
                           renderer.tagBuf.append(lineText.substring(copyFrom, lineText.length()));
                        }

                        String stripped = renderer.tagBuf.toString();
                        renderer.lineBuf.setLength(0);
                        renderer.lineBuf.append(stripped);
                        // Scanning resumes just after the old tag position, inside the rebuilt
                        // buffer.
                        searchFrom = tagPos + 1;
                        continue;
                     }
                     case 'u':
                        markupWidth += tagUWidth;
                        searchFrom = tagPos + 1;
                        continue;
                     default:
                        searchFrom = tagPos + 1;
                        continue;
                  }
               }
            }

            // An overflow with at most one counted space means the buffer holds a single word
            // wider than the box. A trailing space is taken off the count, and if no space is
            // left, the word becomes a line of its own even though it overflows.
            if (TextRenderer.textWidth(renderer.lineBuf.toString()) - markupWidth > maxWidth && (spaceCount == 0 || spaceCount == 1)) {
               if (renderer.lineBuf.toString().charAt(renderer.lineBuf.toString().length() - 1) == ' ') {
                  --spaceCount;
               }

               if (spaceCount == 0) {
                  renderer.lines.addElement(renderer.lineBuf.toString());
                  // Each emitted line appends its space count to indentBuf and its markup width to
                  // widthBuf, space separated; these two strings become the last two entries of
                  // the lines Vector.
                  renderer.indentBuf.append(" ").append(Integer.toString(lineSpaces));
                  renderer.widthBuf.append(" ").append(Integer.toString(lineMarkup));
                  renderer.spacings.addElement(Integer.toString(0));
                  renderer.offsets.addElement(Integer.toString(0));
                  renderer.pendingBreak = false;
                  renderer.lineBuf.setLength(0);
                  spaceCount = 0;
               }
            }

            // The buffer still fits: it becomes the last fitting text, and its space and markup
            // counts are saved for when the line is finally emitted.
            if (TextRenderer.textWidth(renderer.lineBuf.toString()) - markupWidth <= maxWidth) {
               renderer.text = renderer.lineBuf.toString();
               lineSpaces = spaceCount;
               lineMarkup = markupWidth;
               // A leading space is dropped from the text and from the space count; a trailing
               // space is not counted either.
               if (renderer.text.length() > 1 && renderer.text.charAt(0) == ' ') {
                  renderer.text = renderer.text.substring(1, renderer.text.length());
                  --lineSpaces;
               }

               if (renderer.text.length() != 0 && renderer.text.charAt(renderer.text.length() - 1) == ' ') {
                  --lineSpaces;
               }

               // A newline closes the line now, and its final character, the newline itself, is
               // cut off. A buffer holding only the newline becomes an empty line, because " " cut
               // by one gives "".
               if (lineEnds) {
                  if (renderer.text.length() - 1 == 0) {
                     renderer.text = " ";
                  }

                  renderer.text = renderer.text.substring(0, renderer.text.length() - 1);
                  renderer.lines.addElement(renderer.text);
                  renderer.spacings.addElement(Integer.toString(0));
                  renderer.offsets.addElement(Integer.toString(0));
                  renderer.pendingBreak = false;
                  renderer.indentBuf.append(" ").append(Integer.toString(0));
                  renderer.widthBuf.append(" ").append(Integer.toString(0));
                  lineEnds = false;
                  renderer.lineBuf.setLength(0);
                  spaceCount = 0;
               }

               // lastBreak remembers where the last fitting word ended, so an overflow can restart
               // reading right after it.
               lastBreak = breakPos;
               lineStart = breakPos + 1;
               pos = breakPos + 1;
               continue;
            }

            // The word does not fit: emit the last fitting line and restart after its break.
            renderer.lines.addElement(renderer.text);
            renderer.indentBuf.append(" ").append(Integer.toString(lineSpaces));
            renderer.widthBuf.append(" ").append(Integer.toString(lineMarkup));
            renderer.spacings.addElement(Integer.toString(0));
            renderer.offsets.addElement(Integer.toString(0));
            renderer.pendingBreak = false;
            renderer.lineBuf.setLength(0);
            spaceCount = 0;
            // Reading restarts after the last fitting break, so the word that overflowed is read
            // again at the start of a new line.
            lineStart = lastBreak + 1;
            pos = lastBreak + 1;
         }

         // Once the text is used up, an unfinished buffer is emitted using the last fitting text.
         if (renderer.lineBuf.length() > 0) {
            renderer.lines.addElement(renderer.text);
            renderer.spacings.addElement(Integer.toString(0));
            renderer.offsets.addElement(Integer.toString(0));
            renderer.pendingBreak = false;
            if (renderer.text.length() != 0 && renderer.text.charAt(renderer.text.length() - 1) == ' ') {
               --spaceCount;
            }

            renderer.indentBuf.append(" ").append(Integer.toString(spaceCount));
            renderer.widthBuf.append(" ").append(Integer.toString(markupWidth));
            renderer.lineBuf.setLength(0);
         }

         // The two metadata strings go last; paint and contentHeight leave them out by subtracting
         // 2 from the size.
         renderer.lines.addElement(renderer.indentBuf.toString());
         renderer.lines.addElement(renderer.widthBuf.toString());
      }

      textLines = renderer.lines;
      this.skinSprite.getHeight();
      // Visible text height: the screen minus the soft button image and five margins, e.g. 320 -
      // 40 - 50 = 230.
      this.viewHeight = SentinelValues.screenHeight - this.buttonImage.getHeight() - (this.margin << 2) - this.margin;
      // Height of all text lines at the primary font's line height, with the metadata entries left
      // out.
      this.contentHeight = (textLines.size() - 2) * this.primaryFont.getHeight();
      // Switches to the help screen, where paint and update work from textLines.
      this.state = 8;
   }

   /**
    * Starts play in state 0 with the cursor centred. Resuming keeps the current board, because
    * copying board onto itself changes nothing. A new game copies the start position and clears
    * the selection and the jump flag.
    */
   private void startGame(boolean resume) {
      if (resume) {
         copyBoard(board);
      } else {
         copyBoard(initialBoard);
         this.jumpFromX = -9999;
         this.selectedCol = -9999;
         this.selectedRow = -9999;
      }

      this.state = 0;
      this.centerCursor();
   }

   /**
    * Scores by marbles left: 330 minus 10 per marble. The start position has 32 marbles, which
    * gives 10; after one jump, 31 marbles give 20; a single marble left gives 320.
    */
   public static int getScore() {
      int marbles = 0;

      for(int row = 0; row < gridSize; ++row) {
         for(int col = 0; col < gridSize; ++col) {
            if (board[row][col] == 1) {
               ++marbles;
            }
         }
      }

      return 330 - marbles * 10;
   }

   /**
    * Acts on the cell under the cursor in one of four ways: pick a marble when none is selected,
    * move the selection to another marble, deselect the selected marble, or jump the selected
    * marble over a neighbour into an empty hole two cells away in the same row or column.
    * Selecting starts the five-tick highlight; deselecting and switching start the fade on the old
    * cell.
    */
   private void selectCell() {
      if (board[this.cursorRow][this.cursorCol] == 1 && this.selectedCol == -9999) {
         this.selectedCol = this.cursorCol;
         this.selectedRow = this.cursorRow;
         this.highlightTimer = 5;
         this.highlightCol = this.selectedCol;
         this.highlightRow = this.selectedRow;
      } else if (this.selectedCol != -9999 && this.selectedRow != -9999 && board[this.cursorRow][this.cursorCol] == 1 && (this.selectedCol != this.cursorCol || this.selectedRow != this.cursorRow)) {
         this.fadeTimer = 5;
         this.lastCol = this.selectedCol;
         this.lastRow = this.selectedRow;
         this.selectedCol = this.cursorCol;
         this.selectedRow = this.cursorRow;
         this.highlightTimer = 5;
         this.highlightCol = this.selectedCol;
         this.highlightRow = this.selectedRow;
      } else if (this.selectedCol == this.cursorCol && this.selectedRow == this.cursorRow) {
         this.fadeTimer = 5;
         this.lastCol = this.selectedCol;
         this.lastRow = this.selectedRow;
         this.selectedCol = -9999;
         this.selectedRow = -9999;
      } else if ((this.selectedCol == this.cursorCol && Math.abs(this.selectedRow - this.cursorRow) == 2 || this.selectedRow == this.cursorRow && Math.abs(this.selectedCol - this.cursorCol) == 2) && board[this.cursorRow][this.cursorCol] == 2 && this.selectedCol != -9999) {
         // Halving the difference gives a unit step of -1, 0 or 1 toward the target.
         int stepCol = (this.cursorCol - this.selectedCol) / 2;
         int stepRow = (this.cursorRow - this.selectedRow) / 2;
         if (board[this.selectedRow + stepRow][this.selectedCol + stepCol] == 1) {
            this.resumable = true;
            // The jump endpoints are stored as pixel centres; update later turns the target back
            // into a cell by dividing by the cell size.
            this.jumpFromX = this.boardX + this.selectedCol * this.cellWidth + (this.cellWidth >> 1);
            this.jumpFromY = this.boardY + this.selectedRow * this.cellHeight + (this.cellHeight >> 1);
            this.jumpToX = this.boardX + this.cursorCol * this.cellWidth + (this.cellWidth >> 1);
            this.jumpToY = this.boardY + this.cursorRow * this.cellHeight + (this.cellHeight >> 1);
            // The source and middle cells empty at once. The target becomes a marble only when
            // update finishes the animation, so until then it is drawn as an empty hole.
            board[this.selectedRow][this.selectedCol] = 2;
            board[this.selectedRow + stepRow][this.selectedCol + stepCol] = 2;
            int centerX = this.boardX + (this.selectedCol + stepCol) * this.cellWidth + (this.cellWidth >> 1);
            int centerY = this.boardY + (this.selectedRow + stepRow) * this.cellHeight + (this.cellHeight >> 1);

            // Burst of particles where the jumped marble was removed.
            for(int i = 0; i < 30; ++i) {
               // Each particle gets random direction bits, a random speed term, one of the ten
               // colours and a random last argument.
               int dirX = GameCanvas.nextBit();
               int dirY = GameCanvas.nextBit();
               ParticlePool.spawn(centerX, centerY, SentinelValues.screenHeight, dirX, dirY, 1 + GameCanvas.randomBelow(4), this.particleColors[GameCanvas.randomBelow(10)], GameCanvas.randomBelow(10));
            }
         }
      }

   }

   /**
    * Draws the soft button image in the bottom-left corner (side 0) or bottom-right corner (side
    * equal to rightSlot), with the given icon frame centred on it; any other side draws nothing.
    */
   private void drawSoftButton(int frame, int side, Graphics g) {
      int iconX = this.buttonImage.getWidth() - this.iconSprite.getWidth() >> 1;
      int iconY = this.buttonImage.getHeight() - this.iconSprite.getHeight() >> 1;
      if (side == 0) {
         g.drawImage(this.buttonImage, 0, SentinelValues.screenHeight - this.buttonImage.getHeight(), 0);
         this.iconSprite.setFrame(frame);
         this.iconSprite.setPosition(iconX, SentinelValues.screenHeight - this.buttonImage.getHeight() + iconY);
         this.iconSprite.paint(g);
      } else if (side == this.rightSlot) {
         g.drawImage(this.buttonImage, SentinelValues.screenWidth - this.buttonImage.getWidth(), SentinelValues.screenHeight - this.buttonImage.getHeight(), 0);
         this.iconSprite.setFrame(frame);
         this.iconSprite.setPosition(SentinelValues.screenWidth - this.buttonImage.getWidth() + iconX, SentinelValues.screenHeight - this.buttonImage.getHeight() + iconY);
         this.iconSprite.paint(g);
      }

   }

   /**
    * Draws a four-segment button row centred on the screen: left cap frame 0 two segments left of
    * centre, two middle frames 1, and right cap frame 2.
    */
   private void drawButtonRow(int y, Graphics g) {
      this.buttonSprite.setFrame(0);
      this.buttonSprite.setPosition((SentinelValues.screenWidth >> 1) - (this.buttonSprite.getWidth() << 1), y);
      this.buttonSprite.paint(g);
      this.buttonSprite.setFrame(1);
      this.buttonSprite.setPosition((SentinelValues.screenWidth >> 1) - this.buttonSprite.getWidth(), y);
      this.buttonSprite.paint(g);
      this.buttonSprite.setFrame(1);
      this.buttonSprite.setPosition(SentinelValues.screenWidth >> 1, y);
      this.buttonSprite.paint(g);
      this.buttonSprite.setFrame(2);
      this.buttonSprite.setPosition((SentinelValues.screenWidth >> 1) + this.buttonSprite.getWidth(), y);
      this.buttonSprite.paint(g);
   }

   /**
    * Lays out four rows, each one button tall with a quarter-height gap between them: title,
    * message, an upper button labelled NO and a lower button labelled YES. With 40 pixel buttons
    * on a 320 pixel screen the block is 160 + 30 = 190 tall, dialogY is 65, and the two button
    * rows start at 165 and 215.
    */
   private void drawConfirmDialog(String title, String message, Graphics g) {
      int dialogWidth = (this.buttonSprite.getWidth() << 2) + (this.skinSprite.getWidth() << 1);
      int dialogHeight = 4 * this.buttonSprite.getHeight() + 3 * (this.buttonSprite.getHeight() >> 2) + this.skinSprite.getHeight();
      int dialogY = SentinelValues.screenHeight - (4 * this.buttonSprite.getHeight() + 3 * (this.buttonSprite.getHeight() >> 2)) >> 1;
      // The frame starts half a skin tile above the block and is one skin tile taller, so its
      // border surrounds the block at both ends.
      this.drawFrame(SentinelValues.screenWidth - (this.skinSprite.getWidth() << 1) - (this.buttonSprite.getWidth() << 2) >> 1, dialogY - (this.skinSprite.getHeight() >> 1), dialogWidth, dialogHeight, g);
      int textInset = this.buttonSprite.getHeight() - this.primaryFont.getHeight() >> 1;
      int iconInset = this.buttonSprite.getHeight() - this.iconSprite.getHeight() >> 1;
      // Strings are centred by primaryFont widths even when they are drawn with altFont.
      this.altFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(title) >> 1, dialogY + this.primaryFont.getHeight(), title);
      this.altFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(message) >> 1, dialogY + 1 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)), message);
      this.drawButtonRow(dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)), g);
      this.primaryFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(this.texts.get("NO")) >> 1, dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + textInset, this.texts.get("NO"));
      this.drawButtonRow(dialogY + 3 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)), g);
      this.primaryFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(this.texts.get("YES")) >> 1, dialogY + 3 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + textInset, this.texts.get("YES"));
      // Icon frame 1 marks the chosen row at the left end of the button row: the upper row when
      // confirmYes is true, otherwise the lower row.
      this.iconSprite.setFrame(1);
      if (this.confirmYes) {
         this.iconSprite.setPosition((SentinelValues.screenWidth >> 1) - (this.buttonSprite.getWidth() << 1) + (this.iconSprite.getWidth() >> 1), dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + iconInset);
      } else {
         this.iconSprite.setPosition((SentinelValues.screenWidth >> 1) - (this.buttonSprite.getWidth() << 1) + (this.iconSprite.getWidth() >> 1), dialogY + 3 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + iconInset);
      }

      this.iconSprite.paint(g);
   }

   /**
    * Draws the current state; states without a case, such as the initial 5, draw nothing.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 0: {
         this.drawBackground(g);
         // The frame runs from the centre of the first cell to the centre of the last, so it lies
         // under the grid drawn next.
         this.drawFrame(this.boardX + (this.cellWidth >> 1), this.boardY + (this.cellHeight >> 1), (gridSize - 1) * this.cellWidth, (gridSize - 1) * this.cellHeight, g);
         int inset = this.cellWidth - this.selectSprite.getWidth() >> 1;

         // Off-board cells (0) draw nothing, holes get only the cube image, and marbles get the
         // cube plus a sprite: frame 6 when selected and frame 0 otherwise.
         for(int row = 0; row < gridSize; ++row) {
            for(int col = 0; col < gridSize; ++col) {
               if (board[row][col] == 2) {
                  g.drawImage(this.cubeImage, this.boardX + col * this.cellWidth, this.boardY + row * this.cellHeight, 0);
               } else if (board[row][col] == 1) {
                  g.drawImage(this.cubeImage, this.boardX + col * this.cellWidth, this.boardY + row * this.cellHeight, 0);
                  if (this.selectedCol == col && this.selectedRow == row) {
                     this.selectSprite.setFrame(6);
                     this.selectSprite.setPosition(this.boardX + col * this.cellWidth + inset, this.boardY + row * this.cellHeight + inset);
                     this.selectSprite.paint(g);
                  } else {
                     this.selectSprite.setFrame(0);
                     this.selectSprite.setPosition(this.boardX + col * this.cellWidth + inset, this.boardY + row * this.cellHeight + inset);
                     this.selectSprite.paint(g);
                  }
               }
            }
         }

         if (this.highlightTimer > 0) {
            // Timer 5 gives frame 1 and timer 1 gives frame 5, so the animation plays forward as
            // the timer counts down; when it ends, the selected marble keeps frame 6.
            this.selectSprite.setFrame(4 - (this.highlightTimer - 1) + 1);
            this.selectSprite.setPosition(this.boardX + this.highlightCol * this.cellWidth + inset, this.boardY + this.highlightRow * this.cellHeight + inset);
            this.selectSprite.paint(g);
         }

         if (this.fadeTimer > 0) {
            // fadeTimer values 5..1 show frames 5..1, which is the highlight animation played
            // backwards.
            this.selectSprite.setFrame(this.fadeTimer - 1 + 1);
            this.selectSprite.setPosition(this.boardX + this.lastCol * this.cellWidth + inset, this.boardY + this.lastRow * this.cellHeight + inset);
            this.selectSprite.paint(g);
         }

         ParticlePool.render(g);
         // The jump sprite starts at the source centre and moves along one axis toward the target;
         // equal x values mean a vertical jump. With 30 pixel cells it has moved 8 pixels after
         // the first step and 59 after the last.
         if (this.jumpFromX != -9999) {
            this.jumpSprite.setFrame(this.jumpFrames[this.jumpStep]);
            int spriteX = this.jumpFromX - (this.jumpSprite.getWidth() >> 1);
            int spriteY = this.jumpFromY - (this.jumpSprite.getHeight() >> 1);
            if (this.jumpFromX == this.jumpToX) {
               if (this.jumpFromY > this.jumpToY) {
                  spriteY -= this.jumpOffsets[this.jumpStep];
               } else {
                  spriteY += this.jumpOffsets[this.jumpStep];
               }
            } else if (this.jumpFromX > this.jumpToX) {
               spriteX -= this.jumpOffsets[this.jumpStep];
            } else {
               spriteX += this.jumpOffsets[this.jumpStep];
            }

            this.jumpSprite.setPosition(spriteX, spriteY);
            this.jumpSprite.paint(g);
         }

         // The cursor is three nested rectangles: one pixel outside the cell, one on its edge, and
         // one pixel inside.
         g.setColor(15540260);
         g.drawRect(this.boardX + this.cursorCol * this.cellWidth - 1, this.boardY + this.cursorRow * this.cellHeight - 1, this.cellWidth + 2, this.cellHeight + 2);
         g.setColor(15580444);
         g.drawRect(this.boardX + this.cursorCol * this.cellWidth, this.boardY + this.cursorRow * this.cellHeight, this.cellWidth, this.cellHeight);
         g.setColor(15540260);
         g.drawRect(this.boardX + this.cursorCol * this.cellWidth + 1, this.boardY + this.cursorRow * this.cellHeight + 1, this.cellWidth - 2, this.cellHeight - 2);
         // Play shows the menu icon at bottom left and icon frame 0 at bottom right; touches there
         // become keys -6 and -7.
         this.drawSoftButton(this.menuFrame, 0, g);
         this.drawSoftButton(0, this.rightSlot, g);
         return;
      }
      case 1:
         this.drawBackground(g);
         // State 1 asks about the menu: fire on the upper row returns to play, and on the lower
         // row it goes to the menu screen.
         this.drawConfirmDialog(this.texts.get("OPEN"), this.texts.get("THE_MENU"), g);
         return;
      case 8: {
         this.drawBackground(g);
         // The frame around the text leaves the soft button strip free. The clip set next is the
         // frame's inside, so lines scrolled past either edge are cut off.
         this.drawFrame(this.margin, this.margin, SentinelValues.screenWidth - (this.margin << 1), SentinelValues.screenHeight - (this.margin << 1) - this.buttonImage.getHeight(), g);
         g.setClip(this.margin + this.skinSprite.getWidth(), this.margin + (this.skinSprite.getHeight() >> 1), SentinelValues.screenWidth - (this.margin << 1) - (this.skinSprite.getWidth() << 1), SentinelValues.screenHeight - this.buttonImage.getHeight() - (this.margin << 1) - this.skinSprite.getHeight());
         TextRenderer renderer = this.textLayout;
         Vector lines = textLines;
         int textX = this.margin + this.skinSprite.getWidth();
         // scrollOffset is zero or negative while scrolled, which moves the first line up past the
         // top.
         int textY = this.margin + (this.skinSprite.getHeight() >> 1) + this.scrollOffset;
         // linesPerPage divides the primary-font height of all lines by the alt font's height.
         // Both loops draw at most that many lines and never more than lineCount, drawing every
         // line each frame and leaving off-screen ones to the clip.
         int totalHeight = (textLines.size() - 2) * this.primaryFont.getHeight();
         int lineHeight = this.altFont.getHeight();
         renderer.linesPerPage = totalHeight / lineHeight;
         // The last two entries hold the per-line spacing data, not text.
         int lineCount = lines.size() - 2;
         lines.elementAt(lines.size() - 1).toString();
         if (lineCount >= renderer.linesPerPage) {
            for(int i = 0; i < renderer.linesPerPage && i < lineCount; ++i) {
               // useColors selects the renderer's formatted drawing over plain text.
               if (renderer.useColors) {
                  renderer.drawFormatted(lines.elementAt(i).toString(), textX, textY, i, i, 0, g);
               } else if (!renderer.useColors) {
                  TextRenderer.drawText(lines.elementAt(i).toString(), textX, textY, g);
               }

               textY += lineHeight;
            }
         } else {
            for(int i = 0; i < lineCount; ++i) {
               if (renderer.useColors) {
                  renderer.drawFormatted(lines.elementAt(i).toString(), textX, textY, i, i, 0, g);
               } else if (!renderer.useColors) {
                  TextRenderer.drawText(lines.elementAt(i).toString(), textX, textY, g);
               }

               textY += lineHeight;
            }
         }

         g.setFont(renderer.font);
         // The clip is reset before the soft buttons are drawn, because they lie outside the text
         // box.
         g.setClip(0, 0, SentinelValues.screenWidth, SentinelValues.screenHeight);
         this.drawSoftButton(this.exitFrame, 0, g);
         this.drawSoftButton(this.selectFrame, this.rightSlot, g);
         return;
      }
      case 9: {
         this.drawBackground(g);
         // Game over: the final board is drawn with every remaining marble running the highlight
         // animation. Once highlightTimer reaches 0, the marbles show frame 6 and the score box
         // appears.
         this.drawFrame(this.boardX + (this.cellWidth >> 1), this.boardY + (this.cellHeight >> 1), (gridSize - 1) * this.cellWidth, (gridSize - 1) * this.cellHeight, g);
         int inset = this.cellWidth - this.selectSprite.getWidth() >> 1;

         for(int row = 0; row < gridSize; ++row) {
            for(int col = 0; col < gridSize; ++col) {
               if (board[row][col] == 2) {
                  g.drawImage(this.cubeImage, this.boardX + col * this.cellWidth, this.boardY + row * this.cellHeight, 0);
               } else if (board[row][col] == 1) {
                  g.drawImage(this.cubeImage, this.boardX + col * this.cellWidth, this.boardY + row * this.cellHeight, 0);
                  if (this.highlightTimer > 0) {
                     this.selectSprite.setFrame(4 - (this.highlightTimer - 1) + 1);
                     this.selectSprite.setPosition(this.boardX + col * this.cellWidth + inset, this.boardY + row * this.cellHeight + inset);
                     this.selectSprite.paint(g);
                  } else {
                     this.selectSprite.setFrame(6);
                     this.selectSprite.setPosition(this.boardX + col * this.cellWidth + inset, this.boardY + row * this.cellHeight + inset);
                     this.selectSprite.paint(g);
                  }
               }
            }
         }

         if (this.highlightTimer == 0) {
            // The score text is also kept in statusTexts[0].
            this.statusTexts[0] = new StringBuffer().append(this.texts.get("SCORE")).append(" : ").append(getScore()).toString();
            String scoreText = new StringBuffer().append(this.texts.get("SCORE")).append(" : ").append(getScore()).toString();
            int dialogWidth = (this.buttonSprite.getWidth() << 2) + (this.skinSprite.getWidth() << 1);
            int dialogHeight = 4 * this.buttonSprite.getHeight() + 3 * (this.buttonSprite.getHeight() >> 2) + this.skinSprite.getHeight();
            int dialogY = SentinelValues.screenHeight - (4 * this.buttonSprite.getHeight() + 3 * (this.buttonSprite.getHeight() >> 2)) >> 1;
            this.drawFrame(SentinelValues.screenWidth - (this.skinSprite.getWidth() << 1) - (this.buttonSprite.getWidth() << 2) >> 1, dialogY - (this.skinSprite.getHeight() >> 1), dialogWidth, dialogHeight, g);
            int textInset = this.buttonSprite.getHeight() - this.primaryFont.getHeight() >> 1;
            // The score line sits one and a half font heights below the block top. The OK button
            // uses the upper button row, which is where pointerPressed looks for touches in state
            // 9.
            this.altFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(scoreText) >> 1, dialogY + this.primaryFont.getHeight() * 3 / 2, scoreText);
            this.drawButtonRow(dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)), g);
            this.primaryFont.drawString(g, SentinelValues.screenWidth - this.primaryFont.stringWidth(this.texts.get("OK")) >> 1, dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + textInset, this.texts.get("OK"));
         }

         return;
      }
      case 12:
         this.drawBackground(g);
         // State 12 asks about a new game: the upper row returns to play, and the lower row
         // restarts.
         this.drawConfirmDialog(this.texts.get("BEGIN"), this.texts.get("NEW_GAME"), g);
         return;
      case 13:
         // State 13 shows only the background and both soft buttons; the left one leads to dialog
         // 1.
         this.drawBackground(g);
         this.drawSoftButton(this.selectFrame, this.rightSlot, g);
         this.drawSoftButton(this.backFrame, 0, g);
         break;
      case 14:
         this.drawBackground(g);
         // State 14 is reached from help with a game in progress: the upper row starts a new game,
         // and the lower row resumes.
         this.drawConfirmDialog(this.texts.get("IN_GAME"), this.texts.get("CONTINUE"), g);
         return;
      default:
         break;
      }

   }

   /**
    * Advances animations and scrolling for the current state; only states 0, 8 and 9 change
    * anything here.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // frameCounter makes the timers tick once every frameDelay+1 calls.
         if (this.frameCounter < this.frameDelay) {
            ++this.frameCounter;
         } else {
            if (this.highlightTimer > 0) {
               --this.highlightTimer;
            }

            if (this.fadeTimer > 0) {
               --this.fadeTimer;
            }

            this.frameCounter = 0;
         }

         // A running jump advances one step per call, so it lasts seven calls whatever frameDelay
         // is.
         if (this.jumpFromX != -9999) {
            ++this.jumpStep;
            if (this.jumpStep >= this.jumpSteps) {
               // Jump animation finished: land the marble and check whether any move is left.
               this.jumpStep = 0;
               // The target cell is recovered from its pixel centre. With boardX 15 and 30 pixel
               // cells, column 3 has centre 120, and (120 - 15) / 30 = 3.
               board[(this.jumpToY - this.boardY) / this.cellHeight][(this.jumpToX - this.boardX) / this.cellWidth] = 1;
               this.fadeTimer = 5;
               this.lastCol = (this.jumpToX - this.boardX) / this.cellWidth;
               this.lastRow = (this.jumpToY - this.boardY) / this.cellHeight;
               this.selectedCol = -9999;
               this.selectedRow = -9999;
               this.jumpFromX = -9999;
               this.jumpFromY = -9999;
               this.jumpToX = -9999;
               this.jumpToY = -9999;
               // The scan looks for any marble that has a marble beside it and an empty hole
               // beyond it in one of four directions. The col > 1 and col < gridSize - 2 style
               // guards keep both cells inside the array, and off-board cells hold 0, so they
               // never match 1 or 2.
               boolean noMoves = true;

               scan:
               for(int row = 0; row < gridSize; ++row) {
                  for(int col = 0; col < gridSize; ++col) {
                     if (board[row][col] == 1 && (col > 1 && board[row][col - 1] == 1 && board[row][col - 2] == 2 || col < gridSize - 2 && board[row][col + 1] == 1 && board[row][col + 2] == 2 || row > 1 && board[row - 1][col] == 1 && board[row - 2][col] == 2 || row < gridSize - 2 && board[row + 1][col] == 1 && board[row + 2][col] == 2)) {
                        noMoves = false;
                        break scan;
                     }
                  }
               }

               // With no move left the game ends: state 9 plays the five-tick end animation, and
               // resumable is cleared so help no longer offers to resume.
               if (noMoves) {
                  this.resumable = false;
                  this.state = 9;
                  this.highlightTimer = 5;
               }
            }
         }

         // Particles move only in state 0.
         ParticlePool.update();
         return;
      case 8:
         // Holding up or down resets the speed to 4 on every call. The deceleration then gives 4
         // pixels of movement per call while the key is held, and a final 2 pixel coast after
         // release.
         if (MidletMain.canvas.upHeld) {
            scrollVelocity = 4;
         } else if (MidletMain.canvas.downHeld) {
            scrollVelocity = -4;
         }

         // Coasting runs only when no drag is active; during a drag, pointerDragged moves the
         // offset directly.
         if (notDragging) {
            if (scrollVelocity > 0) {
               this.scrollOffset += scrollVelocity;
               scrollVelocity -= scrollDecel;
               if (scrollVelocity < 0) {
                  scrollVelocity = 0;
               }

               // Scrolling toward the top stops at 0, and scrolling toward the end stops at
               // -(contentHeight - viewHeight), e.g. -(600 - 230) = -370. Hitting either bound
               // also sets the speed to zero.
               if (this.scrollOffset > 0) {
                  this.scrollOffset = 0;
                  scrollVelocity = 0;
               }
            } else if (scrollVelocity < 0) {
               this.scrollOffset += scrollVelocity;
               scrollVelocity += scrollDecel;
               if (scrollVelocity > 0) {
                  scrollVelocity = 0;
               }

               if (this.scrollOffset < -(this.contentHeight - this.viewHeight)) {
                  this.scrollOffset = -(this.contentHeight - this.viewHeight);
                  scrollVelocity = 0;
               }
            }
         }
         break;
      case 9:
         // State 9 only counts down the end animation, at the same rate as the play timers.
         if (this.frameCounter < this.frameDelay) {
            ++this.frameCounter;
            return;
         }

         if (this.highlightTimer > 0) {
            --this.highlightTimer;
         }

         this.frameCounter = 0;
         return;
      default:
         break;
      }

   }

   /**
    * Turns a touch in the bottom button strip into the left (-6) or right (-7) soft key. Each
    * corner zone is as wide as the button image is tall, and touches between the two zones do
    * nothing.
    */
   private void handleSoftButtonTap(int x, int y) {
      if (y > SentinelValues.screenHeight - this.buttonImage.getHeight()) {
         if (x < this.buttonImage.getHeight()) {
            this.keyPressed(-6);
         } else if (x > SentinelValues.screenWidth - this.buttonImage.getHeight()) {
            this.keyPressed(-7);
         }
      }

   }

   /**
    * Finishes a touch. In play, releasing over an empty hole while no jump is running calls
    * selectCell there, so pressing a marble and dragging to a hole two cells away performs the
    * jump. On the help screen, it ends the drag and clamps the offset to its bounds.
    */
   protected final void pointerReleased(int x, int y) {
      switch(this.state) {
      case 0:
         for(int row = 0; row < gridSize; ++row) {
            for(int col = 0; col < gridSize; ++col) {
               if (x > this.boardX + col * this.cellWidth && x < this.boardX + (col + 1) * this.cellWidth && y > this.boardY + row * this.cellHeight && y < this.boardY + (row + 1) * this.cellHeight && board[row][col] == 2 && this.jumpFromX == -9999) {
                  this.cursorCol = col;
                  this.cursorRow = row;
                  this.selectCell();
               }
            }
         }
         break;
      case 8:
         notDragging = true;
         if (this.scrollOffset < -(this.contentHeight - this.viewHeight)) {
            this.scrollOffset = -(this.contentHeight - this.viewHeight);
            scrollVelocity = 0;
         }

         if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
            scrollVelocity = 0;
         }
         break;
      default:
         break;
      }

      // Afterwards every digit and soft key is released, which clears the direction and fire bits
      // that touch-generated key presses set; then GameCanvas.resetInput runs.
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
    * Routes a touch by state; a hit on something that acts as a button is passed to keyPressed as
    * the matching key code.
    */
   protected final void pointerPressed(int x, int y) {
      switch(this.state) {
      case 0:
         this.handleSoftButtonTap(x, y);

         for(int row = 0; row < gridSize; ++row) {
            for(int col = 0; col < gridSize; ++col) {
               // Pressing a marble moves the cursor there and selects it through selectCell. Cell
               // bounds are strict, so a press exactly on a grid line hits no cell.
               if (x > this.boardX + col * this.cellWidth && x < this.boardX + (col + 1) * this.cellWidth && y > this.boardY + row * this.cellHeight && y < this.boardY + (row + 1) * this.cellHeight && board[row][col] == 1) {
                  this.cursorCol = col;
                  this.cursorRow = row;
                  this.selectCell();
               }
            }
         }
         break;
      case 1:
      case 12:
      case 14: {
         // Dialog hit testing reuses the four-row layout of drawConfirmDialog, sized by
         // menuItems.length; -9999 means no row was hit.
         String[] items = this.menuItems;
         int hit;
         int index = 0;

         while(true) {
            if (index >= items.length) {
               hit = -9999;
               break;
            }

            int itemY = (SentinelValues.screenHeight - (items.length * this.buttonSprite.getHeight() + (items.length - 1) * (this.buttonSprite.getHeight() >> 2)) >> 1) + index * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2));
            if (x > this.menuX && x < this.menuX + this.buttonWidth && y > itemY && y < itemY + this.buttonHeight) {
               hit = index;
               break;
            }

            ++index;
         }

         // Only the two button rows act: row 2 (upper) and row 3 (lower) set confirmYes and then
         // fire as key 5. The title and message rows are ignored.
         if (hit == 2) {
            this.confirmYes = true;
            this.keyPressed(Canvas.KEY_NUM5);
            return;
         }

         if (hit == 3) {
            this.confirmYes = false;
            this.keyPressed(Canvas.KEY_NUM5);
            return;
         }
         break;
      }
      case 8:
         this.handleSoftButtonTap(x, y);
         // A press inside the text box starts a drag from this y.
         if (x > this.margin + this.skinSprite.getWidth() && x < SentinelValues.screenWidth - this.margin - this.skinSprite.getWidth() && y > this.margin + (this.skinSprite.getHeight() >> 1) && y < SentinelValues.screenHeight - this.buttonImage.getHeight() - this.margin - (this.skinSprite.getHeight() >> 1)) {
            dragStartY = y;
            notDragging = false;
            return;
         }
         break;
      case 9: {
         int dialogY = SentinelValues.screenHeight - (4 * this.buttonSprite.getHeight() + 3 * (this.buttonSprite.getHeight() >> 2)) >> 1;
         // Tests for the OK row: a band starting at button row 2, as tall as the soft button
         // image, and a centred span one button image wide. Key 5 then leaves the game-over screen
         // only once the end animation has finished.
         if (y <= dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) + this.buttonImage.getHeight() && y >= dialogY + 2 * (this.buttonSprite.getHeight() + (this.buttonSprite.getHeight() >> 2)) && x < SentinelValues.screenWidth - (SentinelValues.screenWidth - this.buttonImage.getWidth() >> 1) && x >= SentinelValues.screenWidth - this.buttonImage.getWidth() >> 1) {
            this.keyPressed(Canvas.KEY_NUM5);
         }
         return;
      }
      case 13:
         this.handleSoftButtonTap(x, y);
         return;
      default:
         break;
      }

   }

   protected final void pointerDragged(int x, int y) {
      new StringBuffer().append("Drag X :").append(x).append(" Y :").append(y).toString();
      switch(this.state) {
      case 0:
         // Dragging in play only moves the cursor over on-board cells; selection waits for press
         // and release. The check reads board[col][row], which gives the same answer as
         // board[row][col] here, because the off-board cells are symmetric about the diagonal and
         // never change.
         for(int row = 0; row < gridSize; ++row) {
            for(int col = 0; col < gridSize; ++col) {
               if (x > this.boardX + col * this.cellWidth && x < this.boardX + (col + 1) * this.cellWidth && y > this.boardY + row * this.cellHeight && y < this.boardY + (row + 1) * this.cellHeight && board[col][row] != 0) {
                  this.cursorCol = col;
                  this.cursorRow = row;
               }
            }
         }
         return;
      case 8:
         if (x > this.margin + this.skinSprite.getWidth() && x < SentinelValues.screenWidth - this.margin - this.skinSprite.getWidth() && y > this.margin + (this.skinSprite.getHeight() >> 1) && y < SentinelValues.screenHeight - this.buttonImage.getHeight() - this.margin - (this.skinSprite.getHeight() >> 1)) {
            // The speed is the signed change since the last event: going from y 100 to 90 gives
            // -10 and moves the text 10 pixels up. The offset is not clamped until the pointer is
            // released.
            if (y < dragStartY) {
               scrollVelocity = -(dragStartY - y);
            } else {
               scrollVelocity = y - dragStartY;
            }

            this.scrollOffset += scrollVelocity;
            dragStartY = y;
            notDragging = false;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Handles a key code, or the stored GameCanvas.gameAction, by setting keyState bits and acting
    * on the current state: bit 2 is up, 4 left, 32 right, 64 down, 256 fire, 512 the left soft key
    * and 1024 the right soft key. The loop exists so that the right soft key can be re-dispatched
    * as key 5.
    */
   final void keyPressed(int keyCode) {
      while(true) {
         // Keys 1, 3, 7 and 9 set two direction bits at once.
         if (keyCode == Canvas.KEY_NUM9) {
            GameCanvas.keyState |= 64;
            GameCanvas.keyState |= 32;
            // The mask -7 clears up and left (bits 2 and 4), the opposite directions. Diagonal
            // keys only set bits and never move the cursor.
            GameCanvas.keyState &= -7;
            return;
         } else if (keyCode == Canvas.KEY_NUM3) {
            GameCanvas.keyState |= 2;
            GameCanvas.keyState |= 32;
            GameCanvas.keyState &= -69;
            return;
         } else if (keyCode == Canvas.KEY_NUM7) {
            GameCanvas.keyState |= 64;
            GameCanvas.keyState |= 4;
            GameCanvas.keyState &= -35;
            return;
         } else if (keyCode == Canvas.KEY_NUM1) {
            GameCanvas.keyState |= 2;
            GameCanvas.keyState |= 4;
            GameCanvas.keyState &= -97;
            return;
         } else if (keyCode == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
            GameCanvas.keyState |= 64;
            switch(this.state) {
            case 0:
               if (this.cursorRow < gridSize - 1) {
                  ++this.cursorRow;
               }
               break;
            case 1:
            case 12:
            case 14:
               this.confirmYes = false;
               break;
            case 8:
               scrollVelocity = -4;
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == Canvas.KEY_NUM2 || GameCanvas.gameAction == Canvas.UP) {
            GameCanvas.keyState |= 2;
            switch(this.state) {
            case 0:
               if (this.cursorRow > 0) {
                  --this.cursorRow;
               }
               break;
            case 1:
            case 12:
            case 14:
               this.confirmYes = true;
               break;
            case 8:
               scrollVelocity = 4;
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
            GameCanvas.keyState |= 4;
            // Left also clears the right bit, and right clears the left bit.
            GameCanvas.keyState &= -33;
            switch(this.state) {
            case 0:
               if (this.cursorCol > 0) {
                  --this.cursorCol;
               }
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
            GameCanvas.keyState |= 32;
            GameCanvas.keyState &= -5;
            switch(this.state) {
            case 0:
               if (this.cursorCol < gridSize - 1) {
                  ++this.cursorCol;
               }
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == Canvas.KEY_NUM5 || GameCanvas.gameAction == Canvas.FIRE) {
            GameCanvas.keyState += 256;
            // In play, fire selects only while no jump is animating; in the dialogs it acts on the
            // marked row.
            switch(this.state) {
            case 0:
               if (this.jumpFromX == -9999) {
                  this.selectCell();
               }
               break;
            case 1:
               if (this.confirmYes) {
                  this.state = 0;
               } else {
                  MidletMain.canvas.menuScreen.reset();
                  MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
               }
               break;
            // Fire on help asks about resuming, with the lower (resume) row marked, if a jump has
            // been made; otherwise it starts a fresh game.
            case 8:
               if (this.resumable) {
                  this.confirmYes = false;
                  this.state = 14;
               } else {
                  this.startGame(false);
               }
               break;
            case 9:
               // The game-over screen ignores fire until the end animation has finished, then
               // hands over to the menu screen in its state 6.
               if (this.highlightTimer == 0) {
                  MidletMain.canvas.menuScreen.initGame(1);
                  MidletMain.canvas.menuScreen.state = 6;
                  MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
               }
               break;
            case 12:
               if (this.confirmYes) {
                  this.state = 0;
               } else {
                  // Restarting from dialog 12 resets the board, all timers, the jump and the
                  // particles, so no old animation carries into the new game.
                  copyBoard(initialBoard);
                  this.state = 0;
                  this.highlightTimer = 0;
                  this.fadeTimer = 0;
                  this.jumpFromX = -9999;
                  this.jumpFromY = -9999;
                  this.jumpToX = -9999;
                  this.jumpToY = -9999;
                  ParticlePool.clear();
                  this.selectedCol = -9999;
                  this.selectedRow = -9999;
                  this.centerCursor();
               }
               break;
            case 14:
               if (this.confirmYes) {
                  this.startGame(false);
               } else {
                  this.startGame(true);
               }
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == -6) {
            GameCanvas.keyState |= 512;
            switch(this.state) {
            case 0:
               this.confirmYes = true;
               this.state = 1;
               break;
            case 8:
               MidletMain.canvas.menuScreen.reset();
               MidletMain.canvas.screen = GameCanvas.SCREEN_MENU;
               break;
            case 13:
               this.state = 1;
               break;
            default:
               break;
            }
            return;
         } else if (keyCode == -7) {
            GameCanvas.keyState |= 1024;
            switch(this.state) {
            case 0:
               this.confirmYes = true;
               this.state = 12;
               return;
            case 1:
            case 8:
               // Handle the right soft key like the fire key.
               keyCode = Canvas.KEY_NUM5;
               continue;
            default:
               break;
            }
         }

         return;
      }
   }

   /**
    * Clears the keyState bits of a released key. gameAction is first set to 9999 and then, except
    * for the soft keys -6 and -7, to the canvas game action of the key, so the checks below match
    * either the digit or its mapped action. Diagonals clear both of their bits; keys 0, # and *
    * and the soft keys clear nothing, and any exception is swallowed.
    */
   protected static void keyReleased(int keyCode) {
      try {
         GameCanvas.gameAction = 9999;
         if (-6 != keyCode && -7 != keyCode) {
            GameCanvas.gameAction = MidletMain.canvas.getGameAction(keyCode);
         }

         if (keyCode == Canvas.KEY_NUM9) {
            // -97 clears down and right (64 and 32) for key 9; the next three masks clear 2|32,
            // 4|64 and 2|4.
            GameCanvas.keyState &= -97;
         } else if (keyCode == Canvas.KEY_NUM3) {
            GameCanvas.keyState &= -35;
         } else if (keyCode == Canvas.KEY_NUM7) {
            GameCanvas.keyState &= -69;
         } else if (keyCode == Canvas.KEY_NUM1) {
            GameCanvas.keyState &= -7;
         } else if (keyCode == Canvas.KEY_NUM8 || GameCanvas.gameAction == Canvas.DOWN) {
            GameCanvas.keyState &= -65;
         } else if (keyCode != Canvas.KEY_NUM2 && GameCanvas.gameAction != Canvas.UP) {
            if (keyCode == Canvas.KEY_NUM4 || GameCanvas.gameAction == Canvas.LEFT) {
               GameCanvas.keyState &= -5;
            } else if (keyCode == Canvas.KEY_NUM6 || GameCanvas.gameAction == Canvas.RIGHT) {
               GameCanvas.keyState &= -33;
            } else if (keyCode == Canvas.KEY_NUM0) {
            } else if (keyCode != Canvas.KEY_NUM5 && GameCanvas.gameAction != Canvas.FIRE) {
               if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR || keyCode == -6 || keyCode == -7) {
               }
            } else {
               GameCanvas.keyState &= -257;
            }
         } else {
            GameCanvas.keyState &= -3;
         }
      } catch (Exception ex) {
         new StringBuffer().append("keys released error: ").append(ex).toString();
      }

   }
}
