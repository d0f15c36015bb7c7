/*
 * Holds one fixed list of character codes and, for five glyph heights, a width table with one
 * entry per code in the same order. The tables are static, so all instances share them, and the
 * latest constructor or release sets them for everyone. Calls must go constructor, init, then
 * computeCharPositions. That last call picks the table whose height equals the font image's height
 * and turns its widths into running x offsets into the strip.
 */
import javax.microedition.lcdui.Image;

public final class KFont
{
 private static short[] charCodes;
 private static byte[] widths11;
 private static byte[] widths17;
 private static byte[] widths21;
 private static byte[] widths24;
 private static byte[] widths31;
 /**
  * A running sum kept between calls; only init resets it to 0, so a second computeCharPositions
  * without init carries on from where the first ended.
  */
 private static int xOffset;
 private static short[] charX;

 private int heightSmall;
 private int heightMid;
 private int heightLarge;
 private int heightXLarge;
 private int heightXXLarge;
 private boolean initialized = false;
 private byte[] activeWidths;

 public KFont()
 {
	 // This order sets the index that every width table uses; a code added here needs a width at
	 // the same position in all five tables.
	 short[] chars =
	 {
	 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',  	
	 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 
	 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß', 
	 '$', '#', '&', '@', '\\', '€', '(', ')', '%', '°', '+', '=', '÷', '~', '^', '.', ',', ':', ';', 
	 '`', '\u201C', '!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' 
	 };

	 byte[] widths_11 =
	 {
	  4, 4, 4, 4, 4, 4, 4, 4, 1, 3, 
	  4, 3, 7, 4, 4, 4, 4, 4, 4, 3, 
	  4, 4, 7, 4, 4, 3, 4, 4, 4, 4, 
	  4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
	  2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 
	  4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
	  4, 4, 3, 3, 4, 4, 5, 5, 5, 5, 
	  6, 2, 2, 5, 3, 5, 4, 3, 4, 3, 
	  1, 2, 1, 2, 2, 3, 1, 4, 1, 4, 
	  4, 3, 4, 2, 4, 4, 4, 4, 4, 3, 
	  4, 4, 3
	 };
	
	 byte[] widths_17 =
	 {
	  10, 8, 8, 10, 8, 7, 9, 9, 4, 6, 
	  9, 8, 12, 9, 11, 8, 11, 8, 8, 8, 
	  9, 10, 13, 9, 10, 8, 10, 10, 10, 10, 
	  10, 9, 9, 9, 10, 7, 8, 7, 8, 8, 
	  5, 5, 6, 6, 7, 9, 9, 10, 10, 10, 
	  10, 10, 9, 9, 9, 9, 9, 10, 8, 8, 
	  8, 8, 9, 9, 8, 8, 8, 10, 11, 6, 
  	  8, 5, 4, 13, 6, 9, 9, 8, 9, 8, 
	  4, 5, 4, 5, 5, 8, 4, 7, 4, 6, 
	  8, 5, 8, 6, 8, 7, 9, 8, 8, 8,
	  8, 9, 8
	 };

	 byte[] widths_21 =
	 {
	  12, 11, 11, 13, 9, 9, 12, 12, 5, 8, 
	  11, 9, 15, 11, 13, 10, 13, 11, 10, 11, 
	  12, 13, 17, 12, 12, 11, 13, 12, 12, 12, 
	  13, 13, 12, 12, 12, 10, 9, 9, 10, 10, 
	  6, 6, 8, 7, 9, 12, 11, 14, 14, 14, 
	  13, 13, 11, 11, 12, 11, 11, 12, 11, 11, 
	  10, 10, 11, 11, 11, 10, 10, 13, 13, 7, 
	  11, 6, 6, 16, 8, 11, 11, 10, 11, 11, 
	  5, 6, 5, 6, 6, 9, 5, 8, 5, 9, 
	  10, 7, 10, 7, 10, 10, 11, 10, 11, 10, 
	  10, 10, 9
	 };

	 byte[] widths_24 =
	 {
	  14, 12, 12, 14, 10, 10, 13, 13, 5, 9,
	  13, 10, 16, 13, 15, 11, 15, 12, 11, 12, 
	  12, 14, 19, 13, 13, 12, 14, 14, 13, 14,
	  14, 14, 12, 13, 14, 10, 11, 10, 10, 11,
	  6, 7, 8, 8, 10, 13, 13, 14, 15, 15, 
	  15, 15, 12, 13, 13, 13, 12, 13, 12, 12,
	  11, 11, 12, 12, 11, 11, 12, 14, 15, 8, 
	  13, 7, 6, 18, 8, 12, 13, 12, 12, 12, 
	  5, 6, 5, 6, 6, 10, 5, 9, 5, 9, 
	  12, 7, 12, 8, 11, 11, 12, 11, 12, 11, 
	  12, 11, 10
	 };

	 byte[] widths_31 =
	 {
	  18, 15, 15, 18, 13, 13, 17, 16, 6, 11,
	  16, 13, 21, 16, 19, 14, 19, 15, 14, 16,
	  17, 18, 24, 17, 17, 16, 17, 18, 18, 17,
	  18, 18, 15, 15, 18, 13, 13, 13, 13, 13,
	  9, 9, 11, 10, 13, 17, 16, 19, 19, 19,
	  18, 19, 16, 16, 16, 16, 16, 17, 15, 15, 
	  14, 14, 15, 16, 15, 14, 15, 18, 20, 10, 
	  15, 8, 8, 23, 9, 16, 15, 15, 15, 15,
	  7, 8, 7, 8, 8, 12, 7, 11, 7, 12, 
	  15, 9, 15, 10, 14, 14, 16, 13, 15, 14, 
	  15, 15, 14
	 };

	 charCodes = chars;
	 widths11 = widths_11;
	 widths17 = widths_17;
	 widths21 = widths_21;
	 widths24 = widths_24;
	 widths31 = widths_31;
	}

