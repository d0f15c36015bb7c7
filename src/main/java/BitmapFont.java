/*
 * Draws text from one strip image that holds every glyph side by side, using a width and an x
 * offset into the strip for each character code. The constructor sorts the codes and reorders the
 * offsets and widths to match, because indexOf's binary search needs sorted codes. stringWidth and
 * drawChars walk a string the same way, so the measured width matches the drawn advance: both skip
 * unknown codes and treat a backslash as an escape.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    // pravdepodobne zoznam podporovanych znakov
    private short[] supportedChars;
 
    // pozicie znakov pre dotycny font a vysku vypisu
	private short[] charXPositions;
	
	// vyska pisma - velkost fontu
	private int charHeight;

    // medzera medzi znakmi
    private int spacing;

    // sirky jednotlivych znakov
	private byte[] charWidths;
	
	//zdroj obrazku fontu
	private Image image;
	
	
	//sposob pre zbrannie sirky najsirsieho pismena a najsirsieho cisla
	private int maxLetterWidth, maxDigitWidth;
    /**
     * Binary search over the sorted codes. It returns the index on a hit, otherwise -(insertion
     * point + 1), which is negative, so callers test for >= 0.
     */
    private static final int indexOf(short[] shortarray, short key)
	{
		int low = 0;
		int high = shortarray.length - 1;

		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			short midVal = shortarray[mid];

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		return -(low + 1);  // key not found.
	}

	/**
	 * Selection sort that sorts sh in place and returns, for each sorted slot, the slot its value
	 * came from. For {67, 65, 66} it leaves sh as {65, 66, 67} and returns {1, 2, 0}.
	 */
	private static short[] sortedIndex(short[] sh, boolean ascending)
	{
		int c;
		short[] indexes = new short[c = sh.length];

		while (c-- != 0)
			indexes[c] = (short)c;

		for (int i = 0; i < sh.length - 1; i++)
		{
			int minIndex = i;
			for (int j = i + 1; j < sh.length; j++)
			{
				if (sh[j] < sh[minIndex])
					minIndex = j;
			}
			short temp = sh[minIndex];
			sh[minIndex] = sh[i];
			sh[i] = temp;


			temp = indexes[minIndex];
			indexes[minIndex] = indexes[i];
			indexes[i] = temp;
		}

		return indexes;
	}
	
	/**
	 * aSupChar is the very array sortedIndex sorts, so supportedChars ends up sorted. The offset
	 * and width arrays are reordered in place and must be at least as long as aSupChar.
	 */
	public BitmapFont( Image aImg, short[] aSupChar, short[] aSupCharXPos,
						byte[] aSupCharWidth, int aHSpacing, boolean aFastNumFont )
	{
		System.out.println("BmpFont(Image aImg, short[] aSupChar, short[] aSupCharXPos, byte[] aSupCharWidth, int aHSpacing, boolean aFastNumFont)");
		image = aImg;
		charHeight = aImg.getHeight();
		spacing = aHSpacing;
		
		supportedChars = aSupChar;
		
		charXPositions = aSupCharXPos;
		
		charWidths = aSupCharWidth;
		
		
		maxLetterWidth = 0;
		maxDigitWidth = 0;
		// sort charTable by supported character codes
		// ascending order
		short[] sortedIndex = sortedIndex(aSupChar, true);
		// These copies are needed because the loop below writes into the arrays it reads from;
		// without them, slots already rewritten would be read back as source values.
		short[] tempShortArr = new short[(sortedIndex.length)];
		byte[] tempByteArr = new byte[(sortedIndex.length)];
		System.arraycopy(aSupCharXPos, 0, tempShortArr, 0, sortedIndex.length);
		System.arraycopy(aSupCharWidth, 0, tempByteArr, 0, sortedIndex.length);

		for (int i = sortedIndex.length; i-- != 0;)
		{
			charXPositions[i] = tempShortArr[sortedIndex[i]];
			charWidths[i] = tempByteArr[sortedIndex[i]];
		}
		// get the maximum letter and digit width;
		for (int i = 0, width; i < supportedChars.length; i++)
		{
			width = charWidths[i];
			short ch = supportedChars[i];
			if (ch >= '0' && ch <= '9')
			{
				if (width > maxDigitWidth)
				{
					maxDigitWidth = width;
				}
			}
			else
			{
				if (width > maxLetterWidth)
				{
					maxLetterWidth = width;
				}
			}
		}
    }

	public final int stringWidth(String aText)
	{
		int l = aText.length(), width = 0;

		for (int i = 0; l-- > 0;)
		{
			short ch = (short)aText.charAt(i++);

			// a backslash is skipped together with the character after it
			if (ch != 92)
			{
				if ((ch = (short)indexOf(supportedChars, ch)) >= 0)
				{
					width += charWidths[ch] + this.spacing;
				}
			}
			else
			{
				i++;
				l--;
			}
		}

		// The loop adds spacing after every glyph, so one is taken off. Widths 4 and 3 with
		// spacing 1 give 5 + 4 - 1 = 8. A string with no known glyphs gives -spacing.
		return width - spacing;
    }

	public final int drawString(Graphics g, int ax, int ay, String atext)
	{
		return drawChars(g, ax, ay, atext, 0, atext.length());
    }

	public final int drawStringCentered(Graphics g, int x, int y, String atext)
	{
		// x is the whole span to center in, and y is the vertical middle. A span of 240 with text
		// 100 wide starts at 70.
		return drawChars(g, (x - stringWidth(atext)) >> 1,
						 y - (charHeight >> 1), atext, 0, atext.length());
	}

	public final int getHeight()
	{
		return charHeight;
    }

	/**
	 * Returns the x after the last glyph, including one trailing spacing.
	 */
	private int drawChars(Graphics g, int ax, int ay, String atext, int offset, int length)
	{
		int clipy = g.getClipY();
		int clipheight = g.getClipHeight();

		int clipx = g.getClipX();
		int clipwidth = g.getClipWidth();

		while (length-- > 0)
		{
			short ch = (short)atext.charAt(offset++);

			// a backslash is skipped together with the character after it
			if (ch != 92)
			{
				int index;
				if ((index = indexOf(supportedChars, ch)) >= 0)
				{
					int charWidth = charWidths[index];

					if (ch != ' ')
					{
						// clipRect intersects the current clip, so only this glyph's cell shows
						// while the whole strip is drawn shifted left by the glyph's offset. A
						// space advances without drawing.
						g.clipRect(ax, ay, charWidth, charHeight);
						g.drawImage(image, ax - charXPositions[index], ay, Graphics.LEFT | Graphics.TOP);
					}
					ax += charWidth + spacing;
				}
			}
			else
			{
				offset++;
				length--;
			}
			// The saved clip must be restored after each character, since clipRect only narrows
			// it; otherwise the next glyph would be cut to the previous cell.
			g.setClip(clipx, clipy, clipwidth, clipheight);
		}
		g.setClip(clipx, clipy, clipwidth, clipheight);
		return ax;
	}

}
