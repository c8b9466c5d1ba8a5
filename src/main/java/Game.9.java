/*
 * Runs the canvas-level flow of the game: a splash and sound-prompt sequence, a three-page
 * illustrated story intro, a new-game confirmation that wipes the saved record store and rebuilds
 * the current player's stats, per-player levelling, floating number bubbles and blinking markers
 * over the level, and background music through the Mobile Media API. Most state is static and
 * shared: levelConfigA holds the stats that addExperience and confirmNewGame rewrite, buffSlots
 * feeds updateEffects, and lives, charCounter and cameraOffsets are set by the story and new-game
 * code for later readers. The splash path needs loadLogos before paint2 and drawSequence, and
 * every overlay draws through the static graphics field. Music flows playMusic to playTrack to
 * createPlayer, and stopMusic releases the previous player first.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import ui.paging.TextPager;
import ui.paging.Transition;

/**
 * Full-screen canvas that also implements Runnable; the static members are shared across all
 * callers, so there is one set of stats, slots and player per running program.
 */
public class Game extends FullCanvas implements Runnable {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Font font;
    public static Graphics graphics;
    public static int bulletCount2;
    public static int lives = 1;
    public static int stepSize = 16;
    public static boolean enabled = true;
    public static Image spriteImage;
    public static Image cursorImage3;
    public static Image bubbleImage;
    // Nine values per player: level, hp, hp max, mp, mp max, attack, defense, experience, experience needed
    public static int[] levelConfigA = {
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
            60,
    };
    /**
     * Three values that the story's last page and confirmNewGame both reset to 0, 144 and 527.
     */
    public static int[] cameraOffsets = { 0, 0, 0 };
    public static int charCounter = 0;
    public static boolean soundEnabled2 = true;
    public int bgIndex;
    public static int curPlayer = 0;
    public boolean isFiring;
    public int[] initialStats;
    public int itemCount;
    /**
     * Two groups of 11 bonus values, chosen by curPlayer / 2, so players 0 and 1 share group 0 and
     * player 2 uses group 1. Offsets 0 to 3 are added to HP max, MP max, attack and defense on
     * level-up, and offset 4 is incremented every third level.
     */
    public static int[] bonusStats = {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
    };

    /**
     * Five floating-number slots of four ints each: the number shown (0 means the slot is free),
     * world x, world y, and how far the bubble has risen.
     */
    public static int[] buffSlots = {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
    };


    public static boolean effectActive;
    public static boolean LVup = false;
    public static int effectCounter;
    public static boolean blockInput;
    public static int nextAction;

    public static boolean isDead;
    public static boolean flashActive;
    public static int gotoTarget;
    public static int animFrame;
    public static int markerTimer;
    public static int comboCount;

    public static int inputBits = 0;

    public static boolean cutsceneFlag;

    public boolean hasMusic;
    public boolean isSoundPlaying;
    public boolean fadeOut;
    public boolean askingSound;
    public int soundIndex;
    Image cloudImage2;
    Image soundAskImage;
    Image backBuffer;
    Image[] effectImages;
    public int canvasWidth2;
    public int bulletCount;
    int[] columnX;
    int[] bulletYs;
    int maxBullets;
    /**
     * Rows of six ints read by drawSequence: a frame index and a y offset for each of three
     * columns, with -1 as the frame meaning that column draws nothing in that row.
     */
    int[][] animationTable;
    public static int playTime = 0;
    Image noteImageA;
    Image glowImage;
    public boolean isBackgroundScrolling;
    static Player bgmPlayer;
    /**
     * Indexed by the audioIndex argument of createPlayer, so callers must pass 0, 1 or 2.
     */
    public static String[] mimeTypes = { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };
    /**
     * Name of the track last started by playTrack; it is emptied by stopMusic so that the same
     * track can be started again.
     */
    static String currentTrack = "";
    static boolean isConnected;



