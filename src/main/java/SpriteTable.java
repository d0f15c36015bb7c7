/*
 Sprite data held in parallel arrays, indexed by sprite id.
 */
public final class SpriteTable {
    public short[] xs;
    public byte[] flags;
    public short[] widths;
    public byte[] heights;
    public short[] offsetsX;
    public byte[] offsetsY;
    public short[] sources;
    public byte[] palette;
    public byte[] extra;
}
