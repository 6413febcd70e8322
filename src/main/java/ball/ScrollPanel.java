/*
 * Wraps a text into lines that fit the panel width and paints a scrolled window of them, or of
 * five numbers, inside a clipped area with optional up and down arrows. The constructor wraps the
 * text once and fixes lineCount and visibleLines; scrollUp and scrollDown move scrollOffset within
 * those bounds; each paint method reads that offset and the highlight flag.
 */
package ball;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.online.NetStatus;

/* package */
final class ScrollPanel implements Constants {
  protected int left;
  protected int top;
  private int width;
  protected int height;
  private Font font;
  private Vector lines;
  private boolean showArrows;
  private int scrollOffset;
  private int lineCount;
  private int visibleLines;
  private boolean highlighted;

  ScrollPanel(Font font, String textContent, boolean flag, int x, int y, int panelWidth, int panelHeight) {
    left = x;
    top = y;
    width = panelWidth;
    height = panelHeight;
    this.font = font;

    if (textContent != null) {
      // Wrapping at width minus 17 pixels keeps text out of the right edge, where
      // paintScrollArrows draws at about left + width - 6.
      lines = textContent == null ? null : wrapText(
          textContent, this.font, width - 17);
      scrollOffset = 0;
      // Without text lineCount stays 0, so every paint method draws nothing and scrollDown never
      // moves.
      lineCount = lines.size();
    }

    showArrows = flag;
    // For example a panel 60 pixels high with a 15-pixel font shows 4 lines.
    visibleLines = panelHeight / font.getHeight();
  }

  final void highlight() {
    highlighted = true;
  }

  final void unhighlight() {
    highlighted = false;
  }

  final void scrollUp() {
    if (scrollOffset > 0)
      scrollOffset--;
  }

  final void scrollDown() {
    // With 10 lines and 4 visible, the offset stops at 6, so the last line sits at the bottom.
    if (scrollOffset + visibleLines < lineCount)
      scrollOffset++;
  }

  final void paintOnlineScores(Graphics g) {
    if (highlighted)
      g.setColor(0x3333ff);
    else
      g.setColor(0xffffff);
    g.setClip(0, 90, RECT[0] + RECT[2], 15 + RECT[1] + RECT[3]);
    if (lineCount > 0) {
      // Each of the five rows is moved up by one font height per scroll step rather than skipped.
      int pixelOffset = top + 1 + font.getHeight() - 20;
      for (int i = 0; i < 5; i++) {
        UiStrings.drawText(font, g, "" + NetStatus.scoreList[i], left + 1 + 100, pixelOffset - scrollOffset * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        pixelOffset += font.getHeight();
      }
      // reset clip to the full screen
      g.setClip(0, 0, 320, 240);
      if (showArrows)
        paintScrollArrows(g);
    }
  }

  final void paintNumbers(Graphics g, int[] numbers, int pos) {
      if (highlighted)
        g.setColor(0x3333ff);
      else
        g.setColor(0xffffff);
      g.setClip(0, 90, RECT[0] + RECT[2], 15 + RECT[1] + RECT[3]);
      if (lineCount > 0) {
        int pixelOffset = top + 1 + font.getHeight() - 20;
        for (int i = 0; i < 5; i++) {
          UiStrings.drawText(font, g, "" + numbers[i], left + 1 + pos, pixelOffset - scrollOffset * font.getHeight(), Graphics.LEFT | Graphics.TOP);
          pixelOffset += font.getHeight();
        }
        // reset clip to the full screen
        g.setClip(0, 0, 320, 240);
        if (showArrows)
          paintScrollArrows(g);
      }
    }

  final void paintText(Graphics g) {
    if (highlighted)
      g.setColor(0x3333ff);
    else
      g.setColor(0xffffff);
    g.setClip(0, 0, RECT[0] + RECT[2], 15 + RECT[1] + RECT[3]);
    if (lineCount > 0) {
      int i = scrollOffset;
      int y = top + 1 - 20;
      // The loop also stops once y passes the panel bottom, so lines below the visible area are
      // never drawn.
      for (Enumeration e = lines.elements(); e.hasMoreElements()
          && y < top + height - 2;) {
        // The first scrollOffset elements are consumed without drawing.
        if (i > 0) {
          e.nextElement();
          --i;
        } else {
          String line = (String) e.nextElement();
          UiStrings.drawText(font, g, line, left + 1, y, Graphics.LEFT
              | Graphics.TOP);
          y += font.getHeight();
        }
      }
      // reset clip to the full screen
      g.setClip(0, 0, 320, 240);
      if (showArrows)
        paintScrollArrows(g);
    }
  }

  private void paintScrollArrows(Graphics g) {
    int arrowsWidth = 4;
    int arrowX = left + width + 2 - arrowsWidth - 4;
    if (scrollOffset > 0) {
      // The black copy is drawn first, 2 pixels left and 1 pixel off, so the grey arrow on top
      // leaves it as a shadow.
      g.setColor(0);
      drawArrow(g, arrowX - 2, top + 2 - 1, 8, 8);
      g.setColor(0x777799);
      drawArrow(g, arrowX, top + 2, 8, 8);
    }
    // Same bound as scrollDown, so the down arrow shows exactly when scrolling down is still
    // possible.
    if (scrollOffset + visibleLines < lineCount) {
      g.setColor(0);
      drawArrow(g, arrowX - 2, top + height - 2 + 1, 8, -8);
      g.setColor(0x777799);
      drawArrow(g, arrowX, top + height - 2, 8, -8);
    }
  }

  // a negative delta draws the arrow upwards from 'from'
  private static void drawArrow(Graphics g, int apex, int from, int base, int delta) {
    int size = Math.abs(delta);
    for (int i = 0; i < size; i++) {
      // Row widths grow by 2 every two rows; for size 8, rows 0 to 7 are 1, 1, 3, 3, 5, 5, 7, 7
      // pixels wide, centred on apex.
      int lw = 8*((i/2)<<1)/size + 1;
      int x = apex - lw/2;
      if (delta > 0)
        g.drawLine(x, from + i, x + lw, from + i);
      else
        g.drawLine(x, from - i, x + lw, from - i);
    }
  }

  private static Vector wrapText(String text, Font font, int width) {
    if (font == null)
      font = Font.getDefaultFont();
    try {
      Vector v = new Vector();
      int w = 0;
      int len = text.length();
      char[] textArray = text.toCharArray();

      StringBuffer page;
      page = new StringBuffer();

      for (int i = 0; i < len; i++) {
        char c;
        c = textArray[i];
        if (c == '\n') {
          w = 0;
          v.addElement(page.toString());
          page.setLength(0);
        } else {
          int cw = font.charWidth(c);
          w += cw;

          // A character that overflows starts the next line and w restarts at its width; with
          // width 30 and 8-pixel characters the fourth one wraps. Words may be split.
          if (w > width) {
            w = cw;
            v.addElement(page.toString());
            page.setLength(0);
            page.append(c);
          } else {
            page.append(c);
          }
        }
      }
      // Text without a trailing newline still gets its last line.
      if (page.length() > 0) { // flush
        v.addElement(page.toString());
        page.setLength(0);
      }
      return v;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
