/*
 * Runs a full-screen MIDP game canvas. run() loads a font and the splash images, then repaints in
 * a paced loop until screenState becomes 0, and at that point it destroys the MIDlet. renderFrame
 * takes the key masks collected by the key callbacks, derives the keys newly pressed this frame,
 * and then dispatches on screenState to draw and update one screen. Screens hand control to each
 * other only by assigning screenState, and images, key masks, level tables and selection indexes
 * all live in static fields shared by every screen. hideNotify and showNotify suspend the loop
 * through gameOver and route to a pause screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {
   /**
    * Read by repaintNow to reach the canvas from static code, so it must be set before any repaint
    * is requested.
    */
   private static Game instance;
   /**
    * Logical screen size, 240 by 320, used for every full-screen clip and fill and for centring
    * the menus.
    */
   public static int screenWidth = 0xf0;
   public static int screenHeight = 0x140;

   public static int clipY = 0;
   /**
    * Doubles as the frame counter of waitFrames, which resets it to -1 and counts up once per
    * repaint.
    */
   public static int clipWidth = 0;

   public static short lineHeight;
   public static int tickCount = 0;
   public static int cameraX = 0;
   public static int cameraY = 0;

   public static int difficulty2 = 1;

   public static GameLevel loader;

   public static Font font;
   public static Graphics graphics;

   // 当前按下的按键
   public static int keysPressed;
   // 当前按钮的新按
   public static int newlyPressed;
   // 当前按钮的长按
   public static int frameCounter;
   // 本帧松开的按键
   public static int keysReleased;
   // 当前按钮的冷却时间
   public static int keyRepeatDelay;
   /**
    * Screen selector read by renderFrame each frame; runGameLoop keeps running until it becomes 0.
    */
   public static int screenState = 1;
   public static boolean gameOver = false;

   private static boolean hidden;
   public static byte[][] tileData = new byte[][] { null };
   public static int[] levelWidths; // 地图宽度
   public static int[] levelHeights; // 地图高度
   public static int[] layerOffsets; // 地图数据大小

   public static Image[] bulletImages = new Image[] { null, null, null, null };
   public static int tileSize2 = 16;
   public static int tileHeight = 16;
   public static int elseCount = 0;

   public static boolean firstRun = true;

   public static Image backgroundImage3;
   public static Image dotImage;
   public static Image backImage;
   public static Image digitFont;
   public static Image buttonImage5;
   public static Image chooseGateImage;
   // 头像图片
   public static Image[] characterImages = new Image[] { null, null, null };
   public static Image frameImage;
   public static Image buttonImage;
   public static Image fontImage;
   public static Image brickImage;
   public static Image diamondImage;
   public static Image backdropImage;

   public static Image arrowImage3;

   /**
    * Three records of nine ints, one per avatar, read at avatarIndex * 9 plus an offset;
    * drawMainMenu2 copies entry 2 into 1 and entry 4 into 3 of each record before play starts.
    */
   public static int[] levelConfigA = new int[] { 1, 500, 500, 100, 100, 30, 0x10, 0, 60,

         1, 500, 500, 80, 80, 25, 7, 0, 60,

         1, 500, 500, 60, 60, 30, 8, 0, 60, };
   /**
    * Set per level by drawMainMenu2 just before the screen moves on to avatar selection.
    */
   public static int[] cameraOffsets = new int[] { 0, 0, 0 };

   public static boolean canContinue = true;
   public static boolean active = true;

   public static DirectGraphics directGraphics2;

   public static int keyLayout = 1;

   public static String languageSuffix = "";

   public static int[] optionFlags;

   public long frameStart;

   public static int loadStep2 = 0;

   public static int charCounter = 0;
   public static boolean soundEnabled2 = true;

   public static byte inputMode;

   public static boolean dataLoaded = false;
   public static boolean gameOver2;

   public static Image missionImage;
   public static int newCount = 0;
   public int bgIndex;
   public int caseIndex;

   /**
    * Target length of one loop frame in milliseconds, measured from frameStart.
    */
   public long frameDelay = 40L;

   /**
    * Used by the pause screen as a countdown: the back key sets it to 1, it rises by 1 per frame,
    * and past 30 the saved screen is restored.
    */
   public int bossPhase;
   public static int dialogIndex;

   // 各关卡状态
   public static int[] flags = new int[] { 0, 0, 0, 0, 1 };

   // 各关卡星级
   public static int[] heroIds = new int[] { 1, 2, 3, 4, 5 };

   // 各关卡显示的数值范围
   public static int[] cursorSteps = new int[] { 1, 10, 15, 20, 25, 30, 35, 40, 50, 50 };

   // 菜单选项
   static String[] menuItems = new String[] { "返回游戏", "返回主菜单", "游戏声音", "游戏帮助", "退出游戏" };

   static boolean gameLost;
   public Image backgroundImage2;
   public Image boxImage;
   public byte fadeIndex;
   /**
    * Not read by the code in this class.
    */
   public int[] cursorPositions = { 0, 1, 2 };
   int playerX = 0;
   int tempFlag;
   public static int gameState2;
   static int difficulty = 2;
   String[] dialogLines;
   String[] labelsB;
   int menuSelection;
   /**
    * Picks the levelConfigA record, the avatar image and the description text on the avatar
    * screen; the moves in drawSubMenu step it by 2.
    */
   public static int avatarIndex = 0;
   /**
    * Drives the highlight of the two arrow icons: 1 or 2 marks a side, then it grows by 5 per
    * frame until it passes 20 and drops back to 0.
    */
   public int itemCount;
   public static int[] slotValues = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   public static boolean confirmPending = false;
   public static int targetScreen;
   public boolean busy;
   public int stepCounter;

   /**
    * Maps a device key code to a bit mask that depends on keyLayout, so different handsets produce
    * the same game bits. Several codes set two bits at once. In layout 1, code -1 gives 0x404,
    * which includes 0x4, the bit that key '2' (code 50) gives. A screen testing 0x404 therefore
    * reacts to either key.
    */
   private static int keyToMask(int keyCode) {
      switch (keyLayout) {
         case 1:
            switch (keyCode) {
               case -7:
                  return 0x10000;
               case -6:
                  return 0x8000;
               case -5:
                  return 0x4020;
               case -4:
                  return 0x2040;
               case -3:
                  return 0x1010;
               case -2:
                  return 0x900;
               case -1:
                  return 0x404;
            }
            break;
         case 2:
            // This layout compares absolute values, so a positive or a negative code maps to the
            // same mask.
            switch (Math.abs(keyCode)) {
               case 1:
                  return 0x404;
               case 2:
                  return 0x1010;
               case 5:
                  return 0x2040;
               case 6:
                  return 0x900;
               case 20:
                  return 0x4020;
               case 21:
                  return 0x8000;
               case 22:
                  return 0x10000;
            }
            break;
         case 3:
            switch (keyCode) {
               case -22:
                  return 0x10000;
               case -21:
                  return 0x8000;
               case -5:
                  return 0x4020;
               case -4:
                  return 0x2040;
               case -3:
                  return 0x1010;
               case -2:
                  return 0x900;
               case -1:
                  return 0x404;
            }
            break;
      }

      // Reached when the layout has no match for the code, so digits, '*' and '#' work in every
      // layout: code 48 ('0') gives 1, and each following digit doubles the bit, up to 57 giving
      // 0x200.
      switch (keyCode) {
         case 42:
            return 0x40000;
         case 35:
            return 0x80000;
         case 48:
            return 1;
         case 49:
            return 2;
         case 50:
            return 4;
         case 51:
            return 8;
         case 52:
            return 0x10;
         case 53:
            return 0x20;
         case 54:
            return 0x40;
         case 55:
            return 0x80;
         case 56:
            return 0x100;
         case 57:
            return 0x200;
      }

      // Unknown codes give 0, which keyPressed stores as "no key".
      return 0;
   }

   private void resetInput() {
   }

   /**
    * Replaces the mask instead of adding to it, so only the most recent key counts as down.
    * Presses are dropped while the keyRepeatDelay cooldown runs.
    */
   public void keyPressed(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }
      keysPressed = keyToMask(keyCode);
   }

   /**
    * If the key was already seen down in the last frame (frameCounter), it is simply cleared.
    * Otherwise it went down and up between two frames, so it stays in keysPressed and is marked in
    * keysReleased. The next renderFrame still sees it as newly pressed once and then clears
    * keysPressed.
    */
   public void keyReleased(int keyCode) {
      int keyMask = keyToMask(keyCode);

      if ((frameCounter & keyMask) != 0) {
         keysPressed &= ~keyMask;
      } else {
         keysReleased |= keyMask;
      }
   }

   /**
    * Tests newlyPressed, so this is true only on the first frame a key is seen down.
    */
   static boolean isKeyHeld(int keyMask) {
      if ((newlyPressed & keyMask) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Tests frameCounter, so this stays true on every frame while the key is held.
    */
   static boolean isKeyHeld2(int keyMask) {
      if ((frameCounter & keyMask) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Repeat events replace the mask in the same way as keyPressed and respect the same cooldown.
    */
   public void keyRepeated(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }
      keysPressed = keyToMask(keyCode);
   }

   /**
    * Called when the canvas leaves the screen. Setting gameOver stops runGameLoop from repainting
    * until showNotify clears it.
    */
   protected void hideNotify() {
      hidden = true;
      stopMusic();
      gameOver = true;
      // The screen is remembered only when not already paused, so a second hide while paused
      // cannot overwrite caseIndex with the pause state.
      if (screenState != 0x65) {
         caseIndex = screenState;
      }
      // State 6 is left as it is; every other state moves to the pause screen 0x65.
      if (screenState != 6) {
         screenState = 0x65;
      }
   }

   /**
    * Resumes the loop. An interrupted in-game state (7) moves to state 9 with cameraY set to -1
    * and calls gotoScreen(2), unless dataLoaded or gameOver2 is set.
    */
   protected void showNotify() {
      gameOver = false;
      hidden = false;
      stopMusic();
      if (screenState == 7 && !dataLoaded && !gameOver2) {
         cameraY = -1;
         screenState = 9;
         gotoScreen(2);
      }
   }

   /**
    * serviceRepaints blocks until the requested paint has run, so every loop step draws exactly
    * one finished frame before it starts timing.
    */
   public static void repaintNow() {
      ((Canvas) instance).repaint();
      ((Canvas) instance).serviceRepaints();
   }

   /**
    * Both branches end in state 995, whose handler loads the logos and moves on to 996. Failed
    * loads are swallowed and leave the image null, and drawSplash checks for that.
    */
   private void loadSplashImages() {
      if (!canContinue) {
         screenState = 995;
      try {
         if (this.boxImage == null) {
            this.boxImage = Image.createImage("/bbox.png");
         }
         if (this.backgroundImage2 == null) {
            this.backgroundImage2 = Image.createImage("/red.png");
         }
         if (bulletImages[0] == null) {
            bulletImages[0] = Image.createImage("/splash.png");
         }
      } catch (Exception e) {
      }

      } else {
      try {
         if (bulletImages[0] == null) {
            bulletImages[0] = Image.createImage("/splash.png");
         }
      } catch (Exception e) {
      }
      screenState = 995;

      }
   }

   /**
    * Repaints frames + 1 times, because the counter starts at -1, and waits at least delay ms
    * after each repaint. The wait also ends if the clock goes backwards. While gameOver is set it
    * only yields and counts nothing.
    */
   private static void waitFrames(int frames, int delay) {
      long startTime = System.currentTimeMillis();
      clipWidth = -1;

      while (clipWidth < frames) {
         Thread.yield();

         if (!gameOver) {
            repaintNow();
            clipWidth++;

            long elapsed;
            do {
               Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - startTime) < delay && elapsed >= 0L);

            startTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Main loop: it counts down the key cooldown once per frame, repaints, and then busy-waits with
    * yields until frameDelay has passed since frameStart.
    */
   private void runGameLoop() {
      while (screenState != 0) {
         Thread.yield();
         if (!gameOver) {
            if (keyRepeatDelay > 0) {
               keyRepeatDelay--;
            }
            this.frameStart = System.currentTimeMillis();

            repaintNow();
            // The wait is skipped when the canvas was hidden during the paint, so the loop returns
            // at once to its idle check.
            if (hidden) {
               continue;
            }

            long elapsed;
            do {
               Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - this.frameStart) < this.frameDelay && elapsed > 0L);
         }
      }

      // Reached only after screenState is set to 0; it shuts the MIDlet down from the game thread.
      cMIDlet.instance.destroyApp(true);
   }

   public void run() {
      // Proportional, plain, small system font; its height is cached in lineHeight for text
      // layout.
      font = Font.getFont(64, 0, 8);
      lineHeight = (short) font.getHeight();

      Thread.yield();
      loadSplashImages();

      runGameLoop();
   }

   /**
    * Reads two bytes big-endian. For example, bytes 0x01 and 0x2C give 256 + 44 = 300. A read of
    * -1 at end of stream is masked to 0xFF and does not raise an error.
    */
   public static int readUnsignedShort(InputStream stream) throws Exception {
      int result = 0;
      int high = (stream.read() & 0xff) << 8;
      int low = stream.read() & 0xff;
      return high | low;
   }

   /**
    * Returns the byte as 0 to 255, or -1 at end of stream or on any exception.
    */
   static int readUnsignedByte(InputStream stream) {
      try {
         return stream.read();
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Copies one byte per read() into buffer starting at offset. It returns length whenever no
    * exception occurs, and -1 otherwise, including for a null stream or a buffer that is too
    * small.
    */
   public static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
      try {
         for (int i = 0; i < length; i++) {
            buffer[offset + i] = (byte) stream.read();
         }
         return length;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Rebuilds an unsigned big-endian 16-bit value from signed Java bytes. For example, bytes 0x01
    * and 0xF4 (-12) give 256 + (-12) = 244, then +256 = 500.
    */
   static final int readShort(byte[] data, int offset) {
      int high = data[offset++];
      if (high < 0)
         high += 256;
      int value = (high << 8) + data[offset];
      if (data[offset] < 0)
         value += 256;
      return value;
   }

   /**
    * Reads a single map: four unsigned shorts (width, height, tileSize2, tileHeight), then width *
    * height * 4 bytes of cell data. For a 10 by 8 map, size is 160, the buffer is 320 bytes, and
    * the result is 8 + 320 = 328. A missing resource gives a null stream, the read throws, and the
    * result is -1.
    */
   public int loadResourceData(String name) {
      int total = 0;
      try {
         InputStream stream = getClass().getResourceAsStream(name);
         tileData = new byte[1][];
         levelWidths = new int[1];
         levelHeights = new int[1];
         layerOffsets = new int[1];
         for (int index = 0; index < 1; index++) {
            levelWidths[index] = readUnsignedShort(stream);
            levelHeights[index] = readUnsignedShort(stream);
            tileSize2 = readUnsignedShort(stream);
            tileHeight = readUnsignedShort(stream);
            total += 8;
            // layerOffsets keeps the cell count times 2, while the buffer holds twice that, so
            // each cell takes four bytes.
            int size = levelWidths[index] * levelHeights[index] * 2;
            layerOffsets[index] = size;
            tileData[index] = new byte[size * 2];
            total += readFully(stream, tileData[index], 0, size * 2);
         }
         stream.close();
         stream = null;
         return total;
      } catch (Exception e) {
         return -1;
      }
   }

   int refreshSelection() {
      for (int i = 0; i < midiData.length; i++)

         loader.loadLevel(midiData, midiData.length);

      return 0;

   }

   /**
    * The first unsigned short of /a.bin is the record count. Each SpriteFrames then reads its own
    * record from the same stream in order, and the total adds whatever each load returns. Any
    * failure yields 0.
    */
   int loadLevelTable() {
      try {
         InputStream stream = getClass().getResourceAsStream("/a.bin");
         int count = readUnsignedShort(stream);

         int total = 2;
         GameLevel.bodies = new SpriteFrames[count];
         for (int index = 0; index < count; index++) {
            SpriteFrames frames = new SpriteFrames();
            GameLevel.bodies[index] = frames;
            total += frames.load(stream);
         }

         stream.close();
         return total;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * The clip is reset first, so a smaller clip left by earlier drawing cannot limit the fill.
    */
   public void clearScreen(int color) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(color);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   private static final void setClipRect(int x, int y, int w, int h) {
      graphics.setClip(x, y, w, h);
   }

   /**
    * Prints the prompt followed by charCounter in red, halfway down the screen.
    */
   public void drawLevelSelect() {
      setClipRect(0, 0, screenWidth, screenHeight);
      clearScreen(0);

      graphics.setColor(0xff0000);
      graphics.drawString(new StringBuffer().append("请选择关卡：").append(charCounter).toString(), 0, screenHeight / 2, 0);
   }

   /**
    * Draws and updates one frame for the current screenState using the given Graphics.
    */
   private void renderFrame(Graphics g) {
      // Edge detection: bits down now but not down in the previous frame. For example, if
      // keysPressed is 0x404 and frameCounter is 0, then newlyPressed is 0x404. On the next frame,
      // with the key still held, it is 0.
      newlyPressed = (~frameCounter) & keysPressed;
      frameCounter = keysPressed;
      graphics = g;
      // Fetched again each frame because the Graphics object passed in can differ between paints.
      directGraphics2 = DirectUtils.getDirectGraphics(graphics);
      setClipRect(0, 0, screenWidth, screenHeight);

      try {
         switch (screenState) {
            case -7:
               drawPopup(graphics);
               break;

            case -6:
               drawOverlay(graphics);
               break;

            case -5:
               drawDialog(graphics);
               break;

            case 1:
               this.drawSplash();
               break;

            case 2:
               updateLoading();
               break;

            case 3:
               runLoading();

               break;

            case 4:
               this.drawLevelSelect();
               break;

            case 5:
               updateMenu2();
               break;

            // Pause screen (0x65, set by hideNotify). The fill uses whatever colour was last set
            // on graphics.
            case 0x65:
               setClipRect(0, 0, screenWidth, screenHeight);
               graphics.fillRect(0, 0, screenWidth, screenHeight);
               graphics.setColor(0xffffff);
               graphics.drawString("暂停", screenWidth / 2 - 10, screenHeight / 2 - 10, 0);
               graphics.drawString("返回", screenWidth - 48, screenHeight - 28, 0);
               // Mask 0x10000 is what layout 1 gives keyCode -7.
               if (isKeyHeld(0x10000)) {
                  this.bossPhase = 1;
               }
               if (this.bossPhase >= 1) {
                  this.bossPhase++;
                  if (this.bossPhase > 0x1e) {
                     this.bossPhase = 0;
                     screenState = caseIndex;
                     if (!soundEnabled2)
                        break;
                     // Music resumes only when sound is on; the saved states 7 and 14 get
                     // "soundin" and every other state gets "soundopen".
                     if (!(this.caseIndex == 7 || this.caseIndex == 14)) {
                        playMusic("soundopen", true, 1);
                     } else {
                        playMusic("soundin", true, 1);
                     }
                  }
               }
               break;
            case 7:
               updateGame();
               break;
            case 9:
               this.drawGameOver();
               break;
            case 11:
               updateMenu();
               break;
            case 12:
               drawCredits(dialogLines);
               break;
            case 13:
               drawCredits(labelsB);
               break;
            case 14:
               drawMainMenu();
               break;
            case 100:
               drawSubMenu();
               break;
            case 102:
               drawMainMenu2();
               break;
            case 103:
               updateStory();
               break;
            case 104:
               confirmNewGame();
               break;
            // One-shot state 995: after the logos are loaded it moves straight to 996, so this
            // branch runs once.
            case 0x3e3:

               System.out.println("111111111");

               clearScreen(0);

               loadLogos();

               screenState = 996;
               break;
            case 0x3e4:
               paint2(graphics);
               break;
            // State 500: 0x10000 goes back to the state saved in gameState2, 0x8000 calls
            // resetGame, and both clear gameState2.
            case 0x1f4:
               clearScreen(0);
               graphics.setClip(0, 0, screenWidth, screenHeight);
               graphics.setColor(0xffffff);
               graphics.drawString("是否返回主菜单？", screenWidth >> 1, 62, 17);
               drawFooter("是", "否");
               if (isKeyHeld(0x10000)) {
                  screenState = gameState2;
                  gameState2 = 0;
               } else if (isKeyHeld(0x8000)) {
                  gameState2 = 0;
                  resetGame();
               }
               break;

         }

         // A release seen between frames clears every held key only after this frame has had a
         // chance to react to the press.
         if (keysReleased != 0) {
            keysPressed = 0;
         }

         keysReleased = 0;
         graphics = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * With screenWidth 240, three stars land at x = 180, 191 and 202, all at y = 60.
    */
   public void drawStars(int count) {
      for (int i = 0; i < count; i++) {
         // i*11:每颗星的间隔 60：第一个星星的位置宽度 screenWidth - 60 + i * 11
         drawImageClipped(diamondImage, screenWidth - 60 + i * 11, 60, 11, 11, 0, 0);
      }
   }

   /**
    * Level selection screen (state 102). Left and right move dialogIndex through 0 to 4, the back
    * key resets the game, and confirm sets up the chosen level and moves to avatar selection
    * (state 100).
    */
   public void drawMainMenu2() {
      // Mask 1 is the one keyToMask gives keyCode 48.
      if (isKeyHeld(1)) {
         // 点击数字键1解锁（作弊功能）
         flags[0] = 5;
         flags[1] = 5;
         flags[2] = 5;
         flags[3] = 5;
      }

      // Runs once: after the first four entries reach 5, flags[4] goes from 1 to 0, and the
      // confirm check below only refuses levels whose flag is 1.
      if (flags[0] == 5 && flags[1] == 5 && flags[2] == 5 && flags[3] == 5 && flags[4] == 1) {
         // 解锁配置
         flags[4] = 0;
      }

      drawImageClipped(backImage, 0, 0, screenWidth, screenHeight, 0, 0);

      // 返回图标
      drawSkillIcon(0, 12, screenHeight / 2 - 9 - 38, this.itemCount % 5 == 1 ? 1 : 0);
      // 确定图标
      drawSkillIcon(1, screenWidth - 29, screenHeight / 2 - 9 - 38, this.itemCount % 5 == 2 ? 1 : 0);

      // The text box starts one third of the screen width left of centre and spans two thirds of
      // the width. With width 240 it starts at x = 40, is 160 wide, and sits at y = 212.
      drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 3 * 2, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 70, 30, 30);

      // chooseGateImage选关图片
      // 这个120是选关图片的实际宽度和高度
      // flags[dialogIndex] % 5：选中关卡的状态决定所用图块
      drawImageClipped(chooseGateImage, screenWidth / 2 - 60, screenHeight / 2 - 60 - 30, 120, 120, dialogIndex % 2 * 120 + flags[dialogIndex] % 5 * 240, +dialogIndex / 2 * 120);
      graphics.setColor(0);
      TextPager.current.drawScrollingText(graphics, chapterTexts[dialogIndex], screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 46, 0, 2, -1);

      drawImageClipped(arrowImage3, screenWidth / 2 - 40, screenHeight / 8, 81, 25, 0, 104);
      drawImageClipped(arrowImage3, screenWidth / 2 - 40, screenHeight / 8 - 20, 81, 18, 0, 162);
      drawImageClipped(arrowImage3, screenWidth / 2 - 40 + 4, screenHeight / 8 + 3, 81, 20, 0, 4 + 20 * dialogIndex);

      drawImageClipped(brickImage, 10, 40, 54, 14, 0, 0);
      drawImageClipped(fontImage, screenWidth - screenWidth / 4, 40, 54, 14, 0, 0);

      drawStars(heroIds[dialogIndex]);

      // Each level shows a pair from cursorSteps, entries dialogIndex*2 and dialogIndex*2+1,
      // joined by the small backdrop sprite. Level 4 uses 50 and 50.
      drawNumber(digitFont, cursorSteps[dialogIndex * 2], 26, 60, 10, 12, 1);
      drawImageClipped(backdropImage, 25, 65, 15, 4, 0, 0);
      drawNumber(digitFont, cursorSteps[dialogIndex * 2 + 1], 40, 60, 10, 12, 0);
      // A flag value of 5 adds the mission badge at the top right.
      if (flags[dialogIndex] == 5) {
         drawImageClipped(missionImage, screenWidth - missionImage.getWidth() - 10, 10, -1, -1, 0, 0);
      }

      // Pressing right sets itemCount to 2. Over the next frames it reads 2, 7, 12 and 17, all of
      // which are 2 modulo 5, so the right icon stays highlighted for four frames, and then 22
      // resets it to 0.
      if (itemCount > 0) {
         itemCount += 5;
         if (itemCount > 20) {
            itemCount = 0;
         }
      }

      // 8256 is 0x2040, the mask of keyCode -4 in layout 1, which also includes the bit of key
      // '6'.
      if (isKeyHeld(8256)) {
         if (dialogIndex < 4) {
            dialogIndex++;
            TextPager.current.resetScrollingText();
         }
         itemCount = 2;

      }
      // "左"键
      if (isKeyHeld(4112)) {
         // Reached through mask 4112 (0x1010), the mask of keyCode -3 in layout 1, which also
         // includes the bit of key '4'.
         itemCount = 1;
         if (dialogIndex > 0) {
            dialogIndex--;
            TextPager.current.resetScrollingText();
         }
      }
      // "返回"按键
      if (isKeyHeld(65536)) {
         // 65536 is 0x10000. The confirm branch uses 49184 = 0x8000 | 0x4000 | 0x20, so keyCode
         // -6, keyCode -5 or key '5' all confirm.
         resetGame();
         return;
         // 确定进入游戏
      } else if (isKeyHeld(49184)) {
         // Levels with flag 1 cannot be entered.
         if (flags[dialogIndex] == 1) {
            return;
         }

         screenState = 100;
         // Resets each avatar record, for example record 1: index 10 takes the 500 at index 11,
         // and index 12 takes the 80 at index 13.
         for (int i = 0; i < 3; i++) {
            levelConfigA[i * 9 + 1] = levelConfigA[i * 9 + 2];
            levelConfigA[i * 9 + 3] = levelConfigA[i * 9 + 4];
         }
         TextPager.current.resetScrollingText();
         // Each level sets its own charCounter start and three camera values before the avatar
         // screen.
         switch (dialogIndex) {
            case 0:
               charCounter = 0;
               cameraOffsets[0] = 0;
               cameraOffsets[1] = 0x10 + 7;
               cameraOffsets[2] = 0x22f;

               return;

            case 1:
               charCounter = 5;
               cameraOffsets[0] = 0;
               cameraOffsets[1] = 0x10;
               cameraOffsets[2] = 0x22f;

               return;

            case 2:
               charCounter = 9;
               cameraOffsets[0] = 0;
               cameraOffsets[1] = 0x10 + 7;
               cameraOffsets[2] = 0x25f;
               return;

            case 3:
               charCounter = 13;
               cameraOffsets[0] = 0;
               cameraOffsets[1] = 0x10 + 7;
               cameraOffsets[2] = 0x24f;
               return;
            case 4:
               // Level 4 only sets its values when the unlock above has cleared flags[4].
               if (flags[4] == 0) {
                  charCounter = 24;
                  cameraOffsets[0] = 0;
                  cameraOffsets[1] = 40;
                  cameraOffsets[2] = 0x19f;
               }
            default:
               return;
         }
      }
   }

   /**
    * Avatar selection screen (state 100). It shows the stats of the levelConfigA record for
    * avatarIndex, lets left and right change the avatar, sends back to level selection, and starts
    * loading on confirm.
    */
   public void drawSubMenu() {
      drawImageClipped(backImage, 0, 0, screenWidth, screenHeight, 0, 0);
      // 返回图标
      drawSkillIcon(0, 12, screenHeight / 2 - 9 - 38, this.itemCount % 5 == 1 ? 1 : 0);
      // 确定图标
      drawSkillIcon(1, screenWidth - 29, screenHeight / 2 - 9 - 38, this.itemCount % 5 == 2 ? 1 : 0);
      drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 3 * 2 + 25, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 50, 30, 30);
      drawImageClipped(buttonImage, screenWidth / 4, screenHeight / 2 + 30, 29, 42, 35, 0);

      // Reads entries 5, 6 and 4 of the avatar's nine-int record, drawn 15 pixels apart.
      drawNumber(digitFont, levelConfigA[avatarIndex * 9 + 5], screenWidth / 2, screenHeight / 2 + 30, 10, 12, 0);
      drawNumber(digitFont, levelConfigA[avatarIndex * 9 + 6], screenWidth / 2, screenHeight / 2 + 30 + 15, 10, 12, 0);
      drawNumber(digitFont, levelConfigA[avatarIndex * 9 + 4], screenWidth / 2, screenHeight / 2 + 30 + 30, 10, 12, 0);

      drawImageClipped(arrowImage3, screenWidth / 2 - 40, screenHeight / 8, 81, 25, 0, 104);
      drawImageClipped(arrowImage3, screenWidth / 2 - 40, screenHeight / 8 - 20, 81, 18, 0, 144);
      // The avatar's name sprite is picked from a two-column sheet. Avatar 2 gives source x 33 + 0
      // = 33 and y 46 + 20 = 66.
      drawImageClipped(buttonImage, screenWidth / 2 - 40 + 12, screenHeight / 8 + 2, 62, 20, 33 + avatarIndex % 2 * 62, 46 + avatarIndex / 2 * 20);
      drawImageClipped(chooseGateImage, screenWidth / 2 - 60, screenHeight / 2 - 60 - 30, 120, 120, 360, 240);
      drawImageClipped(characterImages[avatarIndex], screenWidth / 2 - 20, screenHeight / 2 - 60, 43, 67, 0, 0);
      graphics.setColor(0);
      TextPager.current.drawScrollingText(graphics, characterTexts[avatarIndex], screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12 + 25, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
      // Same highlight animation as on the level screen: 1 or 2, stepped by 5 per frame, then
      // cleared past 20.
      if (itemCount > 0) {
         itemCount += 5;
         if (itemCount > 20) {
            itemCount = 0;
         }
      }

      // Stepping by 2 means that, starting from 0, only avatars 0 and 2 are reached here.
      if (isKeyHeld(8256)) {
         if (avatarIndex < 2) {
            avatarIndex += 2;
            TextPager.current.resetScrollingText();
         }
         itemCount = 2;

      }
      // "左"键
      if (isKeyHeld(4112)) {
         itemCount = 1;
         // The guard is on avatarIndex > 0, so 2 goes back to 0.
         if (avatarIndex > 0) {

            avatarIndex -= 2;
            TextPager.current.resetScrollingText();
         }
      }
      // "返回"按键
      if (isKeyHeld(65536)) {
         // Goes back to state 102 and reloads that screen's images through loadGameImages.
         screenState = 102;
         loadGameImages();
         return;
         // 确定进入游戏
      } else if (isKeyHeld(49184)) {
         // Avatar 1 is refused. Any other avatar releases this screen's images and starts loading
         // (state 2).
         if (avatarIndex != 1) {
            screenState = 2;
            releaseImages2();
            TextPager.current.resetScrollingText();
         }
         return;

      }
   }

   private static void clipRegion(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   /**
    * Rows are laid out from centerY - 58, 16 pixels apart, starting one row down. With centerY 160
    * they fall at 118, 134, 150, 166 and 182. Anchor 17 is horizontal centre plus top. Row 2 gets
    * languageSuffix appended.
    */
   private void drawOptionsMenu(Graphics g, int x, int centerY) {
      clipRegion(g, 0, 0, screenWidth, screenHeight);

      int startY = centerY - 90 / 2;
      int index = 1;
      startY -= 13;

      for (int i = 0; i < menuItems.length; i++) {
         String text = menuItems[i];

         if (i == 2) {
            text = menuItems[i] + languageSuffix;
         }

         drawTextAligned(text, x, startY + index * 16, 0, 0xffffff, 17);
         index++;
      }
   }

   /**
    * Draws the current menu row again in green on top of drawOptionsMenu's rows; nothing is drawn
    * while clipY is 0 or less.
    */
   private static void drawSelectedOption(Graphics g, int x, int centerY) {
      if (clipY <= 0) {
         return;
      }

      int startY = centerY - 90 / 2 - 13;
      // The rows move down 10 pixels unless the low 16 bits of the first option entry equal 39.
      if ((optionFlags[0] & 0xffff) != 39) {
         startY += 10;
      }

      // difficulty2 is 1-based, and entries flagged with 0x20000 among the first difficulty2 are
      // skipped. For example, difficulty2 3 with one flagged entry selects row 1.
      int selectedIndex = difficulty2 - 1;
      for (int i = 0; i < difficulty2; i++) {
         if ((optionFlags[i] & 0x20000) != 0) {
            selectedIndex--;
         }
      }

      String text = menuItems[selectedIndex];
      if (selectedIndex == 2) {
         text = menuItems[selectedIndex] + languageSuffix;
      }

      // Adding 16 matches the one-row start offset used by drawOptionsMenu.
      drawOutlinedText(text, -1, startY + selectedIndex * 16 + 16, 0, 0xff00);
   }

   /**
    * Switches to state 9 with cameraY set to -1 and gameLost set.
    */
   public static void openMenu() {
      cameraY = -1;
      gameLost = true;
      screenState = 9;
   }

   /**
    * These four tests read newlyPressed, so each fires on the first frame only. 0x8000 and 0x10000
    * come from keyCodes -6 and -7 in layout 1.
    */
   private boolean isActionPressed() {
      return (newlyPressed & 0x8000) != 0;
   }

   private boolean isFirePressed() {
      return (newlyPressed & 0x10000) != 0;
   }

   /**
    * 0x404 matches keyCode -1 and key '2' in layout 1. 0x900 matches keyCode -2 and key '8', whose
    * bit 0x100 is part of that mask.
    */
   private boolean isLeftPressed() {
      return (newlyPressed & 0x404) != 0;
   }

   private boolean isRightPressed() {
      return (newlyPressed & 0x900) != 0;
   }

   /**
    * Draws on a white background. Once cameraX is 2 it shows the red image and runs the splash
    * timer; before that it shows the box image. Both images are drawn centred (anchor 3) and only
    * when canContinue is false.
    */
   private void drawSplash() {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      if (cameraX == 2) {
         if (this.backgroundImage2 != null) {
            if (!canContinue) {
               graphics.drawImage(this.backgroundImage2, screenWidth >> 1, screenHeight >> 1, 3);
            }
            updateSplashTimer();
         }
         return;
      }

      // The timer is not advanced here, so the splash stays on the box image until cameraX reaches
      // 2.
      if (this.boxImage != null && !canContinue) {
         graphics.drawImage(this.boxImage, screenWidth >> 1, screenHeight >> 1, 3);
      }
   }

   /**
    * Counts playerX up by one per frame. On the first call with playerX at 20 it moves to state 3
    * and drops both splash images so their memory can be reclaimed; from 0 that is the 21st call.
    */
   public void updateSplashTimer() {
      if (playerX <= 0) {
         playerX++;
      } else if (playerX >= 20) {
         screenState = 3;
         this.backgroundImage2 = null;
         this.boxImage = null;
      } else {
         playerX++;
      }
   }
}
