/*
 * Runs one round of play on a 320 by 240 screen, driving a BallBoard and a TimerScreen that init
 * creates and lays out, so init must run before reset, update or paint. reset loads the images,
 * picking the background from PuzzleBoard's display value for the level, and when starting fresh
 * clears the counters, enters state 2 and starts the board and panel. update moves the board and
 * timer in state 2, waits 3.5 seconds in state 3, submits the score in state 4 and then stays in
 * state 100. It returns -1 unless the board yields a result or key mask 524288 is pressed. paint
 * draws the score digits, board, timer and frame in states 2 to 4, or the result page in state
 * 100.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends BaseScreen implements Renderable {
    public BallBoard board;
    private TimerScreen panel;
    private Image background;
    private Image[] itemImages;      // 道具图标
    private Image numberImage;       // 数字字体图
    private Image upImage;           // 上方窗口背景
    private Image downImage;         // 下方窗口背景
    private Image leftImage;         // 侧边框背景
    private long elapsed;
    private int lastBgIndex = -1;
    int score;                       // 当前得分
    int barPercent;
    int hitCount;
    int missCount;
    int bonusCount;
    int stepCount;
    int levelCount;
    int timerCount;
    int rowCount;
    private int level;
    private GameCanvas game;

    public GameScreen(GameCanvas gc) {
        game = gc;
    }

    /**
     * Each point adds 10 to the stored score, capped at 9999999 so it stays within seven digits;
     * for example, 3 points add 30. Level 2 never scores.
     */
    final void addScore(int points) {
        if (level != 2) { // 模式 2 不计分
            score += points * 10;
            if (score > 9999999) {
                score = 9999999;
            }
        }
    }

    /**
     * Acts only during play (state 2): it plays sound 512 and enters state 3, whose 3500 ms wait
     * in update then leads to state 4.
     */
    final void endRound() {
        if (state == 2) {
            game.playSound(512);
            elapsed = 0L;
            setState((byte) 3);
        }
    }

    public final void init() {
        game.initSound();
        setBounds(0, 0, 320, 240);
        panel = new TimerScreen(game, this);
        panel.setBounds(6, 14, 29, 206);
        // The board is built after the panel because its constructor takes the panel.
        board = new BallBoard(game, this, panel);
        board.setBounds(viewWidth - 210 >> -4, 15, 210, 210);
        board.initGrid();
    }

    public final void paint(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }

        // 绘制道具图标
        int toolNum = 0;
        // The item icon is clipped to a width that shrinks as the power cooldown (board.cooldown)
        // grows: 14 px at 0, 7 px at half of its full length (cooldownLength), and 0 at full.
        g.setClip(285, 133, 14 - 14 * board.cooldown / board.cooldownLength, 87);
        g.drawImage(itemImages[toolNum], 285, 133, 0);
        g.setClip(0, 0, 320, 240);

        // The clip is saved here because the digit loop below narrows it to one glyph at a time.
        if (state >= 2 && state <= 4) {
            int prevClipX = g.getClipX();
            int prevClipY = g.getClipY();
            int prevClipW = g.getClipWidth();
            int prevClipH = g.getClipHeight();

            // 绘制得分
            int scoreNumRight = 313;
            // Digits are drawn right to left from x 313. Each one moves the right edge left by its
            // width from digitRects, clips to that width, and shifts numberImage left by the
            // glyph's x offset so only that glyph shows. For 105 the order is 5, 0, 1. A score of
            // 0 takes its own branch because the loop would draw nothing.
            int tmpScore = score;
            if (tmpScore == 0) {
                scoreNumRight -= digitRects[0][2];
                g.setClip(scoreNumRight, 92, digitRects[0][2], digitRects[0][3]);
                g.drawImage(numberImage, scoreNumRight - digitRects[0][0], 92, 0);
            } else {
                while (tmpScore > 0) {
                    int digit = tmpScore % 10;
                    tmpScore /= 10;
                    scoreNumRight -= digitRects[digit][2];
                    g.setClip(scoreNumRight, 92, digitRects[digit][2], digitRects[digit][3]);
                    g.drawImage(numberImage, scoreNumRight - digitRects[digit][0], 92, 0);
                }
            }

            g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
            board.drawBoard(g);
            panel.paint(g);

            // 绘制边框背景
            g.setClip(-20, -60, 360, 360);
            g.translate(-20, -60);
            g.drawImage(upImage, 0, 0, 20);
            g.drawImage(downImage, 0, 300, 20);
            g.drawImage(leftImage, 0, 60, 20);
            g.drawImage(leftImage, 340, 60, 0);
            g.translate(20, 60);

        } else if (getState() == 100) {
            // 游戏结束界面
            g.setClip(-20, -60, 360, 360);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            GameCanvas.getMenuScreen().drawBook(g);
            g.setColor(16777215);
            // The title is centred over resultRect (17 is TOP|HCENTER) and ends 2 pixels above its
            // top edge.
            UiStrings.drawText(titleFont, g, UiStrings.gameOver, resultRect[0] + (resultRect[2] >> 1), resultRect[1] - titleFont.getHeight() - 2, 17);
            int labelX = resultRect[0] + 2;
            int valueX = resultRect[0] + resultRect[2] - 13;
            int y = resultRect[1] + 1;
            UiStrings.drawText(textFont, g, UiStrings.score, labelX, y, 20);
            // The value is anchored by its right edge (24 is TOP|RIGHT), 13 pixels inside
            // resultRect's right side, so numbers of any length line up under the label row.
            UiStrings.drawText(textFont, g, String.valueOf(score), valueX, y, 24);
            GameCanvas.drawSoftIcon(g, 0, 0);
        }
    }

    public final int update(long deltaTime) {
        // elapsed and stateTime grow by the same delta, but setState resets only stateTime, which
        // the 3500 ms wait in state 3 uses.
        elapsed += deltaTime;
        stateTime += deltaTime;
        if (this.state == 2) {
            int result;
            // A board result other than -1 ends this update at once, so on that frame the timer
            // panel does not advance and no key is read.
            if ((result = board.updateState(deltaTime)) != -1) {
                return result;
            }
            // The timer stands still while the board is in its state 15.
            if (board.getState() != 15) {
                panel.update(deltaTime);
            }
        } else if (this.state == 4) {
            // State 4 lasts a single update: the typed name becomes the player name, the score is
            // submitted under the current level, and the screen moves to the result page.
            ScoreStore.playerName = ScoreStore.nameInput;
            ScoreStore.submitScore(score, level);
            setState((byte) 100);
        } else if (this.state == 3 && stateTime > 3500L) {
            setState((byte) 4);
        }

        // Key mask 524288 returns 13 during play and 3 on the result page; in state 3 it is
        // ignored.
        if (this.state >= 2 && this.state < 3) {
            if (game.isKeyPressed(524288)) {
                return 13;
            }
        } else if (this.state == 100 && game.isKeyPressed(524288)) {
            return 3;
        }
        return -1;
    }

    public final void reset(boolean startFresh) {
        // Collects garbage and waits 100 ms before any image is loaded.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        PuzzleBoard puzzleBoard = PuzzleBoard.getInstance();
        int displayValue = puzzleBoard.getDisplayValue(level);
        // The background follows the display value in blocks of four: values 0 to 3 load bg1.png,
        // 4 to 7 load bg2.png.
        int bgIndex = displayValue / 4;

        // 加载背景
        if (lastBgIndex == -1 || lastBgIndex != bgIndex || background == null) {
            // The old background is dropped and collected before the new one loads, so the two are
            // not referenced at the same time.
            background = null;
            System.gc();
            lastBgIndex = bgIndex;
            background = GameUtils.loadImage("bg" + (lastBgIndex + 1) + ".png");
        }

        // 加载其他图标
        if (numberImage == null) {
            numberImage = GameUtils.loadImage("number.png");
        }
        if (upImage == null) {
            upImage = GameUtils.loadImage("up_bg.png");
        }
        if (downImage == null) {
            downImage = GameUtils.loadImage("down_bg.png");
        }
        if (leftImage == null) {
            leftImage = GameUtils.loadImage("left_bg.png");
        }
        if (itemImages == null) {
            itemImages = new Image[1];
            for (int i = 0; i < itemImages.length; i++) {
                itemImages[i] = GameUtils.loadImage("daoju" + i + ".png");
            }
        }
        board.loadImages();
        panel.loadImages();

        // With startFresh false only the images are reloaded; the counters, state, board and panel
        // stay as they were.
        if (startFresh) {
            hitCount = 0;
            barPercent = 0;
            missCount = 0;
            bonusCount = 0;
            stepCount = 0;
            levelCount = 0;
            timerCount = 0;
            rowCount = 0;
            setState((byte) 2);
            elapsed = 0L;
            board.startLevel();
            panel.start();
        }
    }

    /**
     * After this, reset must run again before the next paint, because paint draws itemImages and
     * the digit and frame images without checking for null.
     */
    public final void releaseImages() {
        background = null;
        numberImage = null;
        itemImages = null;
        upImage = null;
        downImage = null;
        leftImage = null;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Level 2 turns off scoring in addScore; the level also picks the background in reset and is
     * the table passed to submitScore in update.
     */
    public final void setLevel(int l) {
        level = l;
    }
}
