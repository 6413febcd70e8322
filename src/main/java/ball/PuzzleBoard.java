/*
 * Level-select map kept as one shared instance. For each of three modes it tracks how many of the
 * 12 levels are unlocked (maxLevels) and which button is selected (displayValues), and it draws a
 * scrolling tiled map with the 12 buttons. Call attach before handleKeys and loadImages before
 * paint, which uses the images unchecked. increment saves through ScoreStore whenever a mode's
 * unlocked count grows.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard implements Renderable {
    private GameCanvas canvas;

    private Image mapImage;          // 背景瓦片
    private Image[] decorImages = new Image[4]; // 4 个装饰图
    private Image[] ballImages;      // 关卡按钮图标
    private int[] displayValues = new int[3];
    /**
     * Per mode, 0 to 12. 12 means all levels are done; a lower value is also the index of the next
     * level to play.
     */
    public int[] maxLevels = new int[3];
    private int cursor;              // 当前选中的模式索引
    private static PuzzleBoard INSTANCE = new PuzzleBoard();
    private long frameCounter;
    private int offsetX;             // 背景瓦片滚动偏移 X
    private int offsetY;             // 背景瓦片滚动偏移 Y
    private long lastTime;           // 上次更新时间
    /** x, y of the centre of each of the 12 level buttons on the map, in play order. */
    private static final int[] levelButtonPos = { 70, 60, 130, 60, 190, 60, 250, 60, 250, 120, 190, 120,
            130, 120, 70, 120, 70, 180, 130, 180, 190, 180, 250, 180 };

    private PuzzleBoard() {}

    public final void attach(GameCanvas gc) {
        canvas = gc;
        resetDisplay();
    }

    /**
     * Selects the next level to play, or the first once all are done. For example, maxLevels 5
     * selects button 5, the sixth.
     */
    public final void resetDisplay() {
        for (int i = 0; i < 3; i++) {
            if (maxLevels[i] == 12) {
                displayValues[i] = 0;
            } else {
                displayValues[i] = maxLevels[i];
            }
        }
    }

    public static PuzzleBoard getInstance() {
        return INSTANCE;
    }

    /**
     * Index 3 yields 12 without reading the arrays, which have only three entries.
     */
    public final int getDisplayValue(int modeIndex) {
        if (modeIndex == 3) {
            return 12;
        }
        return displayValues[modeIndex];
    }

    /**
     * From 11 the selection wraps to 0 and the mode is marked complete, but only the first time.
     * Example: display 4 and max 4 become 5 and 5, and the change is saved.
     */
    public final void increment(int modeIndex) {
        if (displayValues[modeIndex] < 11) {
            displayValues[modeIndex]++;
            if (displayValues[modeIndex] > maxLevels[modeIndex]) {
                maxLevels[modeIndex]++;
                ScoreStore.saveSafely();
            }
        } else if (maxLevels[modeIndex] < 12) {
            displayValues[modeIndex] = 0;
            maxLevels[modeIndex] = 12;
            ScoreStore.saveSafely();
        }
    }

    public final void setCursor(int index) {
        cursor = index;
    }

    /**
     * The first two masks return fixed codes; otherwise the result is -1, after the selection may
     * have moved within 0..min(maxLevels, 11). With maxLevels 3 the selection cycles 0, 1, 2, 3.
     */
    public final int handleKeys() {
        if (canvas.isKeyPressed(655424)) {
            return 101;
        }
        if (canvas.isKeyPressed(1048576)) {
            return 3;
        }
        if (canvas.isKeyPressed(16896)) {
            if (displayValues[cursor] > 0) {
                displayValues[cursor]--;
            } else if (maxLevels[cursor] == 12) {
                displayValues[cursor] = maxLevels[cursor] - 1;
            } else {
                displayValues[cursor] = maxLevels[cursor];
            }
            return -1;
        }
        if (canvas.isKeyPressed(8200)) {
            if (displayValues[cursor] < maxLevels[cursor] && displayValues[cursor] < 11) {
                displayValues[cursor]++;
            } else {
                displayValues[cursor] = 0;
            }
            return -1;
        }
        return -1;
    }

    public final void release() {
        mapImage = null;
        for (int i = 0; i < decorImages.length; i++) {
            decorImages[i] = null;
        }
        ballImages = null;
        System.gc();
    }

    /**
     * Each image loads only if absent, so repeated calls reuse what is already held.
     */
    public final void loadImages() {
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mapImage == null) {
            mapImage = GameUtils.loadImage("map.png");
        }
        for (int i = 0; i < decorImages.length; i++) {
            if (decorImages[i] == null) {
                decorImages[i] = GameUtils.loadImage("xingqiu_" + i + ".png");
            }
        }
        if (ballImages == null) {
            ballImages = new Image[3];
            for (int i = 0; i < ballImages.length; i++) {
                ballImages[i] = GameUtils.loadImage("bo" + i + ".png");
            }
        }
    }

    public final void paint(Graphics g) {
        // 绘制背景瓦片（2x2）
        int tileW = mapImage.getWidth();
        int tileH = mapImage.getHeight();
        // Scrolls only when the clock's millisecond value is even, so the speed depends on frame
        // timing. Each offset resets to 0 after a full tile.
        lastTime = System.currentTimeMillis();
        if (lastTime % 2L == 0L) {
            offsetX--;
            if (offsetX < -(1 * tileW)) {
                offsetX = 0;
            }
            offsetY--;
            if (offsetY < -(1 * tileH)) {
                offsetY = 0;
            }
        }
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 2; x++) {
                // The shift is undone at once, so later drawing keeps the original origin.
                g.translate(-20, -60);
                g.drawImage(mapImage, offsetX + x * tileW, offsetY + y * tileH, 0);
                g.translate(20, 60);
            }
        }

        // 绘制装饰图标
        g.drawImage(decorImages[0], 40, 0, 0);
        g.drawImage(decorImages[1], 250, 38, 0);
        g.drawImage(decorImages[2], 25, 80, 0);
        g.translate(20, 60);
        g.drawImage(decorImages[3], 217, 132, 0);
        g.translate(-20, -60);

        // 绘制 12 个关卡按钮
        for (int i = 0; i < 12; i++) {
            int iconIndex = 0;
            // Buttons below the current mode's unlocked count use icon 1. Anchor 3 centres each
            // button on its position.
            if (i < maxLevels[cursor]) {
                iconIndex = 1;
            }
            g.drawImage(ballImages[iconIndex], levelButtonPos[i << 1], levelButtonPos[(i << 1) + 1], 3);
        }
        // 闪烁当前选中按钮
        if (frameCounter++ % 10L < 5L) {
            g.drawImage(ballImages[2], levelButtonPos[displayValues[cursor] << 1], 
                        levelButtonPos[(displayValues[cursor] << 1) + 1], 3);
        }
        GameCanvas.drawSoftIcon(g, 0, 0);
        GameCanvas.drawSoftIcon(g, 1, 1);
    }
}
