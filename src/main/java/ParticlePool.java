/*
 * Keeps up to 500 square particles in parallel static arrays, indexed by slot and shared by every
 * caller. spawn writes a particle at a ring cursor, update moves each live particle one tick by
 * its velocity and acceleration and retires it once its life is used up, render draws each live
 * particle as a filled square, and clear deactivates them all at once. The active flag of a slot
 * decides whether the other arrays at that index mean anything.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticlePool {

    /**
     * Slot count is fixed at 500 and must match the loop bounds and the cursor wrap in spawn.
     */
    private static boolean[] active = new boolean[500];
    private static int[] x = new int[500];
    private static int[] y = new int[500];
    private static int[] startX = new int[500];
    private static int[] velocityX = new int[500];
    private static int[] velocityY = new int[500];
    private static int[] accelX = new int[500];
    private static int[] accelY = new int[500];
    private static int[] color = new int[500];
    private static int[] size = new int[500];
    private static int[] life = new int[500];
    private static int[] elapsed = new int[500];
    private static int[] spin = new int[500];
    private static int nextSlot = 0;
    private static int halfSize = 0;

    // fills the next slot if it is free; the slot index advances either way
    static final void spawn(
            final int newX,
            final int newY,
            final int newStartX,
            final int newVelocityX,
            final int newVelocityY,
            final int newSize,
            final int newColor,
            final int newlife
            ) {
        // A slot that is still live is not overwritten, so the new particle is dropped; with all
        // 500 slots live, spawn only moves the cursor on.
        if (!active[nextSlot]) {
            active[nextSlot] = true;
            x[nextSlot] = newX;
            y[nextSlot] = newY;
            startX[nextSlot] = newStartX;
            velocityX[nextSlot] = newVelocityX;
            velocityY[nextSlot] = newVelocityY;
            // Acceleration, spin and elapsed are reset so values left by the slot's previous
            // particle don't carry over.
            accelX[nextSlot] = 0;
            accelY[nextSlot] = 0;
            size[nextSlot] = newSize;
            color[nextSlot] = newColor;
            elapsed[nextSlot] = 0;
            life[nextSlot] = newlife;
            spin[nextSlot] = 0;
        }
        ++nextSlot;
        if (nextSlot >= 500) {
            nextSlot = 0;
        }
    }

    static final void update() {
        for (int i = 0; i < 500; ++i) {
            if (active[i]) {
                // A particle spawned with life 3 moves on three updates and is deactivated on the
                // fourth; life 0 is deactivated on the first update without moving.
                if (life[i] <= 0) {
                    active[i] = false;
                } else {
                    --life[i];
                    x[i] += velocityX[i];
                    y[i] += velocityY[i];
                    // Velocity changes after the position step, so a new acceleration first
                    // affects movement on the following tick.
                    velocityX[i] += accelX[i];
                    velocityY[i] += accelY[i];
                }
            }
        }
    }

    /**
     * Only the flags are cleared; the slot data stays until the next spawn writes over it.
     */
    static final void clear() {
        for (int i = 0; i < 500; ++i) {
            active[i] = false;
        }
    }

    static final void render(final Graphics g) {
        for (int i = 0; i < 500; ++i) {
            if (active[i]) {
                // square centred on the particle position
                halfSize = size[i] >> 1;
                g.setColor(color[i]);
                g.fillRect(x[i] - halfSize, y[i] - halfSize, size[i], size[i]);
            }
        }
    }
}
