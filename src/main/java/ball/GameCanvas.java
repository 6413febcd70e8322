/*
 * Full-screen MIDP canvas that runs the game's one update-and-paint loop and sends each frame to
 * the screen chosen by the static screenState. run() calls the current screen's handler, which may
 * set nextState; a pending state first frees the leaving screen's images, then changeScreen loads
 * the new screen's resources, and the loop repaints synchronously and sleeps to keep frames near
 * 100 ms. Key and pointer callbacks fold input into bit masks that screens poll through
 * isKeyPressed and isKeyHeld, with the pressed and released masks cleared every frame. startThread
 * must follow construction; pause parks the game in state 104 until the confirm bit resumes it,
 * and state 100 ends the loop and the MIDlet.
 */
package ball;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import app.online.NetStatus;
import app.online.RecordStorage;

public final class GameCanvas extends Canvas implements Constants, Runnable {

   /**
    * Current screen id read by paint and run; -1 until the first changeScreen. Static, so other
    * classes read it through getScreenState, and state 104 writes it directly when resuming.
    */
   public static int screenState = -1;
   /**
    * Screen that was active before the latest changeScreen; changeScreen(12) uses it to tell
    * whether play resumes from state 13.
    */
   private int lastState = -1;
   /**
    * Requested next screen, or -1 for none; handlers set it during a frame and run applies it and
    * resets it to -1 at the end of that frame.
    */
   private int nextState = -1;
   private Thread thread;
   private boolean running;
   /**
    * When set, the next pause call only clears it and leaves the current screen running.
    */
   public static boolean skipPause = false;
   /**
    * Screen to return to from state 104; written by pause, read when the confirm bit is pressed in
    * state 104.
    */
   private int savedState = -1;
   /**
    * Bits of keys currently down: set by keyPressed, cleared by keyReleased, never reset by the
    * loop.
    */
   private long keysHeld;
   /**
    * Bits pressed since the last frame; run clears it after each frame, so a press is reported to
    * handlers only once.
    */
   private long keysPressed;
   private long keysReleased;
   /**
    * Set in the constructor when key code -6 reports the DOWN game action; mapKeyCode then gives
    * -6 the DOWN bit.
    */
   private boolean useAltSoftKey;
   /**
    * Two icons loaded on the first drawSoftIcon call and shared by every caller afterwards.
    */
   private static Image[] softImages;
   /**
    * Nine images loaded by changeScreen(1) and dropped when leaving state 1.
    */
   private Image[] logoImages;
   /**
    * Logo animation phase: 2 slides the inner images by logoOffset, 3 runs the per-column
    * animation; updateLogo moves from 2 to 3.
    */
   private byte logoPhase;
   private short logoX;
   private short logoY;
   /**
    * Vertical shift of the phase-2 images; grows by 5 per frame once a second has passed and ends
    * phase 2 at 40.
    */
   private short logoOffset;
   /**
    * Column visibility flags; updateLogo only ever clears them in phase 3, and a hidden column
    * starts its drop.
    */
   private boolean leftVisible;
   private boolean midVisible;
   private boolean rightVisible;
   /**
    * Per-column frame, cycling 0, 1, 2, 0 while the column is visible; paint picks logoImages 5, 4
    * or 6 from it.
    */
   private byte leftFrame;
   private byte midFrame;
   private byte rightFrame;
   /**
    * Frames counted in phase 3; the columns hide at 10, 20 and 30 and the logo ends after 60.
    */
   private short animTick;
   private long startTime;
   /**
    * Column drop offsets added to logoY in paint; they start at 10 and, once hidden, step 10, 30,
    * 50, 70, 90, then fall back by 2 per frame to settle at 80.
    */
   private short leftDrop;
   private short midDrop;
   private short rightDrop;
   /**
    * Progress-bar geometry for state 102: barFill is the filled width, the frame is 320 - 2 *
    * barLeft wide.
    */
   private short barFill;
   private short barLeft;
   private short barTop;
   private short barHeight;
   private String loadingText;
   /**
    * Drawn wrapped over the whole screen behind the loading bar in state 102.
    */
   private String introText = "第41届世界博览会于2010年5月1日至10月31日期间，在中国上海市举行。此次世博会也是由中国举办的首届世界博览会。上海世博会以“城市，让生活更美好”（Better City,Better Life）为主题，总投资达450亿人民币，创造了世界博览会史上最大规模记录。";
   private Image lastImage;
   private String[] menuLabels;
   /**
    * Chooses which dialog state 10 paints and how handleMenu reads the keys: 0 for the exit
    * prompt, 1 for the visit prompt.
    */
   public int menuIndex = 0;
   private Image yesImage;
   private Image enterImage;
   private MIDlet midlet;
   private SoundManager sound;
   private static MenuScreen menuScreen;
   private PuzzleBoard puzzleBoard;
   private ExhibitionScreen exhibition;
   private static GameScreen gameScreen;
   private Image backImage;
   /**
    * Frames left in state 0 before key input is accepted; set to 20 by changeScreen(0).
    */
   private int delay;
   /**
    * Counts frames after the delay in state 0; while 0 only the background is drawn, after that
    * the bottom image too.
    */
   private int tick;
   private Image bottomImage;


