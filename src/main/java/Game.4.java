/*
 * Runs level loading, tiled fade transitions and scripted dialogue boxes on a full-screen game
 * canvas. updateLoading runs once per frame and steps through a phase number kept in idleTicks.
 * Phase 0 reads the level script into midiData and feeds it to the loader while fading out. Phase
 * 1 reloads images and resource data, phase 2 loads tile sheets, phase 3 shows a loading
 * animation, phase 7 fades the level in and queues a dialogue scene, and phase 8 finishes.
 * playFadeTransition moves the phase on when a fade completes. startScene and drawDialog share
 * newCount, nextIndex and dataLoaded so only one dialogue scene shows at a time.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also the Runnable, and paint only delegates to renderFrame, so all drawing goes
 * through the static Graphics held in gx rather than the one passed to paint.
 */
public class Game extends FullCanvas implements Runnable {

    /**
     * Screen size in pixels. The fade grid and the dialogue layout are derived from these: 240
     * gives 15 fade columns, and 320 gives 21 fade rows.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean drawTileLayer;
    public static int loadStep;
    public static int eventIndex;
    /**
     * Used as a first-load marker. The load path sets firstRun only while this is 0 and then sets
     * it to 1. Both resetFlags and loading phase 8 put it back to 0.
     */
    public static int cameraY;
    /**
     * Receives the script bytes in loading phase 0, then is updated and drawn in phases 2 and 7.
     */
    public static GameLevel loader;
    public static Font font;
    public static short lineHeight;
    public static Graphics gx;
    /**
     * Assigned fixed values (1, 2, 7, 13, 102) at the end of loading and at the end of an exit
     * fade, depending on which level just finished.
     */
    public static int lives = 1;
    /**
     * Holds the number of tiles per row in the first two tile sheets. Each is sheet width divided
     * by tileSize2, so a 256-pixel-wide sheet gives 16.
     */
    public static int[] dirtyRegion = new int[2];
    /**
     * Slot 0 and slot 1 are always loaded. Slot 2 is loaded only for charCounter up to 8, or 21 or
     * 23.
     */
    public static Image[] tileImages = new Image[3];
    public static Image[] bulletImages = new Image[4];
    /**
     * Tile width used to turn tile-sheet pixel widths into tile counts.
     */
    public static int tileSize2 = 16;
    public static int elseCount = 0;
    public static boolean firstRun = true;
    public static byte subState;
    public static byte[] levelThresholds = {1, 4, 6, 8, 10};
    public static Image ceoImage;
    public static Image buttonImage3;
    public static Image scorpionImage;
    public static Image fireImage;
    public static Image npcCannonImage;
    public static Image brawlImage;
    public static Image heroineImage;
    public static Image boss2Image;
    public static Image boss1Image;
    public static Image boss3Image;
    public static Image boss4Image;
    public static Image boss5Image;
    public static Image elevatorImage;
    public static Image heroImage;
    public static Image spadeMonsterImage;
    public static Image clubMonsterImage;
    public static Image plantExplosionImage;
    public static Image fountainImage;
    public static Image stoneWallImage;
    public static Image armorImage;
    public static Image groundGearImage;
    public static Image axeSwingImage;
    public static Image shieldImage;
    public static Image uiImage;
    public static Image otherUiImage;
    public static Image newUiImage;
    /**
     * Per-level settings that are copied back from backupSettings, element by element, when the
     * exit fade of level 23 completes. Both arrays must keep the same length, because the restore
     * loop indexes backupSettings by levelConfigA's length.
     */
    public static int[] levelConfigA = {1, 500, 500, 100, 100, 30, 16, 0, 60, 1, 500, 500, 80, 80, 25, 7, 0, 60, 1, 500, 500, 60,
            60, 30, 8, 0, 60};
    public static int[] backupSettings = {1, 500, 500, 100, 100, 30, 16, 0, 60, 1, 500, 500, 80, 80, 25, 7, 0, 60, 1, 500, 500, 60,
            60, 30, 8, 0, 60};
    /**
     * Written by the level 22 exit fade (0, 60, 559) and by dialogue scene 39 (slots 1 and 2 to
     * 288 and 415).
     */
    public static int[] cameraOffsets = {0, 0, 0};
    public static boolean cutsceneActive;
    public static String statusText = "";
    public static int charCounter = 0;
    public static byte gravity;
    public static boolean soundEnabled2 = true;
    public static boolean dataLoaded = false;
    public static Image rightDownImage;
    public static Image missionImage;
    public static Image[] avatarImages = new Image[3];
    /**
     * Loading phase driven by updateLoading. 0 loads the script, 1 loads images, 2 loads tiles, 3
     * waits on the loading animation, 7 fades in, and 8 finishes. playFadeTransition sets it to 1
     * and 8 when its fades complete.
     */
    int idleTicks;
    /**
     * Side length in pixels of each black square drawn by the fade. 0 leaves the screen clear, and
     * 16 or more fills every 16-pixel cell.
     */
    int tileRows;
    /**
     * Index of the dialogue scene being shown. It selects the line from dialogueLines and the
     * closing action run in drawDialog.
     */
    public static int newCount;
    /**
     * Counts pages advanced within the current scene. startScene resets it to 0.
     */
    public static int nextIndex;
    /**
     * Frame counter for the loading animation. Phase 0 resets it, each drawLoadingAnimation call
     * adds one, and phase 3 ends once it passes 36.
     */
    public int bgIndex;
    public Image bufferImage;
    public int caseIndex;
    public long frameDelay = 40;
    public static int dialogIndex;
    /**
     * Progress values indexed by dialogIndex, used for levels 4, 8, 12 and 16. At 0, loading
     * queues the level's opening scene. 3 becomes 4 when the exit fade finishes. At 4, the next
     * load queues a second scene and sets 5. At 5, the exit fade sets lives to 102.
     */
    public static int[] flags = {0, 0, 0, 0, 1};
    public static int[] cursorSteps = {1, 10, 15, 20, 25, 30, 35, 40, 50, 50};
    static boolean gameLost;
    boolean isLoaded;
    public static boolean bossFlag;
    public byte fadeIndex;
    public static int dialogStep = 0;
    public static boolean autoAdvance;
    /**
     * Indexed by charCounter (levels 0 to 24) to choose the tile sheet family. For example,
     * charCounter 5 reads 3, which gives the path "/level4_tile.png".
     */
    public int[] enemyTypes = {0, 0, 0, 0, 0, 3, 3, 3, 3, 1, 1, 1,1, 4, 4, 4,4, 1, 1,5, 1, 0, 5, 0, 5};
   final short tileSize;
    static final byte defaultKey = -6;
    int menuIndex;
    public static int avatarIndex = 0;
    public int[][] levelSpawns;
    public static int[] bonusStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public boolean isShooting;
    public static boolean pauseFlag;
    public static boolean cutsceneFlag;
    public int keyState;

