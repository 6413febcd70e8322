/*
 * Animates one board piece. setState picks a motion and seeds its fields from the view rectangle
 * inherited from BaseScreen, update(elapsed) advances the piece's own clock and moves it, and draw
 * renders it from static sprite sheets. States 0 and 1 draw nothing, 3 and 7 step frameIndex every
 * 125 ms, 4 slides the piece one cell and unless fixed turns once, 5 drops it lane cells from
 * above until it lands as state 2, and 6 shakes it for a random time before switching to 7.
 * loadImages must run before any draw, since the image arrays are static and only filled there.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Hero extends BaseScreen implements Renderable {
    /**
     * mode 0 draws no overlay; 1 to 3 pick a skill sheet for normal drawing and the boom, light
     * strip or light cross effect while bursting.
     */
    private byte mode;
    private boolean pending;
    static byte colourCount = 7;

    public final void setMode(byte value) {
        this.mode = value;
        this.pending = false;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void markPending() {
        this.pending = true;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final void reset() {
        this.mode = 0;
        this.pending = true;
    }

    /**
     * Row of the stars sheet for this piece; 100 makes draw skip the piece and isFinished report
     * it done.
     */
    private byte baseFrame;
    /**
     * Row actually drawn: baseFrame, or -1 while bursting, which selects the burst images in
     * drawFrame.
     */
    private byte frame;
    /**
     * Home cell coordinates, compared with a target in startBounce to pick the slide direction and
     * axis.
     */
    private byte baseX;
    private byte baseY;
    private boolean moving;
    /**
     * Cycles 0 to 3 every 125 ms while moving; draw does not read it.
     */
    public byte animFrame;
    private long lastAnimTime;
    private boolean reversed;
    private boolean vertical;
    private boolean fixed;
    private boolean bounced;
    private byte lane;
    private byte frameIndex;
    private long lastFrameTime;
    private byte flashFrame;
    /**
     * Top-left drawing point; x carries the 52-pixel offset that setState and update add to viewX.
     */
    private int drawX;
    private int drawY;
    private int startY;
    private int travel;
    private int duration;
    private int limit;
    private boolean blink;
    /**
     * Clock time when blinking began; update keeps blinking only while time is under 2000 ms past
     * it.
     */
    private long blinkStart;
    private long lastBlink;
    private static Image starsImage;
    private static Image[] bakuImages;
    private static Image[] skillImages;
    private static Image[] boomImages;
    private static Image[] jiguangImages;
    private static Image skillLightImage;
    /**
     * The piece's own clock in milliseconds, advanced only by update; every timing field is
     * compared against it.
     */
    public long time;

    Hero(byte baseX, byte baseY) {
        this.baseX = baseX;
        this.baseY = baseY;
    }

    final boolean isFinished() {
        return getState() == 0 || this.baseFrame == 100;
    }

    final void setMoving(boolean moving) {
        this.moving = moving;
    }

    public final boolean isMoving() {
        return this.moving;
    }

    final void start(byte baseFrame, byte state) {
        this.baseFrame = baseFrame;
        setState(state);
    }

    final void startBounce(boolean fixed, int x, int y) {
        this.fixed = fixed;
        // A target with a larger x or y runs the slide in the positive direction. When x differs
        // from baseX, update moves drawY; otherwise it moves drawX.
        this.reversed = x > this.baseX || y > this.baseY;
        this.vertical = x != this.baseX;
        setState((byte) 4);
    }

    final void startLane(int lane, byte frame) {
        this.lane = (byte) lane;
        // lane is the drop distance in cells and must be at least 1, since state 5 divides by lane
        // * 50.
        start(frame, (byte) 5);
    }
    //这个函数用来设置英雄闪烁动画
    //true的时候就开始闪烁，刷新闪烁状态
    //false的时候停止闪烁
    final void setBlink(boolean blink) {
        if (blink) {
            this.blink = true;
            this.lastBlink = this.blinkStart = this.time;
        } else {
            this.blink = false;
            // -2000 keeps time - blinkStart at 2000 or more for any time of 0 or above, so update
            // leaves blinking off.
            this.blinkStart = -2000L;
        }
    }
    //改变英雄的状态，并且根据不同状态，初始化不同的参数
    public final void setState(byte state) {
        // The base class stores the state first, since the branches below and later getState calls
        // read it.
        super.setState(state);

        switch (state) {
        case 1:
            this.moving = false;
            break;
        case 2:
        case 3:
        case 7:
            this.drawX = 52 + this.viewX;
            this.drawY = this.viewY;
            this.frameIndex = 0;
            this.lastFrameTime = this.time;
            this.lastAnimTime = this.time;
            break;
        //往返移动
        case 4:
            this.drawX = 52 + this.viewX;
            this.drawY = this.viewY;
            // One view width is the full slide distance, covered in 200 ms by update.
            this.travel = this.viewWidth;
            this.bounced = false;
            break;
        //下落若干格
        case 5:

            this.frameIndex = 0;

            // Duration and travel both scale with lane, so the speed is one cell per 50 ms; lane 3
            // with viewHeight 30 starts 90 px above and lands after 150 ms.
            this.duration = this.lane * 50;

            this.travel = this.lane * this.viewHeight;

            this.startY = this.viewY - this.travel;

            this.drawY = this.startY;
            break;
        case 6:
            // Shake length in milliseconds, 0 to 1199, after which update switches to state 7.
            this.limit = GameUtils.nextRandom(1200);
            break;
        }

        // Any state change cancels blinking.
        this.setBlink(false);
        if (state == 7) {
            this.frame = -1;
        } else {
            this.frame = this.baseFrame;
        }
    }
    //该函数用来绘制英雄
    public final void draw(Graphics g) {
        byte state = getState();
        // A piece with baseFrame 100 draws nothing in any state.
        if (this.baseFrame != 100) {
            switch (state) {
            case 0:
            case 1:
                return;

            case 4:
                break;

            case 6: //随机抖动
                // nextRandom(4) gives 0 to 3, so each paint jitters the piece by -2 to +1 pixels
                // on each axis.
                this.drawFrame(g, this.drawX - 2 + GameUtils.nextRandom(4),
                        this.drawY - 2 + GameUtils.nextRandom(4), this.frame, this.frameIndex);
                return;

            case 7:
                // update stops frameIndex at 6, so the burst vanishes once its six frames are
                // shown.
                if (this.frameIndex < 6) {
                    break;
                }
                return;

            default:
                if (blink) {
                    // While blink is on, column 2 is shown instead of the current frame, so the
                    // piece flickers every 250 ms.
                    drawFrame(g, this.drawX, this.drawY, this.frame, 2);
                    return;
                }
                this.drawFrame(g, this.drawX, this.drawY, this.frame, this.frameIndex);
                return;
            }
            this.drawFrame(g, this.drawX, this.drawY, this.frame, this.frameIndex);
        }


    }
    //这个函数主要是英雄的动画变化控制
    public final void update(long elapsed) {
        long frameDelay = 125L;
        long blinkDelay = 250L;

        //更新英雄的持续时间
        this.time += elapsed;
        
        // stateTime drives the slide, the drop and the shake limit.
        this.stateTime += elapsed;
        //闪烁开始后不到2秒时继续闪烁
        if (this.time - this.blinkStart < 2000L) {
        	//更新blink的状态，每250毫秒更新一次
            if (this.time - this.lastBlink > blinkDelay) {
            	//每过一次，状态变一次，true变false
            	//false变true
                this.blink = !this.blink;
                this.lastBlink = this.time;
            }
        } else {
            this.setBlink(false);
        }

        //每过125毫秒，animFrame用绕圈的方式进行增数有四个图片的循环
        //更新英雄处于移动中
        if (this.moving && this.time - this.lastAnimTime > frameDelay) {
            this.animFrame = (byte) ((this.animFrame + 1) % 4);
            this.lastAnimTime = this.time;
        }

        int delta;
        switch (this.getState()) {
        case 0:
        case 1:
        case 2:
        default:
            return;

        case 3:
        case 7:
        	//每过一次125，frameIndex数++
            if (this.time - this.lastFrameTime > frameDelay) {
                this.frameIndex++;
                // State 3 loops frameIndex over 0 to 2; state 7 plays once and holds at 6, which
                // draw treats as finished.
                if (this.getState() == 3 && this.frameIndex >= 3
                        || this.getState() == 7 && this.frameIndex >= 6) {
                    if (this.getState() == 7) {
                        this.frameIndex = 6;
                    } else {
                        this.frameIndex = 0;
                    }
                }

                this.lastFrameTime = this.time;
                return;
            }
            return;
        //时间大于limit后进入状态7
        case 6:
            if (stateTime > this.limit) {
                setState((byte) 7);
            }
            break;
        //往返移动，到达边缘后折返一次
        case 4:
            // Distance grows by travel pixels per 200 ms, computed in long; travel 30 at stateTime
            // 100 gives 15, negated unless reversed.
            delta = (int) (this.stateTime * this.travel / 200L * (this.reversed ? 1 : -1));
            int edge = this.viewWidth * (this.reversed ? 1 : -1);
            boolean reached = false;
            // Clamping at one view width keeps the piece from sliding past the neighbouring cell.
            if (Math.abs(delta) >= this.viewWidth) {
                delta = edge;
                reached = true;
            }

            if (this.vertical) {
                // Once bounced, edge has flipped sign with reversed, and subtracting it adds one
                // width back; with viewWidth 30 and a positive first leg, a later delta of -30
                // returns drawY to viewY.
                this.drawY = this.viewY + delta - (this.bounced ? edge : 0);
            } else {
                this.drawX = this.viewX + delta - (this.bounced ? edge : 0) + 52;
            }

            // The turn happens once, and fixed pieces stay at the far edge.
            if (reached && !this.fixed && !this.bounced) {
                this.bounced = true;
                this.reversed = !this.reversed;
            }
            break;
        //下落到目标位置
        case 5:
            // The long casts keep stateTime * travel from overflowing int; on reaching viewY the
            // piece snaps there and rests in state 2.
            this.drawY = (int) ((long) this.startY + this.stateTime * (long) this.travel / (long) this.duration);
            if (this.drawY >= this.viewY) {
                this.drawY = this.viewY;
                this.setState((byte) 2);
            }
        }

    }
    //第一次初始化加载数据
    public static void loadImages() {
        // Each array is loaded only when null, so repeated calls cost nothing after the first.
        if (starsImage == null) {
        	starsImage = GameUtils.loadImage("stars.png");
        }

        int index;
        if (bakuImages == null) {
            bakuImages = new Image[6];

            for (index = 0; index < bakuImages.length; ++index) {
            	
                // Burst images are numbered from 1, the other sheets below from 0.
                bakuImages[index] = GameUtils.loadImage(new StringBuffer()
                		.append("baku").append(index + 1).append(".png").toString());
            }
        }

        if (skillImages == null) {
            skillImages = new Image[3];

            for (index = 0; index < skillImages.length; ++index) {
                skillImages[index] = GameUtils.loadImage(new StringBuffer()
                		.append("skill").append(index).append(".png").toString());
            }
        }

        if (boomImages == null) {
            boomImages = new Image[4];

            for (index = 0; index < boomImages.length; ++index) {
                boomImages[index] = GameUtils.loadImage(new StringBuffer()
                		.append("boom").append(index).append(".png").toString());
            }
        }

        if (jiguangImages == null) {
            jiguangImages = new Image[6];

            for (index = 0; index < jiguangImages.length; ++index) {
                jiguangImages[index] = GameUtils.loadImage(new StringBuffer()
                		.append("jiguang").append(index).append(".png").toString());
            }
        }

        if (skillLightImage == null) {
        	skillLightImage = GameUtils.loadImage("skill_light.png");
        }

    }
    //参数分别是画笔，x，y坐标，显示第几排，第几列
    //该函数主要是绘制图片展现英雄动画效果
    private void drawFrame(Graphics g, int x, int y, int frame, int index) {
        if (frame == -1) {
            // Burst images are centred 15 px into the piece, about half its 29-pixel cell.
            x += 15;
            y += 15;
            g.drawImage(bakuImages[index], x, y, Graphics.HCENTER | Graphics.VCENTER);

            if (this.mode > 0) {
                switch (this.mode) {
                case 1:
                    // Only four boom frames exist, so burst frames 4 and 5 show no boom.
                    if (index < 4) {
                        g.drawImage(boomImages[index], x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    return;

                case 2:
                    int maxRepeat = skillLightImage.getWidth();
                    // The strip starts 8 px further left each frame and is tiled up to x 320, so
                    // it scrolls left across the row.
                    int startX = -index << 3;

                    while (startX <= 320) {
                        g.drawImage(skillLightImage, startX, y, Graphics.VCENTER | Graphics.LEFT);
                        startX += maxRepeat;
                    }
                    break;

                case 3:
                    // The cross of light is drawn only for frames 0 to 2. jiguang0 is tiled across
                    // the play area and jiguang1 down it.
                    if (index < 3) {
                    	BaseScreen area = GameCanvas.getGameScreen();
                        int clipY = y - (jiguangImages[0].getHeight() >> 1);
                        //横向的光
                        g.setClip(area.viewX, clipY, area.viewWidth, jiguangImages[0].getHeight());

                        for (int lightX = area.viewX; lightX < area.viewX + area.viewWidth; lightX += jiguangImages[0].getWidth()) {
                            g.drawImage(jiguangImages[0], lightX, clipY, Graphics.TOP | Graphics.LEFT);
                        }

                        //纵向的光
                        int clipX = x - (jiguangImages[1].getWidth() >> 1);
                        g.setClip(clipX, area.viewY, jiguangImages[1].getWidth(), area.viewHeight);

                        for (int lightY = area.viewY; lightY < area.viewY + area.viewHeight; lightY += jiguangImages[1].getHeight()) {
                            g.drawImage(jiguangImages[1], clipX, lightY, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Restores the full 320 x 240 screen clip changed by the light cross.
                    g.setClip(0, 0, 320, 240);
                    if (index < 4) {
                        // Frames 0 to 3 use entries 2 to 5, after the two tiles used for the
                        // cross.
                        g.drawImage(jiguangImages[index + 2], x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                return;
            }
        } else {
            int left = x;
            int top = y;
            //绘制动画显示第几排的第几列显示的是图片
            GameUtils.drawClipped(g, starsImage, left, top, 29, 29, index * 29, frame * 29);
            if (this.mode > 0) {
                // The skill overlay is left off while the piece slides.
                if (this.getState() != 4) {
                	// flashFrame / 4 picks the overlay column; the counter runs 0 to 15, then
                	// loops 8 to 15, so columns 0 to 3 play once and then 2 and 3 repeat.
                	GameUtils.drawClipped(g, skillImages[this.mode - 1], left, top, 29, 29, flashFrame / 4 * 29, 0);
                    ++flashFrame;
                    if (flashFrame == 16) {
                    	flashFrame = 8;
                    }
                }
            } else {
            	// With no mode the overlay restarts from column 0 next time one is set.
            	flashFrame = 0;
            }
        }

    }
}
