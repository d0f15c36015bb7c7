/*
 * Keeps every on-screen text in a table that the constructor fills once, and get hands each text
 * out by its key. Nothing else in this class changes the table after construction.
 */
import java.util.Hashtable;

/**
 * Texts of the menu and the three games, by key. English capitals only:
 * the bitmap fonts hold no lower case.
 */
public final class Strings {

    /**
     * Raw table from key to text. get casts each value back to String, which holds because the
     * constructor stores only strings.
     */
    private Hashtable texts = new Hashtable();

    /**
     * Fills the table. A repeated key would replace the earlier text, since Hashtable.put keeps
     * one value per key.
     */
    public Strings() {
        texts.put("ENABLE_SOUNDS", "ENABLE SOUNDS?");
        texts.put("END", "END THE");
        texts.put("GAME_E", "GAME?");
        texts.put("SCORE", "SCORE");
        texts.put("INSTRUCTION", "INSTRUCTIONS");
        texts.put("NAME", "NAME");
        // In this text and the other two control texts, the part before the newline names the game
        // and the rest gives its keys.
        texts.put("CONTROL", "REVERSI\n2, 4, 6, 8 OR THE ARROWS MOVE THE CURSOR, 5 OR FIRE PLACES A DISC THERE. A TAP ON A CELL PLACES A DISC TOO. LEFT SOFT KEY: BACK TO THE MENU. RIGHT SOFT KEY: NEW GAME.");
        texts.put("INSTR", "YOU PLAY THE DARK DISCS AGAINST THE PHONE ON A BOARD OF 8 X 8, AND YOU MOVE FIRST. A DISC MUST CLOSE AT LEAST ONE STRAIGHT LINE OF THE OTHER SIDE BETWEEN ITSELF AND A DISC OF ITS OWN; ALL SUCH LINES, IN ALL EIGHT DIRECTIONS, TURN OVER. A SIDE WITH NO MOVE PASSES. THE GAME ENDS WHEN NEITHER SIDE CAN MOVE. SCORE: YOUR DISCS ON THE BOARD.");
        texts.put("ABOUT_TXT", "MARBLE SOLITAIRE\n2, 4, 6, 8 OR THE ARROWS MOVE THE CURSOR, 5 OR FIRE SELECTS A MARBLE AND THEN THE HOLE IT JUMPS TO. LEFT SOFT KEY: BACK TO THE MENU. RIGHT SOFT KEY: NEW GAME.");
        // By this rule, a board ending with one marble scores 330 - 10 = 320.
        texts.put("INST_TXT", "A MARBLE JUMPS OVER A NEIGHBOUR, UP, DOWN, LEFT OR RIGHT, ONTO AN EMPTY HOLE JUST BEHIND IT. THE MARBLE JUMPED OVER LEAVES THE BOARD. THE GAME ENDS WHEN NO JUMP IS LEFT. SCORE: 330 LESS 10 FOR EACH MARBLE LEFT.");
        texts.put("CONTROL_PAIR", "PAIRS\n2, 4, 6, 8 OR THE ARROWS MOVE THE CURSOR, 1, 3, 7, 9 MOVE IT DIAGONALLY. 5 OR FIRE TURNS THE CARD. LEFT SOFT KEY: BACK TO THE MENU. RIGHT SOFT KEY: NEW GAME.");
        texts.put("INST_PAIR", "TURN TWO CARDS. TWO THAT MATCH LEAVE THE BOARD AND SCORE 10 TIMES THE NUMBER OF PAIRS FOUND IN A ROW; TWO THAT DIFFER STAY. THE LAST PAIR ENDS THE GAME, AND EACH TURN TAKEN COUNTS ONE POINT OFF THE SCORE.");
        texts.put("NEW_GAME", "NEW GAME?");
        texts.put("OPTIONS", "OPTIONS");
        texts.put("HELP", "HELP");
        texts.put("QUIT", "QUIT");
        texts.put("MUSIC", "MUSIC");
        texts.put("OFF", "OFF");
        texts.put("CLASSIC", "CLASSIC");
        texts.put("ARCADE", "ARCADE");
        texts.put("RESET", "RESET");
        texts.put("BEGIN", "START A");
        texts.put("OPEN", "OPEN");
        texts.put("THE_MENU", "THE MENU?");
        texts.put("IN_GAME", "GAME IN PLAY:");
        texts.put("CONTINUE", "CONTINUE?");
        texts.put("YES", "YES");
        texts.put("NO", "NO");
        texts.put("OK", "OK");
    }

    /**
     * Looks the key up in the table. An unknown key gives null, and a null key makes Hashtable
     * throw a NullPointerException.
     */
    public final String get(String key) {
        return (String) texts.get(key);
    }
}
