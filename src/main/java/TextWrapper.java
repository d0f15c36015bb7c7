/*
 * Wraps '~'-marked-up text into lines no wider than a pixel width and draws a page of such lines.
 * When measuring, the widths of tag markers are subtracted because they are never drawn, and ~p
 * tags are cut out of the text altogether. wrapText returns the shared lines vector with two
 * summary strings appended, and drawPage takes such a vector, a start line and a height and draws
 * the lines that fit, handling tags as it goes. configure must supply the fonts before either is
 * used; lines, the summary buffers and colors keep growing across calls until reset clears them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps marked-up text into lines and draws them. Markup tags start with '~':
 * ~b bold, ~u underline, ~l lower line, ~c colour, ~d default, ~p page tag.
 */
public final class TextWrapper {

    private Font baseFont;

    private Font boldFont;
    /**
     * Returned as-is by wrapText, so the caller holds the same vector that later calls append to.
     */
    private Vector lines;
    /**
     * The last candidate line that fitted; wrapText emits it when the next word overflows, and
     * drawFormatted reuses it for the line being drawn.
     */
    private String currentLine;
    private StringBuffer lineBuf = new StringBuffer();
    /**
     * Space-separated gap counts, one per emitted line; becomes the second-to-last element of
     * lines.
     */
    private StringBuffer indentBuf = new StringBuffer();
    /**
     * Space-separated total tag widths, one per emitted line; becomes the last element of lines.
     */
    private StringBuffer widthBuf = new StringBuffer();
    /**
     * Rebuilds a line with its ~p tags removed.
     */
    private StringBuffer tagBuf = new StringBuffer();

    // static scratch buffer shared across instances
    private static StringBuffer scratch;
    private Vector spans;
    private int linesPerPage;
    private int currentColor;
    private Vector colors;
    private boolean useColors = true;
    private Vector lineOffsets;
    private Vector lineSpacings;
    private boolean pendingBreak = false;
    /**
     * Null until configure; every measuring and glyph-drawing call goes through it.
     */
    private BitmapFont fontRenderer;

