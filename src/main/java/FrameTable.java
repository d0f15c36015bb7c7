/*
 Animation frame data held in parallel arrays.
 */
public final class FrameTable {
    public short[] frameIndexes;
    public short[] frameTimes;
    public byte[] frameFlags;
    public short[] tileIds;
    public byte[] tileFlags;
    public short[] spriteIds;
    public byte[] spriteFlags;
    public byte[] spriteData;
}