    /**
     * Adds experience to the current player's block of nine values in levelConfigA and levels up
     * once the needed amount is reached. Example: level 1, 50 of 60 experience, add 25, giving 75
     * and a surplus of 15. The next requirement is then read from expTable at the old level 1, the
     * level becomes 2, HP max becomes 138 plus bonus, MP max 115 plus bonus, attack 48 plus bonus,
     * defense 16 plus bonus, and HP and MP are refilled. The call then recurses with 15, so one
     * large gain can raise several levels.
     */
    public static void addExperience(int i) {
        levelConfigA[9 * (curPlayer) + 7] += i;
        if (levelConfigA[9 * (curPlayer) + 7] >= levelConfigA[9 * (curPlayer) + 8]) {
            int exdp = levelConfigA[9 * (curPlayer) + 7] - levelConfigA[9 * (curPlayer) + 8];
            LVup = true;
            levelConfigA[9 * (curPlayer) + 7] = 0;
            // expTable is read before the level is incremented, so the index is the level just
            // finished.
            levelConfigA[9 * (curPlayer) + 8] = expTable[levelConfigA[9 * (curPlayer)]];
            levelConfigA[9 * (curPlayer)]++;
            // curPlayer / 2 * 11 selects the bonus group; integer division maps players 0 and 1 to
            // offset 0 and player 2 to offset 11.
            levelConfigA[9 * (curPlayer) + 2] = (120 + 18 * (levelConfigA[9 * (curPlayer)] - 1)) + bonusStats[curPlayer / 2 * 11 + 0];
            levelConfigA[9 * (curPlayer) + 4] = (100 + 15 * (levelConfigA[9 * (curPlayer)] - 1)) + bonusStats[curPlayer / 2 * 11 + 1];
            levelConfigA[9 * (curPlayer) + 1] = levelConfigA[9 * (curPlayer) + 2];
            levelConfigA[9 * (curPlayer) + 3] = levelConfigA[9 * (curPlayer) + 4];
            levelConfigA[9 * (curPlayer) + 5] = (30 + 16 * (levelConfigA[9 * (curPlayer)] - 1)) + levelConfigA[9 * (curPlayer)] + bonusStats[curPlayer / 2 * 11 + 2];
            levelConfigA[9 * (curPlayer) + 6] = (5 + 9 * (levelConfigA[9 * (curPlayer)] - 1)) + levelConfigA[9 * (curPlayer)] + bonusStats[curPlayer / 2 * 11 + 3];
            // Checked after the increment, so reaching levels 3, 6, 9 and so on adds one to bonus
            // offset 4.
            if (levelConfigA[9 * (curPlayer)] % 3 == 0)
                bonusStats[curPlayer / 2 * 11 + 4]++;
            // leftover experience carries into the next level
            if (exdp > 0)
                addExperience(exdp);
        }
    }

    /**
     * Draws every active floating-number slot once per frame and makes it rise. Each call adds 3
     * to a slot's rise, and a slot is zeroed after its rise passes 30, which is 11 frames after it
     * started. effectActive is cleared only when a pass reaches slot 4 with that slot empty and
     * nothing drawn before it. A bubble still sitting in slot 4 therefore keeps the effect
     * running.
     */
    public static void updateEffects() {
        int slot;
        int numDisplayed = 0;
        if (effectActive == false) {
            return;
        } else {
            // numDisplayed is still 0 here, so this reads the rise of slot 0 only.
            if (buffSlots[numDisplayed * 4 + 3] == 1) {
                effectCounter = 1;
            }
            for (slot = 0; slot < 5; slot++) {
                if (buffSlots[slot * 4] != 0) {
                    numDisplayed++;
                    // Draws a 30x12 bubble cut from x 102 of bubbleImage, 30 px to the left of the
                    // number and converted from world to screen coordinates by subtracting the
                    // level scroll.
                    drawImageClipped(bubbleImage, buffSlots[slot * 4 + 1] - GameLevel.scrollX - ((effectCounter % 2 == 1) ? 30 : 30), buffSlots[slot * 4 + 2]
                            - GameLevel.scrollY - buffSlots[slot * 4 + 3], 30, 12, 102, 0);
                    drawNumber(bubbleImage, buffSlots[slot * 4], buffSlots[slot * 4 + 1] - GameLevel.scrollX,
                            buffSlots[slot * 4 + 2] - GameLevel.scrollY - buffSlots[slot * 4 + 3], 10, 12, 0);
                    buffSlots[slot * 4 + 3] += 3;
                    effectCounter += 2;
                    // Clearing all four fields sets the value to 0, which frees the slot for
                    // reuse.
                    if (buffSlots[slot * 4 + 3] > 30) {
                        for (int field = 0; field < 4; field++) {
                            buffSlots[slot * 4 + field] = 0;
                        }
                    }
                } else if (slot == 4 && numDisplayed == 0) {
                    effectActive = false;
                }
            }
        }
    }

