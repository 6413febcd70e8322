package ball;

import javax.microedition.lcdui.Font;

interface GameConstants {
    Font TEXT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