    // Loads the shared images and the sheets needed by the current level.
    static void loadLevelImages(int level) {
        try {
            if (missionImage == null) {
                missionImage = Image.createImage("/UI/mission.png");
            }
            if (elevatorImage == null) {
                elevatorImage = Image.createImage("/shengjiangti.png");
            }
            // avatarImages has three slots, so avatarIndex must stay between 0 and 2. The index is
            // also part of the file name.
            if (avatarImages[avatarIndex] == null) {
                avatarImages[avatarIndex] = Image.createImage("/UI/touxiang" + avatarIndex + ".png");
            }
            if (shieldImage == null) {
                shieldImage = Image.createImage("/dun.png");
            }
            if (rightDownImage == null) {
                rightDownImage = Image.createImage("/UI/rightdown.png");
            }
            if (heroImage == null) {
                heroImage = Image.createImage("/hero.png");
            }
            if (ceoImage == null) {
                ceoImage = Image.createImage("/ceo.png");
            }
            if (uiImage == null) {
                uiImage = Image.createImage("/UI/ui01.png");
            }
            if (otherUiImage == null) {
                otherUiImage = Image.createImage("/UI/other.png");
            }
            if (newUiImage == null) {
                newUiImage = Image.createImage("/UI/uixinde.png");
            }
            if (heroineImage == null) {
                heroineImage = Image.createImage("/nvzhujiao01.png");
            }
            // These cases overlap, so a sheet already loaded for one group is kept when the level
            // moves to another group that also uses it.
            switch (charCounter) {
                case 0:
                case 1:
                case 2:
                    if (plantExplosionImage == null) {
                        plantExplosionImage = Image.createImage("/zhiwubaozha.png");
                    }
                    if (fountainImage == null) {
                        fountainImage = Image.createImage("/penquan.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/kaijia.png");
                    }
                    if (groundGearImage == null) {
                        groundGearImage = Image.createImage("/dichilun.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 3:
                case 4:
                    if (boss1Image == null) {
                        boss1Image = Image.createImage("/boss1.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (boss2Image == null) {
                        boss2Image = Image.createImage("/boss2.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    if (boss4Image == null) {
                        boss4Image = Image.createImage("/boss4.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    if (scorpionImage == null) {
                        scorpionImage = Image.createImage("/xiezi.png");
                    }
                    break;
                case 17:
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    if (axeSwingImage == null) {
                        axeSwingImage = Image.createImage("/futoubaidong.png");
                    }
                    break;
                case 18:
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (fireImage == null) {
                        fireImage = Image.createImage("/huo.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    if (axeSwingImage == null) {
                        axeSwingImage = Image.createImage("/futoubaidong.png");
                    }
                    if (stoneWallImage == null) {
                        stoneWallImage = Image.createImage("/shiqiang.png");
                    }
                    break;
                case 19:
                case 22:
                case 23:
                    if (boss5Image == null) {
                        boss5Image = Image.createImage("/boss5.png");
                    }
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    break;
                case 20:
                case 21:
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    if (spadeMonsterImage == null) {
                        spadeMonsterImage = Image.createImage("/heitaoguai.png");
                    }
                    if (clubMonsterImage == null) {
                        clubMonsterImage = Image.createImage("/meihuaguai.png");
                    }
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (heroineImage == null) {
                        heroineImage = Image.createImage("/nvzhujiao01.png");
                    }
                    if (brawlImage == null) {
                        brawlImage = Image.createImage("/luandou.png");
                    }
                    break;
                case 24:
                    if (boss5Image == null) {
                        boss5Image = Image.createImage("/boss5.png");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores a loaded image in bulletImages slot i2 and reports success. An index outside 0 to 3
     * throws an out-of-bounds exception, which is caught, so it returns false just like a missing
     * resource does.
     */
    static boolean loadImage(int i2, String string) {
        try {
            Game.bulletImages[i2] = Image.createImage(string);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    public final void show() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
    }

    /**
     * Under MIDP, passing null to setCurrent asks the device to send the application to the
     * background.
     */
    public static void hide() {
     Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    public void paint(Graphics graphics) {
     renderFrame(graphics);
    }

    /**
     * Clearing dataLoaded closes any open dialogue and lets startScene accept a new scene. Zeroing
     * cameraY makes the next loading phase 0 set firstRun again.
     */
    public void resetFlags() {
      dataLoaded = false;
        cameraY = 0;
   }

    // Draws the tiled fade; phase 1 fades out, phase 3 ends the level, any other phase fades in.
    public void playFadeTransition(int columns, int phase) {
        // Draws in black across the whole screen, whatever clip was set before.
        gx.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        // Each call grows or shrinks the squares by one pixel, so a full fade takes about 17
        // frames.
        if (phase == 1) {
            tileRows++;
            if (tileRows > 16) {
                // The fade-out is complete, so loading moves on to phase 1.
                idleTicks = 1;
                return;
            }
        } else if (phase == 3) {
            // Phase 3 is the level's exit fade. When it completes, the next step depends on
            // charCounter, and the checks run on every call after that until something changes the
            // state.
            tileRows++;
           if (tileRows > 16) {
                if (charCounter == 24) {
                    if (bossFlag) {
                        lives = 13;
                       flags[4] = 5;
                        saveData();
                        autoAdvance = false;
                    } else {
                       autoAdvance = false;
                       commitPendingChange(0);
                       lives = 2;
                    }
                } else if (charCounter == 20) {
                    charCounter = 19;
                    lives = 2;
                   autoAdvance = false;
                } else if (charCounter == 19) {
                    charCounter = 22;
                    lives = 2;
                    autoAdvance = false;
               } else if (charCounter == 22) {
                    charCounter = 23;
                    // Camera offsets for level 23 are set before that level loads.
                    cameraOffsets[0] = 0;
                    cameraOffsets[1] = 0x3c;
                    cameraOffsets[2] = 559;
                    lives = 2;
                    autoAdvance = false;
                } else if (charCounter == 23) {
                    lives = 102;
                    autoAdvance = false;
                   loadGameImages();
                    TextPager.instance.resetScrollingText();
                   // Restores every per-level setting and copies the three rows of levelSpawns
                   // into stageGrid. Each stageGrid row must be at least as long as the matching
                   // levelSpawns row.
                   for (int i3 = 0; i3 < levelConfigA.length; i3++) {
                       levelConfigA[i3] = backupSettings[i3];
                   }
                    for (int i4 = 0; i4 < 3; i4++) {
                        for (int i5 = 0; i5 < levelSpawns[i4].length; i5++) {
                           stageGrid[i4][i5] = levelSpawns[i4][i5];
                       }
                    }
                    bonusStats[6] = 0;
                   bonusStats[7] = 0;
                   bonusStats[8] = 0;
                    bonusStats[9] = 0;
                    isShooting = true;
                    saveData();
                }
               // These two checks are not exclusive. A flag of 3 becomes 4 here, but 5 is only
               // reached later, during the next load.
               if (charCounter == 4 || charCounter == 8 || charCounter == 12) {
                  if (flags[dialogIndex] == 3) {
                      autoAdvance = false;
                        lives = 2;
                        flags[dialogIndex] = 4;
                  }
                  if (flags[dialogIndex] == 5) {
                        lives = 102;
                      autoAdvance = false;
                        loadGameImages();
                       TextPager.instance.resetScrollingText();
                    }
                }
               // The listed levels have been handled above. Every other level ends its fade with
               // commitPendingChange(0) and lives set to 2.
               if (charCounter == 19 || charCounter == 21 || charCounter == 4 || charCounter == 8 || charCounter == 12 || charCounter == 16 || charCounter == 23 || charCounter == 24) {
               } else {
                    autoAdvance = false;
                    commitPendingChange(0);
                    lives = 2;
                }
            }
        } else {
            // Any other phase is a fade-in, which shrinks the squares from full size back to
            // nothing.
            tileRows--;
            if (tileRows < 0) {
                // The fade-in is complete, so loading goes to phase 8. Levels below 17 are saved
                // at this point.
                idleTicks = 8;
                if (charCounter < 17) {
                    saveData();
                }
                return;
            }
        }
        // Draws a grid of squares centred in 16-pixel cells. With tileRows at 6, the offset is
        // (16-6)/2 = 5, so each 6-by-6 square sits 5 pixels inside its cell. One extra row is
        // drawn so that heights not divisible by 16 are still covered.
        for (int i6 = 0; i6 < columns; i6++) {
            for (int i7 = 0; i7 < (screenHeight / 16) + 1; i7++) {
                gx.fillRect((16 * i6) + ((16 - tileRows) / 2), (16 * i7) + ((16 - tileRows) / 2), tileRows, tileRows);
            }
        }
    }

    /**
     * Reads a big-endian 16-bit count followed by that many bytes into midiData. A read failure
     * after the count leaves a new array that is only partly filled. A failure before that leaves
     * the previous midiData in place.
     */
    public static void loadScript(String string2 ) {
        try {
            // Looks the path up as a resource through the String class, so the leading slash makes
            // the path absolute.
            DataInputStream dis=new DataInputStream(string2.getClass().getResourceAsStream(string2));
            short n=dis.readShort();
            Game.midiData = new byte[n];
           for (short n3 = 0; n3 < n; ++n3) {
                Game.midiData[n3] = dis.readByte();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Draws one frame of the current dialogue scene: the box, the typewriter text and the speaker
     * name. It then handles the advance key. It does nothing unless startScene has opened a scene.
     */
    public void drawDialog() {
       if (!dataLoaded) {
           return;
       }
        final int n = 14269306;
        try {
            if (Game.buttonImage3 == null) {
                Game.buttonImage3 = Image.createImage("/dalog.png");
            }
        } catch (Exception ex) {
        }
        int n3 = 0;
        // Scenes below 69 whose walkable entry is 1 raise the box by half of (screenHeight - 50).
        // On a 320-pixel screen that is 135 pixels.
        if (newCount < 69 && walkable[newCount] == 1) {
           n3 = -(Game.screenHeight - 50 >> 1);
        }

       drawImageClipped(Game.buttonImage3, 0, Game.screenHeight- Game.buttonImage3.getHeight()+ n3, Game.screenWidth,  Game.buttonImage3.getHeight(), 0, 0);
      // The text box is ten wide glyphs across and two lines high. Because subtraction binds
      // tighter than the shift, x is (screenWidth - width) / 2. With glyphs 12 pixels wide on a
      // 240-pixel screen, x is 60. With a lineHeight of 14, y is 7 + 270 = 277, before the shift
      // from n3.
      TextPager.instance.drawTypewriterText(gx, dialogueLines[newCount], n, Game.screenWidth - 10 * Game.font.charWidth('\u54c8') >> 1, (42 - Game.lineHeight * 2 >> 1) + Game.screenHeight - 50 + n3, 10 * Game.font.charWidth('\u54c8'),  Game.lineHeight * 2);

      // The style code of the current page selects the speaker label. Case 1 has a different label
      // when avatarIndex is 2. Style 13 draws no label at all.
      final int styleCode = TextPager.instance.getStyleCode();
    String speakerName = "";
       switch (styleCode) {
          case 1: {
              speakerName = "乔  伊";
              if (Game.avatarIndex == 2) {
                  speakerName = "艾  达";
               }
              break;
           }
           case 3: {
               speakerName = "方片将军";
               break;
          }
          case 4: {
               speakerName = "梅花将军";
               break;
            }
           case 5: {
                speakerName = "红桃将军";
                break;
            }
            case 6: {
               speakerName = "黑桃将军";
                break;
           }
            case 7: {
                speakerName = "小丑";
               break;
           }
           case 17: {
                speakerName = "扑克兵";
               break;
           }
           case 21:
               speakerName = null;
                break;
        }
      Game.gx.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        Game.gx.setColor(16777215);
      if (styleCode != 13) {
            Game.gx.drawString(speakerName, 5, (42 - Game.lineHeight * 2 >> 1) + Game.screenHeight - 70 + n3, 0);
      }
       // With text still revealing, the key shows all lines at once. With the page fully shown,
       // the key moves to the next page. When there are no more pages, it closes the scene and
       // runs that scene's closing action below.
       if (isKeyHeld(49184)) {
          if (TextPager.instance.isPageRevealed()) {
              nextIndex++;
             if (!TextPager.instance.nextPage()) {
                   // Clearing this first lets the startScene calls inside the cases, and the
                   // chained one after the switch, open the next scene. startScene ignores any
                   // call while dataLoaded is true.
                   Game.dataLoaded = false;
                   TextPager.instance.setAutoReveal(false);
                   int temp = 0;
                    switch (Game.newCount) {
                        case 0: {
                            startScene(1);
                            break;
                        }
                       case 1: {
                           Game.cutsceneFlag = false;
                            break;
                        }
                        case 13: {
                            GameLevel.actorSlots[18].setAction(4, 1);
                            GameLevel.actorSlots[19].setAction(5, 1);
                           break;
                        }
                       case 15: {
                            GameLevel.actorSlots[23].states[0] = 0;
                            break;
                       }
                       case 22: {
                            GameLevel.actorSlots[17].states[0] = 0;
                          GameLevel.actorSlots[18].states[0] = 0;
                            break;
                       }
                       case 25: {
                            int n15 = 0;
                        // Changes the same switch and action on the eight actors in slots 28 to
                        // 35. The actor table must hold at least 36 slots.
                        while (n15 < 8) {
                               GameLevel.actorSlots[28 + n15].switches[3] = true;
                                GameLevel.actorSlots[28 + n15].setAction(1, 1);
                               ++n15;
                          }
                           break;
                       }
                        case 26: {
                           Game.dialogStep = 4;
                            break;
                        }
                        case 27: {
                            int n16 = 0;
                          while (n16 < 3) {
                               GameLevel.actorSlots[28 + n16].setFlipped(true);
                               GameLevel.actorSlots[28 + n16].setAction(1, 1);
                               ++n16;
                            }
                            GameLevel.actorSlots[28].states[1] = 15;
                            break;
                        }
                        case 28: {
                           GameLevel.actorSlots[0].setAction(1, 1);
                            Game.cutsceneActive = true;
                           Game.cutsceneFlag = false;
                            Game.eventIndex = 0;
                            GameLevel.actorSlots[14].playAnimation(21, 0, false);
                            GameLevel.actorSlots[14].switches[3] = true;
                            GameLevel.actorSlots[14].states[0] = 1;
                            // Places actor 14 at fixed coordinates after setting its animation and
                            // states.
                            GameLevel.actorSlots[14].posX = 343040;
                            GameLevel.actorSlots[14].posY = 134912;
                            break;
                       }
                        case 30: {
                            GameLevel.actorSlots[29].setAction(0, 1);
                            GameLevel.actorSlots[0].setAction(0, 1);
                            startScene(31);
                            break;
                       }
                       case 35: {
                            Game.eventIndex = 14;
                            GameLevel.actorSlots[14].playAnimation(27, 0, false);
                            break;
                        }
                       case 37: {
                           GameLevel.actorSlots[29].states[1] = 17;
                            GameLevel.actorSlots[29].setAction(1, 1);
                            break;
                       }
                       case 39: {
                           Game.cutsceneActive = true;
                           Game.cutsceneFlag = false;
                           GameLevel.actorSlots[0].setAction(1, 1);
                            Game.autoAdvance = true;
                           Game.cameraOffsets[1] = 288;
                           Game.cameraOffsets[2] = 415;
                           break;
                       }
                        case 41: {
                           GameLevel.actorSlots[20].setAction(1, 1);
                            break;
                       }
                       case 44: {
                            GameLevel.setBounds(168, 500);
                           GameLevel.actorSlots[22].states[1] = 31;
                            GameLevel.actorSlots[23].states[1] = 31;
                            GameLevel.actorSlots[13].states[0] = 0;
                            break;
                        }
                        case 45: {
                           GameLevel.actorSlots[12].setAction(1, 1);
                            GameLevel.actorSlots[12].states[1] = 20;
                          GameLevel.actorSlots[13].setAction(3, 1);
                            GameLevel.actorSlots[13].states[1] = 20;
                          break;
                       }
                        case 47: {
                           GameLevel.actorSlots[14].playAnimation(28, 3, false);
                            GameLevel.actorSlots[14].setFlipped(true);
                            break;
                        }
                        case 48: {
                           GameLevel.actorSlots[13].setAction(3, 1);
                            GameLevel.actorSlots[13].setFlipped(false);
                            GameLevel.actorSlots[13].states[1] = 21;
                            break;
                       }
                       case 50: {
                            GameLevel.actorSlots[13].playAnimation(26, 1, false);
                          break;
                        }
                       case 51: {
                           GameLevel.actorSlots[14].playAnimation(26, 1, false);
                          GameLevel.actorSlots[0].setAction(1, 1);
                            Game.cutsceneActive = true;
                          Game.cutsceneFlag = false;
                            break;
                       }
                        case 55: {
                            GameLevel.actorSlots[13].playAnimation(29, 0, true);
                           GameLevel.actorSlots[0].setAction(1, 1);
                           Game.autoAdvance = true;
                           break;
                        }
                        case 56: {
                           startScene(57);
                            GameLevel.actorSlots[12].setFlipped(false);
                            break;
                        }
                       case 58: {
                            GameLevel.actorSlots[12].playAnimation(26, 1, true);
                           break;
                       }
                        case 59: {
                           GameLevel.actorSlots[12].setFlipped(true);
                            GameLevel.actorSlots[12].setAction(3, 1);
                           break;
                       }
                        case 60: {
                            Game.autoAdvance = true;
                            break;
                       }
                       case 69:
                        case 80:
                       case 91:
                        case 101: {
                            Game.autoAdvance = true;
                            break;
                       }
                   }
                    // When the pager reports this condition, the scene index is incremented first
                    // and the next scene is opened straight away. The increment happens even when
                    // startScene ignores the call.
                    if (TextPager.instance.isInWord()) {
                        startScene(++Game.newCount);
                    }
                    TextPager.instance.isInWord();
               }
           } else {
               TextPager.instance.revealAllLines();
           }
       }
    }

    /**
     * Opens a scene only if none is showing: it resets the page counter, records the scene index
     * and marks the dialogue as loaded. A second call while a scene is open leaves newCount
     * unchanged.
     */
    public static void startScene(final int newCount) {
        if (!Game.dataLoaded) {
            Game.nextIndex = 0;
            Game.newCount = newCount;
           Game.dataLoaded = true;
            TextPager.instance.setAutoReveal(false);
        }
    }

    /**
     * Draws one loading-screen frame from the sheet in bufferImage. It clears the screen, draws
     * the fixed 65-by-36 panel in the bottom-right corner, then cycles four frames of small
     * overlays.
     */
    public void drawLoadingAnimation() {
        this.bgIndex++;
       clearScreen(0);
       drawImageClipped(bufferImage, screenWidth - 70, screenHeight - 38, 65, 36, 0, 0);
        // Each animation frame is held for three calls. For example, bgIndex 7 gives 7 % 12 = 7,
        // and 7 / 3 = 2, which selects case 2.
        switch ((bgIndex % 12) / 3) {
            case 0: {
                drawImageClipped(bufferImage, screenWidth - 40, screenHeight - 45, 7, 7, 65, 0);
                drawImageClipped(bufferImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                break;
            }
            case 1: {
                drawImageClipped(bufferImage, screenWidth - 35, screenHeight - 50, 7, 9, 65, 7);
                drawImageClipped(bufferImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(bufferImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                break;
            }
            case 2: {
                drawImageClipped(bufferImage, screenWidth - 40, screenHeight - 55, 9, 11, 72, 0);
                drawImageClipped(bufferImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(bufferImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                drawImageClipped(bufferImage, screenWidth - 16, screenHeight - 52, 7, 7, 72, 12);
                break;
            }
            case 3: {
               drawImageClipped(bufferImage, screenWidth - 35, screenHeight - 60, 16, 17, 65, 19);
               drawImageClipped(bufferImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(bufferImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                drawImageClipped(bufferImage, screenWidth - 16, screenHeight - 52, 7, 7, 72, 12);
                break;
            }
        }
    }

    // Runs one step of level loading per call; idleTicks holds the current loading phase.
    public void updateLoading() {
        if (charCounter <= 16) {
            frameDelay = 40;
        } else {
            frameDelay = 40;
        }
        drawTileLayer = true;
        // Phase 0 returns right after starting the fade, so this whole block, including the script
        // read and level load, runs again on each call until the fade-out sets idleTicks to 1.
        if (idleTicks == 0) {
            newCount=0;
           cutsceneFlag = false;
            bgIndex = 0;
            try {
                if (bufferImage == null) {
                    bufferImage = Image.createImage("/loading.png");
                }
            } catch (Exception ex) {
            }
            isLoaded = true;
            gameLost = false;
            cutsceneActive = false;
            gravity = 0;
            Game.loadScript("/script" + charCounter + ".bin");
            // Clears the slot count before loadLevel parses the script bytes just read into
            // midiData.
            GameLevel.slotTypeCount = 0;
            loader.loadLevel(midiData, midiData.length);
            GameLevel.applyState(false);
            GameLevel.applyState(false);
            if (cameraY == 0) {
                firstRun = true;
                cameraY = 1;
            }
            playFadeTransition(screenWidth / 16, 1);
            return;
        }
        if (idleTicks == 1) {
            loadStep = 0;
            eventIndex = 0;
            elseCount = 0;
            firstRun = true;
            GameLevel.scrollX = 0;
            GameLevel.scrollY = 0;
            // loadLevelImages fills only the fields that are null, so whatever releaseImages
            // leaves set is reused rather than reloaded.
            releaseImages();
            loadLevelImages(charCounter);
            loadResourceData("/p" + charCounter + ".bin");
            idleTicks = 2;
            drawLoadingAnimation();
            return;
        }
        // There is no return at the end of this phase, so the same call moves on to phase 3 and
        // draws the first animation frame.
        if (idleTicks == 2) {
            try {
                if (tileImages[0] == null) {
                    // The sheet number comes from enemyTypes. For charCounter 13, enemyTypes gives
                    // 4, so the path is "/level5_tile.png".
                    tileImages[0] = Image.createImage("/level" + (enemyTypes[charCounter] + 1) + "_tile" + ".png");
                }
                if (tileImages[1] == null) {
                    tileImages[1] = Image.createImage("/level" + (enemyTypes[charCounter] + 1) + "_" + 0 + "_" + "tile" + ".png");
                }
                if ((charCounter <= 8 || charCounter == 21 || charCounter == 23) && tileImages[2] == null) {
                    tileImages[2] = Image.createImage("/level" + (enemyTypes[charCounter] + 1) + "_" + 1 + "_" + "tile" + ".png");
                }
                // If a sheet failed to load, reading its width throws. The exception is caught,
                // which skips the remaining lines of the try block, including the second width.
                dirtyRegion[0] = tileImages[0].getWidth() / tileSize2;
                dirtyRegion[1] = tileImages[1].getWidth() / tileSize2;
            } catch (Exception ex2) {
            }
            loader.update();
            GameLevel.resetBounds();
           idleTicks = 3;
        }
        if (idleTicks == 3) {
            drawLoadingAnimation();
            // Holds the loading screen until bgIndex passes 36, about 36 frames at a 40 ms frame
            // delay.
            if (bgIndex > 36) {
                idleTicks = 7;
            }
            return;
        }
        // Phase 7 draws the map and actors under a shrinking fade on every call. When the fade
        // completes it sets idleTicks to 8, and this return keeps that value from being
        // incremented.
        if (idleTicks == 7) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
            playFadeTransition(screenWidth / 16, 2);
            // Queues the scene that opens a level. For levels 4, 8, 12 and 16 the scene depends on
            // flags at dialogIndex: 0 gives the opening scene, and 4 gives the follow-up scene and
            // sets the flag to 5. startScene does nothing if a scene is already open.
            if (charCounter == 17) {
                cutsceneFlag = true;
                GameLevel.actorSlots[0].switches[3] = false;
            } else if (charCounter == 19) {
                GameLevel.actorSlots[0].switches[3] = false;
                startScene(40);
            } else if (charCounter == 22) {
                startScene(45);
               cutsceneFlag = true;
            } else if (charCounter == 23) {
                startScene(56);
                cutsceneFlag = true;
            } else if (charCounter == 4) {
                if (flags[Game.dialogIndex] == 0) {
                    startScene(61);
                } else if (flags[Game.dialogIndex] == 4) {
                    startScene(66);
                    flags[Game.dialogIndex] = 5;
               }
           } else if (charCounter == 8) {
               if (flags[Game.dialogIndex] == 0) {
                    startScene(70);
                } else if (flags[Game.dialogIndex] == 4) {
                   startScene(76);
                    flags[Game.dialogIndex] = 5;
                }
            } else if (charCounter == 12) {
                if (flags[Game.dialogIndex] == 0) {
                   startScene(81);
                } else if (flags[Game.dialogIndex] == 4) {
                    startScene(86);
                   flags[Game.dialogIndex] = 5;
               }
           } else if (charCounter == 16) {
                if (flags[Game.dialogIndex] == 0) {
                    startScene(92);
                } else if (flags[Game.dialogIndex] == 4) {
                    startScene(99);
                   flags[Game.dialogIndex] = 5;
                }
            }
            return;
        }
       // Phase 8 resets idleTicks and cameraY so the next load starts from phase 0 as a first
       // load. It also starts music when sound is on and saves for levels below 17.
       if (idleTicks == 8) {
           idleTicks = 0;
            cameraY = 0;
            if (soundEnabled2) {
                playMusic("soundin", true, 1);
            }
            lives = 7;
          if (charCounter < 17) {
              saveData();
         }
       } else {
          // Any other phase value, such as 4 to 6, goes up by one per call until it reaches 7.
          idleTicks++;
      }
    }

}