    /**
     * The argument is not read. When blockInput is set, the pending nextAction value is copied
     * into charCounter, and blockInput is then always cleared.
     */
    public static void commitPendingChange(int value) {
        if (blockInput == true) {
            charCounter = nextAction;
        }
        blockInput = false;
    }

    /**
     * Starts the 101-tick marker animation that updateMarker draws over the actor in slot offset.
     */
    public static void showMarker(int offset) {
        isDead = true;
        gotoTarget = offset;
        markerTimer = 0;
    }

    /**
     * Starts the 101-tick animation that updateFlash draws over actor slot 12. The offset is only
     * stored in animFrame.
     */
    public static void showFlash(int offset) {
        flashActive = true;
        animFrame = offset;
        comboCount = 0;
    }

    /**
     * Cycles three 38x42 frames cut from cursorImage3, changing frame every 4 ticks: counts 0 to 3
     * give frame 0, 4 to 7 frame 1, 8 to 11 frame 2, and then it repeats. Each frame also moves 20
     * px further left. Actor positions are fixed-point with 8 fraction bits, so they are shifted
     * right by 8 before the scroll is subtracted.
     */
    public static void updateFlash() {
        if (flashActive == true) {
            comboCount++;
            drawImageClipped(cursorImage3,
                    (GameLevel.actorSlots[12].posX >> 8) - GameLevel.scrollX - ((comboCount / 4) % 3) * 20,
                    (GameLevel.actorSlots[12].posY >> 8) - GameLevel.scrollY - 50,
                    38, 42, ((comboCount / 4) % 3) * 38, 0);
            if (comboCount > 100) {
                comboCount = 0;
                flashActive = false;
            }
        }
    }

    /**
     * Same three-frame animation as updateFlash, but it follows the actor in slot gotoTarget and
     * is controlled by isDead and markerTimer.
     */
    public static void updateMarker() {
        if (isDead) {
            markerTimer++;
            drawImageClipped(cursorImage3,
                    (GameLevel.actorSlots[gotoTarget].posX >> 8) - GameLevel.scrollX - ((markerTimer / 4) % 3) * 20,
                    (GameLevel.actorSlots[gotoTarget].posY >> 8) - GameLevel.scrollY - 50,
                    38, 42, ((markerTimer / 4) % 3) * 38, 0);
            if (markerTimer > 100) {
                markerTimer = 0;
                isDead = false;
            }
        }
    }


    public int pageIndex;
    public int enemyCount;
    public Image cgImage1;
    public Image buttonImage4;
    public Image cgImage3;
    public String[] buttonLabels;

    public static int eventIndex;

    /**
     * Loads only the images that are still null, so repeated calls reuse them. Any load failure is
     * ignored and leaves that image null, and updateStory would then fail when it draws that
     * image.
     */
    public void loadCgImages() {
        try {
            if (cgImage1 == null)
                cgImage1 = Image.createImage("/CG/1-1.png");
            if (buttonImage4 == null)
                buttonImage4 = Image.createImage("/CG/1-2.png");
            if (cgImage3 == null)
                cgImage3 = Image.createImage("/CG/1-3.png");

        } catch (Exception e) {

        }
    }


