/*
 * Wraps one MIDP Sprite cut from an image, either a horizontal strip or a 3x3 grid, and draws its
 * frames singly, as horizontal runs, as a box of rows, rotated, or as a one-shot timed animation.
 * Every drawing method changes the shared sprite's frame and position before painting. The
 * animation state (tick, frameIndex, loopCount, playing) lives between calls: startAnimation arms
 * it and animate advances and draws it once per call. If the image fails to load, sprite stays
 * null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator {

    private Sprite sprite;
    /**
     * Frame count minus one; only the strip constructor sets it, so after the grid constructor it
     * stays 0.
     */
    private int lastFrame;
    private int frameTicks;
    private int frameIndex = 0;
    private int tick = 0;
    private int loopCount;
    private boolean playing = false;

    SpriteAnimator(final String spriteFile, final int spriteFrames) {
        this.lastFrame = spriteFrames - 1;
        this.tick = 0;
        try {
            final Image spriteImage = Image.createImage(spriteFile);
            // Frames sit side by side at equal widths; a 120-pixel-wide image with 4 frames gives
            // 30-pixel frames.
            sprite = new Sprite(spriteImage, spriteImage.getWidth() / spriteFrames, spriteImage.getHeight());
            System.gc();
        } catch (final Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
    }

    // image split into a 3x3 grid of frames
    SpriteAnimator(final String spriteFile) {
        this.tick = 0;

        try {
            final Image spriteImage = Image.createImage(spriteFile);
            // A 96x48 image gives 32x16 frames, numbered 0 to 8 row by row as Sprite numbers them.
            sprite = new Sprite(spriteImage, spriteImage.getWidth() / 3, spriteImage.getHeight() / 3);
            System.gc();
        } catch (final Exception e) {
            new StringBuffer().append("Error load image : ").append(e).toString();
        }
    }

    public final void release() {
        if (sprite != null) {
            // Afterwards sprite is null, so the drawing and size methods can't be used again on
            // this object.
            sprite = null;
        }
    }

    public final int getHeight() {
        return this.sprite.getHeight();
    }

    public final int getWidth() {
        return this.sprite.getWidth();
    }

    // draws a horizontal run: frame n at the start, n + 2 at the end, n + 1 between
    public final void paintTiles(final Graphics g, int x, final int y, final int count, final int n) {
        for (int tile = 0; tile < count; ++tile) {
            if (tile == 0) {
                paintFrame(g, n, x, y);
            } else if (tile == count - 1) {
                paintFrame(g, n + 2, x, y);
            } else {
                paintFrame(g, n + 1, x, y);
            }
            // x moves by one frame width per tile; count 1 draws only frame n and count 2 draws n
            // and n + 2 with no middle.
            x += sprite.getWidth();
        }
    }

    public final void paintFrame(final Graphics g, final int n, final int x, final int y) {
        sprite.setFrame(n);
        sprite.setPosition(x, y);
        sprite.paint(g);
    }

    public final void paintStrip(final Graphics g, int x, final int y) {
        // The default frame sequence holds every frame in order, so this draws all frames side by
        // side.
        for (int tile = 0; tile < sprite.getFrameSequenceLength(); ++tile) {
            paintFrame(g, tile, x, y);
            x += sprite.getWidth();
        }
    }

    // draws a box of rows using the top (0), middle (3) and bottom (6) frame rows
    public final void paintVerticalTiles(final Graphics g, final int x, int y, final int width, final int height) {
        // With grid frames, the top row uses frames 0, 1, 2, middle rows 3, 4, 5 and the bottom
        // row 6, 7, 8; y moves down one frame height per row.
        for (int tile = 0; tile < height; ++tile) {
            if (tile == 0) {
                paintTiles(g, x, y, width, 0);
            } else if (tile == height - 1) {
                paintTiles(g, x, y, width, 6);
            } else {
                paintTiles(g, x, y, width, 3);
            }
            y += sprite.getHeight();
        }
    }

    public final void paintTransformed(final Graphics g, final int n, final int x, final int y) {
        sprite.setFrame(n);
        // Transform 5 is Sprite.TRANS_ROT90; it is set back to 0 (TRANS_NONE) so the other paint
        // methods draw unrotated.
        sprite.setTransform(5);
        sprite.setPosition(x, y);
        sprite.paint(g);
        sprite.setTransform(0);
    }

    public final int getFrameCount() {
        return sprite.getFrameSequenceLength();
    }

    public final void startAnimation() {
        System.out.println("init animation");
        this.playing = true;
        // A zero tick makes the next animate call recompute frame timing and restart at frame 0.
        this.tick = 0;
    }

    // plays the frames once over the given number of ticks, then stops
    public final void animate(final Graphics g, final int x, final int y, final int i) {
        if (!this.playing) return;
        if (this.tick == 0) {
            // Ticks per frame, at least 1; with 4 frames (lastFrame 3) and i = 12, each frame
            // lasts 4 ticks.
            this.frameTicks = Math.max(1, i / Math.max(1, this.lastFrame));
            this.loopCount = 0;
            this.frameIndex = 0;
        }
        // Once frameIndex has passed the last frame, the tick is cleared and loopCount reaches 1,
        // which stops playback after a single pass.
        if (this.frameIndex == this.lastFrame + 1) {
            this.tick = 0;
            ++this.loopCount;
            if (this.loopCount == 1) {
                this.playing = false;
            }
        } else {
            ++this.tick;
        }
        // Nothing is drawn on the call that finishes the pass.
        if (this.loopCount < 1) {
            paintFrame(g, this.frameIndex, x, y);
        }
        // With frameTicks 4, calls with tick 1 to 4 draw frame 0 and the fourth moves on to frame
        // 1, so each frame is shown frameTicks times.
        if (this.tick % this.frameTicks == 0) {
            ++this.frameIndex;
        }
    }
}