    public TextWrapper() {
        // font starts null; callers must call configure() before use
        baseFont = null;
        useColors = true;
        lines = new Vector();
        colors = new Vector();
        lineOffsets = new Vector();
        lineSpacings = new Vector();
        spans = new Vector();
        scratch = new StringBuffer();

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Call once after the font is known.  Must be called before wrapText /
     * drawPage may be used.
     */
    public final void configure(Font font, BitmapFont renderer) {
        this.baseFont = font;
        this.fontRenderer = renderer;
    }

    private int textWidth(String text) {
        return fontRenderer.stringWidth(text);
    }

    // reset clears all buffers
    public final void reset() {
        // Without this, a second wrapText appends its lines after the first text's lines and
        // summaries, and colour slots from earlier pages carry over.
        scratch.setLength(0);
        colors.setSize(0);
        lines.setSize(0);
        spans.setSize(0);
        lineOffsets.setSize(0);
        lineSpacings.setSize(0);
        lineBuf.setLength(0);
        indentBuf.setLength(0);
        widthBuf.setLength(0);
        tagBuf.setLength(0);
    }

    /**
     * divideDec 1 draws the line one font height below y and 2 draws it half a font height below.
     */
    private void drawUnderlined(String text, int x, int y, int divideDec, Graphics g) {
        drawText(text, x, y, g);
        g.drawLine(x, y + baseFont.getHeight() / divideDec, x + textWidth(text), y + baseFont.getHeight() / divideDec);
    }

    private void drawText(String text, int x, int y, Graphics g) {
        fontRenderer.drawString(g, x, y, text);
    }

    /**
     * Splits the text into lines no wider than width. The returned vector holds
     * the lines followed by two space-separated lists: space counts and tag widths.
     */
    public final Vector wrapText(String text, int width) {
        // Throws NullPointerException if configure hasn't set the font.
        baseFont.getHeight();
        int textLength = text.length();
        int start = 0;
        int end = 0;
        int spaceCount = 0;
        int lastSpaceEnd = 0;
        int lastIndentLen = 0;
        int numBlanks = 0;
        int lineWidth = 0;
        boolean newLine = false;
        String tempS = null;
        String tempLine = null;
        // Marker widths are subtracted from measured widths because markers aren't drawn; ~p needs
        // none since ~p tags are removed.
        int boldWidth = textWidth("~b");
        int underlineWidth = textWidth("~u");
        int fontIdWidth = textWidth("~d");
        int letterWidth = textWidth("~l");
        int colorWidth = textWidth("~c");
        textWidth("~p");

        // indentBuf and widthBuf are not cleared here, so their entries from earlier calls stay
        // until reset.
        lineBuf.setLength(0);

        // Empty text adds just the two summary strings, which are empty on first use.
        if (textLength == 0) {
            lines.addElement(indentBuf.toString());
            lines.addElement(widthBuf.toString());
            return lines;
        }

        // Each pass takes one word up to the next space or newline, appends it with its delimiter
        // and measures the buffer; if it no longer fits, the last fitting line is emitted and
        // start rewinds so that word is read again.
        while (start < textLength) {
            int space = text.indexOf(' ', start);
            int newlineAt = text.indexOf('\n', start);

            if (space == -1 && newlineAt == -1) {
                end = textLength;
            } else if (space != -1 && newlineAt != -1) {
                // The nearer delimiter wins: in "ab cd\nef" from 0, the space at 2 comes first, so
                // end is 2 and spaceCount becomes 1.
                if (newlineAt < space) {
                    end = newlineAt;
                    newLine = true;
                }
                if (newlineAt > space) {
                    end = space;
                    spaceCount++;
                }
            }

            if (newlineAt != -1 && space == -1) {
                end = newlineAt;
                newLine = true;
            }

            if (newlineAt == -1 && space != -1) {
                end = space;
                spaceCount++;
            }

            // The final word has no delimiter; other words keep theirs, so the buffer holds the
            // trailing space or newline.
            if ((newlineAt == -1 && space == -1)) {
                lineBuf.append(text.substring(start, end));
            } else {
                lineBuf.append(text.substring(start, end + 1));
            }

            // Tag widths are summed again over the whole buffer on every pass.
            lineWidth = 0;

            int tagIndex = 0;

            // sum the widths of the markup tags, they are not drawn
            while (lineBuf.toString().indexOf("~", tagIndex) != -1) {
                int tagPos = lineBuf.toString().indexOf("~", tagIndex);

                if (tagPos != -1) {
                    // A '~' at the end of the buffer reads as ' ' and falls to the default case.
                    char tag = tagPos + 1 < lineBuf.length() ? lineBuf.toString().charAt(tagPos + 1) : ' ';
                    switch (tag) {
                        case 'b':
                            lineWidth += boldWidth;
                            tagIndex = tagPos + 1;
                            break;
                        case 'u':
                            lineWidth += underlineWidth;
                            tagIndex = tagPos + 1;
                            break;
                        case 'c':
                            // Adds the width of the 8-character colour parameter as well, matching
                            // drawFormatted, which starts ~c text ten characters after the '~'.
                            tempLine = lineBuf.toString().substring(tagPos + 2, tagPos + 2 + 8);
                            lineWidth += colorWidth + textWidth(tempLine);
                            tagIndex = tagPos + 1;
                            break;
                        case 'd':
                            lineWidth += fontIdWidth;
                            tagIndex = tagPos + 1;
                            break;
                        case 'l':
                            lineWidth += letterWidth;
                            tagIndex = tagPos + 1;
                            break;
                        case 'p':
                            newLine = false;
                            pendingBreak = false;
                            // Three digits must follow at tagPos + 3, or NumberFormatException is
                            // thrown.
                            Integer.parseInt(lineBuf.toString().substring(tagPos + 3, (tagPos + 3) + 3));

                            // strip every 7-character ~p tag from the line
                            tempS = lineBuf.toString();
                            int curIdx = 0;
                            int lastSpan = 0;
                            tagBuf.setLength(0);

                            while (tempS.indexOf('~', curIdx) != -1) {
                                int pTagPos = tempS.indexOf('~', curIdx);
                                char pTag = pTagPos + 1 < tempS.length() ? tempS.charAt(pTagPos + 1) : ' ';
                                curIdx = pTagPos + 1;
                                switch (pTag) {
                                    case 'p':
                                        tagBuf.append(tempS.substring(lastSpan, pTagPos));
                                        // Each ~p tag is taken as 7 characters: "go~p[001]on"
                                        // becomes "goon".
                                        lastSpan = pTagPos + 7;
                                        break;
                                }
                            }
                            if (lastSpan < tempS.length()) {
                                tagBuf.append(tempS.substring(lastSpan, tempS.length()));
                            }
                            tempS = tagBuf.toString();
                            lineBuf.setLength(0);
                            lineBuf.append(tempS);
                            tagIndex = tagPos + 1;
                            break;
                        default:
                            tagIndex = tagPos + 1;
                    }
                }
            }

            // A buffer that overflows while holding at most one gap is a single word wider than
            // the line; after discounting a trailing space it is emitted alone, even though too
            // wide, and the buffer is cleared.
            if ((textWidth(lineBuf.toString()) - lineWidth) > width && (spaceCount == 0 || spaceCount == 1)) {
                if (lineBuf.toString().charAt(lineBuf.toString().length() - 1) == ' ') {
                    spaceCount--;
                }

                if (spaceCount == 0) {
                    lines.addElement(lineBuf.toString());
                    indentBuf.append(" ").append(Integer.toString(lastIndentLen));
                    widthBuf.append(" ").append(Integer.toString(numBlanks));
                    lineSpacings.addElement(Integer.toString(0));
                    lineOffsets.addElement(Integer.toString(0));
                    pendingBreak = false;
                    lineBuf.setLength(0);
                    spaceCount = 0;
                }
            }

            // The fitting buffer becomes the candidate line, with its gap count and tag width as
            // the summary values it would be emitted with.
            if ((textWidth(lineBuf.toString()) - lineWidth) <= width) {
                currentLine = lineBuf.toString();

                lastIndentLen = spaceCount;
                numBlanks = lineWidth;

                // Only gaps between words are counted: a leading space is stripped and a trailing
                // space lowers the count, so "one two " records 1.
                if (currentLine.length() > 1 && currentLine.charAt(0) == ' ') {
                    currentLine = currentLine.substring(1, currentLine.length());
                    lastIndentLen--;
                }

                if (currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ') {
                    lastIndentLen--;
                }

                // The newline character is dropped from the end; a buffer holding only "\n"
                // becomes " " first so the substring yields an empty line.
                if (newLine) {
                    if ((currentLine.length() - 1) == 0) {
                        currentLine = " ";
                    }
                    currentLine = currentLine.substring(0, currentLine.length() - 1);
                    lines.addElement(currentLine);
                    lineSpacings.addElement(Integer.toString(0));
                    lineOffsets.addElement(Integer.toString(0));
                    pendingBreak = false;
                    indentBuf.append(" ").append(Integer.toString(0));
                    widthBuf.append(" ").append(Integer.toString(0));
                    newLine = false;
                    lineBuf.setLength(0);
                    spaceCount = 0;
                }

                // Remembers the delimiter of the last word that fitted, which is where an overflow
                // rewinds to.
                lastSpaceEnd = end;
                start = end + 1;
            } else {
                // Overflow: the previous candidate is emitted without the new word and start
                // rewinds to just after the last fitted delimiter; with room for "one two", adding
                // "three" emits "one two " and the next pass re-reads "three".
                lines.addElement(currentLine);
                indentBuf.append(" ").append(Integer.toString(lastIndentLen));
                widthBuf.append(" ").append(Integer.toString(numBlanks));
                lineSpacings.addElement(Integer.toString(0));
                lineOffsets.addElement(Integer.toString(0));
                pendingBreak = false;
                lineBuf.setLength(0);
                spaceCount = 0;
                start = lastSpaceEnd + 1;
            }

        }

        // Words left after the loop become the last line; currentLine and the summary values come
        // from the final pass.
        if (lineBuf.length() > 0) {
            lines.addElement(currentLine);
            lineSpacings.addElement(Integer.toString(0));
            lineOffsets.addElement(Integer.toString(0));
            pendingBreak = false;
            if (currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ') {
                spaceCount--;
            }
            indentBuf.append(" ").append(Integer.toString(spaceCount));
            widthBuf.append(" ").append(Integer.toString(lineWidth));
            lineBuf.setLength(0);
        }

        // Each summary string begins with a space, for example " 1 0 2".
        lines.addElement(indentBuf.toString());
        lines.addElement(widthBuf.toString());
        return lines;
    }

    // Draws one line, interpreting its markup tags; colorIndex selects the slot in colors
    private void drawFormatted(String line, int x, int y, int lineIdx, int colorIndex, int clipW, Graphics g) {
        int offsetX = 0;   // horizontal drawing position, always starts at 0
        char tag = ' ';
        int colori = g.getColor();
        // The font is not restored here; drawPage sets baseFont after all lines are drawn.
        g.getFont();
        currentLine = line;
        if (currentLine.length() != 0) {
            int index = currentLine.indexOf("~");
            int nextIndex = currentLine.indexOf("~", index + 1);
            int colorSlot = colorIndex;

            if (colors.size() == 0) {
                colors.addElement(Integer.toString(colori));
                currentColor = colori;
            }
            // Lines drawn in index order each get one new slot; a colorSlot further past the end
            // is not read, so that line starts in the graphics' current colour.
            if (colors.size() == colorSlot) {
                colors.addElement(Integer.toString(currentColor));
            }
            if (colors.size() >= colorSlot) {
                g.setColor(Integer.parseInt(colors.elementAt(colorSlot).toString()));
            }

            if (index == -1) {
                drawText(line, x, y, g);
                index = 0;
            } else {
                if (nextIndex == -1) {
                    nextIndex = currentLine.length();
                }
                String text = currentLine.substring(0, index);
                tag = index + 1 < currentLine.length() ? currentLine.charAt(index + 1) : ' ';
                // offsetX accumulates the pixel width of plain text we skip past
                offsetX = textWidth(text);
                drawText(text, x, y, g);
            }

            while (index != -1) {
                switch (tag) {
                    case 'b':
                        String tmpStr = currentLine.substring(index + 2, nextIndex);
                        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(boldFont);
                        drawText(tmpStr, x + offsetX, y, g);
                        offsetX += textWidth(tmpStr);
                        break;
                    case 'u':
                        tmpStr = currentLine.substring(index + 2, nextIndex);
                        drawUnderlined(tmpStr, x + offsetX, y, 1, g);
                        offsetX += textWidth(tmpStr);
                        break;
                    case 'c':
                        // The ~c segment is one character, six hex digits, one more character,
                        // then the text, as wrapText also assumes.
                        tmpStr = (currentLine.substring(index + 2, nextIndex)).substring(1, 7);
                        int parsedColor = Integer.parseInt(tmpStr, 16);
                        String tmpStr2 = currentLine.substring(index + 2 + 8, nextIndex);
                        g.setColor(parsedColor);
                        drawText(tmpStr2, x + offsetX, y, g);
                        offsetX += textWidth(tmpStr2);
                        currentColor = parsedColor;
                        break;
                    case 'd':
                        tmpStr = (currentLine.substring(index + 2, nextIndex));
                        g.setColor(colori);
                        g.setFont(baseFont);
                        drawText(tmpStr, x + offsetX, y, g);
                        offsetX += textWidth(tmpStr);
                        currentColor = colori;
                        break;
                    case 'l':
                        tmpStr = currentLine.substring(index + 2, nextIndex);
                        drawUnderlined(tmpStr, x + offsetX, y, 2, g);
                        offsetX += textWidth(tmpStr);
                        break;
                    case 'p':
                        // The three characters starting at index + 3 must be digits; nothing from
                        // a ~p segment is drawn.
                        Integer.parseInt(currentLine.substring(index + 3, index + 6));
                        break;
                }
                index = currentLine.indexOf("~", index + 1);
                tag = index + 1 < currentLine.length() ? currentLine.charAt(index + 1) : ' ';
                nextIndex = currentLine.indexOf("~", index + 1);
                if (nextIndex == -1) {
                    nextIndex = currentLine.length();
                }
            }

            g.setColor(colori);
        }

        if (colors.size() == colorIndex) {
            colors.addElement(Integer.toString(currentColor));
        }
    }

    /**
     * linesPerPage is maxY divided by the line height, e.g. maxY 100 with 12-pixel lines gives 8;
     * a full page is drawn when enough lines remain after startline, otherwise the remainder,
     * advancing y by one line height each time.
     */
    public final void drawPage(Vector plines, int startline, int x, int y, int rightClip, int maxY, Graphics g) {
        int lineHeight = fontRenderer.getHeight();
        linesPerPage = maxY / lineHeight;

        // the last two elements hold the space-count and width lists
        int lineCount = plines.size() - 2 - startline;
        plines.elementAt(plines.size() - 1).toString();

        if (lineCount >= linesPerPage) {
            for (int x1 = 0; x1 < linesPerPage && x1 < lineCount; x1++) {
                // Each line uses its own index as colour slot, so colours set by ~c carry across
                // lines only when earlier lines were drawn first; with useColors off, lines go out
                // whole without tag handling.
                if (useColors) {
                    drawFormatted(plines.elementAt(startline + x1).toString(), x, y, startline + x1, startline + x1, 0, g);
                } else if (!useColors) {
                    drawText(plines.elementAt(startline + x1).toString(), x, y, g);
                }
                y += lineHeight;
            }
        } else {
            for (int x1 = 0; x1 < lineCount; x1++) {
                if (useColors) {
                    drawFormatted(plines.elementAt(startline + x1).toString(), x, y, startline + x1, startline + x1, 0, g);
                } else if (!useColors) {
                    drawText(plines.elementAt(startline + x1).toString(), x, y, g);
                }
                y += lineHeight;
            }
        }
        // Resets the font that a ~b tag may have left on the graphics.
        g.setFont(baseFont);
    }
}