    /**
     * Plays one story page per frame. Each page scrolls a tall image behind a 144 px window from y
     * 34 to 178, covers the bands above and below with black, and draws that page's text from
     * buttonLabels. Pages 0 and 2 use enemyCount as a scroll offset that grows upward after the
     * fade-in returns true. Page 1 counts the offset down toward 0. A page advances only when its
     * scroll has ended, the text pager is idle, and the fade-out transition has finished.
     */
    public void updateStory() {
        switch (pageIndex) {
            case 0:
                drawImageClipped(cgImage1, 0, 34 - enemyCount, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                // Bottom mask starting at 34 + 144; its height covers the rest of the screen.
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                // Counter 0 means the page has not started scrolling, so the fade-in runs until
                // Transition.step returns true and moves the counter to 1.
                if (enemyCount == 0) {
                    if (Transition.step(graphics, false, 0)) {
                        enemyCount = 1;
                    }
                }
                // Stops when the visible 144 px window, with a 5 px margin, has reached the image
                // bottom. For an image 300 px tall that is at counter 151.
                if (enemyCount >= cgImage1.getHeight() - 5 - 144) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            pageIndex++;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (enemyCount != 0) {
                    enemyCount++;
                }
                break;
            case 1:
                drawImageClipped(buttonImage4, 0, 34 - enemyCount, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                // On this page, 143 is the value at which the fade-in runs. Once it finishes, the
                // counter moves to 142 and then decreases by one each frame until it reaches 0.
                if (enemyCount == 143) {
                    if (Transition.step(graphics, false, 0)) {
                        enemyCount = 142;
                    }
                }
                if (enemyCount == 0) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            enemyCount = 0;
                            pageIndex++;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (enemyCount != 143) {
                    enemyCount--;
                }
                break;
            case 2:
                drawImageClipped(cgImage3, 0, 34 - enemyCount, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                if (enemyCount == 0) {
                    if (Transition.step(graphics, false, 0)) {
                        enemyCount = 1;
                    }
                }

                // The threshold subtracts 190 rather than 144, so this page stops scrolling 46 px
                // earlier than page 0 would for an image of the same height.
                if (enemyCount >= cgImage3.getHeight() - 5 - 190) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            // The last page does not increment pageIndex. It hands off by setting
                            // lives to 2 and resetting charCounter and cameraOffsets.
                            enemyCount = 0;
                            lives = 2;
                            charCounter = 17;
                            cameraOffsets[0] = 0;
                            cameraOffsets[1] = 144;
                            cameraOffsets[2] = 527;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (enemyCount != 0) {
                    enemyCount++;
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Text box 20 px in from each side and 130 px up from the bottom, in white; pageIndex must
        // stay within buttonLabels.
        TextPager.drawScrollingText(graphics, buttonLabels[pageIndex], 20, screenHeight - 130, screenWidth - 40, 120, 0xFFFFFF, 1, 1);
    }

    /**
     * Sets cutsceneFlag, stores the step in inputBits, and prepares the actors that follow slot i.
     * Steps 0 and 1 call setLevel on the six slots i+1 to i+6. Step 2 places slot i+1 40 px left
     * of actor 0, shifting by 8 because positions are fixed-point, and records that actor's index
     * in eventIndex. Other steps change only the two flags.
     */
    public static void setStoryStep(int index, int i) {
        cutsceneFlag = true;
        inputBits = index;
        switch (inputBits) {
            case 0:
            case 1:
                GameLevel.actorSlots[i + 1].setLevel(1, 1);
                GameLevel.actorSlots[i + 2].setLevel(3, 1);
                GameLevel.actorSlots[i + 3].setLevel(1, 1);
                GameLevel.actorSlots[i + 4].setLevel(3, 1);
                GameLevel.actorSlots[i + 5].setLevel(4, 1);
                GameLevel.actorSlots[i + 6].setLevel(5, 1);
                break;
            case 2:
                GameLevel.actorSlots[i + 1].posX = GameLevel.actorSlots[0].posX - (40 << 8);
                GameLevel.actorSlots[i + 1].posY = GameLevel.actorSlots[0].posY;
                eventIndex = GameLevel.actorSlots[i + 1].index;
                break;
        }
    }

    /**
     * Shows a four-line warning that starting a new game clears earlier records, including stages
     * and levels, and then asks whether to start, with a yes/no footer. Runs once per frame until
     * one branch fires.
     */
    public void confirmNewGame() {
        clearScreen(0);
        graphics.setColor(0xffffff);
        graphics.setFont(font);
        graphics.drawString("开始新的游戏将会清空", screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("以前的游戏记录，包括", screenWidth >> 1, 2 + 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("关卡和等级。是否开始", screenWidth >> 1, 22 + 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("新的游戏？", screenWidth >> 1, 42 + 20, Graphics.TOP | Graphics.HCENTER);
        drawFooter("是", "否");
        if (isKeyHeld(32768)) {
            try {
                // A missing store and any other store error are both ignored, so the reset below
                // runs either way.
                RecordStore.deleteRecordStore("wudangkkkk999");
            } catch (RecordStoreNotFoundException exception) {

            } catch (RecordStoreException exception) {

            }
            resetSession();
            cameraOffsets[0] = 0;
            cameraOffsets[1] = 144;
            cameraOffsets[2] = 527;
            lives = 103;
            charCounter = 17;
            inputBits = 0;
            levelConfigA[9 * curPlayer + 7] = 0;
            // expTable is read at the old level before the level is forced to 50 on the next line.
            levelConfigA[9 * curPlayer + 8] = expTable[levelConfigA[curPlayer * 9]];
            levelConfigA[9 * curPlayer] = 50;
            // With level 50: HP max 120 + 18*49 = 1002, MP max 100 + 15*49 = 835, attack 30 +
            // 16*49 + 50 = 864, defense 5 + 9*49 + 50 = 496. Unlike addExperience, no bonus values
            // are added.
            levelConfigA[9 * curPlayer + 2] = 120 + 18 * (levelConfigA[9 * curPlayer] - 1);
            levelConfigA[9 * curPlayer + 4] = 100 + 15 * (levelConfigA[9 * curPlayer] - 1);
            levelConfigA[9 * curPlayer + 1] = levelConfigA[9 * curPlayer + 2];
            levelConfigA[9 * curPlayer + 3] = levelConfigA[9 * curPlayer + 4];
            levelConfigA[9 * curPlayer + 5] = (30 + 16 * (levelConfigA[9 * curPlayer] - 1)) + levelConfigA[9 * curPlayer];
            levelConfigA[9 * curPlayer + 6] = (5 + 9 * (levelConfigA[9 * curPlayer] - 1)) + levelConfigA[9 * curPlayer];
            // stageGrid[0] must hold at least initialStats.length entries.
            for (int i = 0; i < initialStats.length; i++) {
                stageGrid[0][i] = initialStats[i];
            }
            bonusStats[0 + 6] = 1;
            bonusStats[0 + 7] = 1;
            bonusStats[0 + 8] = 1;
            bonusStats[0 + 9] = 1;

            loadCgImages();
            TextPager.resetScrollingText();

            loadGameImages();
        } else if ((bulletCount2 & 0x10000) != 0) {
            resetGame();
        }
    }





    /**
     * Splash state machine, stepped once per paint, that uses soundIndex as a frame counter. On a
     * 128-wide screen it shows the game logo for frames 1 to 20, logo2 on white for 21 to 40, and
     * logo4 on white for 41 to 70, then frees the images and sets lives to 3. Otherwise the order
     * is a 20-frame logo fade, the sound question, the animation in animationTable, and a 20-frame
     * hold on the final frame before handing off.
     */
    public void paint2(Graphics g) {
        if (isBackgroundScrolling) {
            soundIndex++;
            g.setClip(0, 0, canvasWidth2, bulletCount);
            // Prints the counter to standard output on every frame of the 128-wide path.
            System.out.println("sound_index= " + soundIndex);
            if (soundIndex > 70) {
                cloudImage2 = null;
                effectImages[4] = null;
                effectImages[2] = null;
                lives = 3;
                playTime = 0;
            } else if (soundIndex > 40) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, canvasWidth2, bulletCount);
                g.drawImage(effectImages[4], canvasWidth2 / 2, bulletCount / 2 - 10, 3);
            } else if (soundIndex > 20) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, canvasWidth2, bulletCount);
                g.drawImage(effectImages[2], canvasWidth2 / 2, bulletCount / 2 - 10, 3);
            } else if (soundIndex > 0) {
                g.setColor(000000);
                g.fillRect(0, 0, canvasWidth2, bulletCount);
                g.drawImage(cloudImage2, canvasWidth2 / 2, bulletCount / 2 - 20, 3);
            }
            return;
        }
        g.setClip(0, 0, canvasWidth2, bulletCount);
        // The inner test repeats the outer one, so the counter advances on every frame while
        // fadeOut holds and is reset to 0 after 21 frames.
        if (fadeOut) {
            g.setColor(000000);
            g.fillRect(0, 0, canvasWidth2, bulletCount);
            g.drawImage(cloudImage2, canvasWidth2 / 2, bulletCount / 2 - 20, 3);
            if (fadeOut) {
                soundIndex++;
                if (soundIndex > 20) {
                    fadeOut = false;
                    soundIndex = 0;
                }
            }
            return;
        }
        if (askingSound) {
            g.setColor(000000);
            g.fillRect(0, 0, canvasWidth2, bulletCount);
            g.drawImage(cloudImage2, canvasWidth2 / 2, bulletCount / 2 - 20, 3);
            soundIndex++;
            g.setColor(0xff0000);
            g.drawImage(soundAskImage, 0, bulletCount, Graphics.BOTTOM | Graphics.LEFT);
            // Either answer sets isSoundPlaying, which starts the animation on the next frame, and
            // only the first answer starts the "sound1" track.
            if (isKeyHeld(32768)) {
                soundEnabled2 = true;
                hasMusic = true;
                isSoundPlaying = true;
                askingSound = false;
                playMusic("sound1", false, 1);
            } else if (isKeyHeld(65536)) {
                soundEnabled2 = false;
                hasMusic = false;
                isSoundPlaying = true;
                askingSound = false;
            }
            return;
        }
        if (isSoundPlaying) {
            // playTime is incremented before drawing, so row 0 of animationTable is never drawn;
            // playback ends once row length - 1 is reached.
            playTime++;
            if (playTime >= animationTable.length - 1) {
                isSoundPlaying = false;
                soundIndex = 0;
            }
            drawSequence(g);
            return;
        }
        g.setColor(000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        drawSequence(g);
        soundIndex++;
        // When music is on, the images are released and lives set to 3 only after the player has
        // left the started state, so the last frame stays on screen until the intro track ends.
        // bgmPlayer must be non-null here when hasMusic is set.
        if (soundIndex > 20) {
            if (this.hasMusic) {
                // wait until the intro track has stopped (prefetched state)
                int len = bgmPlayer.getState();
                if (len == 300) {
                    lives = 3;
                    cloudImage2 = null;
                    soundAskImage = null;
                    backBuffer = null;
                    effectImages = null;

                    noteImageA = null;
                    glowImage = null;
                    playTime = 0;
                }
            } else {
                lives = 3;
                cloudImage2 = null;
                soundAskImage = null;
                backBuffer = null;
                effectImages = null;
                noteImageA = null;
                glowImage = null;
                playTime = 0;
            }
        }
    }

    /**
     * Clears to black, draws backBuffer centred (anchor 3 is HCENTER | VCENTER), and then draws up
     * to three sprites from the row animationTable[playTime]. Frames 3 and 4 are drawn at the x of
     * column 0 and column 2, not at their own column's x.
     */
    public void drawSequence(Graphics g) {
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(backBuffer, canvasWidth2 / 2, bulletCount / 2, 3);
        for (int col = 0; col < 3; col++) {
            if (animationTable[playTime][col * 2] != -1) {
                int drawX = columnX[col];
                if (animationTable[playTime][col * 2] == 3) {
                    drawX = columnX[0];
                } else if (animationTable[playTime][col * 2] == 4) {
                    drawX = columnX[2];
                }
                // frame 5 picks its image from the row offset
                if (animationTable[playTime][col * 2] == 5) {
                    // The offsets move columns 1 and 2 one pixel left when the image is
                    // top-anchored.
                    int[] offsets = { 0, -1, -1 };
                    // Frame 5 selects its image by matching the row's y value against the three
                    // bulletYs entries, and always uses a fixed y instead of that value. If none
                    // matches, nothing is drawn.
                    if (animationTable[playTime][col * 2 + 1] == bulletYs[0]) {
                        g.drawImage(noteImageA,
                                drawX + offsets[col],
                                maxBullets + 55,
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (animationTable[playTime][col * 2 + 1] == bulletYs[1]) {
                        g.drawImage(effectImages[animationTable[playTime][col * 2]],
                                drawX,
                                maxBullets + 28 + 55, 3);
                    } else if (animationTable[playTime][col * 2 + 1] == bulletYs[2]) {
                        g.drawImage(glowImage,
                                drawX + offsets[col],
                                maxBullets + 55,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // All other frames draw effectImages[frame] centred at the row's y plus
                    // maxBullets + 83, so the frame index must be 0 to 5.
                    g.drawImage(effectImages[animationTable[playTime][col * 2]],
                            drawX,
                            animationTable[playTime][col * 2 + 1] + maxBullets + 28 + 55, 3);
                }
            }
        }
    }

    /**
     * Records the canvas size and loads the splash images. A 128-wide screen loads only three
     * images and switches paint2 to its short path. Other widths pick the d_ assets for width 240
     * and z_ otherwise, then compute the three column x positions and the vertical base. columnX
     * must already hold at least three entries. Example for 240x320: spacing 70 gives x values 48,
     * 120 and 190, and maxBullets is 80.
     */
    public void loadLogos() {
        canvasWidth2 = getWidth();
        bulletCount = getHeight();
        if (canvasWidth2 == 128) {
            isBackgroundScrolling = true;
            try {
                effectImages = new Image[6];
                cloudImage2 = Image.createImage("/logo/gameLogo.png");
                effectImages[2] = Image.createImage("/logo/logo2.png");
                effectImages[4] = Image.createImage("/logo/logo4.png");
            } catch (Exception exception) {
            }
            // Returns before columnX and maxBullets are set, because the 128-wide path never calls
            // drawSequence.
            return;
        }
        try {
            cloudImage2 = Image.createImage("/logo/gameLogo.png");
            if (canvasWidth2 == 240) {
                backBuffer = Image.createImage("/logo/d_bg.png");
                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
            } else {
                backBuffer = Image.createImage("/logo/z_bg.png");
                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            effectImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                effectImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            noteImageA = Image.createImage("/logo/logo51.png");
            glowImage = Image.createImage("/logo/logo52.png");
        } catch (Exception exception) {
            System.out.println("there is a error when init");
        }
        int spacing = (canvasWidth2 == 240) ? 70 : 53;

        columnX[0] = canvasWidth2 / 2 - (spacing + 2);
        columnX[1] = canvasWidth2 / 2;
        columnX[2] = canvasWidth2 / 2 + spacing;
        maxBullets = bulletCount / 2 - 80;
    }

    /**
     * Looks up "/<trackName>.mid" on the classpath and realizes a player using the MIME type
     * chosen by audioIndex. If the resource is missing, bgmPlayer is left unchanged, which is null
     * when the call comes through playTrack. A loop count of -1 repeats the track without end.
     */
    public void createPlayer(String trackName, boolean shouldLoop, int audioIndex) {
        try {
            InputStream stream = this.getClass().getResourceAsStream("/" + trackName + ".mid");
            if (stream != null) {
                bgmPlayer = Manager.createPlayer(stream, mimeTypes[audioIndex]);
                bgmPlayer.realize();
                if (shouldLoop) {
                    bgmPlayer.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when trackName is already playing. Otherwise it releases the current player,
     * builds a new one and starts it, and records the name only after start succeeds, so a failed
     * start can be retried with the same name. A failure sets isConnected.
     */
    public void playTrack(String trackName, boolean shouldLoop, int audioIndex) {
        if (currentTrack.equals(trackName)) {
            return;
        }
        stopMusic();
        createPlayer(trackName, shouldLoop, audioIndex);
        try {
            if (bgmPlayer != null) {
                // The extra realize is harmless on an already realized player; prefetch before
                // start reduces the delay before the first note.
                bgmPlayer.realize();
                bgmPlayer.prefetch();
                bgmPlayer.start();
                currentTrack = trackName;
            }
        } catch (Exception e) {
            isConnected = true;
            e.printStackTrace();
        }
    }

    public void playMusic(String trackName, boolean shouldLoop, int audioIndex) {
        playTrack(trackName, shouldLoop, audioIndex);
    }

    /**
     * True only while a player exists and is in the started state, so it turns false once a
     * non-looping track ends.
     */
    public static boolean isMusicReady() {
        return bgmPlayer != null && bgmPlayer.getState() == Player.STARTED;
    }

    /**
     * Stop, deallocate and close release the device's audio resources in order. Nulling the field
     * and emptying currentTrack let the next playTrack build a fresh player even for the same
     * name. Errors are swallowed, and bgmPlayer is then left as it was.
     */
    public static void stopMusic() {
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                bgmPlayer.deallocate();
                bgmPlayer.close();
                bgmPlayer = null;
                currentTrack = "";
                System.gc();
            }
        } catch (Exception e) {
        }

    }


}
