/*
 * Computes leading offsets that center a run of equal-sized items within a length, mostly the
 * screen width or height held in SentinelValues.
 */
import javax.microedition.lcdui.Image;

public final class CenterUtil
{

  /**
   * Gives (refCoord - startOffset - sumSize*sumSpace) / divisor, e.g. 240 - 100 = 140, halved to
   * 70. With divisor 2 the shift rounds negatives down: -5 gives -3, where division would give -2.
   */
  public static int alignOffset(int refCoord, int startOffset, int sumSize, int sumSpace, int divisor)
  {
    if(divisor == 2)
    {
      return (refCoord - startOffset - (sumSize*sumSpace)) >> 1;
    }
    else
    {
      return (refCoord - startOffset - (sumSize*sumSpace))/divisor;
    }
  }


  public static int centerInHeight(int height, Image img)
  {
    return alignOffset(height, 0, img.getHeight(), 1, 2);
  }

  public static int centerTilesHorizontal(SpriteAnimator tiles, int count)
  {
    return alignOffset(SentinelValues.screenWidth, 0, tiles.getWidth(), count, 2);
  }

  public static int centerImage(Image img)
  {
    return alignOffset(SentinelValues.screenWidth, 0, img.getWidth(), 1, 2);
  }

  public static int centerFontString(BitmapFont font, String text)
  {
    return alignOffset(SentinelValues.screenWidth, 0, font.stringWidth(text), 1, 2);
  }

  public static int centerTilesVertical(SpriteAnimator tiles, int count)
  {
    return alignOffset(SentinelValues.screenHeight, 0, tiles.getHeight(), count, 2);
  }
}