   public GameCanvas(MIDlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      ScoreStore.initFlags();
      // The menu and game screens are static so the static helpers below can reach them; they
      // exist only once this constructor has run.
      menuScreen = new MenuScreen(this);
      puzzleBoard = PuzzleBoard.getInstance();
      puzzleBoard.attach(this);
      this.exhibition = new ExhibitionScreen();
      // run reads keys through exhibition.canvas, so it must be set before the thread starts.
      this.exhibition.canvas = this;

      try {
         // A record-store failure is only printed; construction goes on with whatever ScoreStore
         // already holds.
         ScoreStore.loadRecords();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      RecordStorage.loadRecord();
      gameScreen = new GameScreen(this);
      // Created once here and reused; changeScreen(12) only resets it.
      gameScreen.init();
      this.initSound();

      try {
         // On handsets where -6 reports the DOWN game action, that code is treated as DOWN
         // instead of the left soft key. getGameAction throws IllegalArgumentException for a key
         // code the device does not know, hence the catch.
         if(this.getGameAction(-6) == DOWN) {
            this.useAltSoftKey = true;
         }
      } catch (Exception e) {
         // Any failure leaves useAltSoftKey false, so -6 keeps the 524288 bit.
         ;
      }

   }

   /**
    * Clears a 360 x 360 area, then moves the origin to (20, 60) so screens draw in a 320 x 240
    * frame: (360 - 240) / 2 = 60 down; the final translate restores the origin, and draws at (-20,
    * -60) reach the physical top-left.
    */
   protected final void paint(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, 360, 360);
      g.translate(20, 60);
      switch (screenState) {
         case 0:
            g.setColor(0);
            g.fillRect(-20, -60, 360, 360);
            // Until the state-0 delay has run out only the background shows; afterwards the bottom
            // image is added as well.
            if(this.tick == 0) {
               g.translate(-20, -60);
               g.drawImage(this.backImage, 0, 0, 20);
               g.translate(20, 60);
            } else {
               g.translate(-20, -60);
               g.drawImage(this.backImage, 0, 0, 20);
               g.translate(20, 60);
               // Origin becomes (0, 120) here, so y = 240 - height puts the image's lower edge at
               // physical y 360; the next translate returns to (20, 60).
               g.translate(-20, 60);
               g.drawImage(this.bottomImage, 0, 240 - this.bottomImage.getHeight(), 20);
               g.translate(20, -60);
            }
            break;
         case 1:
            try {
               g.setColor(0);
               g.fillRect(-20, -60, 360, 360);
               switch (this.logoPhase) {
                  case 2:
                     g.drawImage(this.logoImages[0], this.logoX, this.logoY, 20);
                     // In phase 2 the three inner images move down by logoOffset inside a 170 x 80
                     // window starting 60 below the logo's top.
                     g.setClip(this.logoX, this.logoY + 60, 170, 80);
                     g.drawImage(this.logoImages[1], this.logoX + 14, this.logoY + 80 + this.logoOffset, 20);
                     g.drawImage(this.logoImages[7], this.logoX + 63, this.logoY + 85 + this.logoOffset, 20);
                     g.drawImage(this.logoImages[8], this.logoX + 114, this.logoY + 85 + this.logoOffset, 20);
                     break;
                  case 3:
                     // The clip is reset to the full area first because phase 2 left a narrow clip
                     // on this Graphics.
                     g.setClip(-20, -60, 360, 360);
                     g.drawImage(this.logoImages[0], this.logoX, this.logoY, 20);
                     g.setClip(this.logoX, this.logoY + 60, this.logoImages[0].getWidth(), 88);
                     if(this.leftVisible) {
                        switch (this.leftFrame) {
                           case 0:
                              g.drawImage(this.logoImages[5], this.logoX + 10, this.logoY + 73, 20);
                              break;
                           case 1:
                              g.drawImage(this.logoImages[4], this.logoX + 14, this.logoY + 70, 20);
                              break;
                           case 2:
                              g.drawImage(this.logoImages[6], this.logoX + 10, this.logoY + 73, 20);
                        }
                     }

                     if(this.midVisible) {
                        switch (this.midFrame) {
                           case 0:
                              g.drawImage(this.logoImages[5], this.logoX + 62, this.logoY + 73, 20);
                              break;
                           case 1:
                              g.drawImage(this.logoImages[4], this.logoX + 66, this.logoY + 70, 20);
                              break;
                           case 2:
                              g.drawImage(this.logoImages[6], this.logoX + 62, this.logoY + 73, 20);
                        }
                     }

                     if(this.rightVisible) {
                        switch (this.rightFrame) {
                           case 0:
                              g.drawImage(this.logoImages[5], this.logoX + 114, this.logoY + 73, 20);
                              break;
                           case 1:
                              g.drawImage(this.logoImages[4], this.logoX + 116, this.logoY + 70, 20);
                              break;
                           case 2:
                              g.drawImage(this.logoImages[6], this.logoX + 114, this.logoY + 73, 20);
                        }
                     }

                     // Drop images are drawn after the column frames so they appear on top; their
                     // y comes from the drop offsets updateLogo advances.
                     g.drawImage(this.logoImages[2], this.logoX + 12, this.logoY + this.leftDrop, 20);
                     g.drawImage(this.logoImages[1], this.logoX + 64, this.logoY + this.midDrop, 20);
                     g.drawImage(this.logoImages[3], this.logoX + 115, this.logoY + this.rightDrop + 5, 20);
                  default:
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
            menuScreen.paint(g);
            break;
         case 10:
            g.setColor(0);
            g.setClip(-20, -60, 360, 360);
            g.fillRect(-20, -60, 360, 360);
            // The dialog's text comes from menuIndex; the text is centered at x 160 with its
            // bottom at y 120, the HCENTER | BOTTOM anchor 33.
            switch (this.menuIndex) {
               case 0:
                  g.setColor(16777215);
                  g.drawString("确认退出", 160, 120, 33);
                  // y = 240 - height + 60 places the image against the physical bottom edge at
                  // 360.
                  g.drawImage(this.yesImage, -20, 240 - this.yesImage.getHeight() + 60, 20);
                  break;
               case 1:
                  g.setColor(16777215);
                  g.drawString("你确定要访问游戏频", 160, 120, 33);
                  g.drawString("道并退出游戏吗？", 160, 145, 33);
                  g.drawString("返回", -17, 275, 20);
                  g.drawString("确认", 288, 275, 20);
            }
            break;
         case 11:
            this.puzzleBoard.paint(g);
            break;
         case 12:
            gameScreen.paint(g);
            break;
         case 101:
            ExhibitionScreen game = this.exhibition;
            // Back to physical coordinates for the whole case; the matching translate at the end
            // restores (20, 60) before the common restore.
            g.translate(-20,-60);
            g.setColor(0);
            g.fillRect(0, 0, 360, 360);
            g.drawImage(game.themeImages[game.themeIndex], 160, 20, 17);
            g.setColor(16777215);
            // Text scrolls inside the band between the bottom of the theme image and textTop, one
            // font line above the bottom of the 240 frame.
            game.textTop = 240 - Constants.font.getHeight();
            g.setClip(0, 20 + game.themeImages[game.themeIndex].getHeight(), 360, game.textTop - 20 - game.themeImages[game.themeIndex].getHeight());
            // Text starts at textTop + scrollOffset; the returned bottom edge is kept so run can
            // keep scrolling until it is no longer below textTop.
            game.textBottom = ExhibitionScreen.drawWrapped(g, game.themeTexts[game.themeIndex], 0, game.textTop + game.scrollOffset, 360, Constants.font.getHeight(), 0, true);
            g.setClip(0, 0, 320, 240);
            g.drawString("按虚拟键盘确认键继续", 160, 240 - Constants.font.getHeight(), 17);
            g.translate(20,60);
            break;
         case 102:
            g.setClip(-20, -60, 360, 360);
            g.setColor(0);
            g.fillRect(-20, -60, 360, 360);
            g.setColor(3422012);
            // With barLeft 20 the frame is 320 - 40 = 280 wide; the fill is drawn one pixel inside
            // it.
            g.drawRect(this.barLeft, this.barTop, 320 - (this.barLeft << 1), this.barHeight);
            g.setColor(6775137);
            g.fillRect(this.barLeft + 1, this.barTop + 1, this.barFill, this.barHeight - 1);
            g.setColor(16777215);
            // Shift binds looser than minus, so x is (320 - width) / 2, centering the text; it
            // sits 5 pixels above the bar plus one font height.
            g.drawString(this.loadingText, 320 - Constants.font.stringWidth(this.loadingText) >> 1, this.barTop - Constants.font.getHeight() - 5, 20);
            g.setColor(16777215);
            ExhibitionScreen.drawWrapped(g, this.introText, -20, -60, 360, Constants.font.getHeight(), 0, true);
            break;
         case 103:
            g.drawImage(this.lastImage, -20, -60, 20);
            g.setClip(-20, -60, 360, 360);
            g.setColor(16777215);

            for(int i = 0; i < this.menuLabels.length; ++i) {
               // Rows start at (240 - 3 * fontHeight) / 2 so three lines are centered vertically;
               // with a 20-pixel font they sit at y 90, 110 and 130.
               g.drawString(this.menuLabels[i], 320 - Constants.font.stringWidth(this.menuLabels[i]) >> 1, (240 - Constants.font.getHeight() * 3 >> 1) + Constants.font.getHeight() * i, 20);
            }

            g.drawImage(this.enterImage, -20, 240 - this.enterImage.getHeight() + 60, 20);
            break;
         case 104:
            g.setColor(0);
            g.fillRect(-20, -60, 360, 360);
            g.setColor(16777215);
            g.drawString("按虚拟键盘确认键继续", 160, 120, 33);
      }

      g.translate(-20, -60);
   }

   public final void run() {
      // Fixed-step loop: each pass runs the current screen's handler, applies any screen change,
      // repaints and sleeps; it ends when changeScreen(100) clears running.
      long now = System.currentTimeMillis();

      while(this.running) {
         long last = now;
         now = System.currentTimeMillis();
         long elapsed;
         // elapsed is the time between two loop starts. It is capped at 100 ms so gameScreen.update
         // never gets a larger step after a stall.
         if((elapsed = now - last) > 100L) {
            elapsed = 100L;
         }

         switch (screenState) {
            case 0:
               // About 20 frames, roughly two seconds at the 100 ms pace, pass before a key is
               // accepted.
               --this.delay;
               if(this.delay < 0) {
                  ++this.tick;
                  // 524288 is the bit mapKeyCode gives to codes -21, 21 and, by default, -6; it
                  // turns sound on, 1048576 turns it off, and either choice is saved and opens the
                  // logo.
                  if(this.isKeyPressed(524288)) {
                     SoundManager.enabled = true;
                     ScoreStore.setFlag(ScoreStore.soundFlag, true);
                     ScoreStore.saveSafely();
                     this.nextState = 1;
                  } else if(this.isKeyPressed(1048576)) {
                     SoundManager.enabled = false;
                     ScoreStore.setFlag(ScoreStore.soundFlag, false);
                     ScoreStore.saveSafely();
                     this.nextState = 1;
                  }
               }
               break;
            case 1:
               this.updateLogo();
               break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
               // Menu-type states all use one handler, which returns the next state or -1.
               this.nextState = menuScreen.handleInput();
               break;
            case 10:
               this.handleMenu();
               break;
            case 11:
               this.nextState = this.puzzleBoard.handleKeys();
               break;
            case 12:
               // The capped elapsed time is the game's time step.
               this.nextState = gameScreen.update(elapsed);
               break;
            case 13:
               this.nextState = menuScreen.handleInput();
               break;
            case 101:
               ExhibitionScreen game = this.exhibition;
               // scroll the text up while it does not fit yet
               if(game.textBottom - game.textTop > 0) {
                  game.scrollOffset -= 2;
               }

               // 131136 is 131072 | 64, the FIRE bit plus the KEY_NUM5 bit, so either key starts
               // the game in state 12.
               this.nextState = game.canvas.isKeyPressed(131136)?12:-1;
               break;
            case 102:
               this.updateProgress();
               break;
            case 103:
               this.openGameSite();
               break;
            case 104:
               // resume the screen that was active before the pause
               if(this.isKeyPressed(131136)) {
                  // screenState is set directly, not through changeScreen, so the paused screen
                  // resumes with the resources and fields it still holds; any other savedState
                  // keeps state 104.
                  switch (this.savedState) {
                     case 0:
                        screenState = 0;
                        break;
                     case 1:
                        screenState = 1;
                        break;
                     case 2:
                        screenState = 2;
                        break;
                     case 3:
                        screenState = 3;
                        break;
                     case 4:
                        screenState = 4;
                        break;
                     case 5:
                        screenState = 5;
                        break;
                     case 6:
                        screenState = 6;
                        break;
                     case 7:
                        screenState = 7;
                        break;
                     case 8:
                        screenState = 8;
                        break;
                     case 9:
                        screenState = 9;
                        break;
                     case 10:
                        screenState = 10;
                        break;
                     case 11:
                        screenState = 11;
                        break;
                     case 12:
                        screenState = 12;
                        break;
                     case 13:
                        screenState = 13;
                        break;
                     case 14:
                        screenState = 14;
                        break;
                     case 15:
                        screenState = 15;
                        break;
                     case 16:
                        screenState = 16;
                        break;
                     case 17:
                        screenState = 17;
                        break;
                     case 18:
                        screenState = 18;
                        break;
                     case 100:
                        screenState = 100;
                        break;
                     case 101:
                        screenState = 101;
                        break;
                     case 102:
                        screenState = 102;
                        break;
                     case 103:
                        screenState = 103;
                  }
               }
               break;
            default:
               break;
         }

         if(this.nextState != -1) {
            if(screenState != -1) {
               // release the resources of the screen being left
               switch (screenState) {
                  case 0:
                     this.backImage = null;
                     this.bottomImage = null;
                     break;
                  case 1:
                     for(int i = 0; i < this.logoImages.length; ++i) {
                        this.logoImages[i] = null;
                     }

                     this.logoImages = null;
                     System.gc();
                     break;
                  case 3:
                     // Menu images are kept when the next state is one of these six and freed for
                     // any other target.
                     if(this.nextState != 4 && this.nextState != 5 && this.nextState != 7 && this.nextState != 9 && this.nextState != 10 && this.nextState != 18) {
                        MenuScreen.releaseImages();
                     }
                     break;
                  case 11:
                     this.puzzleBoard.release();
                     break;
                  case 12:
                     gameScreen.releaseImages();
                     break;
                  case 13:
                     MenuScreen.releaseImages();
                     break;
                  case 101:
                     ExhibitionScreen game = this.exhibition;
                     // Scroll position is reset and images are dropped; changeScreen(101) reloads
                     // every null slot on the next visit.
                     game.scrollOffset = 0;

                     for(int i = 0; i < game.themeImages.length; ++i) {
                        game.themeImages[i] = null;
                     }

                     System.gc();
                     break;
                  case 102:
                     this.loadingText = null;
                     break;
                  case 103:
                     this.lastImage = null;
                     this.menuLabels = null;
                     System.gc();
                     break;
                  default:
                     break;
               }
            }

            // Release runs before changeScreen, so the leaving screen's images are freed before
            // the new screen's are loaded.
            this.changeScreen(this.nextState);
            this.nextState = -1;
         }

         // Clearing here, after handlers and the screen change, makes each press visible for one
         // frame only.
         this.keysPressed = this.keysReleased = 0L;
         this.repaint();
         // serviceRepaints blocks until paint has run, so painting never overlaps the next update.
         this.serviceRepaints();
         // Sleeps the rest of the 100 ms budget, for example 60 ms after a 40 ms step; when the
         // step took 100 ms or more it still sleeps 10 ms.
         if(elapsed < 100L) {
            try {
               Thread.sleep(100L - elapsed);
            } catch (InterruptedException e) {
               ;
            }
         } else {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      // Reached only after running is cleared, which changeScreen(100) does.
      this.midlet.notifyDestroyed();
   }

   public static int getScreenState() {
      return screenState;
   }

   public final void startThread() {
      this.running = true;
      // nextState 0 makes the first frame call changeScreen(0); with screenState still -1 the
      // release step is skipped.
      this.nextState = 0;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void pause() {
      // A pending skip absorbs exactly one pause call; while NetStatus.busy is set pause does
      // nothing.
      if(skipPause) {
         skipPause = false;
      } else if(!NetStatus.busy) {
         // Listed states are copied into savedState; any other value, such as 104 itself, keeps
         // the earlier savedState.
         switch (screenState) {
            case 0:
               this.savedState = 0;
               break;
            case 1:
               this.savedState = 1;
               break;
            case 2:
               this.savedState = 2;
               break;
            case 3:
               this.savedState = 3;
               break;
            case 4:
               this.savedState = 4;
               break;
            case 5:
               this.savedState = 5;
               break;
            case 6:
               this.savedState = 6;
               break;
            case 7:
               this.savedState = 7;
               break;
            case 8:
               this.savedState = 8;
               break;
            case 9:
               this.savedState = 9;
               break;
            case 10:
               this.savedState = 10;
               break;
            case 11:
               this.savedState = 11;
               break;
            case 12:
               this.savedState = 12;
               break;
            case 13:
               this.savedState = 13;
               break;
            case 14:
               this.savedState = 14;
               break;
            case 15:
               this.savedState = 15;
               break;
            case 16:
               this.savedState = 16;
               break;
            case 17:
               this.savedState = 17;
               break;
            case 18:
               this.savedState = 18;
               break;
            case 100:
               this.savedState = 100;
               break;
            case 101:
               this.savedState = 101;
               break;
            case 102:
               this.savedState = 102;
               break;
            case 103:
               this.savedState = 103;
         }

         // Switching without changeScreen keeps the paused screen's resources loaded for the
         // resume in run.
         screenState = 104;
      }
   }

   protected final void hideNotify() {
      // Called when the canvas leaves the display, so losing focus pauses the game.
      this.pause();
   }

   protected final void showNotify() {
      ;
   }

   protected final void keyPressed(int keyCode) {
      // Input is dropped entirely while NetStatus.busy is set.
      if(!NetStatus.busy) {
         keyCode = this.mapKeyCode(keyCode);
         // Bits are ORed, so several keys pressed within one frame are all reported.
         this.keysHeld |= keyCode;
         this.keysPressed |= keyCode;
      }
   }

   protected final void keyReleased(int keyCode) {
      if(!NetStatus.busy) {
         keyCode = this.mapKeyCode(keyCode);
         // Only this key's bit is cleared from keysHeld; other held keys stay set.
         this.keysHeld &= ~keyCode;
         this.keysReleased |= keyCode;
      }
   }

   protected final void pointerPressed(int x, int y) {
      if(!NetStatus.busy) {
         // The host reports screen points; the checks below are on the (20, 60) layout.
         x -= 20;
         y -= 60;
         // Bottom corners of the screen act as soft keys: x -20 to 40 and y 280 to 300 is physical
         // 0 to 60 and 340 to 360; a tap replaces keysPressed instead of ORing into it.
         if(x > -20 && x < 40 && y < 300 && y > 280) {
            this.keysPressed = 524288L;
         } else if(x > 280 && x < 340 && y < 300 && y > 280) {
            this.keysPressed = 1048576L;
         }

         // The item icon's thirds: '#' at the top, the 0/9 bomb in the middle, the '*' hint below.
         if(screenState == 12 && gameScreen.state >= 2 && gameScreen.state <= 4) {
            if(x > 285 && x < 300 && y < 192 && y > 163) {
               this.keysPressed = 2L;
            } else if(x > 285 && x < 300 && y < 162 && y > 133) {
               this.keysPressed = 4096L;
            } else if(x > 285 && x < 300 && y < 220 && y > 192) {
               this.keysPressed = 2048L;
            }
         }

      }
   }

   /**
    * Turns a device key code into one bit of the mask; keys 0 and 9 share bit 2, and -6 follows
    * useAltSoftKey.
    */
   private int mapKeyCode(int keyCode) {
      switch (keyCode) {
         case -22:
         case -7:
         case 22:
            return 1048576;
         case -21:
         case 21:
            return 524288;
         case -11:
         case -8:
            return 262144;
         case -6:
            return this.useAltSoftKey?16384:524288;
         case KEY_POUND:
            return 4096;
         case KEY_STAR:
            return 2048;
         case KEY_NUM0:
         case KEY_NUM9:
            return 2;
         case KEY_NUM1:
            return 4;
         case KEY_NUM2:
            return 8;
         case KEY_NUM3:
            return 16;
         case KEY_NUM4:
            return 32;
         case KEY_NUM5:
            return 64;
         case KEY_NUM6:
            return 128;
         case KEY_NUM7:
            return 256;
         case KEY_NUM8:
            return 512;
         default:
            // Other codes fall back to the MIDP game actions. Unmapped keys return 0 and set no
            // bit.
            switch (super.getGameAction(keyCode)) {
               case UP:
                  return 8192;
               case LEFT:
                  return 32768;
               case RIGHT:
                  return 65536;
               case DOWN:
                  return 16384;
               case FIRE:
                  return 131072;
               default:
                  return 0;
            }
      }
   }

   /**
    * True when any bit of mask is held, so a combined mask tests several keys at once.
    */
   public final boolean isKeyHeld(int mask) {
      return (this.keysHeld & mask) != 0L;
   }

   /**
    * True when any bit of mask was pressed this frame, for example 131136 for FIRE or key 5.
    */
   public final boolean isKeyPressed(int mask) {
      return (this.keysPressed & mask) != 0L;
   }

   /**
    * Records the old state, switches, then loads what the new screen needs; releasing the old
    * screen's images is done by run beforehand.
    */
   public final void changeScreen(int state) {
      this.lastState = screenState;
      screenState = state;
      switch (state) {
         case 0:
            this.delay = 20;
            this.tick = 0;
            // Resets the key delay and the tick so the bottom image stays hidden until the delay
            // has passed.
            this.backImage = GameUtils.loadImage(Constants.bgPaths[0]);
            this.bottomImage = GameUtils.loadImage(Constants.bgPaths[1]);
            break;
         case 1:
            try {
               this.logoImages = new Image[9];
               this.logoImages[0] = Image.createImage("/LOGO/bg1.png");
               this.logoImages[1] = Image.createImage("/LOGO/logo2.png");
               this.logoImages[2] = Image.createImage("/LOGO/logo3.png");
               this.logoImages[3] = Image.createImage("/LOGO/logo4.png");
               this.logoImages[4] = Image.createImage("/LOGO/logo5.png");
               this.logoImages[5] = Image.createImage("/LOGO/logo51.png");
               this.logoImages[6] = Image.createImage("/LOGO/logo52.png");
               this.logoImages[7] = Image.createImage("/LOGO/logo0.png");
               this.logoImages[8] = Image.createImage("/LOGO/logo1.png");
               this.logoPhase = 2;
               // Centers the background in the 320 x 240 frame; a 200-pixel-wide image gives x =
               // (320 - 200) / 2 = 60.
               this.logoX = (short)(320 - this.logoImages[0].getWidth() >> 1);
               this.logoY = (short)(240 - this.logoImages[0].getHeight() >> 1);
               this.logoOffset = 0;
               this.rightVisible = true;
               this.midVisible = true;
               this.leftVisible = true;
               this.rightFrame = 1;
               this.midFrame = 1;
               this.leftFrame = 1;
               this.animTick = 0;
               this.startTime = System.currentTimeMillis();
               this.rightDrop = 10;
               this.midDrop = 10;
               this.leftDrop = 10;
            } catch (Exception e) {
               // A failed load only prints; the fields set after the failing image keep their
               // earlier values.
               e.printStackTrace();
            }

            // Played after the try, so it runs even when an image failed to load.
            this.playSound(266);
            break;
         case 2:
            menuScreen.showIntro();
            break;
         case 3:
            menuScreen.showMainMenu();
            break;
         case 4:
            menuScreen.showOptions();
            break;
         case 5:
            menuScreen.showRankingList();
            break;
         case 6:
            menuScreen.showRanking();
            break;
         case 7:
         case 15:
            menuScreen.showHelp();
            break;
         case 8:
         case 16:
            menuScreen.showHelpTopic();
            break;
         case 9:
            menuScreen.showAbout();
            break;
         case 10:
            menuScreen.showExitConfirm();
            // Loaded once; the release step in run has no case for state 10, so the image stays
            // for later visits.
            if(this.yesImage == null) {
               try {
                  this.yesImage = Image.createImage("/yes.png");
               } catch (IOException e) {
                  ;
               }
            }
            break;
         case 11:
            this.puzzleBoard.loadImages();
            break;
         case 12:
            // Passes false when coming from state 13, the state shown through showPauseMenu.
            gameScreen.reset(this.lastState != 13);
            break;
         case 13:
            // Tells the pause menu whether the game is in its state 2.
            menuScreen.showPauseMenu(gameScreen.getState() == 2);
            break;
         case 14:
            menuScreen.showSoundOption();
            break;
         case 17:
            menuScreen.showBackToMenuConfirm();
            break;
         case 18:
            menuScreen.showLocked();
            break;
         case 100:
            // Ends the while loop in run, which then calls notifyDestroyed.
            this.running = false;
            break;
         case 101:
            ExhibitionScreen game = this.exhibition;
            // nextInt() % 6 lies between -5 and 5, so the absolute value picks a theme from 0 to
            // 5.
            game.themeIndex = Math.abs(game.random.nextInt() % 6);
            System.gc();

            for(int i = 0; i < game.themeImages.length; ++i) {
               if(game.themeImages[i] == null) {
                  // Only empty slots are loaded, so images still held from an earlier visit are
                  // reused.
                  game.themeImages[i] = GameUtils.loadImage("ball_" + i + ".png");
               }
            }
            break;
         case 102:
            this.barFill = 0;
            this.barLeft = 20;
            this.barTop = 210;
            this.barHeight = 6;
            this.loadingText = "载入中";
            break;
         case 103:
            try {
               this.enterImage = Image.createImage("/enter.png");
               this.lastImage = Image.createImage("/LOGO/last.png");
               // An IOException leaves these fields null or with earlier values; paint in state
               // 103 reads them.
               this.menuLabels = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamesite.example"};
            } catch (IOException e) {
               ;
            }
            break;
         case 104:
         default:
            break;
      }
   }

   public final void stopSound() {
      this.sound.stopPlayback();
   }

   public final void playSound(int id) {
      // Playback depends on the static SoundManager.enabled flag, which state 0 sets from the
      // player's choice.
      if(SoundManager.enabled) {
         this.sound.play(id, false);
      }

   }

   public final void initSound() {
      this.sound = new SoundManager();
   }

   public static void clearScore() {
      gameScreen.score = 0;
   }

   /**
    * Switches the game to level 3 and seeds the score from ScoreStore.scores[10]; like the other
    * static helpers it needs the constructor to have created gameScreen.
    */
   public static void setEndlessMode() {
      gameScreen.setLevel(3);
      gameScreen.score = ScoreStore.scores[10];
   }

   /**
    * Callers draw in the (20, 60) frame; this translate moves the origin to physical (0, 120), so
    * y 212 is physical 332 and the 28-pixel icon ends at 360.
    */
   public static void drawSoftIcon(Graphics g, int side, int index) {
      g.translate(-20, 60);
      if(softImages == null) {
         try {
            softImages = new Image[2];

            // Icons load on the first call only; a failed load stops the loop and leaves the later
            // entries null.
            for(int i = 0; i < softImages.length; ++i) {
               softImages[i] = Image.createImage("/soft" + i + ".png");
            }
         } catch (Exception e) {
            ;
         }
      }

      int x = 1;
      if(side != 0) {
         // side 0 draws at the left edge, any other value at x 332, ending at the right edge 360.
         x = 332;
      }

      g.setClip(x, 212, 28, 28);
      // Anchor 0 is treated as TOP | LEFT; the clip set above stays in place after return, and the
      // translation is undone.
      g.drawImage(softImages[index], x, 212, 0);
      g.translate(20, -60);
   }

   public static GameScreen getGameScreen() {
      return gameScreen;
   }

   public static MenuScreen getMenuScreen() {
      return menuScreen;
   }

   private void updateLogo() {
      try {
         switch (this.logoPhase) {
            case 2:
               // The slide starts one second after changeScreen(1); from then logoOffset grows 5
               // per frame and reaches 40 after eight frames.
               if(System.currentTimeMillis() - this.startTime >= 1000L) {
                  this.logoOffset += 5;
               }

               if(this.logoOffset >= 40) {
                  this.logoPhase = 3;
                  this.leftVisible = true;
                  this.midVisible = true;
                  this.rightVisible = true;
               }
               break;
            case 3:
               ++this.animTick;
               // Each window only clears a flag: the middle column hides at tick 10, the left at
               // 20, the right at 30, and none is shown again.
               if(this.animTick >= 20 && this.animTick < 30) {
                  this.leftVisible = false;
               }

               if(this.animTick >= 10 && this.animTick < 20) {
                  this.midVisible = false;
               }

               if(this.animTick >= 30 && this.animTick < 40) {
                  this.rightVisible = false;
               }

               // A visible column cycles its frame; a hidden one drops by 20 per frame until past
               // 80, then moves back by 2 to rest at exactly 80.
               if(this.leftVisible) {
                  if(this.leftFrame < 2) {
                     ++this.leftFrame;
                  } else {
                     this.leftFrame = 0;
                  }
               } else if(this.leftDrop < 80) {
                  this.leftDrop += 20;
               } else if(this.leftDrop > 80) {
                  this.leftDrop -= 2;
               } else {
                  this.leftDrop = 80;
               }

               if(this.midVisible) {
                  if(this.midFrame < 2) {
                     ++this.midFrame;
                  } else {
                     this.midFrame = 0;
                  }
               } else if(this.midDrop < 80) {
                  this.midDrop += 20;
               } else if(this.midDrop > 80) {
                  this.midDrop -= 2;
               } else {
                  this.midDrop = 80;
               }

               if(this.rightVisible) {
                  if(this.rightFrame < 2) {
                     ++this.rightFrame;
                  } else {
                     this.rightFrame = 0;
                  }
               } else if(this.rightDrop < 80) {
                  this.rightDrop += 20;
               } else if(this.rightDrop > 80) {
                  this.rightDrop -= 2;
               } else {
                  this.rightDrop = 80;
               }

               // On tick 61 the logo ends and the loading bar of state 102 follows.
               if(this.animTick > 60) {
                  this.nextState = 102;
               }
            default:
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void updateProgress() {
      try {
         // The fill grows 10 per frame and ends at 320 - 40 - 2 = 278 or more; from 0 that is the
         // 28th frame, at 280, which opens state 2.
         this.barFill += 10;
         switch (this.barFill) {
            case 1:
               return;
            default:
               if(this.barFill >= 320 - (this.barLeft << 1) - 2) {
                  this.nextState = 2;
               }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void openGameSite() {
      // The 524288 bit opens the game channel page through the platform and then exits; 1048576
      // exits directly. A failed request is ignored and still exits.
      if(this.isKeyPressed(524288)) {
         try {
            MainMIDlet.current.platformRequest("http://games.portal.example/wap/s.do?j=52channel");
         } catch (ConnectionNotFoundException e) {
            ;
         }

         this.nextState = 100;
      } else if(this.isKeyPressed(1048576)) {
         this.nextState = 100;
      }

   }

   private void handleMenu() {
      // menuIndex 0: 1048576 goes to the final screen 103 and 524288 back to the main menu 3.
      // menuIndex 1: 1048576 opens the channel page and ends the MIDlet, 524288 returns to 3.
      switch (this.menuIndex) {
         case 0:
            if(this.isKeyPressed(1048576)) {
               if(screenState == 10) {
                  this.nextState = 103;
               }
            } else if(this.isKeyPressed(524288) && screenState == 10) {
               this.nextState = 3;
            }
            break;
         case 1:
            if(this.isKeyPressed(1048576)) {
               if(screenState == 10) {
                  try {
                     MainMIDlet.current.platformRequest("http://games.portal.example/wap/s.do?j=52channel");
                     this.midlet.notifyDestroyed();
                  } catch (Exception e) {
                     ;
                  }
               }
            } else if(this.isKeyPressed(524288) && screenState == 10) {
               this.nextState = 3;
            }
      }

   }
}
