/*
 A bitmap font's character codes and glyph widths, a pair of tables for each screen width;
 codes and widths are the pair in use.
 */
public final class FrameTable {
    /**
     * codes480 has no widths partner in this group; widths480 sits last, at the end of the class.
     */
    public short[] codes480;
    public short[] codes176;
    public byte[] widths176;
    public short[] codes128;
    public byte[] widths128;
    /**
     * Set together with widths so that each code lines up with its glyph width.
     */
    public short[] codes;
    public byte[] widths;
    public byte[] widths480;
}
