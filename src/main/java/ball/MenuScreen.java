/*
 * Drives the front end. screenState 0 plays the intro, 1 shows the sliding main menu, and 2, 3 and
 * 4 show a book page with a title and either a scrolling message, a bulleted list or a check list.
 * Each show method sets screenState, loads images and rebuilds titleLabel, messageBox or items as
 * ScrollPanels. paint then draws them every frame, and handleInput reads keys, moves the selection
 * and returns a code for the next screen, or -1 to stay. What a page does depends on both
 * screenState and GameCanvas.getScreenState(), so the same list code serves help, rankings,
 * options and the pause menu.
 */
package ball;

import app.online.NameInputScreen;
import app.online.NetStatus;
import app.online.RecordStorage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Constants {

    /**
     * 0 shows the local ranking and 1 the online one. Key mask 0x180A0 toggles it in handleInput,
     * and leaving the ranking with the back key sets it back to 0.
     */
    private int rankingView;
    /**
     * Progress of the online ranking request, advanced in handleInput and read by paint to choose
     * its overlay.
     */
    private int onlineStep;
    /**
     * Active options row, 0 for sound and 1 for upload. handleInput copies it from the selection,
     * and paint reads it to draw the upload box and the soft icons.
     */
    private static int optionItem;
    /**
     * Progress of the phone number upload, shared by handleInput and paint.
     */
    private static int uploadStep;
    /**
     * Page kind: 0 intro, 1 main menu, 2 message, 3 bulleted list, 4 check list.
     */
    private int screenState;

    private GameCanvas controller;
    /**
     * Counts frames painted in the intro and the main menu; it drives the blinking prompt and
     * picks one of the four shanImages frames.
     */
    private static int frameCounter;
    private static Image[] openImages;
    /**
     * ARGB pixels of open0.png, drawn as 360 wide rows. Only their alpha bytes are rewritten each
     * frame for the fade in.
     */
    private static int[] openPixels;
    /**
     * Pixels of sound.png kept for the intro's second fade. soundImage stays null meanwhile and is
     * reloaded when that fade ends or the intro is skipped.
     */
    private static int[] soundPixels;
    private static Image nameImage;
    private static Image soundImage;
    private static Image[] boxImages;
    private static Image[] shanImages;
    private static Image[] selectedItemImages;
    private static Image[] itemImages;
    /**
     * Vertical offset of the intro scroll. It starts at 0 and drops by 2 per frame until open1 has
     * fully scrolled up.
     */
    private static int scrollY;
    /**
     * Fade levels from 0 to 255, first for the opening picture and then for the title picture.
     * When both reach 255 the intro is over.
     */
    private static int splashAlpha;
    private static int introAlpha;
    /**
     * True until the intro finishes or is skipped. While it is set, showIntro loads the intro
     * pictures and the intro sound, and handleInput watches for the end.
     */
    private boolean introPending;

    /**
     * The table's length, 7, is also the number of frames a main menu move lasts, and moveStep
     * indexes it.
     */
    private static final int bounceOffsets[] = {1, 2, 3, 4, 3, 2, 1}; // 弹跳的位移量
    /**
     * Shared by the main menu, where it indexes menuKeys, and the list pages, where it indexes
     * items. showMainMenu and setItems reset it to 0.
     */
    private static int selectedIndex;
    /**
     * A main menu move in progress. moveDirection 0 goes to the previous entry and 1 to the next,
     * and moveStep counts the frames drawn so far.
     */
    private static boolean isMoving;
    private static int moveStep;
    private static int moveDirection;
    /**
     * Image name stems for the ten main menu entries; each loads as stem.png and stemB.png. The
     * order must match the selectedIndex cases in handleInput.
     */
    private static String menuKeys[] =
            {
                    "timemode",
                    "classicmode",
                    "puzzmode",
                    "endlessmode",
                    "moregame",
                    "options",
                    "highsocre",
                    "help",
                    "about",
                    "exit"
            };
    /**
     * Set by showPauseMenu. It records which list is showing and decides what confirming entry 3
     * does.
     */
    private boolean withRetry;
    private Image bulletImage;
    private Image checkImage;
    private Image refreshImage;
    private Image bookImage;
    private ScrollPanel titleLabel;
    private ScrollPanel messageBox;
    private ScrollPanel items[];
    /**
     * itemHighlighted and itemChecked run parallel to items, one flag per row, and setItems
     * rebuilds all three together.
     */
    private boolean[] itemHighlighted;
    private boolean[] itemChecked;
    private int[] itemTimers;
    /**
     * x at which the saved phone number is drawn, 10 pixels inside the upload row's text; set by
     * showOptions.
     */
    private int textX;
    /**
     * When set, the next paint of the options page rebuilds the list and moves the highlight to
     * the upload row, then clears the flag.
     */
    public static boolean phoneSaved = false;
    /**
     * Cleared when the time mode is chosen from the main menu.
     */
    public static boolean nameAccepted = false;

    public MenuScreen(GameCanvas gc) {
        // Starting true makes the first showIntro load the intro pictures and the intro sound.
        introPending = true;
        rankingView = 0;
        onlineStep = 0;
        // One timer slot per index 0..10. showOptions sets them to -1.
        itemTimers = new int[11];
        controller = gc;
    }

    /**
     * Draws the page for screenState. Only the intro and the main menu advance frameCounter; the
     * book pages do not animate.
     */
    public final void paint(Graphics g) {
        // The clip spans 360 by 360 starting 20 left of and 60 above the 320 by 240 screen, the
        // same area the backgrounds are drawn into.
        g.setClip(-20, -60, 360, 360);
        switch (screenState) {
            case 0:
                drawSplashScreen(g);
                frameCounter++;
                return;

            case 1:
                drawMainMenu(g);
                frameCounter++;
                return;

            case 2:
            case 3:
            case 4:
                {
                    int i;
                    int i1 = 0;
                    int j = 0;
                    g.setClip(-20, -60, 360, 360);
                    // Fills the screen in the last colour set before the book is drawn over it.
                    g.fillRect(0, 0, 320, 240);
                    drawBook(g);
                    // Only GameCanvas screen state 4, the options page, has work before the title:
                    // using up the phoneSaved flag.
                    switch (GameCanvas.getScreenState()) {
                        default:
                            break;
                        case 4:
                            // setItems selects item 0, so the highlight is moved by hand to item
                            // 1, the upload setting, with optionItem matched to it. The flag is
                            // cleared whether or not it was set, so it acts on a single frame.
                            if (phoneSaved) {
                                if (NetStatus.phone != "")
                                    setItems(UiStrings.settingsMenu, ScoreStore.getFlags());
                                itemHighlighted[0] = false;
                                items[0].unhighlight();
                                itemHighlighted[1] = true;
                                items[1].highlight();
                                selectedIndex = 1;
                                optionItem = 1;
                            }
                            phoneSaved = false;
                            break;
                    }
                    // The title is drawn on every book page, before the page body.
                    titleLabel.paintText(g);
                    switch (screenState) {
                        default:
                            break;

                        case 2:
                            messageBox.paintText(g);
                            // The local ranking prints ScoreStore.scores in a column at x 120. The
                            // online ranking prints the server's scores plus phoneTails at x 185.
                            if ((GameCanvas.screenState == 6) && (rankingView == 0)) {
                                messageBox.paintNumbers(g, ScoreStore.scores, 120);
                            } else if ((GameCanvas.screenState == 6) && (rankingView == 1)) {
                                messageBox.paintOnlineScores(g);
                                messageBox.paintNumbers(g, ScoreStore.phoneTails, 185);
                            }

                            break;
                        case 3:
                            if (items != null) {
                                // Each row gets a bullet right aligned 2 pixels left of its text
                                // and centred on the row, then raised 20 pixels. For a row at top
                                // 100 with height 16 and a 6 pixel bullet, the bullet's top is 100
                                // + 5 - 20 = 85.
                                for (i = 0; i < items.length; i++) {
                                    items[i].paintText(g);
                                    if (itemHighlighted != null) {
                                        i1 = (items[i].left - 2);
                                        j = (items[i].top + ((items[i].height - bulletImage.getHeight()) >> 1)) - 20;
                                        g.drawImage(bulletImage, i1, j, Graphics.TOP | Graphics.RIGHT);
                                    }
                                }

                            }
                            break;
                        case 4:
                            if (items != null) {
                                for (i = 0; i < items.length; i++) {
                                    items[i].paintText(g);
                                    if (itemHighlighted != null) {
                                        int i2;
                                        int i3;
                                        if (screenState == 4) {
                                            i1 = (items[i].left - 2);
                                            // check.png holds two glyphs side by side, and i2 is
                                            // half its width. The clip keeps the strip from i1 -
                                            // i2 to i1. A checked row draws the image with its
                                            // right edge at i1, so the right glyph shows; an
                                            // unchecked row shifts it right by i2, so the left
                                            // glyph shows. With width 20 and i1 98, the strip is
                                            // 88 to 98.
                                            i2 = checkImage.getWidth() >> 1;
                                            i3 = checkImage.getHeight();
                                            j = (items[i].top + ((items[i].height - checkImage.getHeight()) >> 1)) - 20;
                                            // only one half of the check image is visible, chosen by the item's state
                                            g.setClip(i1 - i2, j, i2, i3);
                                            switch (GameCanvas.getScreenState()) {
                                                default:
                                                    g.drawImage(checkImage, i1 + ((itemChecked[i]) ? 0 : i2), j, Graphics.TOP | Graphics.RIGHT);
                                                    break;
                                                case 4:
                                                    switch (i) {

                                                        case 0: //音效设置

                                                            g.drawImage(checkImage, i1 + ((itemChecked[i]) ? 0 : i2), j, Graphics.TOP | Graphics.RIGHT);
                                                            break;
                                                        case 1: //网络设置
                                                            // On the options page, row 1 uses the bullet image
                                                            // under the same half-width clip instead of the
                                                            // check image.
                                                            g.drawImage(bulletImage, i1 + ((itemChecked[i]) ? 0 : i2), j, Graphics.TOP | Graphics.RIGHT);
                                                            break;
                                                    }
                                                    break;
                                            }
                                            g.setClip(0, 0, 320, 240);
                                        } else {
                                            i1 = (items[i].left - 2);
                                            j = (items[i].top + ((items[i].height - bulletImage.getHeight()) >> 1));
                                            g.drawImage(bulletImage, i1, j, Graphics.TOP | Graphics.RIGHT);
                                        }
                                    }
                                }

                            }
                            break;
                    }
                    // Ranking pages choose soft icons and overlays by rankingView and, for the
                    // online view, by onlineStep.
                    switch (GameCanvas.getScreenState()) {
                        default:
                            break;
                        case 5: //排行榜
                            switch (rankingView) {
                                default:
                                    break;

                                case 0: //游戏排行榜
                                    GameCanvas.drawSoftIcon(g, 0, 0);
                                    GameCanvas.drawSoftIcon(g, 1, 1);
                                    break;
                                case 1: //网络排行榜
                                    switch (onlineStep) {
                                        default:
                                            break;
                                        case 0:
                                            // The refresh prompt sits at the left of the extended
                                            // area with its bottom at y 300, that is 240 + 60, the
                                            // area's lower edge.
                                            g.setClip(-20, 0, 340, 360);
                                            g.drawImage(refreshImage, -20, 240 - refreshImage.getHeight() + 60, Graphics.TOP | Graphics.LEFT);
                                            GameCanvas.drawSoftIcon(g, 1, 1);
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                            // Steps 1 to 3 show the NetStatus text, if any, while
                                            // the request runs and after it ends.
                                            if (NetStatus.instance.hasStatusText()) {
                                                NetStatus.instance.paintStatus(g);
                                            }
                                            break;
                                        case 4: //未输入手机号
                                            g.setColor(0xffffff);
                                            // A white band centred on y 120, tall enough for one
                                            // line of small text plus 5 pixels above and below,
                                            // with the message in black.
                                            g.fillRect(0, 120 - FONT_SMALL.getHeight() - 5, 320, FONT_SMALL.getHeight() + 10);
                                            g.setColor(0);
                                            g.drawString("未输入手机号", 160, 120 - FONT_SMALL.getHeight(), Graphics.TOP | Graphics.HCENTER);
                                            break;
                                        case 5:
                                            GameCanvas.drawSoftIcon(g, 0, 0);
                                            GameCanvas.drawSoftIcon(g, 1, 1);
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    switch (GameCanvas.getScreenState()) {
                        default:
                            break;

                        case 4:
                            switch (optionItem) {
                                default:
                                    break;
                                case 1: //网络上传设置
                                {
                                    // On the upload row a 150 by 30 box is drawn just below the
                                    // row's text, one small font line plus 2 pixels lower. The
                                    // saved phone number or the request status appears in it.
                                    i = items[1].left - 2;
                                    int k = items[1].top + ((items[1].height - checkImage.getHeight()) >> 1) + FONT_SMALL.getHeight() + 2;
                                    g.setColor(0x3333FF);
                                    g.drawRect(i, k, 150, 30);
                                    switch (uploadStep) {
                                        case 0:
                                            // uploadStep 0 shows the saved number in yellow at
                                            // textX; 1 and 3 show only the request status, and 2
                                            // shows both.
                                            if (NetStatus.phone != "") {
                                                g.setColor(0xFFFF00);
                                                g.drawString(NetStatus.phone, textX, k + 10, 0);
                                            }
                                            break;
                                        case 1:
                                        case 3:
                                            if (NetStatus.instance.hasStatusText()) {
                                                NetStatus.instance.paintStatus(g);
                                            }
                                            break;
                                        case 2:
                                            if (NetStatus.phone != "") {
                                                g.setColor(0xFFFF00);
                                                g.drawString(NetStatus.phone, textX, k + 10, 0);
                                            }
                                            if (NetStatus.instance.hasStatusText()) {
                                                NetStatus.instance.paintStatus(g);
                                            }
                                            break;


                                    }
                                }
                                break;
                            }
                            break;
                    }
                    // Soft icons for the options page depend on the active row and, for the upload
                    // row, on uploadStep. Other pages choose them by GameCanvas screen state.
                    switch (GameCanvas.getScreenState()) {
                        default:
                            break;
                        case 4:
                            switch (optionItem) {
                                default:
                                    break;
                                case 0:
                                    GameCanvas.drawSoftIcon(g, 1, 1);
                                    break;
                                case 1: //网络上传设置
                                    switch (uploadStep) {
                                        default:
                                            break;

                                        case 0:
                                            // With a saved phone number, idle upload step 0 also
                                            // shows a label at the bottom left of the extended
                                            // area.
                                            if ((NetStatus.phone != "") && (GameCanvas.getScreenState() != 14)) {
                                                g.setClip(-20, -60, 360, 360);
                                                g.drawString("上传手机号", -20, (240 - FONT_SMALL.getHeight()) + 60, Graphics.TOP | Graphics.LEFT);
                                            }
                                            GameCanvas.drawSoftIcon(g, 1, 1);
                                            break;
                                    }
                                    break;
                            }
                            break;

                        // Message pages 6, 8, 9, 16 and 18 draw icon 1 only; list pages 7, 14, 15
                        // and 17 draw icons 0 and 1; page 13 draws icon 0 only.
                        case 6:
                        case 8:
                        case 9:
                        case 16:
                        case 18:
                            GameCanvas.drawSoftIcon(g, 1, 1);
                            break;

                        case 7:
                        case 14:
                        case 15:
                        case 17:
                            GameCanvas.drawSoftIcon(g, 0, 0);
                            GameCanvas.drawSoftIcon(g, 1, 1);
                            break;

                        case 13:
                            GameCanvas.drawSoftIcon(g, 0, 0);
                            break;
                    }
                }
                return;
        }
    }

    /**
     * Three phases keyed by the fade levels: fade in the opening picture, then scroll it up and
     * fade in the title picture, then show the title with a blinking prompt. Each call draws one
     * frame and advances the phase's counters.
     */
    private void drawSplashScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(-20, -60, 360, 360);
        if (splashAlpha < 255) {
            // fade in the first opening picture
            if ((splashAlpha += 8) >= 255) {
                splashAlpha = 255;
            }
            for (int i = 0; i < openPixels.length; i++) {
                // Only the alpha byte is replaced and the colour bits are masked back in, so
                // rewriting the same array every frame does not build up.
                openPixels[i] = splashAlpha << 24 | openPixels[i] & 0xffffff;
            }
            g.translate(-20, -60);
            g.drawRGB(openPixels, 0, 360, 0, 0, 360, 360, true);
            g.setColor(0xCCAA00);
            g.drawString("跳过", 358, 358, Graphics.BOTTOM | Graphics.RIGHT);
            g.translate(20, 60);
        } else if (introAlpha < 255) {
            // scroll the opening up, then fade in the title picture
            g.translate(-20, -60);
            // Both pictures move up 2 pixels per frame. open1 sits 360 pixels below the top of the
            // first picture, directly beneath it. The title fade starts only once scrollY has
            // passed minus open1's height. Only the rows still on screen are passed, starting
            // -scrollY rows into the array, since a host need not clip drawRGB above the top.
            g.drawRGB(openPixels, -scrollY * 360, 360, 0, 0, 360, 360 + scrollY, true);
            g.drawImage(openImages[1], 0, scrollY + 240 + 120, Graphics.TOP | Graphics.LEFT);
            g.translate(20, 60);
            if (scrollY > -openImages[1].getHeight()) {
                scrollY -= 2;
            } else {
                if ((introAlpha += 8) >= 255) {
                    introAlpha = 255;
                }
                for (int i = 0; i < soundPixels.length; i++) {
                    soundPixels[i] = introAlpha << 24 | soundPixels[i] & 0xffffff;
                }
                g.translate(-20, -60);
                g.drawRGB(soundPixels, 0, 360, 0, 0, 360, 360, true);
                g.translate(20, 60);
                // Once the title picture is fully opaque, the pixel buffers are dropped and
                // collected, and the title images load as normal Images for the third phase and
                // the main menu.
                if (introAlpha >= 255) {
                    openImages = null;
                    openPixels = null;
                    soundPixels = null;
                    System.gc();
                    nameImage = GameUtils.loadImage("name.png");
                    soundImage = GameUtils.loadImage("sound.png");
                }
            }
            g.setColor(0xCCAA00);
            // The skip label ends up at local 338, 298 in both phases: here +20, +60 plus 318,
            // 238, and in the first phase -20, -60 plus 358, 358.
            g.translate(20, 60);
            g.drawString("跳过", 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
            g.translate(-20, -60);
        } else {
            g.drawImage(soundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // blinking prompt
            if (frameCounter % 4 < 2) {
                g.setColor(0x0000FF);
                g.drawString("按任意键继续", 161, 181, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                g.drawString("按任意键继续", 160, 180, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws a two-slot carousel clipped to y 150 to 238: the current entry in a box at y 150 and
     * the next entry below it at y 200. While a move runs, both slide by offsetY, extra boxes
     * appear above and below, and the current entry uses its B image.
     */
    private void drawMainMenu(Graphics g) {
        drawBackground(g);
        g.drawImage(nameImage, (320 - nameImage.getWidth()) / 2, 18, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 320, 240);
        g.setClip(0, 150, 320, 88);
        int offsetY = 0;
        int bounce = 0;
        if (isMoving) {
            if (moveDirection == 0) {
                // offsetY changes by about 7 pixels per frame, up to 42 at moveStep 6, since 6 *
                // 50 / 7 truncates to 42. Direction 0 slides down and direction 1 slides up by the
                // same amounts.
                offsetY = moveStep * 50 / bounceOffsets.length;
            } else {
                offsetY = -moveStep * 50 / bounceOffsets.length;
            }
        }
        if (isMoving) {
            // The two shanImages copies spread apart by 5 times the bounce table: 5, 10, 15, 20,
            // 15, 10 and 5 pixels over the seven frames.
            bounce = 5 * bounceOffsets[moveStep];
        }
        g.drawImage(shanImages[frameCounter % 4], 88 - bounce, 153, Graphics.TOP | Graphics.LEFT);
        // 2: mirrored
        g.drawRegion(shanImages[frameCounter % 4], 0, 0, shanImages[frameCounter % 4].getWidth(), shanImages[frameCounter % 4].getHeight(), 2, bounce + 216,
                153, Graphics.TOP | Graphics.LEFT);
        int current = selectedIndex;
        g.drawImage(boxImages[isMoving ? 0 : 1], 104, offsetY + 150, Graphics.TOP | Graphics.LEFT);
        g.drawImage(isMoving ? selectedItemImages[current] : itemImages[current], 127 + (isMoving ? 1 : 0), offsetY + 157, Graphics.TOP | Graphics.LEFT);
        // The entry below wraps from the last index, 9, back to 0.
        int next = selectedIndex >= menuKeys.length - 1 ? 0 : selectedIndex + 1;
        g.drawImage(boxImages[0], 104, offsetY + 200, Graphics.TOP | Graphics.LEFT);
        g.drawImage(selectedItemImages[next], 128, offsetY + 207, Graphics.TOP | Graphics.LEFT);
        if (isMoving) {
            g.drawImage(boxImages[0], 104, offsetY + 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(boxImages[0], 104, offsetY + 250, Graphics.TOP | Graphics.LEFT);
        }
        // After the seventh frame the move ends and the selection changes: direction 0 steps back,
        // wrapping 0 to 9, and direction 1 steps forward, wrapping 9 to 0.
        if (isMoving && ++moveStep >= bounceOffsets.length) {
            isMoving = false;
            if (moveDirection == 0) {
                if (--selectedIndex < 0) {
                    selectedIndex = menuKeys.length - 1;
                }
            } else if (++selectedIndex > menuKeys.length - 1) {
                selectedIndex = 0;
            }
        }
        GameCanvas.drawSoftIcon(g, 0, 0);
    }

    /**
     * Draws soundImage with its corner at the extended area's origin, -20, -60, and restores the
     * translation.
     */
    private static void drawBackground(Graphics g) {
        g.translate(-20, -60);
        g.drawImage(soundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.translate(20, 60);
    }

    /**
     * Called once per update. On book pages it routes by screenState and then by GameCanvas screen
     * state. During the intro it waits for the fades or a skip, and on the main menu it starts
     * moves or returns the chosen entry's code. Returns -1 to stay on the current screen.
     */
    public final int handleInput() {
        if ((screenState == 2 || screenState == 3 || screenState == 4)) {
            switch (screenState) {
                default:
                    break;

                case 2:
                    // Scrolling checks held keys, while the other keys check presses.
                    if (controller.isKeyHeld(0x2008)) {
                        messageBox.scrollUp();
                    } else if (controller.isKeyHeld(0x4200)) {
                        messageBox.scrollDown();
                    } else if (controller.isKeyPressed(0xA0040)) {
                        // On page 17 the confirm mask submits the score, except in level 2, which
                        // does not score, and returns 3. On other message pages confirm does
                        // nothing.
                        if (GameCanvas.getScreenState() == 17) {
                            if (GameCanvas.getGameScreen().getLevel() != 2) {
                                ScoreStore.playerName = ScoreStore.nameInput;
                                ScoreStore.submitScore(GameCanvas.getGameScreen().score, GameCanvas.getGameScreen().getLevel());
                            }
                            return 3;
                        }
                    } else if (controller.isKeyPressed(0x100000)) {
                        // The back key maps each message page to a return code: 8 gives 7, 9 and
                        // 18 give 3, 6 gives 5, 17 gives 13, and 16 gives 15. Other pages ignore
                        // it.
                        switch (GameCanvas.getScreenState()) {
                            case 8:
                                return 7;
                            case 9:
                            case 18:
                                return 3;
                            case 6:
                                return 5;
                            case 17:
                                return 13;
                            case 16:
                                return 15;
                        }
                    }
                    break;

                case 3:
                    if (items != null && items.length > 0) {
                        switch (GameCanvas.getScreenState()) {
                            default:
                                break;

                            // On list page 7, confirm returns 8 and back returns 3; masks 0x2008
                            // and 0x4200 move the selection back and forward with wrap-around.
                            case 7:
                                if (controller.isKeyPressed(0xA0040)) {
                                    return 8;
                                } else if (controller.isKeyPressed(0x100000)) {
                                    return 3;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                } else if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }

                                break;
                            case 14:

                                if (controller.isKeyPressed(0x100000)) {
                                    return 13;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                } else if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;

                            case 15:
                                if (controller.isKeyPressed(0xA0040)) {
                                    return 16;
                                } else if (controller.isKeyPressed(0x100000)) {
                                    return 13;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                } else if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;

                            case 13:
                                // cases fall through on purpose
                                switch (selectedIndex) {
                                    default:
                                        break;

                                    case 0:
                                        if (controller.isKeyPressed(0xA0040)) {
                                            return 12;
                                        }
                                    case 1:
                                        if (controller.isKeyPressed(0xA0040)) {
                                            return 14;
                                        }
                                    case 2:
                                        if (controller.isKeyPressed(0xA0040)) {
                                            return 15;
                                        }
                                    case 3:
                                        {
                                            if (controller.isKeyPressed(0xA0040)) {
                                                // withRetry comes from showPauseMenu, so this choice
                                                // depends on which list that screen was opened with.
                                                if (withRetry) {
                                                    GameCanvas.getGameScreen().reset(true);
                                                    return 12;
                                                } else {
                                                    return 17;
                                                }
                                            }
                                        }
                                    case 4:
                                        if (controller.isKeyPressed(0xA0040)) {
                                            return 17;
                                        }

                                }
                                if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                } else if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }

                                break;

                            case 5: //排行榜
                                switch (rankingView) {
                                    default:
                                        break;

                                    case 0: //游戏排行榜
                                        // Mask 0x180A0 switches to the online view and restarts
                                        // its steps at 0, changing only the title.
                                        if (controller.isKeyPressed(0x180A0)) {
                                            onlineStep = 0;
                                            setTitle(UiStrings.onlineRanking);
                                            rankingView = 1;
                                        }

                                        if (controller.isKeyPressed(0xA0040)) {
                                            return 6;
                                        } else if (controller.isKeyPressed(0x2008)) {
                                            moveSelection(selectedIndex - 1);
                                        } else if (controller.isKeyPressed(0x4200)) {
                                            moveSelection(selectedIndex + 1);
                                        }
                                        break;

                                    case 1: //网络排行榜
                                        // Switching back to the local view is ignored while
                                        // NetStatus reports busy.
                                        if ((NetStatus.busy != true) && controller.isKeyPressed(0x180A0)) {
                                            setTitle(UiStrings.localRanking);
                                            rankingView = 0;
                                        }

                                        switch (onlineStep) {
                                            default:
                                                break;

                                            // onlineStep for the online ranking: 0 waits for confirm,
                                            // 4 means no phone number, 1 polls the request, 2 and
                                            // 3 are success and failure, and 5 is the loaded list.
                                            // After a success, any key in 0x1FFFFE moves to 5.
                                            // After a failure, it returns to 0.
                                            case 0:
                                                if (controller.isKeyPressed(0xA0040)) {
                                                    // With no phone number saved, step 4 shows a notice
                                                    // instead of starting request 3.
                                                    if (NetStatus.phone == "") {
                                                        onlineStep = 4;
                                                    } else {
                                                        RecordStorage.startRequest(3);
                                                        onlineStep = 1;
                                                    }
                                                }
                                                break;

                                            case 1:

                                                if (NetStatus.busy != true) {
                                                    if (RecordStorage.isSuccessCode()) {
                                                        onlineStep = 2;
                                                    } else {
                                                        onlineStep = 3;
                                                    }
                                                }

                                                break;

                                            case 2:
                                                if (controller.isKeyPressed(0x1FFFFE)) {
                                                    onlineStep = 5;
                                                    NetStatus.instance.clearStatus();
                                                }

                                                break;

                                            case 3:
                                                if (controller.isKeyPressed(0x1FFFFE)) {
                                                    onlineStep = 0;
                                                    NetStatus.instance.clearStatus();
                                                }

                                                break;
                                            case 4: //未输入手机号
                                                if (controller.isKeyPressed(0x1FFFFE)) {
                                                    onlineStep = 0;
                                                }
                                                break;

                                            case 5:
                                                if (controller.isKeyPressed(0xA0040)) {
                                                    return 6;
                                                } else if (controller.isKeyPressed(0x2008)) {
                                                    moveSelection(selectedIndex - 1);
                                                } else if (controller.isKeyPressed(0x4200)) {
                                                    moveSelection(selectedIndex + 1);
                                                }
                                                break;
                                        }
                                        break;
                                }
                                // The back key leaves either view, resetting both to the local
                                // view and step 0, and returns 3.
                                if (controller.isKeyPressed(0x100000)) {
                                    onlineStep = 0;
                                    rankingView = 0;
                                    return 3;
                                }
                                break;

                            case 4:
                                if (controller.isKeyPressed(0x100000)) {
                                    return 3;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                } else if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;
                        }

                    }
                    break;
                case 4:
                    if (items != null && items.length > 0) {
                        switch (GameCanvas.getScreenState()) {
                            default:
                                break;
                            case 14:
                                if (controller.isKeyPressed(0xA0040)) {
                                    // Turning sound on plays a sound right away so the change is
                                    // heard. The new value is stored through ScoreStore.setFlag and saved.
                                    itemChecked[selectedIndex] = (!itemChecked[selectedIndex]);
                                    SoundManager.enabled = itemChecked[selectedIndex];
                                    if (SoundManager.enabled) {
                                        controller.playSound(519);
                                    }
                                    ScoreStore.setFlag(ScoreStore.soundFlag, SoundManager.enabled);
                                    ScoreStore.saveSafely();
                                }
                                if (controller.isKeyPressed(0x100000))
                                {
                                    return 13;

                                }
                                break;
                            case 15:
                                if (controller.isKeyPressed(0x100000))
                                {
                                    return 13;

                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                }
                                if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;
                            case 4:
                                switch (optionItem) {
                                    default:
                                        break;
                                    case 0:
                                        // On the options page the toggle uses mask 0x20040 rather
                                        // than the 0xA0040 that the other pages use for confirm.
                                        if (controller.isKeyPressed(0x20040)) {
                                            itemChecked[selectedIndex] = (!itemChecked[selectedIndex]);
                                            SoundManager.enabled = itemChecked[selectedIndex];
                                            if (SoundManager.enabled) {
                                                controller.playSound(519);
                                            }
                                            ScoreStore.setFlag(ScoreStore.soundFlag, SoundManager.enabled);
                                            ScoreStore.saveSafely();
                                        }
                                        break;
                                    case 1:
                                        // uploadStep for the upload setting: 0 is idle, 1 polls
                                        // the request started by startRequest(2), and 2 and 3 are
                                        // the result. After a result, any key in 0x1FFFFE returns
                                        // to 0 and clears the status text.
                                        switch (uploadStep) {
                                            case 0:

                                                if (controller.isKeyPressed(0x20040)) {
                                                    NameInputScreen ns = new NameInputScreen(MainMIDlet.current);

                                                    // Set before the form shows, since the host may hide the canvas at once.
                                                    GameCanvas.skipPause = true;
                                                    ns.showDisplayable(null, ns.getForm());
                                                }
                                                // Mask 0x80000 starts upload request 2, but only
                                                // when a phone number is saved.
                                                if (NetStatus.phone != "" && controller.isKeyPressed(0x80000)) {
                                                    RecordStorage.startRequest(2);
                                                    uploadStep = 1;
                                                }
                                                break;

                                            case 1:
                                                if (NetStatus.busy != true) {
                                                    if (RecordStorage.isSuccessCode()) {
                                                        uploadStep = 2;
                                                    } else {
                                                        uploadStep = 3;
                                                    }
                                                }
                                                break;

                                            case 2:
                                            case 3:
                                                if (controller.isKeyPressed(0x1FFFFE)) {
                                                    uploadStep = 0;
                                                    NetStatus.instance.clearStatus();
                                                }
                                                break;


                                        }
                                        break;
                                }

                                // optionItem is set from the selection after the mode handling
                                // above. A selection change made below takes effect on the next
                                // call.
                                switch (selectedIndex) {
                                    default:
                                        break;
                                    case 0: //音效设置
                                        optionItem = 0;
                                        break;
                                    case 1: //网络上传设置

                                        optionItem = 1;
                                        break;
                                }
                                // While NetStatus reports busy, back and selection moves are
                                // ignored.
                                if (NetStatus.busy != true) {
                                    if (controller.isKeyPressed(0x100000)) {
                                        return 3;
                                    } else if (controller.isKeyPressed(0x2008)) {
                                        moveSelection(selectedIndex - 1);
                                    }
                                    if (controller.isKeyPressed(0x4200)) {
                                        moveSelection(selectedIndex + 1);
                                    }
                                }
                                break;
                            case 5: //排行榜
                                if (controller.isKeyPressed(0x100000)) {
                                    return 3;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                }
                                if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;
                            case 7:
                                if (GameCanvas.getScreenState() == 7) {
                                    return 3;
                                } else if (controller.isKeyPressed(0x2008)) {
                                    moveSelection(selectedIndex - 1);
                                }
                                if (controller.isKeyPressed(0x4200)) {
                                    moveSelection(selectedIndex + 1);
                                }
                                break;
                        }

                    }
                    break;
            }
        } else if (introPending) {
            // The intro ends by itself once both fades reach 255. The looping intro music stops,
            // the menu sound plays, introPending is cleared so this runs once, and 3 is returned.
            if ((introAlpha >= 255) && (splashAlpha >= 255)) {
                controller.stopSound();
                controller.playSound(518);
                introPending = false;
                return 3;
            }
            // Mask 0x100000 skips the intro. It drops the pixel buffers and loads the title images
            // the third phase would have loaded.
            if (controller.isKeyPressed(0x100000)) {
                openImages = null;
                openPixels = null;
                soundPixels = null;
                System.gc();
                nameImage = GameUtils.loadImage("name.png");
                soundImage = GameUtils.loadImage("sound.png");
                controller.stopSound();
                introPending = false;
                return 3;
            }
        } else if (isMoving != true) {
            if (controller.isKeyPressed(0xA0040)) {
                controller.playSound(518);
                switch (selectedIndex) {
                    default:
                        break;
                    case 0:
                    case 1:
                    case 2:
                        //游戏模式
                        switch (selectedIndex) {
                            default:
                                break;
                            case 0: //时间模式
                                TimerScreen.helpPage = 0;
                                // Every mode entry, including endless mode below, raises
                                // BallBoard.idle before leaving the menu.
                                BallBoard.idle = true;
                                PuzzleBoard.getInstance().setCursor(0);
                                GameCanvas.getGameScreen().setLevel(0);
                                nameAccepted = false;
                                NameInputScreen ns = new NameInputScreen(MainMIDlet.current);

                                // Set before the form shows, since the host may hide the canvas at once.
                                GameCanvas.skipPause = true;
                                ns.showDisplayable(null, ns.getForm());
                                break;
                            case 1: //经典模式
                                TimerScreen.helpPage = 0;
                                BallBoard.idle = true;
                                PuzzleBoard.getInstance().setCursor(1);
                                GameCanvas.getGameScreen().setLevel(1);
                                break;
                            case 2: //解谜模式
                                TimerScreen.helpPage = -1;
                                BallBoard.idle = true;
                                PuzzleBoard.getInstance().setCursor(2);
                                GameCanvas.getGameScreen().setLevel(2);
                                break;

                        }
                        GameCanvas.clearScore();
                        // Modes 0 to 2 share this exit. Only the time mode also opens the name
                        // form and clears nameAccepted.
                        return 11;

                    case 4: //更多游戏

                        // menuIndex tells apart the two entries that return 10: 1 for more games
                        // and 0 for exit.
                        controller.menuIndex = 1;
                        return 10;

                    case 5: //选项设置
                        return 4;

                    case 6: //排行榜
                        return 5;

                    case 3: //无尽模式
                        BallBoard.idle = true;
                        // Endless mode returns 18 until the first maxLevels entry of PuzzleBoard
                        // reaches 12. After that it sets endless mode and returns 12.
                        if (PuzzleBoard.getInstance().maxLevels[0] < 12) {
                            return 18;
                        } else {
                            GameCanvas.setEndlessMode();
                            return 12;
                        }
                    case 7: //帮助
                        return 7;

                    case 8: //关于
                        return 9;

                    case 9: //退出
                        controller.menuIndex = 0;
                        return 10;
                }
            } else if (controller.isKeyHeld(0x2008)) {
                controller.playSound(518);
                isMoving = true;
                moveStep = 0;
                moveDirection = 0;
            } else if (controller.isKeyHeld(0x4200)) {
                controller.playSound(518);
                isMoving = true;
                moveStep = 0;
                moveDirection = 1;
            }
        }
        return -1;
    }

    /**
     * Drops the carousel images. showMainMenu reloads them because it checks selectedItemImages,
     * boxImages and shanImages for null; itemImages is reloaded together with selectedItemImages.
     */
    public static void releaseImages() {
        itemImages = null;
        selectedItemImages = null;
        boxImages = null;
        shanImages = null;
        System.gc();
    }

    /**
     * Prepares the intro. With introPending set it keeps sound.png and open0.png only as pixel
     * arrays for the fades, leaving their Images null, loads open1.png for the scroll, and starts
     * sound 261, which loops. Without it, only missing title images load. Any exception ends
     * loading quietly and leaves whatever has already loaded.
     */
    public final void showIntro() {
        frameCounter = 0;
        screenState = 0;
        frameCounter = 0;
        try {
            if (soundImage == null) {
                nameImage = GameUtils.loadImage("name.png");
                soundImage = GameUtils.loadImage("sound.png");
                if (introPending) {
                    int[] pixels = new int[soundImage.getWidth() * soundImage.getHeight()];
                    soundImage.getRGB(pixels, 0, soundImage.getWidth(),
                            0, 0, soundImage.getWidth(), soundImage.getHeight());
                    soundPixels = pixels;
                    soundImage = null;
                }
            }
            if ((openImages == null) && (introPending)) {
                openImages = new Image[2];
                openImages[0] = GameUtils.loadImage("open0.png");

                int[] pixels = new int[openImages[0].getWidth() * openImages[0].getHeight()];
                openImages[0].getRGB(pixels, 0, openImages[0].getWidth(),
                        0, 0, openImages[0].getWidth(), openImages[0].getHeight());
                openPixels = pixels;
                // open0's Image is released and collected before open1 loads, so only its pixel
                // copy remains.
                openImages[0] = null;
                System.gc();
                openImages[1] = GameUtils.loadImage("open1.png");
            }
            if (introPending) {
                controller.playSound(261);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the main menu on entry 0 and loads whatever images are missing: two per menuKeys
     * entry, two boxes and four animation frames.
     */
    public final void showMainMenu() {
        frameCounter = 0;
        screenState = 1;
        selectedIndex = 0;
        frameCounter = 0;
        try {
            if (nameImage == null) {
                nameImage = GameUtils.loadImage("name.png");
            }
            if (soundImage == null) {
                soundImage = GameUtils.loadImage("sound.png");
            }

            if (selectedItemImages == null) {
                selectedItemImages = new Image[menuKeys.length];
                itemImages = new Image[menuKeys.length];
                for (int i = 0; i < menuKeys.length; i++) {
                    selectedItemImages[i] = GameUtils.loadImage(menuKeys[i] + "B.png");
                    itemImages[i] = GameUtils.loadImage(menuKeys[i] + ".png");
                }
            }
            if (boxImages == null) {
                boxImages = new Image[2];
                for (int i = 0; i < boxImages.length; i++) {
                    boxImages[i] = GameUtils.loadImage("box0" + i + ".png");
                }
            }
            if (shanImages == null) {
                shanImages = new Image[4];
                for (int i = 0; i < shanImages.length; i++) {
                    shanImages[i] = GameUtils.loadImage("shan" + (i + 1) + ".png");
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the options check list from ScoreStore.getFlags() and starts on the sound row. textX
     * reads items[1], so the settings menu must have at least two rows.
     */
    public final void showOptions() {
        screenState = 4;
        loadImages();
        setTitle(UiStrings.options);
        setItems(UiStrings.settingsMenu, ScoreStore.getFlags());
        optionItem = 0;
        textX = items[1].left + 10;
        for (int i = 0; i < itemTimers.length; i++) {
            itemTimers[i] = -1;
        }
    }

    /**
     * Shows the same check page with the sound menu. Unlike showOptions, it leaves optionItem,
     * textX and itemTimers as they were.
     */
    public final void showSoundOption() {
        screenState = 4;
        loadImages();
        setTitle(UiStrings.options);
        setItems(UiStrings.soundMenu, ScoreStore.getFlags());
    }

    /**
     * Lists the time mode ranking tables as a bulleted page, titled by the current rankingView.
     */
    public final void showRankingList() {
        screenState = 3;
        loadImages();
        switch (rankingView) {

            case 0:
                setTitle(UiStrings.localRanking);
                break;
            case 1:
                setTitle(UiStrings.onlineRanking);
                break;
        }
        setItems(UiStrings.timeModeRanking, null);
    }

    public final void showRanking() {
        screenState = 2;
        setTitle(UiStrings.timeModeRanking[selectedIndex]);
        switch (rankingView) {
            case 0:
                selectedIndex = 0;
                setMessage(ScoreStore.formatScores((selectedIndex < 2) ? selectedIndex : 3));
                break;
            case 1: //网络排行榜
                setMessage(ScoreStore.formatOnlineRanking());
                break;
        }
    }

    public final void showHelp() {
        screenState = 3;
        loadImages();
        setTitle(UiStrings.help);
        setItems(UiStrings.helpTopics, null);
    }

    /**
     * Uses the row left selected on showHelp's list as the topic index.
     */
    public final void showHelpTopic() {
        screenState = 2;
        setTitle(UiStrings.helpTopics[selectedIndex]);
        // helpTopics and helpDescriptions are indexed by the same value and must line up entry for
        // entry.
        setMessage(UiStrings.helpDescriptions[selectedIndex]);
    }

    public final void showAbout() {
        screenState = 2;
        loadImages();
        setTitle(UiStrings.about);
        // A fixed product text shown as a scrolling message page.
        setMessage("游戏名称：\n钻石迷阵—闪电风暴\n版本号：1.0\n发行商：\n示例游戏工作室\n客服电话：\n000-12345678\n客服邮箱:\nkefu@games.example");
    }

    public final void showExitConfirm() {
        screenState = 2;
        loadImages();
        setTitle(UiStrings.exit);
        setMessage("你确定退出游戏吗?");
    }

    public final void showBackToMenuConfirm() {
        screenState = 2;
        loadImages();
        setTitle(UiStrings.exit);
        setMessage(UiStrings.backToMenuConfirm);
    }

    /**
     * Both lists use the game over title; withRetry selects the list and what confirming entry 3
     * does in handleInput.
     */
    public final void showPauseMenu(boolean withRetry) {
        this.withRetry = withRetry;
        screenState = 3;
        loadImages();
        setTitle(UiStrings.gameOver);
        if (withRetry) {
            setItems(UiStrings.gameOverMenu, null);
        } else {
            setItems(UiStrings.pauseMenu, null);
        }
    }

    /**
     * A message page saying that endless mode is unlocked by completing the time mode.
     */
    public final void showLocked() {
        screenState = 2;
        loadImages();
        setTitle("无尽模式");
        setMessage("未解锁！\n完成时间模式以解锁。");
    }

    /**
     * Loads the images shared by the book pages if they are missing. This class never clears these
     * instance fields, so later calls load nothing new.
     */
    private void loadImages() {
        if (soundImage == null) {
            soundImage = GameUtils.loadImage("sound.png");
        }
        if (bulletImage == null) {
            bulletImage = GameUtils.loadImage("bullet.png");
        }
        if (checkImage == null) {
            checkImage = GameUtils.loadImage("check.png");
        }
        if (bookImage == null) {
            bookImage = GameUtils.loadImage("book.png");
        }
        if (refreshImage == null) {
            refreshImage = GameUtils.loadImage("reflush.png");
        }
    }

    /**
     * Centres the title over RECT, 2 pixels above its top, in upper case, in a panel reaching to
     * the right edge of the screen. For RECT x 40, width 240 and a 100 pixel title, x is 40 + 120
     * - 50 = 110. A null title is centred as if its width were 0.
     */
    private void setTitle(String title) {
        int x = (RECT[0] + (RECT[2] >> 1)) - ((title == null) ? 0 : (FONT_LARGE.stringWidth(title) >> 1));
        int y = (RECT[1] - FONT_LARGE.getHeight()) - 2;
        titleLabel = new ScrollPanel(FONT_LARGE, (title != null) ? title.toUpperCase() : null, false, x, y, 320 - x, FONT_LARGE.getHeight());
    }

    /**
     * Fills RECT with a scrolling medium-font panel, replacing the previous message.
     */
    private void setMessage(String msg) {
        messageBox = new ScrollPanel(FONT_MEDIUM, msg, true, RECT[0], RECT[1], RECT[2], RECT[3]);
    }

    /**
     * Lays out one row per label down RECT. The row pitch is the font height but at least 12, with
     * the text centred in it: a 10 pixel font gives a pitch of 12 and an offset of 1. Check-list
     * pages (screenState 4) also copy flags into itemChecked, so there flags must have at least as
     * many entries as labels. Row 0 ends up highlighted and selected. Null or empty labels clear
     * all three arrays.
     */
    private void setItems(String[] labels, boolean[] flags) {
        if (labels != null && labels.length != 0) {
            boolean twoColumn = screenState == 4;
            itemHighlighted = new boolean[labels.length];
            itemChecked = new boolean[labels.length];
            items = new ScrollPanel[labels.length];
            int h = FONT_MEDIUM.getHeight();
            int lineH = Math.max(12, h);
            int yOff = (lineH - h) / 2;
            int x;
            if (twoColumn) {
                for (int i = 0; i < labels.length; i++) {
                    if (twoColumn && flags[i]) {
                        itemChecked[i] = true;
                    }
                    x = RECT[0] + 12 + 1;
                    items[i] = new ScrollPanel(FONT_MEDIUM, labels[i], false,
                            x, RECT[1] + lineH * i + yOff,
                            RECT[2] - 12 - 1, h);
                }
            } else {
                for (int i = 0; i < labels.length; i++) {
                    x = RECT[0] + 12 + 1;
                    items[i] = new ScrollPanel(FONT_MEDIUM, labels[i], false,
                            x, RECT[1] + lineH * i + yOff,
                            RECT[2] - 12 - 1, h);
                }
            }
            itemHighlighted[0] = true;
            items[0].highlight();
            selectedIndex = 0;
        } else {
            itemHighlighted = null;
            itemChecked = null;
            items = null;
        }
    }

    /**
     * Draws the background, then book.png with its bottom left corner at local -20, 300, the
     * bottom of the extended area. It loads book.png first if it is missing.
     */
    public final void drawBook(Graphics g) {
        drawBackground(g);
        if (bookImage == null) {
            bookImage = GameUtils.loadImage("book.png");
        }
        g.translate(-20, 60);
        g.drawImage(bookImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.translate(20, -60);
    }

    /**
     * Wraps the target. -1 becomes the last row, and a target equal to the length wraps to 0
     * through the modulo, so with 3 rows, 3 % 3 = 0. items must be non-empty, which every caller
     * checks first.
     */
    private void moveSelection(int target) {
        if (target < 0) {
            target = items.length - 1;
        }
        target %= items.length;
        if (selectedIndex != target) {
            itemHighlighted[selectedIndex] = false;
            items[selectedIndex].unhighlight();
            selectedIndex = target;
            itemHighlighted[selectedIndex] = true;
            items[selectedIndex].highlight();
        }
    }
}
