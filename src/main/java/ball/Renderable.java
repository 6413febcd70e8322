package ball;

import javax.microedition.lcdui.Font;

/**
 * Fonts and places of the play screen.
 */
interface Renderable {
    Font font = Constants.FONT_MEDIUM;
    Font titleFont = Constants.FONT_LARGE;
    Font textFont = Constants.FONT_MEDIUM;
    /** x, y, w, h of each digit 0 to 9 in number.png, a strip of 12x16 cells. */
    int[][] digitRects = { { 0, 0, 12, 16 }, { 12, 0, 12, 16 }, { 24, 0, 12, 16 }, { 36, 0, 12, 16 },
            { 48, 0, 12, 16 }, { 60, 0, 12, 16 }, { 72, 0, 12, 16 }, { 84, 0, 12, 16 }, { 96, 0, 12, 16 },
            { 108, 0, 12, 16 } };
    /** x, y, w, h of the score box on the game-over screen. */
    int[] resultRect = { 80, 100, 160, 40 };
}
