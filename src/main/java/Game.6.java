/*
 * Runs the canvas side of the game: a staged loader that creates the level object and an
 * off-screen back buffer, a per-frame update that draws the tile map, entities, HUD and overlays,
 * and a title menu that starts or resumes a session. The map lives in one shared byte array with
 * two bytes per cell for each of two layers. drawMap either repaints every visible tile into the
 * back buffer each frame, or keeps a wrap-around buffer where only newly exposed rows and columns
 * are painted and the view is copied out in up to four pieces. Nearly all state is static and
 * shared between these methods. updateLoading must finish its steps before updateGame runs,
 * because it creates loader, the back buffer and directGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {
    public static int counter = 0;
    /**
     * Sprite table of up to 30 rows, each holding image index, world x, world y and a visibility
     * flag (1 draws); counter is the number of rows in use.
     */
    public static int[][] levelTable = new int[30][4];
    public static Image[] cachedImages;

    public static boolean drawTileLayer;
    public static int loadScreenState;
    public static int hitCount;
    public static int difficulty2 = 1;
    public static GameLevel loader;
    public static Font font;
    public static short lineHeight;
    public static Graphics graphics;
    public static Graphics backBufferGraphics;
    public static int enemyCount2;
    public static int bulletCount2;
    public static int frameCounter;
    public static int keyRepeatDelay;
    public static int lives = 1;

    /**
     * Map bytes for level 0: for each cell an attribute byte followed by a tile byte, with a
     * second layer's pairs starting layerOffsets[0] bytes further in.
     */
    public static byte[][] tileData = new byte[1][];
    public static int[] levelWidths;
    public static int[] levelHeights;
    public static int[] layerOffsets;
    /**
     * Tiles per row of each sheet: [0] belongs to tileImages[0] (layer 1), [1] to tileImages[1]
     * (layer 0); tile numbers are converted to sheet positions with these.
     */
    public static int[] tileColumns = new int[2];
    /**
     * [0] and [1] are the tile sheets for layers 1 and 0; [2] is a full-screen picture drawn under
     * the tiles in the full-redraw path.
     */
    public static Image[] tileImages = new Image[3];

    public static Image heartImage;
    public static Image[] bulletImages = new Image[4];
    public static int bufferWidth;
    public static int bufferHeight;
    public static int tileSize2 = 16;
    public static int tileHeight = 16;

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public int bottomMargin;

    /**
     * Tile column and row range already painted into the wrap-around back buffer, compared each
     * frame to find newly exposed strips.
     */
    public int cachedLeft;
    public int cachedRight;
    public int cachedTop;
    public int cachedBottom;

    public static boolean firstRun = true;
    public static boolean gameOver2;

    public static byte inputAction;
    public static byte scriptIndex;

    public static Image heitaoguaiImage;
    public static Image dotImage;
    public static Image backImage;
    public static Image bannerImage;
    public static Image arrowImage;
    public static Image chooseGateImage;
    public static Image frameImage;
    public static Image buttonImage;
    public static Image fontImage;
    public static Image brickImage;
    public static Image diamondImage;
    public static Image backdropImage;
    public static Image arrowImage3;
    public static Image ballImage;

    /**
     * Nine ints per avatar, three avatars: slot 0 is read as a level, 1/2 and 3/4 as
     * current/maximum pairs for the HUD bars, 5 and 6 are derived from the level, 7/8 a
     * current/maximum pair for the third bar.
     */
    public static int[] levelConfigA = new int[] { 1, 500, 500, 100, 100, 30, 16, 0, 60, 1, 500, 500, 80, 80, 25, 7,
            0, 60, 1, 500, 500, 60, 60, 30, 8, 0, 60 };
    public static int[] cameraOffsets = new int[] { 0, 0, 0 };
    public static boolean canContinue = true;

    public static boolean active2 = true;
    public static DirectGraphics directGraphics;
    /**
     * Source offsets into a tile sheet, shared between the tile loops and computeFlip, which
     * mirrors them in place; callers set them just before each call.
     */
    static int flipOffsetX;
    static int flipOffsetY;
    public static int frameLeft;
    public static int frameBottom;
    public static int loadStep2;
    public static int charCounter = 0;

    public static boolean soundEnabled2 = true;

    public static byte inputMode;
    public static boolean dataLoaded = false;
    public static Image fontImage3;
    public static Image missionImage;
    public static Image[] sprites = new Image[3];

    int idleTicks;
    public static int newCount;
    public int stateValue;
    public Image extraImage;
    public static int[] flags = new int[] { 0, 0, 0, 0, 1 };
    public static int menuIndex;

    static boolean gameLost;
    boolean isLoaded;
    public boolean isDirty;

    public int[] cursorPositions = new int[] { 0, 1, 2 };
    public static int dialogStep = 0;

    public static boolean autoAdvance;

    public Image fontImage2;
    public Image cursorImage;
    public int currentLevel;
    public int[] attackPowers;
    public int[] defensePowers;
    boolean confirmed;

    int cursorRow;

    public static int avatarIndex = 0;
    public boolean markFlag;

    public int[] initialStats;

    /**
     * Two groups of 11 entries; drawHud reads slots 6 to 9 for avatars 0 and 1 and slots 17 to 20
     * for avatar 2.
     */
    public static int[] bonusStats = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static boolean flagActive;
    public static boolean frameToggle = true;
    public static int fadeLevel;
    public int pageIndex;
    public int enemyCount;
    public String[] string;
    public static int inputBits = 0;
    public static boolean cutsceneFlag;
    public int stepValue;

    private void updateLoading() {
        // The screen is cleared only on the first call, so later steps draw over the same frame.
        if (loadScreenState <= 0) {
            clearScreen(0);
            loadScreenState = 1;
        }
        int progress = 60 * loadStep2 / 16;
        // Step schedule: 0, 1 and 3 to 12 only show the status text; 2 creates the GameLevel; 13
        // loads resources; 14 builds the back buffer; 15 shows text; 16 finishes the load.
        if (loadStep2 != 0 && loadStep2 != 1) {
            if (loadStep2 == 2) {
                loader = new GameLevel();
            } else if (loadStep2 < 3 || loadStep2 > 12) {
                if (loadStep2 >= 13 && loadStep2 <= 14) {
                    if (loadStep2 == 13) {
                        loadResources();
                    } else {
                        // back buffer sized to the screen plus a tile border, aligned to the tile size
                        bufferWidth = screenWidth + tileSize2 * 2 & ~(tileSize2 - 1);
                        // Addition binds tighter than &, so the sum is rounded down to a tile
                        // multiple: 240 + 32 = 272 stays 272, and 320 - 16 + 32 = 336 stays 336.
                        bufferHeight = screenHeight - 16 + tileHeight * 2 & ~(tileHeight - 1);
                        // heartImage is the back buffer; directGraphics wraps its Graphics so
                        // flipped tiles are drawn into the buffer rather than onto the screen.
                        heartImage = Image.createImage(bufferWidth, bufferHeight);
                        backBufferGraphics = heartImage.getGraphics();
                        directGraphics = DirectUtils.getDirectGraphics(backBufferGraphics);
                    }
                } else if (loadStep2 != 15) {
                    // Final step: resets the session and switches state, then returns before the
                    // increment, so loadStep2 stays at 16.
                    inputMode = 1;
                    resetSession();
                    lives = 5;
                    if (soundEnabled2) {
                        playMusic("soundopen", true, 1);
                    }
                    frameLeft = 2;
                    loadScreenState = 1;
                    return;
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 16711680 is 0xFF0000, red text for every step that does not return early.
        graphics.setColor(16711680);
        graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u4e2d...", 50, 50, 0);
        loadStep2++;
    }

    public void drawSprites(int anchor) {
        setClipRect(0, 0, screenWidth, screenHeight);

        // Positions are world coordinates, so subtracting the level scroll gives screen positions;
        // rows with flag 0 or no cached image are skipped.
        for (int n = 0; n < counter; n++) {
            if (levelTable[n][3] == 1 && cachedImages[levelTable[n][0]] != null) {
                graphics.drawImage(cachedImages[levelTable[n][0]], levelTable[n][1] - GameLevel.scrollX,
                        levelTable[n][2] - GameLevel.scrollY, anchor);
            }
        }

    }

    /**
     * Appends one visible row; callers must keep counter below 30, the table's row count.
     */
    public static void addSprite(int x, int y, int imageIndex) {
        levelTable[counter][0] = imageIndex;
        levelTable[counter][1] = x;
        levelTable[counter][2] = y;
        levelTable[counter][3] = 1;
        ++counter;
    }

    /**
     * Game-over resets and returns at once; with dataLoaded set the frame is drawn with the dialog
     * but nothing is updated, so the scene stays frozen.
     */
    public void updateGame() {
        if (gameOver2) {
            resetGame();
            return;
        }
        if (dataLoaded) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
            drawDialog();
            return;
        }
        // Draws the previous state before this tick's update, for frames that need the old picture
        // first.
        if (isDirty) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
        }
        if (isKeyHeld(32768)) {
            lives = 14;
            loadMagicImages();
        }
        if (isKeyHeld(65536)) {
        }

        // Entities move before this frame's main map and entity draw, so what follows shows the
        // new positions.
        loader.updateAll();


        // When flagActive is set the stage timer runs in place of drawMap, so the map is not
        // repainted this frame.
        if (flagActive) {
            updateStageTimer();
        } else {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
        }
        // Runs after the map but before entities, so the fill covers only the map.
        if (!frameToggle) {
            clearScreen(fadeLevel);
        }
        // Drawing order sets layering: entities, marker, flash (only when charCounter is 4),
        // effects, HUD, then the overlay last on top.
        loader.draw();
        updateMarker();
        if (charCounter == 4) {
            updateFlash();
        }
        updateEffects();
        drawHud();
        drawOverlay();
    }

    /**
     * Portrait for the current avatar, frame, buttons, three stat bars, four bonus icons and the
     * dialog-step icon, all on the screen Graphics.
     */
    public void drawHud() {
        drawImageClipped(sprites[avatarIndex], 6, 10, 52, 47, 0, 0);
        drawImageClipped(frameImage, 5, -5, 158, 80, 0, 0);

        drawImageClipped(buttonImage, 0, screenHeight - 49, 61, 50, 150, 0);
        drawImageClipped(buttonImage, screenWidth - 40, 10, 27, 32, 0, 91);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 画血条
        graphics.setColor(0xff0000);
        // Bar width is current * 89 / maximum: 500 of 500 gives 89 pixels, 250 gives 44; the
        // maximum slot must not be zero.
        graphics.fillRect(64, 34, levelConfigA[avatarIndex * 9 + 1] * 89 / levelConfigA[avatarIndex * 9 + 2], 5);
        // 画魔法条
        graphics.setColor(0xff);
        graphics.fillRect(91, 40, levelConfigA[avatarIndex * 9 + 3] * 69 / levelConfigA[avatarIndex * 9 + 4], 3);
        // 画经验条
        graphics.setColor(0xffff00);
        graphics.fillRect(75, 48, levelConfigA[avatarIndex * 9 + 7] * 78 / levelConfigA[avatarIndex * 9 + 8], 4);
        // Each icon is a 22x21 cell of fontImage3 at column i * 22; an earned bonus uses the
        // avatar's row (avatarIndex * 21), otherwise row 63 is drawn.
        for (int i = 0; i < 4; i++) {
            // Integer division puts avatars 0 and 1 on slots 6 to 9 and avatar 2 on slots 17 to
            // 20.
            if (bonusStats[avatarIndex / 2 * 11 + 6 + i] >= 1) {
                drawImageClipped(fontImage3, screenWidth - 100 + i * 24, screenHeight - 40, 22, 21,
                        i * 22, avatarIndex * 21);
            } else {
                drawImageClipped(fontImage3, screenWidth - 100 + i * 24, screenHeight - 40, 22, 21,
                        i * 22, 63);
            }
        }
        drawHudIcon(dialogStep);
    }

    /**
     * Values 1 to 4 draw larger parts of the same source area at (28, 91) into the top-right slot;
     * any other value draws nothing.
     */
    public void drawHudIcon(int iconIndex) {
        switch (iconIndex) {
            case 1:
                drawImageClipped(buttonImage, screenWidth - 39, 10, 12, 15, 28, 91);
                break;
            case 2:
                drawImageClipped(buttonImage, screenWidth - 39, 10, 25, 15, 28, 91);
                break;
            case 3:
                drawImageClipped(buttonImage, screenWidth - 39, 10, 25, 15, 28, 91);
                drawImageClipped(buttonImage, screenWidth - 39, 26, 12, 15, 28, 107);
                break;
            case 4:
                drawImageClipped(buttonImage, screenWidth - 39, 10, 25, 31, 28, 91);
                break;
            default:
                break;
        }
    }

    public void drawOverlay() {
        if (autoAdvance) {
            // screenWidth / 16 is 15 at the default 240-pixel width.
            playFadeTransition(screenWidth / 16, 3);
        }
    }

    /**
     * Two rendering modes chosen by charCounter: values up to 8, 21 and 23 repaint every visible
     * tile each call; all others use the wrap-around buffer that only paints newly exposed tiles.
     */
    private void drawMap(int scrollX, int scrollY) {
        Graphics bufferGraphics;
        if (charCounter <= 8 || charCounter == 21 || charCounter == 23) {
            bufferGraphics = backBufferGraphics;
            clearScreen(0);
            DirectGraphics dg = directGraphics;
            int firstCol = scrollX / tileSize2;
            int lastCol = firstCol + screenWidth / tileSize2;
            int firstRow = scrollY / tileHeight;
            // Rows stop bottomMargin pixels above the bottom, while the wrap-around path below
            // covers the full height.
            int lastRow = firstRow + (screenHeight - bottomMargin) / tileHeight;
            if (drawTileLayer) {
                // The backdrop is drawn first with a full clip so tiles cover it; charCounter 20
                // never reaches this branch, so that test is only satisfied by the other values.
                if (tileImages[2] != null && (charCounter <= 8 || charCounter == 20 || charCounter == 21 || charCounter == 23)) {
                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                    bufferGraphics.drawImage(tileImages[2], 0, 0, 0);
                }
                for (int row = firstRow; row <= lastRow; row++) {
                    for (int col = firstCol; col <= lastCol; col++) {
                        int cell = tileIndex(col, row);
                        if (cell != -1) {
                            int drawX = col * tileSize2 - scrollX;
                            int drawY = row * tileHeight - scrollY;
                            bufferGraphics.setClip(drawX, drawY, tileSize2, tileHeight);
                            // Layer 0 reads pairs at layerOffsets[0] and uses tileImages[1]; layer
                            // 1 reads from offset 0 and uses tileImages[0], drawn second so it
                            // lands on top.
                            for (byte layer = 0; layer <= 1; layer++) {
                                int layerOffset = 0;
                                if (layer < 1) {
                                    layerOffset = layerOffsets[0];
                                }
                                byte attr;
                                // Unlike drawTiles, this path also skips cells whose tile byte is
                                // -1.
                                if (tileData[0][cell + layerOffset + 1] != -1 && (attr = tileData[0][cell + layerOffset]) != -1) {
                                    int columns = layer == 1 ? tileColumns[0] : tileColumns[1];
                                    // Bit 0 of the attribute is bit 8 of the tile number, giving 0
                                    // to 511. With 8 columns, tile 19 gives srcY = 2 * 16 = 32 and
                                    // srcX = 3 * 16 = 48.
                                    int tile = (tileData[0][cell + layerOffset + 1] & 255) + ((attr & 1) << 8);
                                    int srcY = tile / columns * tileHeight;
                                    int srcX = tile % columns * tileSize2;
                                    flipOffsetX = srcX;
                                    flipOffsetY = srcY;
                                    if (layer > 0) {
                                        if ((attr & 192) == 0) {
                                            // The whole sheet is drawn shifted by the source
                                            // offset while the clip limits output to the one cell,
                                            // so only the selected tile appears; anchor 20 is TOP
                                            // | LEFT.
                                            bufferGraphics.drawImage(tileImages[0], drawX - srcX, drawY - srcY, 20);
                                        } else {
                                            int transform = computeFlip(attr, tileImages[0].getWidth(), tileImages[0].getHeight());
                                            dg.drawImage(tileImages[0], drawX - flipOffsetX, drawY - flipOffsetY, 20, transform);
                                        }
                                    } else if ((attr & 192) == 0) {
                                        bufferGraphics.drawImage(tileImages[1], drawX - srcX, drawY - srcY, 20);
                                    } else {
                                        int transform = computeFlip(attr, tileImages[1].getWidth(), tileImages[1].getHeight());
                                        dg.drawImage(tileImages[1], drawX - flipOffsetX, drawY - flipOffsetY, 20, transform);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copies the finished back buffer to the screen in one call.
            drawImageClipped(heartImage, 0, 0, 240, 320, 0, 0);
        } else {
            // Incremental mode: the buffer keeps tiles at world position modulo its size, so
            // scrolling only needs the strips that came into view.
            clearScreen(16777215);
            bufferGraphics = backBufferGraphics;
            int firstCol = scrollX / tileSize2;
            int lastCol = firstCol + screenWidth / tileSize2;
            int firstRow = scrollY / tileHeight;
            // At 240x320 this spans 16 columns (256 px) and 21 rows (336 px), which fit inside the
            // 272x336 buffer without a tile overlapping another.
            int lastRow = firstRow + screenHeight / tileHeight;
            // The first frame in this mode paints the whole view and records its range; later
            // frames only paint differences.
            if (firstRun) {
                firstRun = false;
                drawTiles(bufferGraphics, firstCol, firstRow, lastCol, lastRow);
                cachedLeft = firstCol;
                cachedRight = lastCol;
                cachedTop = firstRow;
                cachedBottom = lastRow;
            }
            // only redraw the columns and rows that scrolled into view
            if (cachedLeft != firstCol) {
                int from;
                int to;
                // Scrolling right from column 5 to 6 with lastCol 21: cachedRight is 20, so only
                // column 21 is painted; scrolling left paints from the new first column up to the
                // old one minus 1.
                if (cachedLeft < firstCol) {
                    from = cachedRight + 1;
                    to = lastCol;
                } else {
                    from = firstCol;
                    to = cachedLeft - 1;
                }
                drawTiles(bufferGraphics, from, firstRow, to, lastRow);
                cachedLeft = firstCol;
                cachedRight = lastCol;
            }
            // Runs after the column update, so new rows use the current column range and a
            // diagonal move fills both strips.
            if (cachedTop != firstRow) {
                int from;
                int to;
                if (cachedTop < firstRow) {
                    from = cachedBottom + 1;
                    to = lastRow;
                } else {
                    from = firstRow;
                    to = cachedTop - 1;
                }
                drawTiles(bufferGraphics, firstCol, from, lastCol, to);
                cachedTop = firstRow;
                cachedBottom = lastRow;
            }
            // the back buffer wraps around, so the view may be split into up to four pieces
            int startX = scrollX % bufferWidth;
            int startY = scrollY % bufferHeight;
            int endX = (scrollX + screenWidth) % bufferWidth;
            int endY = (scrollY + screenHeight) % bufferHeight;
            // With scrollX 100, startX is 100 and endX is 340 % 272 = 68, so the view is split:
            // buffer x 100..271 to screen x 0..171, then buffer x 0..67 to screen x 172..239.
            if (endX > startX) {
                if (endY > startY) {
                    drawBufferRegion(startX, startY, screenWidth, screenHeight, 0, 0);
                } else {
                    drawBufferRegion(startX, startY, screenWidth, screenHeight - endY, 0, 0);
                    drawBufferRegion(startX, 0, screenWidth, endY, 0, screenHeight - endY);
                }
            } else if (endY > startY) {
                drawBufferRegion(startX, startY, screenWidth - endX, screenHeight, 0, 0);
                drawBufferRegion(0, startY, endX, screenHeight, screenWidth - endX, 0);
            } else {
                drawBufferRegion(startX, startY, screenWidth - endX, screenHeight - endY, 0, 0);
                drawBufferRegion(startX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
                drawBufferRegion(0, startY, endX, screenHeight - endY, screenWidth - endX, 0);
                drawBufferRegion(0, 0, endX, endY, screenWidth - endX, screenHeight - endY);
            }
        }
    }

    /**
     * Clips to the target rectangle and draws the whole buffer shifted so buffer pixel (srcX,
     * srcY) lands at (destX, destY).
     */
    private void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(heartImage, destX - srcX, destY - srcY, 20);
    }

    /**
     * Pixels that have every bit of mask set keep only those bits; others are unchanged. With mask
     * 0xFFFF0000, 0xFFFF8040 becomes 0xFFFF0000, while 0x80FF8040 stays as is because its alpha
     * lacks bits. The copy keeps alpha.
     */
    private static Image tintImage(Image image, int mask) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] pixelArray = new int[imageWidth * imageHeight];

        image.getRGB(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        for (int i = 0; i < pixelArray.length; i++) {
            if ((pixelArray[i] & mask) == mask) {
                pixelArray[i] &= mask;
            }
        }

        return Image.createRGBImage(pixelArray, imageWidth, imageHeight, true);
    }

    /**
     * Paints an inclusive tile range into the wrap-around buffer; each tile goes to its world
     * position modulo the buffer size, so a tile always lands in the same buffer slot.
     */
    private static void drawTiles(Graphics target, int firstCol, int firstRow, int lastCol, int lastRow) {
        DirectGraphics dg = directGraphics;
        // Only the starting row and column use the modulo; inside the loops positions advance by
        // one tile and wrap by subtraction.
        int destY = firstRow * tileHeight % bufferHeight;
        for (int row = firstRow; row <= lastRow; row++) {
            int destX = firstCol * tileSize2 % bufferWidth;
            for (int col = firstCol; col <= lastCol; col++) {
                int cell = tileIndex(col, row);
                target.setClip(destX, destY, tileSize2, tileHeight);
                // The clip is set before the -1 check, so out-of-map cells draw nothing into their
                // slot.
                if (cell != -1) {
                    for (int layer = 0; layer <= 1; layer++) {
                        int layerOffset = 0;
                        if (layer < 1) {
                            layerOffset = layerOffsets[0];
                        }
                        // Only the attribute byte is tested here; a -1 tile byte is still drawn,
                        // masked to tile 255 or 511.
                        byte attr = tileData[0][cell + layerOffset];
                        if (attr != -1) {
                            int columns = layer == 1 ? tileColumns[0] : tileColumns[1];
                            int tile = (tileData[0][cell + layerOffset + 1] & 255) + ((attr & 1) << 8);
                            int srcY = tile / columns * tileHeight;
                            int srcX = tile % columns * tileSize2;
                            flipOffsetX = srcX;
                            flipOffsetY = srcY;
                            if (layer > 0) {
                                if ((attr & 192) == 0) {
                                    target.drawImage(tileImages[0], destX - srcX, destY - srcY, 20);
                                } else {
                                    int transform = computeFlip(attr, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    dg.drawImage(tileImages[0], destX - flipOffsetX, destY - flipOffsetY, 20, transform);
                                }
                            } else if ((attr & 192) == 0) {
                                target.drawImage(tileImages[1], destX - srcX, destY - srcY, 20);
                            } else {
                                int transform = computeFlip(attr, tileImages[1].getWidth(), tileImages[1].getHeight());
                                dg.drawImage(tileImages[1], destX - flipOffsetX, destY - flipOffsetY, 20, transform);
                            }
                        }
                    }
                }
                // Keeps destX inside the buffer: with width 272 and tile 16, x 256 is followed by
                // 0.
                destX += tileSize2;
                if (destX >= bufferWidth) {
                    destX -= bufferWidth;
                }
            }
            destY += tileHeight;
            if (destY >= bufferHeight) {
                destY -= bufferHeight;
            }
        }
    }

    // turns the tile's flip bits into a transform and mirrors the source offsets to match
    private static int computeFlip(int attr, int width, int height) {
        // Bit 64 mirrors horizontally, bit 128 vertically, both together rotate 180; with active2
        // the values are the DirectGraphics FLIP_HORIZONTAL (8192), FLIP_VERTICAL (16384) and
        // ROTATE_180 (180) constants, otherwise 2, 1 and 3.
        int transform = 0;
        if ((attr & 64) != 0) {
            if ((attr & 128) != 0) {
                transform |= active2 ? 180 : 3;
                // A mirrored sheet puts the tile on the opposite side: in a 128-pixel-wide sheet,
                // srcX 48 becomes 128 - 48 - 16 = 64.
                flipOffsetX = width - flipOffsetX - tileSize2;
                flipOffsetY = height - flipOffsetY - tileHeight;
            } else {
                transform |= active2 ? 8192 : 2;
                flipOffsetX = width - flipOffsetX - tileSize2;
            }
        } else if ((attr & 128) != 0) {
            transform |= active2 ? 16384 : 1;
            flipOffsetY = height - flipOffsetY - tileHeight;
        }
        return transform;
    }

    /**
     * Byte index of a cell's attribute in tileData, two bytes per cell: width 20, column 3, row 2
     * gives (40 + 3) * 2 = 86. Returns -1 outside the map, which callers must check before
     * indexing.
     */
    public static int tileIndex(int col, int row) {
        int level = 0;
        if (col < 0 || col >= levelWidths[level] || row < 0 || row >= levelHeights[level]) {
            return -1;
        }
        return (row * levelWidths[level] + col) << 1;
    }

    /**
     * Cells left, right or below the map return 1 and cells above return 3; inside, bits 1 to 5 of
     * the attribute give the type, with 1 mapped to 3 and 2 to 1.
     */
    public static byte getTileType(int col, int row) {
        int level = 0;
        if (col < 0 || col >= levelWidths[level] || row >= levelHeights[level]) {
            return (byte) 1;
        }
        if (row < 0) {
            return (byte) 3;
        }
        // Attribute 0x05: 5 & 62 = 4, shifted right gives 2, so the method returns 1. Only layer
        // 1's attribute bytes at offset 0 are read.
        byte type = (byte) ((tileData[level][(row * levelWidths[level] + col) * 2] & 62) >> 1);
        if (type != 2) {
            return type == 1 ? (byte) 3 : type;
        }
        return (byte) 1;
    }

    /**
     * Passing x = -1 centres the string; a negative outlineColor skips the outline. The four
     * one-pixel offset copies form the outline before the main colour is drawn over them.
     */
    static void drawOutlinedText(String str, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(str)) / 2;
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(str, x + 1, y, 20);
            graphics.drawString(str, x - 1, y, 20);
            graphics.drawString(str, x, y + 1, 20);
            graphics.drawString(str, x, y - 1, 20);
        }
        graphics.setColor(color);
        graphics.drawString(str, x, y, 20);
    }

    /**
     * Same as drawOutlinedText, but the caller chooses the anchor and the current clip is left as
     * it is.
     */
    static void drawTextAligned(String str, int x, int y, int color, int outlineColor, int anchor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(str)) / 2;
        }
        graphics.setFont(font);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(str, x + 1, y, anchor);
            graphics.drawString(str, x - 1, y, anchor);
            graphics.drawString(str, x, y + 1, anchor);
            graphics.drawString(str, x, y - 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchor);
    }

    /**
     * Soft-key labels on the bottom line, black with a white outline: the left one 3 pixels from
     * the edge, the right one ending 2 pixels from the edge. Either may be null to skip it.
     */
    private static void drawFooter(String str, String str2) {
        if (str != null) {
            drawOutlinedText(str, 3, screenHeight - lineHeight, 0, 16777215);
        }
        if (str2 != null) {
            drawOutlinedText(str2, screenWidth - font.stringWidth(str2) - 2, screenHeight - lineHeight, 0, 16777215);
        }
    }

    /**
     * Returns to the title state: clears menu and progress fields, drops loaded images and
     * restarts the opening music when sound is on.
     */
    private void resetGame() {
        difficulty2 = 1;
        hitCount = 0;
        isLoaded = false;
        currentLevel = 0;
        frameBottom = -1;
        idleTicks = 0;
        gameLost = false;
        gameOver2 = false;
        releaseImages2();
        releaseImages();
        lives = 5;
        if (soundEnabled2) {
            playMusic("soundopen", true, 1);
        }
    }

    /**
     * Drops the references so the collector can reclaim the images; each must be loaded again
     * before it is drawn, since Graphics.drawImage rejects null.
     */
    public void releaseImages2() {
        missionImage = null;
        backdropImage = null;
        fontImage = null;
        arrowImage = null;
        bannerImage = null;
        backImage = null;
        arrowImage3 = null;
        buttonImage = null;
        diamondImage = null;
        brickImage = null;
        chooseGateImage = null;
        System.gc();
    }

    /**
     * Restores the same flag pattern as the field initializer: four zeros and a final 1.
     */
    private void resetSession() {
        for (int i = 0; i < 4; i++) {
            flags[i] = 0;
        }
        flags[4] = 1;
        charCounter = 0;
        idleTicks = 0;
        avatarIndex = 0;
        pageIndex = 0;
        enemyCount = 0;
        inputAction = (byte) -1;
        scriptIndex = (byte) 0;
        menuIndex = 0;
        TextPager.current.resetScrollingText();
    }

    /**
     * Starts a new screen phase with the given delay and zeroed frame and entity counters.
     */
    public static void gotoScreen(int delay) {
        keyRepeatDelay = delay;
        frameCounter = 0;
        bulletCount2 = 0;
        enemyCount2 = 0;
    }

    /**
     * Draws the title menu and handles its keys; difficulty2 holds the selected item id (1 to 7)
     * and currentLevel its position in the list.
     */
    private void updateMenu2() {

        clearScreen(0);
        graphics.drawImage(bulletImages[0], screenWidth / 2 - bulletImages[0].getWidth() / 2, 0, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (difficulty2 == 7) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0xffffff);
        }
        try {
            // Images are loaded on first use; a failed load is ignored, so the reference stays
            // null and is retried on the next frame.
            if (fontImage2 == null) {
                fontImage2 = Image.createImage("/menu.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/select.png");
            }
        } catch (Exception e) {
        }

        // menu.png holds one 18-pixel row per item, so item 3 is drawn from y = 36; cursor images
        // sit on both sides of it.
        drawImageClipped(fontImage2, screenWidth / 2 - 39, screenHeight - 30, 79, 18, 0, (difficulty2 - 1) * 18);
        drawImageClipped(cursorImage, screenWidth / 2 - 39 - 20, screenHeight - 30, 18, 18, 0, 0);
        drawImageClipped(cursorImage, screenWidth / 2 - 39 + 79 + 4, screenHeight - 30, 18, 18, 0, 0);
        int itemCount = 6;

        // Seven items when canContinue is set, six otherwise; moving before position 0 wraps to
        // the last, 6 or 5.
        if (isKeyHeld(4112)) {
            if (canContinue) {
                itemCount = 7;
                currentLevel--;
                if (currentLevel < 0) {
                    currentLevel = itemCount - 1;
                }
            } else {
                currentLevel--;
                if (currentLevel < 0) {
                    currentLevel = itemCount - 1;
                }
            }
            // Position is mapped to an item id through defensePowers when canContinue is set and
            // attackPowers otherwise, so both arrays need at least that many entries.
            difficulty2 = canContinue ? defensePowers[currentLevel] : attackPowers[currentLevel];
        }
        if (isKeyHeld(8256)) {
            if (canContinue) {
                int fullCount = 7;
                currentLevel++;
                if (currentLevel > fullCount - 1) {
                    currentLevel = 0;
                }
            } else {
                currentLevel++;
                if (currentLevel > itemCount - 1) {
                    currentLevel = 0;
                }
            }
            difficulty2 = canContinue ? defensePowers[currentLevel] : attackPowers[currentLevel];
        }
        // Item 1 and 2 resume when loadData succeeds and otherwise start a new session; 3 to 5
        // open sub-menus; 6 and 7 set exit state codes.
        if (isKeyHeld(49184)) {
            switch (difficulty2) {
                case 1:
                    if (loadData()) {
                        lives = 104;
                    } else {
                        avatarIndex = 0;
                        resetSession();
                        cameraOffsets[0] = 0;
                        cameraOffsets[1] = 144;
                        cameraOffsets[2] = 527;
                        lives = 103;
                        charCounter = 17;
                        inputBits = 0;
                        levelConfigA[avatarIndex * 9 + 7] = 0;
                        // Reads expTable with the value still in slot 0, before the next line sets
                        // it to 50.
                        levelConfigA[avatarIndex * 9 + 8] = expTable[levelConfigA[avatarIndex * 9]];
                        levelConfigA[avatarIndex * 9] = 50;
                        // With level 50: maximum HP 120 + 18 * 49 = 1002, maximum MP 100 + 15 * 49
                        // = 835, slot 5 30 + 784 + 50 = 864, slot 6 5 + 441 + 50 = 496.
                        levelConfigA[avatarIndex * 9 + 2] = 120 + 18 * (levelConfigA[avatarIndex * 9] - 1);
                        levelConfigA[avatarIndex * 9 + 4] = 100 + 15 * (levelConfigA[avatarIndex * 9] - 1);
                        // Must follow the maximum calculations so current values start full.
                        levelConfigA[avatarIndex * 9 + 1] = levelConfigA[avatarIndex * 9 + 2];
                        levelConfigA[avatarIndex * 9 + 3] = levelConfigA[avatarIndex * 9 + 4];
                        levelConfigA[avatarIndex * 9 + 5] = 30 + 16 * (levelConfigA[avatarIndex * 9] - 1) + levelConfigA[avatarIndex * 9];
                        levelConfigA[avatarIndex * 9 + 6] = 5 + 9 * (levelConfigA[avatarIndex * 9] - 1) + levelConfigA[avatarIndex * 9];
                        bonusStats[6] = 1;
                        bonusStats[7] = 1;
                        bonusStats[8] = 1;
                        bonusStats[9] = 1;
                        // Copies starting stats into stageGrid[0], which must be at least as long
                        // as initialStats.
                        for (int i = 0; i < initialStats.length; i++) {
                            stageGrid[0][i] = initialStats[i];
                        }
                        loadCgImages();
                        TextPager.current.resetScrollingText();
                        loadGameImages();
                    }

                    break;
                case 2:
                    if (loadData()) {
                        loadGameImages();
                        lives = 102;
                    } else {
                        resetSession();
                        bonusStats[6] = 1;
                        bonusStats[7] = 1;
                        bonusStats[8] = 1;
                        bonusStats[9] = 1;
                        cameraOffsets[0] = 0;
                        cameraOffsets[1] = 144;
                        cameraOffsets[2] = 527;
                        lives = 103;
                        charCounter = 17;
                        inputBits = 0;
                        levelConfigA[avatarIndex * 9 + 7] = 0;
                        levelConfigA[avatarIndex * 9 + 8] = expTable[levelConfigA[avatarIndex * 9]];
                        levelConfigA[avatarIndex * 9] = 50;
                        levelConfigA[avatarIndex * 9 + 2] = 120 + 18 * (levelConfigA[avatarIndex * 9] - 1);
                        levelConfigA[avatarIndex * 9 + 4] = 100 + 15 * (levelConfigA[avatarIndex * 9] - 1);
                        levelConfigA[avatarIndex * 9 + 1] = levelConfigA[avatarIndex * 9 + 2];
                        levelConfigA[avatarIndex * 9 + 3] = levelConfigA[avatarIndex * 9 + 4];
                        levelConfigA[avatarIndex * 9 + 5] = 30 + 16 * (levelConfigA[avatarIndex * 9] - 1) + levelConfigA[avatarIndex * 9];
                        levelConfigA[avatarIndex * 9 + 6] = 5 + 9 * (levelConfigA[avatarIndex * 9] - 1) + levelConfigA[avatarIndex * 9];
                        for (int i = 0; i < initialStats.length; i++) {
                            stageGrid[0][i] = initialStats[i];
                        }
                        loadCgImages();
                        TextPager.current.resetScrollingText();
                        loadGameImages();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    openMenu(difficulty2);
                    break;
                case 6:
                    // With canContinue set, confirmed is cleared before entering state -7, so that
                    // step starts unconfirmed.
                    if (canContinue) {
                        confirmed = false;
                        lives = -7;
                    } else {
                        lives = 0;
                    }
                    break;
                case 7:
                    lives = -5;
                    break;
                default:
                    break;
            }
        }
    }

}
