/*
 * Keeps a high-score table for each of three games and an in-memory snapshot of each paused game
 * (Reversi, Marble, Pair), copying state between the snapshots and the live screens reached
 * through MidletMain.canvas. Capture methods copy live state into a snapshot and set or clear its
 * flag; restore methods copy the snapshot back and mark the screen resumable or dirty. Each save
 * method writes a score section (an entry count, then that many name/score pairs), then a boolean
 * marker and, only if it is true, the board and any extra ints. The matching load method reads
 * exactly that layout back, so the two must change together. Game index 0 is Reversi, 1 Marble and
 * 2 Pair throughout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class PauseRecordState {

    // high score tables, one row per game
    private static int[][] scores = new int[3][10];
    /**
     * Indexed [game][rank], parallel to scores, with rank 0 the highest. scores is static and so
     * shared by every instance, while names and counts belong to each instance.
     */
    private String[][] names = new String[3][10];
    /**
     * Number of filled entries per game, capped at 10 by insertScore; it is also the number of
     * name/score pairs each save writes and each load reads.
     */
    private int[] counts = new int[3];

    /**
     * Used by writeSlot and readSlot, always with slot "B".
     */
    private SaveManager storage;

    // Reversi snapshot
    private int reversiCurrent;
    private int reversiDifficulty;
    private int reversiCursor;
    /**
     * Fixed at 8x8, while captureReversi, restoreReversi and the live save path loop to the
     * screen's boardSize. The load path always reads 64 ints, so the layout holds only when
     * boardSize is 8.
     */
    private int[][] reversiBoard = new int[8][8];
    /**
     * Set by captureReversi, by a live save and by a load; cleared when no game is in progress or
     * by clearSavedFlag(0).
     */
    private boolean reversiSaved = false;

    // Marble snapshot
    private int[][] marbleBoard = new int[7][7];
    /**
     * The marble snapshot is only the 7x7 board; unlike the other games, no score or turn count is
     * kept.
     */
    private boolean marbleSaved = false;

    // Pair snapshot
    private int[][] pairBoard = new int[8][8];
    private int pairScore;
    private int pairTurns;
    /**
     * The stream writes pairScore and pairTurns after the 64 board ints, in that order.
     */
    private boolean pairSaved = false;

    // helpers
    private StringBuffer scoreText = new StringBuffer();
    /**
     * Rises once per drawn score row; at 100 the next row triggers System.gc and a reset, so a
     * collection is requested once every 101 rows.
     */
    private int drawCounter; // GC pacing

    /**
     * counts already defaults to zeros, so the loop only restates that every table starts empty.
     */
    public PauseRecordState() {
        storage = new SaveManager();
        for (int i = 0; i < 3; i++) {
            counts[i] = 0;
        }
    }

    public final boolean isReversiSaved() {
        return this.reversiSaved;
    }

    // snapshot the live Reversi board state — only if a game is in progress
    public final void captureReversi() {
        // With no game in progress the flag is cleared instead, so isReversiSaved never reports an
        // older snapshot.
        if (MidletMain.canvas.reversiScreen.resumable) {
            this.reversiCurrent = MidletMain.canvas.reversiScreen.currentPlayer;
            this.reversiDifficulty = MidletMain.canvas.reversiScreen.difficulty;
            this.reversiCursor = MidletMain.canvas.reversiScreen.cursor;

            // copy the board across element by element
            for (int i = 0; i < MidletMain.canvas.reversiScreen.boardSize; i++) {
                for (int j = 0; j < MidletMain.canvas.reversiScreen.boardSize; j++) {
                    this.reversiBoard[i][j] = MidletMain.canvas.reversiScreen.board[i][j];
                }
            }
            this.reversiSaved = true;
        } else {
            this.reversiSaved = false;
        }
    }

    // restore from the snapshot
    public final void restoreReversi() {
        // Copies the snapshot in and marks the game resumable whether or not reversiSaved is set,
        // so check isReversiSaved before calling this.
        MidletMain.canvas.reversiScreen.resumable = true;
        MidletMain.canvas.reversiScreen.currentPlayer = this.reversiCurrent;
        MidletMain.canvas.reversiScreen.difficulty = this.reversiDifficulty;
        MidletMain.canvas.reversiScreen.cursor = this.reversiCursor;

        for (int i = 0; i < MidletMain.canvas.reversiScreen.boardSize; i++) {
            for (int j = 0; j < MidletMain.canvas.reversiScreen.boardSize; j++) {
                MidletMain.canvas.reversiScreen.board[i][j] = this.reversiBoard[i][j];
            }
        }
    }

    // write Reversi high scores + live game state to the save stream, flag as saved
    public final void saveReversiScores(DataOutputStream out) {
        // scores section
        try {
            // The count comes first so the loader knows how many name/score pairs follow.
            out.writeInt(this.counts[0]);
            // count message is built but never printed
            new StringBuffer().append("Saves:").append(this.counts[0]).toString();
            for (int i = 0; i < this.counts[0]; i++) {
                out.writeUTF(this.names[0][i]);
                out.writeInt(this.scores[0][i]);
            }
        } catch (Exception e) {
            // A write failure is swallowed and the method still goes on to the game-state section.
            new StringBuffer().append("Error save pair: ").append(e).toString();
        }

        // live game-state section: the running game if there is one,
        // otherwise the stored snapshot, otherwise a "no game" marker
        if (MidletMain.canvas.reversiScreen != null) {
            // While a screen exists, only its live state counts: a non-resumable game writes the
            // false marker even if an older snapshot is held.
            if (!MidletMain.canvas.reversiScreen.resumable) {
                try {
                    out.writeBoolean(false);
                    return;
                } catch (Exception e) {
                    new StringBuffer().append("Error save reversi: ").append(e).toString();
                    return;
                }
            }
            try {
                // Layout: marker, current player, difficulty, cursor, then boardSize x boardSize
                // board ints row by row.
                out.writeBoolean(true);
                out.writeInt(MidletMain.canvas.reversiScreen.currentPlayer);
                out.writeInt(MidletMain.canvas.reversiScreen.difficulty);
                out.writeInt(MidletMain.canvas.reversiScreen.cursor);

                for (int i = 0; i < MidletMain.canvas.reversiScreen.boardSize; i++) {
                    for (int j = 0; j < MidletMain.canvas.reversiScreen.boardSize; j++) {
                        out.writeInt(MidletMain.canvas.reversiScreen.board[i][j]);
                    }
                }
                // The state just written now counts as saved, so isReversiSaved reports true
                // afterwards.
                this.reversiSaved = true;
                return;
            } catch (Exception e) {
                new StringBuffer().append("Error save reversi: ").append(e).toString();
                return;
            }
        }
        // Reached only when there is no Reversi screen; the held snapshot is written in the same
        // layout as the live path.
        if (this.reversiSaved) {
            try {
                out.writeBoolean(true);
                out.writeInt(this.reversiCurrent);
                out.writeInt(this.reversiDifficulty);
                out.writeInt(this.reversiCursor);

                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        out.writeInt(this.reversiBoard[i][j]);
                    }
                }
                return;
            } catch (Exception e) {
                new StringBuffer().append("Error save reversi: ").append(e).toString();
                return;
            }
        }
        // Neither a live game nor a snapshot: only the false marker is written, so the loader
        // skips the board.
        try {
            out.writeBoolean(false);
        } catch (Exception e) {
            new StringBuffer().append("Error save reversi: ").append(e).toString();
        }
    }

    // read Reversi scores + snapshot from the load stream
    public final void loadReversiScores(DataInputStream in) {
        // Reads in the same order saveReversiScores writes; on an exception, fields read before
        // the failure keep their new values.
        try {
            // scores
            this.counts[0] = in.readInt();

            // count message is built but never printed
            new StringBuffer().append("Loads:").append(this.counts[0]).toString();

            for (int i = 0; i < this.counts[0]; i++) {
                this.names[0][i] = in.readUTF();
                this.scores[0][i] = in.readInt();
            }

            // snapshot
            if (in.readBoolean()) {
                // Same order as the writes: player, difficulty, cursor, then 64 board ints.
                this.reversiCurrent = in.readInt();
                this.reversiDifficulty = in.readInt();
                this.reversiCursor = in.readInt();

                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        this.reversiBoard[i][j] = in.readInt();
                    }
                }
                this.reversiSaved = true;
                return;
            }
            // A false marker drops any earlier snapshot.
            this.reversiSaved = false;
        } catch (Exception e) {
            new StringBuffer().append("Error load reversi: ").append(e).toString();
        }
    }

    // snapshot the live Pair board
    public final void capturePair() {
        // Pair treats its dirty flag as "game in progress", where the other two games use
        // resumable.
        if (MidletMain.canvas.pairScreen.dirty) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    this.pairBoard[i][j] = MidletMain.canvas.pairScreen.board[i][j];
                }
            }
            this.pairScore = MidletMain.canvas.pairScreen.score;
            this.pairTurns = MidletMain.canvas.pairScreen.turns;
            this.pairSaved = true;
            return;
        }
        this.pairSaved = false;
    }

    public final void restorePair() {
        // Setting dirty makes a later capturePair or savePairScores treat the restored board as a
        // game in progress.
        MidletMain.canvas.pairScreen.dirty = true;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                MidletMain.canvas.pairScreen.board[i][j] = this.pairBoard[i][j];
            }
        }
        MidletMain.canvas.pairScreen.score = this.pairScore;
        MidletMain.canvas.pairScreen.turns = this.pairTurns;

        PairGame.dumpBoard(this.pairBoard);
    }

    public final boolean isPairSaved() {
        return this.pairSaved;
    }

    /**
     * Unlike the Reversi save, the null-screen case is tested first, but the order of choice is
     * the same: live game, then stored snapshot, then the false marker.
     */
    public final void savePairScores(DataOutputStream out) {
        try {
            out.writeInt(this.counts[2]);

            // count message is built but never printed
            new StringBuffer().append("Saves:").append(this.counts[2]).toString();

            for (int i = 0; i < this.counts[2]; i++) {
                out.writeUTF(this.names[2][i]);
                out.writeInt(this.scores[2][i]);
            }
        } catch (Exception e) {
            new StringBuffer().append("Error save pair: ").append(e).toString();
        }

        // live game-state section: the running game if there is one,
        // otherwise the stored snapshot, otherwise a "no game" marker
        if (MidletMain.canvas.pairScreen == null) {
            // Layout: marker, 64 board ints row by row, score, turns.
            if (this.pairSaved) {
                try {
                    out.writeBoolean(true);

                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            out.writeInt(this.pairBoard[i][j]);
                        }
                    }
                    out.writeInt(this.pairScore);
                    out.writeInt(this.pairTurns);
                    return;
                } catch (Exception e) {
                    new StringBuffer().append("Error save pair: ").append(e).toString();
                    return;
                }
            }
            try {
                out.writeBoolean(false);
            } catch (Exception e) {
                new StringBuffer().append("Error save pair: ").append(e).toString();
            }
            return;
        }
        // A screen exists but holds no game in progress, so the held snapshot is ignored and only
        // false is written.
        if (!MidletMain.canvas.pairScreen.dirty) {
            try {
                out.writeBoolean(false);
                return;
            } catch (Exception e) {
                new StringBuffer().append("Error save pair: ").append(e).toString();
                return;
            }
        }
        try {
            // Live path with the same layout as the snapshot path, read from the screen instead.
            out.writeBoolean(true);

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    out.writeInt(MidletMain.canvas.pairScreen.board[i][j]);
                }
            }
            out.writeInt(MidletMain.canvas.pairScreen.score);
            out.writeInt(MidletMain.canvas.pairScreen.turns);
            this.pairSaved = true;
        } catch (Exception e) {
            new StringBuffer().append("Error save pair: ").append(e).toString();
        }
    }

    /**
     * Mirrors savePairScores: count, pairs, marker, then 64 board ints, score and turns only when
     * the marker is true.
     */
    public final void loadPairScores(DataInputStream in) {
        try {
            this.counts[2] = in.readInt();

            // count message is built but never printed
            new StringBuffer().append("Loads:").append(this.counts[2]).toString();

            for (int i = 0; i < this.counts[2]; i++) {
                this.names[2][i] = in.readUTF();
                this.scores[2][i] = in.readInt();
            }
            if (in.readBoolean()) {
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        this.pairBoard[i][j] = in.readInt();
                    }
                }
                this.pairScore = in.readInt();
                this.pairTurns = in.readInt();
                this.pairSaved = true;
                return;
            }
            this.pairSaved = false;
        } catch (Exception e) {
            new StringBuffer().append("Error load pair: ").append(e).toString();
        }
    }

    // snapshot the live Marble board
    public final void captureMarble() {
        // Reads the static GameScreen.board, not a field of marbleScreen. Both loops run to
        // initialBoard.length, so that length must not exceed the 7x7 snapshot.
        if (MidletMain.canvas.marbleScreen.resumable) {
            GameScreen.printBoard(GameScreen.board);
            for (int i = 0; i < GameScreen.initialBoard.length; i++) {
                for (int j = 0; j < GameScreen.initialBoard.length; j++) {
                    this.marbleBoard[i][j] = GameScreen.board[i][j];
                }
            }
            this.marbleSaved = true;
            return;
        }
        this.marbleSaved = false;
    }

    public final void restoreMarble() {
        // Writes into the static GameScreen.board and marks the marble screen resumable whether or
        // not a snapshot was held.
        MidletMain.canvas.marbleScreen.resumable = true;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                GameScreen.board[i][j] = this.marbleBoard[i][j];
            }
        }
    }

    public final boolean isMarbleSaved() {
        return this.marbleSaved;
    }

    /**
     * Same choice as the other saves, but the payload is only 49 board ints with nothing after
     * them.
     */
    public final void saveMarbleScores(DataOutputStream out) {
        try {
            out.writeInt(this.counts[1]);

            // count message is built but never printed
            new StringBuffer().append("Saves:").append(this.counts[1]).toString();

            for (int i = 0; i < this.counts[1]; i++) {
                out.writeUTF(this.names[1][i]);
                out.writeInt(this.scores[1][i]);
            }
        } catch (Exception e) {
            new StringBuffer().append("Error save marble: ").append(e).toString();
        }

        // live game-state section: the running game if there is one,
        // otherwise the stored snapshot, otherwise a "no game" marker
        if (MidletMain.canvas.marbleScreen == null) {
            if (this.marbleSaved) {
                try {
                    out.writeBoolean(true);

                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 7; j++) {
                            out.writeInt(this.marbleBoard[i][j]);
                        }
                    }
                    return;
                } catch (Exception e) {
                    new StringBuffer().append("Error save marble: ").append(e).toString();
                    return;
                }
            }
            try {
                out.writeBoolean(false);
            } catch (Exception e) {
                new StringBuffer().append("Error save marble: ").append(e).toString();
            }
            return;
        }
        // The boolean is mapped to 0 or 1; 0 writes the false marker, and any other value writes
        // the live board.
        switch (MidletMain.canvas.marbleScreen.resumable ? 1 : 0) {
            case 0:
                try {
                    out.writeBoolean(false);
                    return;
                } catch (Exception e) {
                    new StringBuffer().append("Error save marble: ").append(e).toString();
                    return;
                }
            default:
                try {
                    out.writeBoolean(true);

                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 7; j++) {
                            out.writeInt(GameScreen.board[i][j]);
                        }
                    }
                    // Set only after all 49 ints are written, so a failed write leaves the flag
                    // unchanged.
                    this.marbleSaved = true;
                    return;
                } catch (Exception e) {
                    new StringBuffer().append("Error save marble: ").append(e).toString();
                    return;
                }
        }
    }

    /**
     * The marker decides whether 49 ints follow; a false marker clears the marble snapshot flag.
     */
    public final void loadMarbleScores(DataInputStream in) {
        try {
            this.counts[1] = in.readInt();

            // count message is built but never printed
            new StringBuffer().append("Loads:").append(this.counts[1]).toString();

            for (int i = 0; i < this.counts[1]; i++) {
                this.names[1][i] = in.readUTF();
                this.scores[1][i] = in.readInt();
            }
            if (in.readBoolean()) {
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        this.marbleBoard[i][j] = in.readInt();
                    }
                }
                this.marbleSaved = true;
                return;
            }
            this.marbleSaved = false;
        } catch (Exception e) {
            new StringBuffer().append("Error load marble: ").append(e).toString();
        }
    }

    /**
     * Static: whether a saved slot "B" can be loaded does not depend on any instance.
     */
    public static boolean hasSavedGame() {
        return SaveManager.canLoadGame("B");
    }

    public final void writeSlot() {
        this.storage.saveGame("B");
    }

    public final void readSlot() {
        this.storage.loadGame("B");
    }

    /**
     * Keeps each game's table sorted from high to low, with new scores placed ahead of equal ones.
     * Example: scores 50,40,30,0,... and count 3; inserting 35 scans past 50 and 40, stops at
     * position 2, shifts 30 to index 3 and gives 50,40,35,30 with count 4.
     */
    public final void insertScore(String name, int points, int game) {
        // Grows only while fewer than 10 entries exist; a full table keeps count 10 and the lowest
        // score falls off the end.
        if (this.counts[game] < 10 && points > 0) {
            this.counts[game] = this.counts[game] + 1;
        }
        String[] gameNames = this.names[game];
        int[] gameScores = this.scores[game];

        int position;

        // Zero marks an empty slot, so a score of zero or less is never stored.
        if (points <= 0) {
            return; // only positive scores enter the table
        }
        // A new top score: the loop shifts every row down one, ending at position 0, and the row
        // at index 9 is discarded.
        if (points >= gameScores[0]) {
            position = 9;

            while (position > 0) {
                position--;
                gameScores[position + 1] = gameScores[position];
                gameNames[position + 1] = gameNames[position];
            }
            gameScores[position] = points;
            gameNames[position] = name;

        } else {
            // find the first entry not higher than the new score
            for (position = 0; position < 10 && points < gameScores[position]; position++) {
            }

            // shift the lower entries down and insert
            if (position < 10) {
                // Copies from the bottom up so each entry moves before its slot is overwritten;
                // the old index 9 is lost.
                for (int i = 9; i != position; i--) {
                    gameScores[i] = gameScores[i - 1];
                    gameNames[i] = gameNames[i - 1];
                }
                gameScores[position] = points;
                gameNames[position] = name;
            }
        }
    }

    /**
     * Draws up to ten rows, skipping zero (empty) scores. Each row stays at its own rank's height,
     * yStart + i * font height, and names start at xLabel.
     */
    public final void drawScores(Graphics graphics, BitmapFont font, int xLabel, int xScore, int yStart, int game) {
        for (int i = 0; i < 10; i++) {
            if (this.scores[game][i] != 0) {
                // player name
                font.drawString(graphics, xLabel, yStart + (i * font.getHeight()), this.names[game][i]);

                // score
                this.scoreText.setLength(0);
                this.scoreText.append(this.scores[game][i]);
                // Right-aligns the score at xScore: a score 18 pixels wide with xScore 100 is
                // drawn from x 82.
                font.drawString(graphics, xScore - font.stringWidth(this.scoreText.toString()), yStart + (i * font.getHeight()),
                        this.scoreText.toString());

                // request garbage collection every 100 drawn entries
                if (this.drawCounter == 100) {
                    System.gc();
                    this.drawCounter = 0;
                } else {
                    this.drawCounter++;
                }
            }
        }
    }

    /**
     * Only clears the flag; the snapshot data stays in place. Any index other than 0, 1 or 2 is
     * ignored.
     */
    public final void clearSavedFlag(int game) {
        switch (game) {
            case 0:
                this.reversiSaved = false;
                return;
            case 1:
                this.marbleSaved = false;
                return;
            case 2:
                this.pairSaved = false;
                return;
            default:
                return;
        }
    }
}
