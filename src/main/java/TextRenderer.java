/*
 * Draws one line of text that may hold '~' markup, measuring and drawing through the font renderer
 * reached by MidletMain.canvas.menuScreen.fontRenderer. drawFormatted walks the line tag by tag,
 * draws each segment at an x offset that grows by the width of what was drawn, switches colour,
 * font or underline as the tag asks, and restores the graphics colour and font at the end. colors
 * holds one colour per line index as a decimal string, so a colour set by a ~c tag on one line
 * becomes the starting colour of the next new line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws lines with '~' markup tags through the shared font renderer.
 */
public final class TextRenderer {

    /**
     * Null after construction; it must be set before a line with ~u or ~l is drawn, because the
     * underline position reads its height.
     */
    public Font font;

    private Font boldFont;
    public Vector lines;
    public String text;
    public StringBuffer lineBuf = new StringBuffer();
    public StringBuffer indentBuf = new StringBuffer();
    public StringBuffer widthBuf = new StringBuffer();
    public StringBuffer tagBuf = new StringBuffer();

    // static scratch buffer shared across instances
    public static StringBuffer scratch;
    public Vector spans;
    public int linesPerPage;
    /**
     * Colour left by the last ~c or ~d tag; it seeds the colour slot of the next new line.
     */
    private int currentColor;
    public Vector colors;
    public boolean useColors = true;
    public Vector offsets;
    public Vector spacings;
    public boolean pendingBreak = false;

    public TextRenderer() {
        font = null;
        useColors = true;
        lines = new Vector();
        colors = new Vector();
        offsets = new Vector();
        spacings = new Vector();
        spans = new Vector();
        scratch = new StringBuffer();

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Widths come from the bitmap font renderer, the same one that draws, so offsets match the
     * drawn glyphs.
     */
    public static int textWidth(String s1) {
        return MidletMain.canvas.menuScreen.fontRenderer.stringWidth(s1);
    }

    /**
     * divideDec sets the line's height below y: with a font height of 12, 1 puts it at y + 12 and
     * 2 at y + 6.
     */
    private void drawUnderlined(String text, int x, int y, int divideDec, Graphics g) {
        drawText(text, x, y, g);
        g.drawLine(x, y + font.getHeight() / divideDec, x + textWidth(text), y + font.getHeight() / divideDec);
    }

    public static void drawText(String text, int x, int y, Graphics g) {
       MidletMain.canvas.menuScreen.fontRenderer.drawString(g, x, y, text);
    }

    // Draws one line, interpreting its markup tags; colorIndex selects the slot in colors
    public final void drawFormatted(String line, int x, int y, int lineIdx, int colorIndex, int clipW, Graphics g) {
        int offsetX = 0;   // horizontal drawing position, always starts at 0
        char tag = ' ';
        // Saved so ~d and the end of the line can return to them.
        int colori = g.getColor();
        Font fonti = g.getFont();
        text = line;
        if (text.length() != 0) {
            int index = text.indexOf("~");
            int nextIndex = text.indexOf("~", index + 1);
            int colorSlot = colorIndex;

            // The first line drawn seeds slot 0 with the graphics' current colour.
            if (colors.size() == 0) {
                colors.addElement(Integer.toString(colori));
                currentColor = colori;
            }
            // A line whose slot doesn't exist yet gets one holding currentColor; if colorSlot lies
            // further beyond the end, no slot is read and the line starts in the graphics' current
            // colour.
            if (colors.size() == colorSlot) {
                colors.addElement(Integer.toString(currentColor));
            }
            if (colors.size() >= colorSlot) {
                g.setColor(Integer.parseInt(colors.elementAt(colorSlot).toString()));
            }

            // Setting index to 0 makes the loop below run once with tag ' ', which matches no
            // case, and then stop because no '~' follows.
            if (index == -1) {
                drawText(line, x, y, g);
                index = 0;
            } else {
                if (nextIndex == -1) {
                    nextIndex = text.length();
                }
                // For "Hi ~bBold~dend", "Hi " is drawn plain here, the ~b segment is "Bold" (from
                // two characters after '~' to the next '~') and the ~d segment is "end".
                String txt = text.substring(0, index);
                tag = index + 1 < text.length() ? text.charAt(index + 1) : ' ';
                // offsetX accumulates the pixel width of plain text we skip past
                offsetX = TextRenderer.textWidth(txt);
                drawText(txt, x, y, g);
            }

            while (index != -1) {
                switch (tag) {
                    case 'b':
                        String tmpStr = text.substring(index + 2, nextIndex);
                        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(boldFont);
                        drawText(tmpStr, x + offsetX, y, g);
                        offsetX += TextRenderer.textWidth(tmpStr);
                        break;
                    case 'u':
                        tmpStr = text.substring(index + 2, nextIndex);
                        drawUnderlined(tmpStr, x + offsetX, y, 1, g);
                        offsetX += TextRenderer.textWidth(tmpStr);
                        break;
                    case 'c':
                        // A ~c segment is one character, six hex digits, one more character, then
                        // the text: "~c[00FF00]go" sets 0x00FF00 and draws "go".
                        tmpStr = (text.substring(index + 2, nextIndex)).substring(1, 7);
                        int parsedColor = Integer.parseInt(tmpStr, 16);
                        String tmpStr2 = text.substring(index + 2 + 8, nextIndex);
                        g.setColor(parsedColor);
                        drawText(tmpStr2, x + offsetX, y, g);
                        offsetX += TextRenderer.textWidth(tmpStr2);
                        currentColor = parsedColor;
                        break;
                    case 'd':
                        tmpStr = (text.substring(index + 2, nextIndex));
                        // Returns to the colour and font the graphics had when the line started,
                        // and to the font field.
                        g.setColor(colori);
                        g.setFont(font);
                        drawText(tmpStr, x + offsetX, y, g);
                        offsetX += TextRenderer.textWidth(tmpStr);
                        currentColor = colori;
                        break;
                    case 'l':
                        tmpStr = text.substring(index + 2, nextIndex);
                        drawUnderlined(tmpStr, x + offsetX, y, 2, g);
                        offsetX += TextRenderer.textWidth(tmpStr);
                        break;
                    case 'p':
                        // The three characters starting three after '~' must be digits or
                        // NumberFormatException is thrown; nothing from a ~p segment is drawn.
                        Integer.parseInt(text.substring(index + 3, index + 6));
                        break;
                }
                // The search resumes after the current '~'; when none is left, index becomes -1
                // and the loop ends.
                index = text.indexOf("~", index + 1);
                tag = index + 1 < text.length() ? text.charAt(index + 1) : ' ';
                nextIndex = text.indexOf("~", index + 1);
                if (nextIndex == -1) {
                    nextIndex = text.length();
                }
            }

            g.setColor(colori);
            g.setFont(fonti);
        }

        // An empty line skips the block above, so its slot is appended here to keep later line
        // indices aligned with their slots.
        if (colors.size() == colorIndex) {

            colors.addElement(Integer.toString(currentColor));
        }
    }
}
