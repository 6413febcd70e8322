/*
 * start sets a total and startTime for level 0 or 1, update passes updateTimer a used amount each
 * tick, and updateTimer turns it into progressHeight and game.barPercent, ending the round on
 * level 0 once the bar empties. addBonus shifts startTime. paint draws the bar through a clip
 * sized to progressHeight, a cap image on top and a text image, and while helpPage is 0 to 2 it
 * overlays a help page. During help, update only pages on a key press and the timer does not run.
 * loadImages must run before paint, which reads frames and textImage.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical bar that measures time on level 0 and power on level 1. Its filled height is
 * progressHeight.
 */
final class TimerScreen extends BaseScreen implements Renderable {
    /**
     * Time limit in milliseconds on level 0, power capacity on level 1.
     */
    private int total;
    private GameCanvas screen;
    private GameScreen game;
    private int used;
    private int progressHeight;
    private int lastProgress;
    private long startTime;
    /**
     * Set by start so that the first update cannot end the round.
     */
    private boolean needsReset;
    private Image[] frames;
    private Image textImage;
    /**
     * Previous used value on level 0, for capping jumps.
     */
    private int lastUsed;
    /**
     * Counts paints and drives the bar and cap animation.
     */
    private int frameCounter;
    /**
     * These index frames 0 to 2 over an 8-paint cycle. paint() reads topFrames modulo 4, so only
     * its first four entries index frames 3 to 5.
     */
    private static final int[] barFrames = new int[] { 0, 1, 1, 2, 2, 1, 1, 0 };
    private static final int[] topFrames;

    TimerScreen(GameCanvas screen, GameScreen game) {
        this.screen = screen;
        this.game = game;
    }

    final void addBonus(int bonus) {
        if (this.game.getLevel() == 0) {
            // On level 0, moving startTime later lowers the elapsed time, so a bonus of 3 gives
            // back 5000 ms. On level 1 the bonus is subtracted from total in update().
            this.startTime += (bonus + 2) * 1000;
        } else if (this.game.getLevel() == 1) {
            this.startTime += bonus;
        }

    }

    private void updateTimer(int used) {
        if (game.getLevel() == 0) {
        	//两次计时相差超过1秒时只前进100毫秒
        	if (this.lastUsed > 0 && used - this.lastUsed > 1000) {
                // For example, lastUsed 5000 and used 9000 give 5100.
                used = this.lastUsed + 100;
            }
        	this.lastUsed = used;        	
        }
        this.used = used;
        // For example, total 180000, used 90000 and viewHeight 140 give (90000 * 140) /
        // 180000 = 70.
        progressHeight = (this.total - this.used) * this.viewHeight / this.total; //绿色的长条随时间减少
        if(lastProgress != progressHeight || this.needsReset) {
            lastProgress = progressHeight; //当进度改变的时候
        }
        // barPercent is the filled share of the bar in percent, clamped to 0 to 100.
        game.barPercent = Math.min(Math.max(this.progressHeight * 100 / this.viewHeight, 0), 100);
        // Level 1 never ends the round here, only level 0.
        if(!this.needsReset && game.barPercent <= 0 && game.getLevel() == 0) {
        	this.game.endRound();
        }
        this.needsReset = false;
    }

    public final void loadImages() {
        this.frames = null;
        this.textImage = null;
        this.textImage = GameUtils.loadImage("text.png");
        int i;
        // Level 0 loads time images for the bar and green images for the cap; level 1 loads power
        // and blue. Any other level leaves frames null, and paint draws no bar.
        if (this.game.getLevel() == 0) {
            this.frames = new Image[6];

            for (i = 0; i < 3; ++i) {
                this.frames[i] = GameUtils.loadImage(new StringBuffer()
                		.append("time").append(i + 1).append(".png").toString());
            }

            for (i = 3; i < 6; ++i) {
                this.frames[i] = GameUtils.loadImage(new StringBuffer()
                		.append("green").append(i - 2).append(".png").toString());
            }
        } else if (this.game.getLevel() == 1) {
            this.frames = new Image[6];

            for (i = 0; i < 3; ++i) {
                this.frames[i] = GameUtils.loadImage(new StringBuffer()
                		.append("power").append(i + 1).append(".png").toString());
            }

            for (i = 3; i < 6; ++i) {
                this.frames[i] = GameUtils.loadImage(new StringBuffer()
                		.append("blue").append(i - 2).append(".png").toString());
            }
        }

    }

    public final void start() {
        this.setState((byte) 0);
        this.progressHeight = 0;
        this.setState((byte) 1);
        this.lastUsed = 0;
        this.elapsed = 0L;
        if (this.game.getLevel() == 0) {
            // The time limit drops 10 s per display step, e.g. step 3 gives 150000 ms. With
            // startTime = -used, the bar starts half full.
            this.total = 180000 - PuzzleBoard.getInstance().getDisplayValue(0) * 10000;
            this.used = this.total / 2;
            this.startTime = this.elapsed - this.used;
        } else if (this.game.getLevel() == 1) {
            // For example, step 2 gives a capacity of 100.
            this.total = 60 + PuzzleBoard.getInstance().getDisplayValue(1) * 20;
            // With startTime 0 the power bar starts empty. Bonuses raise startTime, which fills
            // it. For example, total 100 with bonus 25 fills a quarter.
            this.used = this.total;
            this.startTime = 0L;
        }

        this.needsReset = true;
        // The start sound plays on each start.
        this.screen.playSound(259);
    }

