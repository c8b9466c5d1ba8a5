/*
 * Drives the menu, help, save and end screens of a full-screen canvas game, keeping nearly all
 * state in static fields shared with the rest of the game. The int lives doubles as a screen code:
 * handlers write new codes into it, and gameState2 keeps the previous code so updateMenu can
 * return to it. drawPagedText renders '^'-separated strings a page at a time, with inputAction,
 * gravity, pageIndex2 and difficulty carrying the page position between frames. saveData and
 * loadData write and read one RMS record holding charCounter, levelConfigA, stageGrid, bonusStats
 * and flags in a fixed order that both must keep. Image screens crop regions from sprite sheets by
 * setting a clip window and shifting the whole image under it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends FullCanvas implements Runnable {
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int counter = 0;
   /**
    * In updateMenu this counts frames since the last input: 0 clears the screen, 1 draws the page,
    * higher values draw nothing, so the page stays on screen until an input resets it to 0.
    */
   public static int cameraY;
   public static GameLevel loader;
   public static Font font;
   public static short lineHeight;
   public static Graphics graphics;
   public static int bulletCount2;
   public static int frameCounter;
   /**
    * Used as the current screen code rather than a count: handlers assign codes such as 7, 11, 102
    * or 500, and gameState2 can save it for a later return.
    */
   public static int lives = 1;
   public static int[] dirtyRegion = new int[2];
   public static Image[] bulletImages = new Image[4];
   public static int tileSize2 = 16;
   /**
    * Pending page command for drawPagedText: 1 turns forward, 2 turns back, -1 means none;
    * clearInputState resets it once used.
    */
   public static byte inputAction;
   public static Image dialogImage;
   public static Image menuBackgroundImage;
   public static Image numberImage;
   public static Image buttonImage5;
   public static Image tabImage;
   public static Image[] heroPortraits = new Image[3];
   public static Image menuTextImage;
   public static Image spareImage;
   public static Image uiPartsImage;
   public static Image labelImage;
   // Nine values per hero, three heroes.
   public static int[] levelConfigA = new int[]{
      1,
      500,
      500,
      100,
      100,
      30,
      16,
      0,
      60,
      1,
      500,
      500,
      80,
      80,
      25,
      7,
      0,
      60,
      1,
      500,
      500,
      60,
      60,
      30,
      8,
      0,
      60
   };
   /**
    * When true, the last system menu option sets confirmed and switches lives to -7 instead of 0;
    * drawConfirmScreen later reads confirmed.
    */
   public static boolean confirmOnExit = true;
   public static String[] messages = new String[]{
      "\u660e\u7199\uff1a\u86ee\u2026\u725b\u2026\u4f60\u7adf\u7136\u6562^\u2026\u7adf\u6562\u4e0d\u6765\uff01\uff01\u770b\u6211\u4e0d^\u62bd\u6b7b\u4f60\uff01^"
   };
   public static String languageSuffix = "";
   public static int subSelection;
   /**
    * Written first in the save record; values up to 16 let the game-over and system menu paths set
    * lives to 102 and load game images, larger values take the other branch.
    */
   public static int charCounter = 0;
   /**
    * Index of the first '^'-separated line drawn by drawPagedText; each page turn moves it by one
    * page of rows.
    */
   public static byte gravity;
   /**
    * Set by drawPagedText when the text ran out on the current page; while set, only a backward
    * turn is accepted, so paging never passes the last line.
    */
   public static boolean needsRedraw;
   public static boolean sfxOn = true;
   public static byte direction;
   public int subState;
   public static int[] flags = new int[]{0, 0, 0, 0, 1};
   public static int[] heroIds = new int[]{1, 2, 3, 4, 5};
   static boolean gameLost;
   final short tileSize;
   /**
    * Screen code saved before a system menu option opens a sub-screen; 0 means nothing saved, and
    * updateMenu then resets the game when going back.
    */
   public static int gameState2;
   static int pageIndex2;
   /**
    * Page count for the text shown by updateMenu: 2 for direction 3, 1 otherwise; drawPagedText
    * stops forward turns at difficulty - 1.
    */
   static int difficulty = 2;
   static int rowsPerPage;
   boolean confirmed;
   static Image hudImage;
   static Image iconImage2;
   static int canvasWidth = screenWidth;
   static int canvasHeight = screenHeight;
   public static boolean running = true;
   /**
    * cursorRow, menuIndex2, cursorCol and elapsedSeconds drive drawCredits as bar height, scroll
    * offset, phase and scroll speed.
    */
   int cursorRow;
   int menuIndex2;
   int cursorCol;
   int elapsedSeconds;
   boolean creditsStarted;
   public int tabIndex;
   public static int avatarIndex = 0;
   public int optionIndex;
   /**
    * 0 hides the system-menu notice; any value from 1 shows it and counts up each frame until it
    * passes 40.
    */
   public int noticeTimer;
   public int extraCounter;
   /**
    * True while input belongs to a tab's content; drawTabMenu then stops handling tab keys.
    */
   public boolean inSubMenu;
   /**
    * Twenty-two ints stored in the save record between stageGrid and flags.
    */
   public static int[] bonusStats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static boolean optionFlag = false;
   public static int auxIndex = 0;
   public boolean stateFlag;
   static String[] mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};

   /**
    * Opens a text screen from the system menu: resets the frame count so the next update clears
    * and redraws, stores menu - 1 in direction and switches lives to 11. Menu values 3, 4 and 5
    * give directions 2, 3 and 4.
    */
   private static void openMenu(int menu) {
      cameraY = 0;
      direction = (byte)(menu - 1);
      lives = 11;
   }

   /**
    * Runs one frame of the text or sound screen chosen by direction. Key mask 65536 leaves it:
    * with no saved code the game resets, otherwise lives returns to the saved code and gameState2
    * is cleared. Any other handled key sets cameraY to 0 so the next two frames clear and redraw.
    */
   private void updateMenu() {
      if (isKeyHeld(65536)) {
         if (gameState2 == 0) {
            resetGame();
         } else {
            lives = gameState2;
            gameState2 = 0;
         }

         inputAction = -1;
         pageIndex2 = 0;
         gravity = 0;
         if (gameState2 != 0) {
            resetGame();
         }
      } else {
         // Directions 3 and 4 show paged text; these keys set the page command that drawPagedText
         // consumes on the redraw frame.
         if (direction == 3 || direction == 4) {
            if (isLeftPressed()) {
               inputAction = 2;
               cameraY = 0;
            } else if (isKeyHeld(51488)) {
               inputAction = 1;
               cameraY = 0;
            }
         } else if (direction == 2 && isKeyHeld(49184)) {
            // When sound comes back on, the track depends on whether a screen code was saved in
            // gameState2.
            sfxOn = !sfxOn;
            cameraY = 0;
            if (!sfxOn) {
               stopMusic();
            } else if (gameState2 == 0) {
               playMusic("soundopen", true, 1);
            } else {
               playMusic("soundin", true, 1);
            }
         }

         // Clearing and drawing happen on separate frames, so one input causes exactly one redraw
         // and the screen is then left alone.
         if (cameraY == 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
         } else if (cameraY == 1) {
            if (direction == 4) {
               difficulty = 1;
               drawPagedText("\u6e38\u620f\u540d\u79f0\uff1a\u706b\u5f71\u9a91\u58eb^\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8^\u63d0\u4f9b\u5546\uff1a\u6837\u672c\u516c\u53f8^\u5ba2\u670d\u7535\u8bdd:^000-00000000^\u5ba2\u670d\u90ae\u7bb1:^support@publisher.example^\u516c\u53f8\u7f51\u7ad9:^www.publisher.example",
                     30, 10, 16770143);
            }
            else if (direction == 3) {
               difficulty = 2;
               drawPagedText("\u6545\u4e8b\u7b80\u4ecb\uff1a\u66fe\u7ecf\u5584\u826f\u7684\u56fd\u738b\u548c^\u738b\u540e\u88ab\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u5173\u5230\u4e86\u9634^\u6697\u7684\u6251\u514b\u5730\u72f1\u2026\u2026\u4e8e\u662f\u6211\u4eec\u7684^J\u738b\u5b50\u6211\u4eec\u53ef\u7231\u7684\u4e3b\u4eba\u516c\u5f00\u59cb^\u4e86\u4ed6\u62ef\u6551\u7236\u6bcd\uff0c\u6062\u590d\u5730\u4f4d\u7684\u8363^\u8a89\u4e4b\u6218\u3002\u76ee\u6807\uff1a\u89e3\u8131\u4e27\u5931\u610f\u8bc6^\u7684\u6251\u514b\u81e3\u6c11\u4eec\uff0c\u6253\u8d25\u5185\u5fc3\u548c\u5916^\u8868\u4e00\u6837\u4e11\u964b\u5374\u5b9e\u529b\u5f3a\u5927\u7684\u654c\u4eba^\u5927\u9b54\u6cd5\u5e08\u3002^\u6e38\u620f\u5e2e\u52a9\uff1a^\u9b54\u6cd5\u6280\u80fd\u5206\u522b\u4e3a\uff081\u30013\u30017^\u30019\u952e\uff09^\u6062\u590d\u751f\u547d\u5927\u62db:(0\u952e)^\u666e\u901a\u653b\u51fb:\uff085\u952e\uff09^\u8df3\u8dc3:\uff082\u952e\uff09^\u8df3\u8dc3\u8fc7\u7a0b\u4e2d\u518d\u6309^\u4e0b2\u952e\u53ef\u4ee5\u4e24\u8fde\u8df3\u3002^\u5de6\u53f3\u884c\u8d70:\uff084\u30016\u952e\uff09^\u4e0b\u8e72:\uff088\u952e\uff09",
                     30, 10, 16770143);
            }
            else if (direction == 2) {
               difficulty = 1;
               languageSuffix = sfxOn ? "音乐：开启" : "音乐：关闭";
               drawPagedText(languageSuffix, 30, 10, 16770143);
            }

            // The forward hint only shows while another page exists: with difficulty 2 it appears
            // on page index 0 and not on index 1.
            if ((direction == 3 || direction == 4) && pageIndex2 + 1 != difficulty) {
               drawFooter("下一页", (String) null);
            }

            if (direction == 2) {
               drawFooter("确定", null);
            }

            drawFooter((String) null, "返回");
            // Page counter such as "1/2" along the bottom row.
            drawOutlinedText((pageIndex2 + 1) + "/" + difficulty, -1, screenHeight - lineHeight, 0, 16777215);
         }

         cameraY++;
      }
   }

   // Draws '^'-separated lines one page at a time and turns pages on input.
   static void drawPagedText(String text, int x, int y, int color) {
      // Lines are numbered from gravity: a line's y is 2 + (index - gravity) * (lineHeight + 1),
      // so lines before the page start get y below 2 and are walked through but not drawn.
      int start = 0;
      short height = lineHeight;
      byte rows;
      // Two line heights stay free for the footer; with screenHeight 320 and lineHeight 16 that is
      // 18 rows.
      rowsPerPage = rows = (byte)(screenHeight / height - 2);
      // A new command is taken only when the previous call did not hit the end of the text; after
      // the end, only inputAction 2 on a page past the first steps back.
      if (inputAction == -1 || needsRedraw) {
         if (needsRedraw && gravity > 0 && inputAction == 2 && pageIndex2 > 0) {
            gravity -= rows;
            pageIndex2--;
            clearInputState();
         }
      } else {
         // Forward turns stop at page difficulty - 1 and backward ones at 0, each shifting gravity
         // by one page of rows.
         if (inputAction == 1) {
            if (pageIndex2 < difficulty - 1) {
               pageIndex2++;
               gravity += rows;
            }
         } else if (pageIndex2 > 0) {
            pageIndex2--;
            gravity -= rows;
         }

         clearInputState();
      }

      int lineY = 2 - gravity * (lineHeight + 1);
      needsRedraw = false;
      int lineCount = 0;

      // Stops at the bottom of the page area; with 18 rows and lineHeight 16 that is when lineY
      // reaches 2 + 17 * 18 = 308.
      while (lineY < 2 + (lineHeight + 1) * rows) {
         int end;
         // 94 is '^'; with no further separator the rest of the string is the last line.
         if ((end = text.indexOf(94, start)) == -1) {
            end = text.length();
         }

         String line = text.substring(start, end);
         if (lineY >= 2) {
            // The first draw, one pixel right and down in a darker color, sits under the second
            // draw in the requested color.
            drawOutlinedText(line, (screenWidth - font.stringWidth(line)) / 2 + 1, lineY + 1, 4473924, 0);
            drawOutlinedText(line, -1, lineY, color, -1);
         }

         lineY += lineHeight + 1;
         start = end + 1;
         // start passing the length means the last line was just drawn; needsRedraw records that
         // for the next call's input check.
         if (start > text.length()) {
            needsRedraw = true;
            return;
         }

         lineCount++;
      }
   }

   static void clearInputState() {
      inputAction = -1;
   }

   public static void saveData() {
      int savedCounter = charCounter;
      // The value 5 is stored as 30; savedCounter restores the in-memory value at the end, so only
      // the record sees the change.
      if (charCounter == 5) {
         charCounter = 30;
      }

      byte[] data = null;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Record layout, all 4-byte ints in this order: charCounter, the 27 levelConfigA values,
         // every column of stageGrid rows 0 to 2, the 22 bonusStats, then the 5 flags. loadData
         // reads the same order, so any change must be made in both.
         out.writeInt(charCounter);

         int index;
         for (index = 0; index < levelConfigA.length; index++) {
            out.writeInt(levelConfigA[index]);
         }

         for (index = 0; index < 3; index++) {
            for (int column = 0; column < stageGrid[index].length; column++) {
               out.writeInt(stageGrid[index][column]);
            }
         }

         for (index = 0; index < bonusStats.length; index++) {
            out.writeInt(bonusStats[index]);
         }

         for (index = 0; index < flags.length; index++) {
            out.writeInt(flags[index]);
         }

         data = bytes.toByteArray();
         bytes.close();
         out.close();
      } catch (Exception ex) {
      }

      Object pending = null;

      try {
         // The store is created on first use; an existing record 1 is overwritten, otherwise
         // addRecord creates it, and the first record added to a new RMS store gets id 1.
         RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         Object done = null;
      } catch (Exception ex) {
      }

      charCounter = savedCounter;
   }

   /**
    * Reads record 1 back into the same static arrays in the order saveData writes them. Returns
    * false when the store has no records or any read throws, for example a record shorter than the
    * layout; true after every field is read.
    */
   public boolean loadData() {
      Object pending = null;

      try {
         RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
         if (store.getNumRecords() <= 0) {
            return false;
         }

         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         charCounter = in.readInt();

         int index;
         for (index = 0; index < levelConfigA.length; index++) {
            levelConfigA[index] = in.readInt();
         }

         for (index = 0; index < 3; index++) {
            for (int column = 0; column < stageGrid[index].length; column++) {
               stageGrid[index][column] = in.readInt();
            }
         }

         for (index = 0; index < bonusStats.length; index++) {
            bonusStats[index] = in.readInt();
         }

         for (index = 0; index < flags.length; index++) {
            flags[index] = in.readInt();
         }

         in.close();
         Object done = null;
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   private void drawOptionsScreen(Graphics g) {
      try {
         // Images load once, on first use; a load failure is ignored and drawing goes on with
         // whatever loaded.
         if (hudImage == null) {
            hudImage = Image.createImage("/last.png");
         }

         if (iconImage2 == null) {
            iconImage2 = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(hudImage, 0, 0, 0);
      // The clip is a window on screen and iconImage2 is shifted so the wanted region falls in it:
      // this window at (width/2 - 40, height/2) shows the 80x48 region starting at (54, 36) of the
      // sheet.
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 48);
      g.drawImage(iconImage2, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 36, 0);
      // The bottom-left window shows the 24x12 region at (0, 90); the bottom-right one shows the
      // region at (48, 90).
      g.setClip(0, canvasHeight - 14, 24, 12);
      g.drawImage(iconImage2, 0, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
      g.drawImage(iconImage2, canvasWidth - 24 - 48, canvasHeight - 14 - 90, 0);
      // Key mask 49184 clears running and calls the MIDlet's openStoreAndExit; 65536 sets lives to
      // 0.
      if (isKeyHeld(49184)) {
         quitGame();
         cMIDlet.instance.openStoreAndExit();
      } else if (isKeyHeld(65536)) {
         lives = 0;
      }
   }

   private void drawConfirmScreen(Graphics g) {
      try {
         if (hudImage == null) {
            hudImage = Image.createImage("/last.png");
         }

         if (iconImage2 == null) {
            iconImage2 = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(hudImage, 0, 0, 0);
      // Same sheet technique: the center row is the 80x12 region at (54, 18), and the corner
      // buttons are 12x12 regions at (72, 90) and (84, 90).
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 12);
      g.drawImage(iconImage2, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 18, 0);
      g.setClip(0, canvasHeight - 14, 12, 12);
      g.drawImage(iconImage2, -72, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 12, canvasHeight - 14, 12, 12);
      g.drawImage(iconImage2, canvasWidth - 12 - 84, canvasHeight - 14 - 90, 0);
      // Key mask 49184 sets lives to -6; 65536 resets the game unless confirmed was set by the
      // system menu's exit option, in which case lives becomes 14.
      if (isKeyHeld(49184)) {
         lives = -6;
      } else if (isKeyHeld(65536)) {
         if (!confirmed) {
            resetGame();
         } else {
            lives = 14;
         }
      }
   }

   public void drawTwoButtonScreen(Graphics g) {
      try {
         if (hudImage == null) {
            hudImage = Image.createImage("/last.png");
         }

         if (iconImage2 == null) {
            iconImage2 = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(hudImage, 0, 0, 0);
      // Two stacked center rows: the 120x12 region at (0, 0) at height/2, and the region at (120,
      // 0) twenty pixels lower; corners use (0, 90) and (24, 90).
      g.setClip(canvasWidth / 2 - 60, canvasHeight / 2, 120, 12);
      g.drawImage(iconImage2, canvasWidth / 2 - 60, canvasHeight / 2, 0);
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2 + 20, 120, 12);
      g.drawImage(iconImage2, canvasWidth / 2 - 40 - 120, canvasHeight / 2 + 20, 0);
      g.setClip(0, canvasHeight - 14, 24, 12);
      g.drawImage(iconImage2, 0, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
      g.drawImage(iconImage2, canvasWidth - 24 - 24, canvasHeight - 14 - 90, 0);
      if (isKeyHeld(49184)) {
         quitGame();
         cMIDlet.instance.openStoreAndExit();
      } else if (isKeyHeld(65536)) {
         resetGame();
      }
   }

   private static void quitGame() {
      stopRunning();
   }

   /**
    * Clears the shared running flag; quitGame only forwards here.
    */
   public static void stopRunning() {
      running = false;
   }

   private void drawGameOver() {
      // Draws the map at the level's scroll position and calls loader.draw exactly once on either
      // branch, adding a centered message on a loss.
      drawClipRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      drawMap(GameLevel.scrollX, GameLevel.scrollY);
      if (!gameLost) {
         loader.draw();
      }

      if (gameLost) {
         loader.draw();
         drawOutlinedText("游戏失败", -1, screenHeight >> 1, 0, 16777215);
      }

      drawHud();
      if (!gameLost) {
         drawFooter("确认", (String) null);
      } else {
         drawFooter("回主菜单", "选择关卡");
      }

      // Fire continues: charCounter up to 16 switches lives to 102 and loads game images, higher
      // values reset; the other action key always resets.
      if (isFirePressed()) {
         if (charCounter <= 16) {
            lives = 102;
            loadGameImages();
         } else {
            resetGame();
         }
      } else if (isActionPressed()) {
         resetGame();
      }
   }

   public void drawCredits(String[] lines) {
      try {
         // The splash reuses slot 0 of bulletImages.
         if (bulletImages[0] == null) {
            loadImage(0, "/splash.png");
         }
      } catch (Exception ex) {
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      clearScreen(0);
      graphics.drawImage(bulletImages[0], screenWidth / 2 - bulletImages[0].getWidth() / 2, 0, 20);
      // Two phases kept in cursorCol. Phase 0 grows black bars top and bottom one pixel per frame
      // up to 30, then scrolls the lines upward; phase 1 shrinks the bars back to 0 and then
      // leaves the screen.
      if (cursorCol == 0) {
         if (cursorRow < 30) {
            cursorRow++;
         } else {
            // Text is clipped to the band between the bars; line i starts at screenHeight - 30
            // plus i times (lineHeight + 3) and rises as menuIndex2 grows.
            graphics.setClip(0, 30, screenWidth, screenHeight - 60);
            graphics.setFont(font);
            graphics.setColor(16777215);

            for (int index = 0; index < lines.length; index++) {
               drawOutlinedText(lines[index], -1, screenHeight - 30 - menuIndex2 + index * (lineHeight + 3), 16777215, 0);
            }

            menuIndex2 += elapsedSeconds;
            // Example: 10 lines, lineHeight 16 and screenHeight 320 end the scroll once menuIndex2
            // exceeds 176 + 260 = 436.
            if (menuIndex2 > (lines.length + 1) * lineHeight + screenHeight - 60) {
               cursorCol = 1;
            }
         }
      } else if (cursorRow > 0) {
         cursorRow--;
      } else {
         // Leaving resets the scroll; lives 13 resets the game, any other code switches lives to 2
         // and marks creditsStarted.
         cursorCol = 0;
         menuIndex2 = 0;
         if (lives == 13) {
            resetGame();
            resetGame();
         } else {
            lives = 2;
            creditsStarted = true;
         }
      }

      // Key bit 65536 jumps straight to phase 1, the closing bars.
      if ((bulletCount2 & 65536) != 0) {
         cursorCol = 1;
      }

      // Keys under mask 2304 raise the scroll to 8 pixels per frame while held; otherwise it moves
      // 1.
      if ((frameCounter & 2304) != 0) {
         elapsedSeconds = 8;
      } else {
         elapsedSeconds = 1;
      }

      graphics.setColor(0);
      // Bars are drawn after the text so they cover it at the top and bottom edges.
      graphics.fillRect(0, 0, screenWidth, cursorRow);
      graphics.fillRect(0, screenHeight - cursorRow, screenWidth, cursorRow);
      if (charCounter != 13) {
         drawFooter(null, "跳过");
      } else {
         drawFooter(null, "结束");
      }
   }

   public void drawBottomButtons(int left, int right) {
      // Each index picks a 17-pixel-high row of buttonImage5, so index 2 reads from y 34; the left
      // button sits 14 pixels from the left edge, the right one 59 from the right.
      drawImageClipped(buttonImage5, 14, screenHeight - 21, 68, 17, 0, left * 17);
      drawImageClipped(buttonImage5, screenWidth - 59, screenHeight - 21, 68, 17, 0, right * 17);
   }

   // Three tabs across the top; the selected tab's content is drawn below them.
   public void drawTabMenu() {
      clearScreen(0);
      // The background is drawn in two calls split at y 119, the first below the 18-pixel tab
      // strip; each tab takes a third of the width and its own 18-pixel row of tabImage.
      drawImageClipped(menuBackgroundImage, 0, 18, screenWidth, 101, 0, 0);
      drawImageClipped(menuBackgroundImage, 0, 119, screenWidth, screenHeight, 0, 119);
      for (int tab = 0; tab < 3; tab++) {
         drawImageClipped(tabImage, tab * screenWidth / 3, 0, screenWidth / 3, 18, 0, tab * 18);
      }

      if (!inSubMenu) {
         // Key mask 49184 enters the current tab: its content draws once here and, for tabs 1 and
         // 2, inSubMenu hands input to that tab from the next frame; tab 0 has no sub-menu, so
         // input stays on the tab row.
         if (isKeyHeld(49184)) {
            switch (tabIndex) {
               case 0:
                  drawHeroPanel();
                  break;
               case 1:
                  drawInventoryTab();
                  break;
               case 2:
                  drawSystemMenu();
                  break;
               default:
                  break;
            }

            if (tabIndex != 0) {
               inSubMenu = true;
            }

            return;
         }

         // Tab moves are clamped to 0..2 with no wrap.
         if (isKeyHeld(4112) && tabIndex > 0) {
            tabIndex--;
         }

         if (isKeyHeld(8256) && tabIndex < 2) {
            tabIndex++;
         }

         // Key mask 65536 leaves for stage select with lives 7.
         if (isKeyHeld(65536)) {
            lives = 7;
            loadStageSelect();
            return;
         }

         // Tab cursor, the 39x36 region at (154, 75) of uiPartsImage, drawn only while on the tab
         // row; the system menu uses the same region for its option cursor.
         drawImageClipped(uiPartsImage, 30 + tabIndex * screenWidth / 3, -20, 39, 36, 154, 75);
      }

      switch (tabIndex) {
         case 0:
            drawHeroPanel();
            break;
         case 1:
            drawInventoryTab();
            break;
         case 2:
            drawSystemMenu();
            break;
         default:
            break;
      }
   }

   public void drawSystemMenu() {
      // Seven option rows, 30 pixels apart from y 60; the highlighted label reads from column 70
      // of menuTextImage instead of 0, and only inside the sub-menu.
      for (int row = 0; row < 7; row++) {
         drawImageClipped(uiPartsImage, screenWidth / 2 - 41, 60 + row * 30, 82, 21, 66, 0);
         if (inSubMenu) {
            if (row == optionIndex) {
               drawImageClipped(menuTextImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 70, row * 14);
            } else {
               drawImageClipped(menuTextImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 0, row * 14);
            }
         } else {
            drawImageClipped(menuTextImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 0, row * 14);
         }
      }

      // Notice shown for a while when the stage list can't be left yet.
      if (noticeTimer >= 1) {
         // While the notice shows, the method returns early so option keys are ignored; the timer
         // runs from 1 past 40, then clears.
         try {
            if (dialogImage == null) {
               dialogImage = Image.createImage("/dalog.png");
            }
         } catch (Exception ex) {
         }

         drawImageClipped(dialogImage, 0, screenHeight / 2 - dialogImage.getHeight() / 2, screenWidth, dialogImage.getHeight(), 0, 0);
         noticeTimer++;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(-1);
         // Centering uses six times the width of one wide glyph, as each notice line is six glyphs
         // long.
         graphics.drawString("新手教学中不", screenWidth - font.charWidth('哈') * 6 >> 1, screenHeight / 2 - lineHeight, 0);
         graphics.drawString("可以返回关卡", screenWidth - font.charWidth('哈') * 6 >> 1, screenHeight / 2, 0);
         if (noticeTimer > 40) {
            noticeTimer = 0;
         }

         return;
      }

      // Option moves clamp to 0..6.
      if (isKeyHeld(1028) && optionIndex > 0) {
         optionIndex--;
      }

      if (isKeyHeld(2304) && optionIndex < 6) {
         optionIndex++;
      }

      if (inSubMenu) {
         drawImageClipped(uiPartsImage, screenWidth / 2 + 35, 33 + optionIndex * 30, 39, 36, 154, 75);
         if (isKeyHeld(65536)) {
            inSubMenu = false;
            optionIndex = 0;
         }

         // Option 0 opens stage select; 1 acts like continuing from game over when charCounter is
         // at most 16, else shows the notice and returns with the cursor kept; 2 and the three
         // openMenu options save lives in gameState2 first so updateMenu can come back; 6 exits
         // through the confirm screen when confirmOnExit is set, else sets lives to 0.
         if (isKeyHeld(49184)) {
            GameManager.instance.onSelect();
            switch (optionIndex) {
               case 0:
                  lives = 7;
                  loadStageSelect();
                  break;
               case 1:
                  if (charCounter <= 16) {
                     lives = 102;
                     loadGameImages();
                     if (sfxOn) {
                        playMusic("soundopen", true, 1);
                     }
                     break;
                  }

                  noticeTimer = 1;
                  return;
               case 2:
                  gameState2 = lives;
                  lives = 500;
                  break;
               case 3:
                  gameState2 = lives;
                  openMenu(4);
                  break;
               case 4:
                  gameState2 = lives;
                  openMenu(5);
                  break;
               case 5:
                  gameState2 = lives;
                  openMenu(3);
                  break;
               case 6:
                  if (confirmOnExit) {
                     confirmed = true;
                     lives = -7;
                     break;
                  }

                  lives = 0;
                  break;
               default:
                  break;
            }

            // Every option except the notice case leaves the sub-menu with the cursor back at the
            // top.
            inSubMenu = false;
            optionIndex = 0;
         }
      }
   }

   // Stats of the hero selected by avatarIndex (nine config values per hero).
   public void drawHeroPanel() {
      // The outer panel spans the middle two thirds: on a 240x320 screen it starts at (40, 54) and
      // is 160x212; the inner panel is half the width and starts 20 pixels below height/2 -
      // height/6.
      drawPanel(screenWidth / 2 - screenWidth / 3, screenHeight / 2 - screenHeight / 3, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, screenHeight - (screenHeight / 2 - screenHeight / 3) * 2, 30, 30);
      drawPanel(screenWidth / 2 - screenWidth / 4, screenHeight / 2 - screenHeight / 6 + 20, screenWidth - (screenWidth / 2 - screenWidth / 4) * 2, screenHeight - (screenHeight / 2 - screenHeight / 6) * 2, 30, 30);
      // Name plate from a two-column grid of 62x20 cells starting at (33, 46): avatar 0 reads (33,
      // 46), 1 reads (95, 46), 2 reads (33, 66).
      drawImageClipped(uiPartsImage, screenWidth / 2, screenHeight / 2 - screenHeight / 5, 62, 20, 33 + avatarIndex % 2 * 62, 46 + avatarIndex / 2 * 20);
      drawImageClipped(uiPartsImage, screenWidth / 2 - screenWidth / 4 + 15, screenHeight / 2 - screenHeight / 6 + 20 + 12, 30, 80, 0, 0);
      // Config slots used: 0, 5 and 6 as numbers, pairs 1-2 and 3-4 as bars in 16711680 and 255,
      // and slot 8 minus slot 7 at the bottom. For avatar 1 the base is 9, giving 1, 25, 7, bars
      // 500/500 and 80/80, and 60.
      drawNumber(numberImage, levelConfigA[0 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2, 10, 12, 0);
      drawNumber(numberImage, levelConfigA[5 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2 + 65, 10, 12, 0);
      drawNumber(numberImage, levelConfigA[6 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2 + 49, 10, 12, 0);
      drawBar(graphics, levelConfigA[1 + avatarIndex * 9], levelConfigA[2 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 18, 40, 10,
            16711680);
      drawBar(graphics, levelConfigA[3 + avatarIndex * 9], levelConfigA[4 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 34, 40, 10,
            255);
      drawImageClipped(labelImage, screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 75, 32, 13, 0, 130);
      drawImageClipped(heroPortraits[avatarIndex], screenWidth / 2 - 20 - 41, screenHeight / 2 - 60 - 43, 43, 67, 0, 0);
      drawNumber(numberImage, levelConfigA[8 + avatarIndex * 9] - levelConfigA[7 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 100, screenHeight / 2 + 75, 10, 12, 1);
   }
}