 /**
  * Nulls the shared static tables for every instance and then asks for a collection. After this,
  * init fails on charCodes.length until a KFont is built again.
  */
 protected final void release()
 {
  System.out.println("KFont finalize() - start");

  charCodes = null;
  widths11 = null;
  widths17 = null;
  widths21 = null;
  widths24 = null;
  widths31 = null;
  charX = null;
  activeWidths = null;
  
  System.gc();
  System.out.println("KFont finalize() - end");
 }

 /**
  * Returns the codes in declaration order, not sorted; the result is null before the first KFont
  * is built.
  */
 public static short[] getFontChars()
 {
  System.out.println("getFontChars()");
  return charCodes;
 }

 /**
  * These heights are the only image heights computeCharPositions matches. charX is allocated here,
  * which is why init must run first.
  */
 public final void init()
 {
  System.out.println("initFont(int i128, int i240, int i320, int i360, int i480)-start");

  heightSmall = 11;
  heightMid = 17;
  heightLarge = 21;
  heightXLarge = 24;
  heightXXLarge = 31;
  xOffset = 0;
  charX = new short[charCodes.length];
  initialized = true;
  System.out.println("initFont()-end");
 }

 /**
  * The table chosen by the last computeCharPositions; null before that call.
  */
 public final byte[] getActiveWidths()
 {
  return activeWidths;
 }

 public final short[] computeCharPositions( Image font )
 {
	System.out.println("setFontWidth()-start");
	if(!initialized)
  {
    System.out.println("Font not initialized");
	return null;
  }
	// If the image height matches none of the five, this zero-filled array remains, so every
	// position gets the same value.
	activeWidths = new byte[charCodes.length];

	int height = font.getHeight();
	System.out.println("Font:" + height);
	if(height == heightSmall)
	{
	 System.out.println("Font:" + heightMid);
	 activeWidths = widths11;
	}
	else if(height == heightMid)
	{
	 System.out.println("Font:" + heightMid);
	 activeWidths = widths17;
	}
	else if(height == heightLarge)
	{
	 System.out.println("Font:" + heightLarge);
	 activeWidths = widths21;
	}
	else if(height == heightXLarge)
	{
	 System.out.println("Font:" + heightXLarge);
	 activeWidths = widths24;
	}
	else if(height == heightXXLarge)
	{
	 System.out.println("Font:" + heightXXLarge);
	 activeWidths = widths31;
	}

	// Each position is the sum of the widths before it: widths 4, 4, 4 give 0, 4, 8. The shared
	// charX array itself is returned.
	for(int i = 0; i < activeWidths.length; i++)
	{
	  charX[i]= (short) xOffset;
	  xOffset += activeWidths[i];
	}

	System.out.println("setFontWidth()-start");
	return charX;
 }
}
