import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so only one name entry can be in progress at a time. letterIndex always
 * indexes alphabet, from 0 to 25.
 */
public final class LetterEntry {

    // letters selectable for name entry
    private static char[] alphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private static int letterIndex = 0;
    private static BitmapFont font;
    private static StringBuffer entryText = new StringBuffer();
    private static int drawX;
    private static int drawY;
    private static int blinkCounter;
    private static int slotCount;
    private static char lastChar;

    // seeds the entry screen from an existing name: deletes the trailing char and re-syncs the index
    public static void setEntryText(BitmapFont fontSet, int xPos, int yPos, StringBuffer text) {
        font = fontSet;
        drawX = xPos;
        drawY = yPos;

        System.out.println(new StringBuffer().append("String:").append(text.toString()).toString());

        slotCount = text.length();

        if (slotCount != 0) {
            System.out.println(new StringBuffer().append("Length:").append(slotCount).toString());
            lastChar = text.charAt(slotCount - 1);
            System.out.println(new StringBuffer().append("Char:").append(lastChar).toString());
            // The caller's buffer is shortened in place, and its last character becomes the
            // editable current letter. For "ABC" the buffer becomes "AB", slotCount becomes 2 and
            // letterIndex becomes 2.
            text.deleteCharAt(slotCount - 1);
            slotCount--;
            System.out.println("deletechar");
            // A last character outside A to Z matches nothing, so letterIndex keeps its previous
            // value.
            for (int i = 0; i < alphabet.length; i++) {
                if (lastChar == alphabet[i]) {
                    letterIndex = i;
                }
            }
            System.out.println(new StringBuffer().append("actual char:").append(letterIndex).toString());
        } else {
            letterIndex = 0;
        }
    }

    // advance to the next character slot; returns false when the name is full (5 chars)
    public static boolean advanceSlot() {
        if (slotCount < 4) {
            slotCount++;
            return true;
        }
        return false;
    }

    // go back one character slot; returns false when already at the first slot
    public static boolean retreatSlot() {
        if (slotCount != 0) {
            slotCount--;
            return true;
        }
        return false;
    }

    public static int getSlot() {
        return slotCount;
    }

    // returns the currently selected letter
    public static String currentLetter() {
        entryText.setLength(0);
        entryText.append(alphabet[letterIndex]);
        return entryText.toString();
    }

    // renders the committed text followed by the blinking cursor and the current letter
    public static void drawEntry(Graphics graphicsContext, StringBuffer text) {
        // Only the committed text is centred, and the current letter hangs off its right end. With
        // a 176 pixel screen and 40 pixel text, drawX is 68.
        drawX = (SentinelValues.screenWidth - font.stringWidth(text.toString())) >> 1;
        font.drawString(graphicsContext, drawX, drawY, text.toString());
        // draw the "_" cursor only during the second part of the blink cycle
        if (blinkCounter >= 5) {
            font.drawString(graphicsContext, drawX + font.stringWidth(text.toString()), drawY, "_");
        }
        font.drawString(graphicsContext, drawX + font.stringWidth(text.toString()), drawY, new StringBuffer().append(alphabet[letterIndex]).append("").toString());

        // blinkCounter cycles from 0 to 10, so the cursor shows on 6 of every 11 frames.
        if (blinkCounter == 10) {
            blinkCounter = 0;
        } else {
            blinkCounter++;
        }
    }

    // moves to the next letter in the alphabet, wrapping at end
    public static void nextLetter() {
        if (letterIndex < (alphabet.length - 1)) {
            letterIndex++;
        } else {
            letterIndex = 0;
        }
    }

    // moves to the previous letter in the alphabet, wrapping at start
    public static void previousLetter() {
        if (letterIndex > 0) {
            letterIndex--;
        } else {
            letterIndex = alphabet.length - 1;
        }
    }
}