    public final void paint(Graphics g) {
        if (this.game.getLevel() == 0 || this.game.getLevel() == 1) {
            g.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
            // The cap's bottom sits 4 px below the filled top edge, so it rides up and down with
            // the bar.
            g.drawImage(
            		this.frames[topFrames[this.frameCounter % 4]], 
            		this.viewX + 6, 
            		this.viewY + this.viewHeight - this.progressHeight + 4, 
            		Graphics.BOTTOM | Graphics.LEFT);
            
            // Clipping to the bottom progressHeight pixels makes the full bar image show only the
            // filled part.
            g.setClip(this.viewX, this.viewY + this.viewHeight - this.progressHeight, this.viewWidth, this.progressHeight);
            g.drawImage(this.frames[barFrames[this.frameCounter % 8]], this.viewX, this.viewY, Graphics.TOP | Graphics.LEFT);
            // The full 320 x 240 clip lets the text image sit below the bar's view.
            g.setClip(0, 0, 320, 240);
            g.drawImage(this.textImage, 10, this.viewY + 145, Graphics.TOP | Graphics.LEFT);
            // The clip is left at the bar's view rectangle.
            g.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
            ++this.frameCounter;
        }

        if (helpPage >= 0) {
            g.setClip(0, 0, 320, 240);
            // A white frame 2 px wide around a black panel, then white text.
            g.setColor(16777215);
            g.fillRect(38, 28, 244, 184);
            g.setColor(0);
            g.fillRect(40, 30, 240, 180);
            g.setColor(16777215);
            switch (helpPage) {
            case 0:
                ExhibitionScreen.drawWrapped(g, this.helpTexts[helpPage], 40, 30, 240, Renderable.font.getHeight(),
                        0, true);
                return;
            case 1:
                ExhibitionScreen.drawWrapped(g, this.helpTexts[helpPage], 40, 30, 240, Renderable.font.getHeight(),
                        0, true);
                return;
            case 2:
                ExhibitionScreen.drawWrapped(g, this.helpTexts[helpPage], 40, 30, 240, Renderable.font.getHeight(),
                        0, true);
                break;
            default:
            }
        }

    }

    public final void update(long elapsed) {
        if (helpPage >= 0) { //显示帮助页面
            // Any key in this mask steps the help from page 0 to 1 to 2, then -1 hides it.
            if (this.screen.isKeyPressed(2097150)) {
                if(helpPage == 0) {
                    helpPage = 1;
                    return;
                }

                if(helpPage == 1) {
                    helpPage = 2;
                    return;
                }

                if(helpPage == 2) {
                    helpPage = -1;
                    return;
                }
            }

        } else {
        	// Time counts only while help is hidden, so help pauses the timer.
        	this.elapsed += elapsed;
            this.stateTime += elapsed;

            if (getState() == 1) {
                if (this.game.getLevel() == 0) {
                	// On level 0, used is the time since startTime.
                	this.updateTimer((int) (this.elapsed - this.startTime));
                } else if (this.game.getLevel() == 1) {
                	this.updateTimer((int) (this.total - this.startTime));
                }
            }
        }
    }

    /**
     * Three pages of help text, drawn in order by paint.
     */
    private String[] helpTexts = {"\u7528\u6a21\u62df\u952e\u76d8\u7684\u65b9\u5411\u952e\u3001\u7528\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e\u201c2\u30014\u30016\u30018\u201d\u6765\u79fb\u52a8\u5149\u6807\u3002\u6309\u786e\u5b9a\u952e\u6216\u201c5\u201d\u952e\u9009\u5b9a\u4e00\u4e2a\u6c61\u67d3\u7269\uff0c\u7136\u540e\u4f7f\u7528\u65b9\u5411\u952e",
            "\u6765\u548c\u4e34\u8fd1\u7684\u6c61\u67d3\u7269\u4ea4\u6362\u4f4d\u7f6e\u3002\u201c*\u30010\u3001#\u201d\u952e\u548c\u6a21\u62df\u952e\u76d8\u201cC\u3001B\u3001D\u201d\u952e\u53ef\u4f9d\u6b21\u4f7f\u7528\u5c4f\u5e55\u4e0b\u65b9\u7684\u4e09\u79cd\u9053\u5177\uff0c\u5176\u4e2d\u84dd\u5b9d\u77f3\u53ef\u63d0\u793a\u80fd\u591f\u79fb\u52a8\u7684",
            "\u6c61\u67d3\u7269\uff0c\u7ea2\u5b9d\u77f3\u4e3a\u968f\u673a\u6e05\u9664\u6c61\u67d3\u7269\uff0c\u9752\u8272\u5b9d\u77f3\u4e3a\u968f\u5373\u6e05\u9664\u67d0\u79cd\u7c7b\u578b\u7684\u6c61\u67d3\u7269\u3002\u5de6\u8f6f\u952e\u53ef\u6682\u505c\u6e38\u620f\u5e76\u8c03\u51fa\u83dc\u5355\u3002"};
    /**
     * -1 hides help; 0 to 2 pick the page shown.
     */
    static byte helpPage;
    /**
     * The bar's own clock, reset to 0 by start.
     */
    private long elapsed;

    static {
        topFrames = new int[] { 3, 4, 4, 5, 5, 4, 4, 3, 3, 5, 5, 4, 4, 3 };
        // Help starts on page 0, so it shows before the first timing runs.
        helpPage = 0;
    }
}
