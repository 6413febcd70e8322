/*
 * Holds seven exhibition pavilion descriptions alongside a same-sized image array, and provides a
 * static routine that lays text out in wrapped lines. drawWrapped measures each pending line with
 * the shared Constants.font and cuts it at the width limit, at a '|', or at the end. It returns
 * the y below the last line so callers can stack blocks.
 */
package ball;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExhibitionScreen implements Constants {
    /**
     * Same length as themeTexts, so one index addresses an image and its text together.
     */
    Image[] themeImages = new Image[7];
    int themeIndex;
    //主题文本
    String[] themeTexts = new String[] {
        "中国国家馆展馆主题：显示城市发展中的中华智慧。外观以“东方之冠，鼎盛中华，天下粮仓，富庶百姓”的构思主题，表达中国文化的精神与气质，展馆示以“寻觅”为主线，带领参观者在发现并感悟城市发展中的中华智慧，回溯、探寻中国城市的底蕴和传统。随后引导参观者走向未来，感悟立足于中华价值观和发展观的未来城市发展之路。",
        "世博轴是中国2010年上海世博会主入口和主轴线，为半敞开式建筑，是世博会一轴四馆五大永久建筑之一，是一个多功能大型商业、交通综合体，充分展现了“绿色世博”与“科技世博”的特点。",
        "城市人馆主题：人的全面发展是城市可持续发展的前提。以人的需求与发展为主线，讲述城市中“人的故事”。让参观者了解城市人的不同需求，体验“人们留在城市，是为了更好地生活”。",
        "城市生命馆主题：城市如同一个生命活体，城市生命健康需要人类共同善待和呵护。馆内通过高科技的手法，表明城市具备生命的结构和灵魂。城市生生不息，维系于代谢循环，依赖于精神力量，人与城市间的不断调适维持着城市生命和谐。",
        "城市地球馆主题：人类、城市、地球是共贏、共生的关系。展馆内设置五个展区，分别讲述城市的发展与过度发展造成的生态问题，展现了人类对城市及环境问题的认知、觉醒与努力。参观者通过与展品的情感互动，可认识到城市既是问题的制造者，也是问题的解决者。",
        "城市足迹馆主题：展示世界城市从起源走向现代文明的历程中，人与城市与环境之间互动发展的历史足迹。融合了传统和现代的展示手段，以城市发展的时间顺序为主线，通过三个展厅，分层次地展现诞生与崛起的城市元素、人文与转型的城市哲理、创意与和谐的城市智慧。",
        "城市未来馆主题为：梦想引领人类城市的未来。馆内的展示以互动方式开始，邀请参观者畅想未来的城市，展示历史上人们对未来城市的梦想、设计与实践，表明未来城市建立在今日挑战的基础上，并且畅想未来城市的各种可能，阐述推动人类进步永恒不变的精神元素。"
    };
    Random random = new Random();
    GameCanvas canvas;
    int scrollOffset = 0;
    int textTop;
    int textBottom;


    // Draws text wrapped to width w; '|' forces a line break. Returns the y below the last line.
    public static int drawWrapped(Graphics g, String text, int x, int y, int w, int fontHeight, int lineSpace, boolean isDrawContainerBorder) {
        int len = text.length();
        int p = 0;
        int lineY = y;
        g.setFont(Constants.font);
        int i = 0;
        while (true) {
            int breakType = 0;
            // Measures the pending line [p, i). Once it is wider than w, i steps back one
            // character, so the drawn line is the longest prefix that fits and the overflowing
            // character starts the next line.
            if (Constants.font.substringWidth(text, p, i - p) > w) {
                breakType = 2;
                i--;
            } else if (i >= len) {
                breakType = 1;
            } else if (text.charAt(i) == '|') {
                breakType = 3;
            }

            if (breakType != 0) {
                if (i > 0) {
                    g.drawSubstring(text, p, i - p, x, lineY, 20);
                    char c;
                    char next;

                    // If the characters on both sides of the cut are ASCII letters, a Latin word
                    // was split, and a hyphen is drawn right after the piece.
                    if ( ( ((c = text.charAt(i - 1)) >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ) &&
                        i < text.length() && ( ((next = text.charAt(i))
                        >= 'a' && next <= 'z') || (next >= 'A' && next <= 'Z') )
                    ) {
                        g.drawString("-", x + Constants.font.stringWidth(text.substring(p, i)), lineY, 20);
                    }
                }

                // Every line advances by fontHeight + 4, so two lines from y=10 with fontHeight 12
                // return 42; empty text still returns y + fontHeight + 4.
                lineY += fontHeight + 4;

                p = i;
                if (breakType == 1) {
                    return lineY;
                }

                // Drops spaces and '|' at the start of the next line; i moves with p, so
                // consecutive '|' marks collapse into one break.
                while (p < len && (text.charAt(p) == ' ' || text.charAt(p) == '|')) {
                    p++;
                    i++;
                }
            }

            ++i;
        }
    }

}
