/*
 * Holds the shared static state of a full-screen canvas (images, stat tables, buff records, a
 * stage counter) together with the drawing helpers and a skill-tree screen that uses them.
 * drawSkillMenu is called once per frame. It draws a 3x3 window onto the current avatar's
 * stageGrid row, runs the timed popup chosen by fadeAlpha while isTransition is set, and otherwise
 * reads keys to move cursorPos or open a popup. A confirmed upgrade adds to bonusStats and
 * levelConfigA and then calls saveData. Images load lazily by numeric id, and drawImageClipped
 * leaves the Graphics clip set, so later draws must set their own clip.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {

	public static int screenWidth = 240;
	public static int screenHeight = 320;

	public static Font font;
	public static short lineHeight;
	public static Graphics graphics;

	public static Image luandouImage;
	public static Image hero01Image;
	public static Image hero02Image;
	public static Image itemImage, cursorImage2, hpBarImage, bingciImage;
	public static Image floorImage, hero2Image, heitaoguaiImage, meihuaguaiImage, fireImage, doorImage2, chestImage,
			levelUpImage, jianyuImage;
	public static Image bannerImage;
	public static Image[] iconImages = new Image[3];
	public static Image arrowImage;
	public static Image cellImage, buttonImage;
	/**
	 * Three blocks of 9 values, each picked by avatarIndex * 9; skill upgrades add to offsets 2,
	 * 4, 5 and 6 of the block.
	 */
	public static int[] levelConfigA = { 1, 500, 500, 100, 100, 30, 16, 0, 60, 1, 500, 500, 80, 80, 25, 7, 0, 60, 1, 500,
			500, 60, 60, 30, 8, 0, 60 };
	public static boolean canContinue = true;
	public static int charCounter = 0;
	public int caseIndex;
	public static int[] heroIds = { 1, 2, 3, 4, 5 };
	final short tileSize;

	int menuIndex2;
	public static int avatarIndex = 0;
	/**
	 * Index into the current avatar's stageGrid row; the grid is 8 cells wide, so +-1 moves
	 * sideways and +-8 moves up or down.
	 */
	public int cursorPos;
	/**
	 * While true and no popup is open, the skill screen reads keys; the 1 << 16 key sets it back
	 * to false.
	 */
	public boolean isInputLocked;
	/**
	 * Counter for the arrow highlight animation on the skill screen, 0 when idle.
	 */
	public int itemCount;
	public String[][] dialogTable;
	/**
	 * True while a skill popup is shown; fadeAlpha then selects which popup (0, 1, 2, 3 or 5) and
	 * popupTimer counts its frames.
	 */
	public boolean isTransition;
	public int fadeAlpha;
	public int popupTimer;
	/**
	 * Two groups of 11, picked by avatarIndex / 2, so avatar indices 0 and 1 share group 0 and
	 * index 2 uses group 1; offset 4 holds the skill points shown and spent on the skill screen.
	 */
	public static int[] bonusStats = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public boolean bonusUnlocked;
	public static boolean flagActive;
	public static int paramA;
	public static int lastSaveTime;
	public static boolean frameToggle = true;
	public static int fadeLevel;
	public static int coinCount;
	/**
	 * Five records of four ints (type, value, duration minus 60, flag); a type of 0 marks a free
	 * record for addBuff.
	 */
	public static int[] buffSlots = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static boolean effectActive;
	public static boolean isLoading = false;

	/**
	 * Each stageGrid cell keeps a skill index in its tens digit and a state in its units digit: 0
	 * can be upgraded, 1 is learned, 3 is locked, and the exact value 2 is an empty cell.
	 */
	public void drawSkillMenu() { // 绘制技能树界面
		// The upper frame holds the grid window and the lower frame holds the description text.
		drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 2 - screenHeight / 3 - 10,
				screenWidth - (screenWidth / 2 - screenWidth / 3) * 2,
				screenHeight - (screenHeight / 2 - screenHeight / 4) * 2 + 10, 30, 30);
		drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 2 + screenHeight / 4 - 10,
				screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 60, 30, 30);
		// Arrow i is drawn highlighted while itemCount % 5 equals the direction code (1 to 4) that
		// the last move set.
		drawSkillIcon(0, 22, screenHeight / 2 - 9 - 38, itemCount % 5 == 1 ? 1 : 0);
		drawSkillIcon(1, screenWidth - 39, screenHeight / 2 - 9 - 38, itemCount % 5 == 2 ? 1 : 0);
		drawSkillIcon(2, screenWidth / 2 - 9, screenHeight / 2 - 9 + 62, itemCount % 5 == 3 ? 1 : 0);
		drawSkillIcon(3, screenWidth / 2 - 9, 25, itemCount % 5 == 4 ? 1 : 0);
		// The window is centred on cursorPos: row 0, col 0 reads cursorPos - 9 and row 1, col 1
		// reads cursorPos itself, drawn 50 pixels apart from (50, 56).
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Only the exact value 2 suppresses the cell background; a locked cell such as 43
				// still gets one.
				if (stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] != 2) {
					drawImageClipped(cellImage, 50 + col * 50, 56 + row * 50, 41, 41, 0, 0);
				}
				// The tens digit picks the 35-pixel icon column and the state picks the row: 40
				// draws the column at 140 from row 35, and 41 draws it from row 0.
				if (stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 0) {
					drawImageClipped(iconImages[avatarIndex], 50 + col * 50 + 3, 56 + row * 50 + 3, 35, 35,
							stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] / 10 * 35, 35);
				}
				if (stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 1) {
					drawImageClipped(iconImages[avatarIndex], 50 + col * 50 + 3, 56 + row * 50 + 3, 35, 35,
							stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] / 10 * 35, 0);
				}
				// Locked cells are rechecked every frame, so a cell opens as soon as its
				// neighbours are learned.
				if (stageGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 3) {
					// 检查前置技能并解锁
					refreshCellState(cursorPos - 1 - 8 + row * 8 + col);
				}
			}
		}
		drawOutlinedText("技能点：" + bonusStats[avatarIndex / 2 * 11 + 4], screenWidth - 130, 26, 0, 16777215);
		if (!isTransition) {
			if (stageGrid[avatarIndex][cursorPos] % 10 == 3) { // 未开启
				TextPager.instance.drawScrollingText(graphics, "该技能未开启", screenWidth / 2 - screenWidth / 3 + 12,
						screenHeight / 3 * 2 + 12 + 25,
						screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
			} else {
				TextPager.instance.drawScrollingText(graphics,
						dialogTable[avatarIndex][stageGrid[avatarIndex][cursorPos] / 10],
						screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12 + 25,
						screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
			}
		}
		// After a move sets 1 to 4 the counter steps by 5 and stays on the same residue, e.g. 2,
		// 7, 12, 17, then 22 resets to 0, giving four highlighted frames.
		if (itemCount > 0) {
			itemCount += 5;
			if (itemCount > 20) {
				itemCount = 0;
			}
		}
		if (isTransition) {
			switch (fadeAlpha) {
			case 0:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.instance.drawTypewriterText(graphics, "您的技能点数不足！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				// popupTimer must exceed 40, so a timed popup stays for 41 frames before closing
				// and restarting the text pager.
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.instance.resetScrollingText();
					isTransition = false;
				}
				break;
			case 1:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.instance.drawTypewriterText(graphics, "您是否要升级该技能？5键确定，右软键返回", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				// Confirming adds 1 to the cell, turning state 0 into learned 1, and switches to
				// popup 3. The stat bonus is applied only when that success popup closes.
				if (isKeyHeld(1 << 5)) {
					fadeAlpha = 3;
					TextPager.instance.resetScrollingText();
					stageGrid[avatarIndex][cursorPos]++;
				} else if (isKeyHeld(1 << 16)) {
					TextPager.instance.resetScrollingText();
					isTransition = false;
				}
				break;
			case 2:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.instance.drawTypewriterText(graphics, "技能升级条件不足！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.instance.resetScrollingText();
					isTransition = false;
				}
				break;
			case 3:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.instance.drawTypewriterText(graphics, "技能升级成功！！！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.instance.resetScrollingText();
					isTransition = false;
					// The tens digit of the upgraded cell selects the bonus. Indices 3 to 6 bump
					// bonusStats offsets 6 to 9; tens digit 5 gives 6 + 5 - 3 = offset 8. Only
					// avatar indices 0 and 2 have branches here, so any other index reaches
					// saveData without spending a point.
					switch (avatarIndex) {
					case 0:
						switch (stageGrid[avatarIndex][cursorPos] / 10) {
						case 0:
							bonusStats[avatarIndex / 2 * 11 + 0] += 100;
							levelConfigA[avatarIndex * 9 + 2] += 100;
							break;
						case 1:
							bonusStats[avatarIndex / 2 * 11 + 1] += 50;
							levelConfigA[avatarIndex * 9 + 4] += 50;
							break;
						case 2:
							bonusStats[avatarIndex / 2 * 11 + 2] += 30;
							levelConfigA[avatarIndex * 9 + 5] += 30;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							bonusStats[avatarIndex / 2 * 11 + 6 + stageGrid[avatarIndex][cursorPos] / 10 - 3]++;
							break;
						case 7:
							bonusStats[avatarIndex / 2 * 11 + 3] += 30;
							levelConfigA[avatarIndex * 9 + 6] += 30;
							break;
						case 8:
							bonusStats[avatarIndex / 2 * 11 + 5] += 50;
							levelConfigA[avatarIndex * 9 + 6] += 50;
							break;
						default:
							break;
						}
						// Each upgrade in this branch spends exactly one skill point from offset
						// 4.
						bonusStats[avatarIndex / 2 * 11 + 4]--;
						break;
					case 2:
						switch (stageGrid[avatarIndex][cursorPos] / 10) {
						case 0:
							bonusStats[avatarIndex / 2 * 11 + 0] += 100;
							levelConfigA[avatarIndex * 9 + 2] += 50;
							break;
						case 1:
							bonusStats[avatarIndex / 2 * 11 + 1] += 50;
							levelConfigA[avatarIndex * 9 + 4] += 100;
							break;
						case 2:
							bonusStats[avatarIndex / 2 * 11 + 2] += 30;
							levelConfigA[avatarIndex * 9 + 5] += 80;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							bonusStats[avatarIndex / 2 * 11 + 6 + stageGrid[avatarIndex][cursorPos] / 10 - 3]++;
							break;
						case 7:
							bonusUnlocked = true;
							break;
						case 8:
							bonusStats[avatarIndex / 2 * 11 + 3] += 30;
							levelConfigA[avatarIndex * 9 + 6] += 30;
							break;
						default:
							break;
						}
						bonusStats[avatarIndex / 2 * 11 + 4]--;
						break;
					default:
						break;
					}
					// Saving runs once, as the success popup closes, after the stat arrays are
					// updated.
					saveData();
				}
				break;
			case 5:
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.instance.drawTypewriterText(graphics, "该技能已升级。", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.instance.resetScrollingText();
					isTransition = false;
				}
				break;
			}
		}
		if (isInputLocked && !isTransition) {
			// Each key mask moves the cursor by +1, -1, -8 or +8 only when the target cell is not
			// exactly 2. itemCount is set even when the move is blocked, so the arrow still
			// flashes. The text pager is reset so the description starts again.
			if (isKeyHeld(8256)) {
				if (stageGrid[avatarIndex][cursorPos + 1] != 2) {
					cursorPos++;
				}
				itemCount = 2;
				TextPager.instance.resetScrollingText();
			}
			if (isKeyHeld(4112)) {
				itemCount = 1;
				if (stageGrid[avatarIndex][cursorPos - 1] != 2) {
					cursorPos--;
				}
				TextPager.instance.resetScrollingText();
			}
			if (isKeyHeld(1028)) {
				itemCount = 4;
				if (stageGrid[avatarIndex][cursorPos - 8] != 2) {
					cursorPos -= 8;
				}
				TextPager.instance.resetScrollingText();
			}
			if (isKeyHeld(2304)) {
				itemCount = 3;
				if (stageGrid[avatarIndex][cursorPos + 8] != 2) {
					cursorPos += 8;
				}
				TextPager.instance.resetScrollingText();
			}
			// Zero skill points is checked first, so even a learned cell shows the no-points popup
			// when points are 0. A state that matches no branch leaves fadeAlpha at its previous
			// value.
			if (isKeyHeld(1 << 15)) {
				isTransition = true;
				TextPager.instance.resetScrollingText();
				if (bonusStats[avatarIndex / 2 * 11 + 4] == 0) {
					fadeAlpha = 0;
				} else if (stageGrid[avatarIndex][cursorPos] % 10 == 0) {
					fadeAlpha = 1;
				} else if (stageGrid[avatarIndex][cursorPos] % 10 == 3) {
					fadeAlpha = 2;
				} else if (stageGrid[avatarIndex][cursorPos] % 10 == 1) {
					fadeAlpha = 5;
				}
			}
			if (isKeyHeld(1 << 16)) {
				isInputLocked = false;
			}
			drawImageClipped(buttonImage, screenWidth / 2, screenHeight / 3, 39, 36, 154, 75);
		}
	}

	/**
	 * Only the listed cell indices have prerequisites, given as neighbours at +-1 (sideways) and
	 * +-8 (vertically). When every required neighbour has state 1, the units digit is subtracted,
	 * so 53 becomes 50 and the cell becomes upgradeable; any other index is left unchanged.
	 */
	public void refreshCellState(int paramInt) { // 更新技能树中一个单元格的技能激活状态
		switch (paramInt) {
		case 9:
		case 13:
		case 18:
		case 20:
			if (stageGrid[avatarIndex][paramInt + 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 12:
		case 26:
			if (stageGrid[avatarIndex][paramInt + 1] % 10 == 1 && stageGrid[avatarIndex][paramInt + 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 17:
		case 25:
		case 41:
			if (stageGrid[avatarIndex][paramInt + 1] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 21:
		case 28:
			if (stageGrid[avatarIndex][paramInt - 1] % 10 == 1 && stageGrid[avatarIndex][paramInt + 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 29:
		case 45:
			if (stageGrid[avatarIndex][paramInt - 1] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 42:
		case 49:
			if (stageGrid[avatarIndex][paramInt + 1] % 10 == 1 && stageGrid[avatarIndex][paramInt - 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 44:
		case 53:
			if (stageGrid[avatarIndex][paramInt - 1] % 10 == 1 && stageGrid[avatarIndex][paramInt - 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		case 50:
		case 52:
		case 57:
		case 61:
			if (stageGrid[avatarIndex][paramInt - 8] % 10 == 1) {
				stageGrid[avatarIndex][paramInt] = stageGrid[avatarIndex][paramInt]
						- stageGrid[avatarIndex][paramInt] % 10;
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Only input 26 has a rule: if cells avatarIndex + 1 and avatarIndex + 10 are learned, the
	 * units digit of cell avatarIndex is cleared.
	 */
	public void checkCellUnlock(int paramInt) {  // 检查第 N 个技能单元是不是已经解锁了
		switch (paramInt) {
		case 26:
			if (stageGrid[avatarIndex][avatarIndex + 1] % 10 == 1
					&& stageGrid[avatarIndex][avatarIndex + 10] % 10 == 1) {
				stageGrid[avatarIndex][avatarIndex] = stageGrid[avatarIndex][avatarIndex]
						- stageGrid[avatarIndex][avatarIndex] % 10;
			}
			break;	
		default:
			break;

		}
	}

	/**
	 * arrowImage is a sheet of 19x19 icons: iconIdx % 2 picks the column and iconIdx / 2 the row,
	 * and clipY = 1 shifts 38 pixels to the highlighted pair of columns.
	 */
	public void drawSkillIcon(int iconIdx, int destX, int destY, int clipY) {
		drawImageClipped(arrowImage, destX, destY, 19, 19, iconIdx % 2 * 19 + clipY * 38, iconIdx / 2 * 19);
	}

	/**
	 * Draws a 1-pixel black border without its corner pixels, then a fill proportional to
	 * currValue / maxValue.
	 */
	public void drawBar(Graphics g, int currValue, int maxValue, int startX, int startY, int width, int height,
			int barColor) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawLine(startX + 1, startY, startX + width, startY);
		g.drawLine(startX, startY + 1, startX, startY + height);
		g.drawLine(startX + 1, startY + height + 1, startX + width, startY + height + 1);
		g.drawLine(startX + width + 1, startY + 1, startX + width + 1, startY + height);
		g.setColor(barColor);
		// Integer division sets the fill width: 30 of 100 over width 50 fills 15 pixels. maxValue
		// must be non-zero, and currValue above maxValue overflows the border.
		g.fillRect(startX + 1, startY + 1, currValue * width / maxValue, height);
	}

	/**
	 * Builds a frame from a 3x3 tile sheet in bannerImage: row 0 at source y 0 (corners and top
	 * edge), row 1 at y = tileHeight (sides and centre), row 2 at y = 2 * tileHeight (bottom).
	 */
	public void drawTiledFrame(int startX, int startY, int frameWidth, int frameHeight, int tileWidth, int tileHeight) {
		// tileRows and tileCols become the ceiling of (size - tile) / tile when that difference is
		// positive, e.g. width 160 with tile 30 gives 130 / 30 rounded up = 5; otherwise they keep
		// the non-positive difference and the loops below draw nothing.
		int horizontalTiles = frameWidth - tileWidth;
		int verticalTiles = frameHeight - tileHeight;
		int tileRows = horizontalTiles, tileCols = verticalTiles;
		if (horizontalTiles > 0) {
			if (horizontalTiles % tileWidth != 0) {
				tileRows = horizontalTiles / tileWidth + 1;
			} else {
				tileRows = horizontalTiles / tileWidth;
			}
		}
		if (verticalTiles > 0) {
			if (verticalTiles % tileHeight != 0) {
				tileCols = verticalTiles / tileHeight + 1;
			} else {
				tileCols = verticalTiles / tileHeight;
			}
		}
		// The centre fill and edges use count - 1 tiles starting one tile in; with count 5 and
		// tile 30 they cover offsets 30 to 149, and the right edge at 130 overlaps the last one.
		for (int cx = 0; cx < tileRows - 1; cx++) {
			for (int ty = 0; ty < tileCols - 1; ty++) {
				drawImageClipped(bannerImage, startX + cx * tileWidth + tileWidth, startY + ty * tileHeight + tileHeight,
						tileWidth, tileHeight, tileWidth, tileHeight);
			}
		}
		for (int ty = 0; ty < tileCols - 1; ty++) {
			drawImageClipped(bannerImage, startX, startY + ty * tileHeight + tileHeight, tileWidth, tileHeight, 0,
					tileHeight);
			drawImageClipped(bannerImage, startX + frameWidth - tileWidth, startY + ty * tileHeight + tileHeight,
					tileWidth, tileHeight, tileWidth * 2, tileHeight);
		}
		for (int cx = 0; cx < tileRows - 1; cx++) {
			drawImageClipped(bannerImage, startX + cx * tileWidth + tileWidth, startY, tileWidth, tileHeight, tileWidth,
					0);
			drawImageClipped(bannerImage, startX + cx * tileWidth + tileWidth, startY + frameHeight - tileHeight,
					tileWidth, tileHeight, tileWidth, tileHeight * 2);
		}
		// Corners are drawn last so they cover any edge tile that runs into them.
		drawImageClipped(bannerImage, startX, startY, tileWidth, tileHeight, 0, 0);
		drawImageClipped(bannerImage, startX + frameWidth - tileWidth, startY, tileWidth, tileHeight, tileWidth * 2, 0);
		drawImageClipped(bannerImage, startX + frameWidth - tileWidth, startY + frameHeight - tileHeight, tileWidth,
				tileHeight, tileWidth * 2, tileHeight * 2);
		drawImageClipped(bannerImage, startX, startY + frameHeight - tileHeight, tileWidth, tileHeight, 0,
				tileHeight * 2);
	}

	/**
	 * Only id 15 is released, so a later loadImageById(15) loads the image again.
	 */
	public static void clearLevelImage(int paramInt) { // 释放图像资源，节约内存
		try {
			switch (paramInt) {
			case 15:
				levelUpImage = null;
				break;
			default:
				break;
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Restarts the counter that updateStageTimer advances and stores both arguments in static
	 * fields.
	 */
	public static void startStage(int paramA, int paramB) {
		frameToggle = false;
		coinCount = 0;
		flagActive = true;
		Game.paramA = paramA;
		lastSaveTime = paramB;
	}

	/**
	 * Call once per frame after startStage: the first call sets frameToggle false and the 99th
	 * resets coinCount to 0, sets frameToggle true and clears flagActive. fadeLevel is copied from
	 * lastSaveTime on every call.
	 */
	public static void updateStageTimer() { // 更新关卡计时器
		coinCount ++;
		fadeLevel = lastSaveTime;
		if (coinCount == 1) {
			frameToggle = false;
		} else if (coinCount >= 99) {
			coinCount = 0;
			frameToggle = true;
			flagActive = false;
		}
	}

	/**
	 * Each id loads its image only while the field is null, so repeated calls reuse it. Exceptions
	 * are swallowed, leaving the field null, and unknown ids do nothing.
	 */
	public static void loadImageById(int imageId) { // 通过 ID 加载图像资源
		try {
			switch (imageId) {
			case 2:
				if (hero2Image == null) {
					hero2Image = Image.createImage("/hero2.png");
				}
				break;
			case 3:
				if (heitaoguaiImage == null) {
					heitaoguaiImage = Image.createImage("/heitaoguai.png");
				}
				break;
			case 4:
				if (meihuaguaiImage == null) {
					meihuaguaiImage = Image.createImage("/meihuaguai.png");
				}
				break;
			case 11:
				if (jianyuImage == null) {
					jianyuImage = Image.createImage("/jianyu.png");
				}
				break;
			case 12:
				if (fireImage == null) {
					fireImage = Image.createImage("/guangzhijian.png");
				}
				break;
			case 13:
				if (doorImage2 == null) {
					doorImage2 = Image.createImage("/huilibiao.png");
				}
				break;
			case 14:
				if (chestImage == null) {
					chestImage = Image.createImage("/heitao.png");
				}
				break;
			case 15:
				if (levelUpImage == null) {
					levelUpImage = Image.createImage("/levelup.png");
				}
				break;
			case 17:
				if (hero01Image == null) {
					hero01Image = Image.createImage("/nvzhujiao01.png");
				}
				break;
			case 18:
				if (hero02Image == null) {
					hero02Image = Image.createImage("/nvzhujiao02.png");
				}
				break;
			case 26:
				if (luandouImage == null) {
					luandouImage = Image.createImage("/luandou.png");
				}
				break;
			case 27:
				if (cursorImage2 == null) {
					cursorImage2 = Image.createImage("/magic_hongtao.png");
				}
				break;
			case 28:
				if (hpBarImage == null) {
					hpBarImage = Image.createImage("/magic_xiaochou.png");
				}
				break;
			case 29:
				if (itemImage == null) {
					itemImage = Image.createImage("/xiaochoupao.png");
				}
				break;
			case 31:
				if (bingciImage == null) {
					bingciImage = Image.createImage("/bingci.png");
				}
				break;
			case 32:
				if (floorImage == null) {
					floorImage = Image.createImage("/item.png");
				}
				break;
			default:
				break;
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Clips to the destination rectangle and shifts the whole image by (srcX, srcY), so only that
	 * source region shows. Passing -1 for both sizes uses the full image size. The clip is left
	 * set afterwards.
	 */
	public static void drawImageClipped(Image image, int destX, int destY, int progress, int maxBar, int srcX, int srcY) {
		if (progress == -1 && maxBar == -1) {
			progress = image.getWidth();
			maxBar = image.getHeight();
		}
		graphics.setClip(destX, destY, progress, maxBar);
		graphics.drawImage(image, destX - srcX, destY - srcY, 0);
	}

	/**
	 * Draws a non-negative number of up to 8 digits from a horizontal strip of digit sprites in
	 * which digit d sits at d * spriteWidth. Values outside 0 to 99999999 are drawn as 0.
	 */
	public static final void drawNumber(Image image, int number, int x, int y, int spriteWidth, int spriteHeight,
			int align) {
		if (number > 99999999 || number < 0) {
			number = 0;
		}
		int i = y;

		int[] digits = new int[8];
		digits[7] = (number / 10000000 % 10);
		digits[6] = (number / 1000000 % 10);
		digits[5] = (number / 100000 % 10);
		digits[4] = (number / 10000 % 10);
		digits[3] = (number / 1000 % 10);
		digits[2] = (number / 100 % 10);
		digits[1] = (number / 10 % 10);
		digits[0] = (number % 10);

		int digitCount = 8;
		// Leading zeros are trimmed but at least one digit is kept, so 0 draws a single 0 and 305
		// keeps 3 digits.
		while ((digitCount > 1) && (digits[(digitCount - 1)] <= 0)) {
			digitCount--;
		}
		// Align 1 makes x the right edge; align 2 centres on x by subtracting half the width; any
		// other value keeps x as the left edge.
		if (align == 1) {
			x -= digitCount * spriteWidth;
		} else if (align == 2) {
			x -= digitCount * spriteWidth / align;
		}
		int x1 = x;
		for (int k = 0; k < digitCount; k++) {
			graphics.setClip(x + k * spriteWidth, y, spriteWidth, spriteHeight);
			// Each slot is clipped to one sprite width, and the strip is shifted so that digit d
			// lands in slot k: for 305, slot 0 shows digit 3 with the strip drawn at x - 3 *
			// spriteWidth. Anchor 20 is TOP | LEFT.
			graphics.drawImage(image, x1 + (k - digits[(digitCount - 1 - k)]) * spriteWidth, i, 20);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * buffType must be non-zero, because a zero type marks a record as free.
	 */
	public static void addBuff(int buffType, int buffValue, int duration) { // 添加一个增益效果到缓冲区
		effectActive = true;
		int j = 0;
		// Takes the first free record among the first four; if all four are taken j reaches 4 and
		// the fifth record (indices 16 to 19) is written, even if it is already in use.
		for (int i = 0; i < 4 && buffSlots[(i * 4)] != 0; i++) {
			j++;
		}
		buffSlots[(j * 4)] = buffType;
		buffSlots[(j * 4 + 1)] = buffValue;
		// The stored duration is the argument minus 60, and the flag is 1 only when stateFlags[0]
		// of actorSlots[0] is set.
		buffSlots[(j * 4 + 2)] = (duration - 60);
		buffSlots[(j * 4 + 3)] = 0;
		if (GameLevel.actorSlots[0].stateFlags[0]) {
			buffSlots[(j * 4 + 3)] = 1;
		}
		addExperience(buffType);
	}

	/**
	 * Runs its body only once after isLoading is set, since the flag is cleared first. It sets
	 * actor slot 0 according to avatarIndex (0 or 1) and always sets slots 10 and 11.
	 */
	public static void applySkillChanges() {
		if (isLoading) {
			isLoading = false; // 重置加载标志
			if (avatarIndex == 0) {
				GameLevel.actorSlots[0].setState(0, 9, false);
			}
			if (avatarIndex == 1) {
				GameLevel.actorSlots[0].setState(17, 9, false);
			}
			GameLevel.actorSlots[10].setState(15, 0, false);
			GameLevel.actorSlots[11].setState(15, 1, false);
		}
	}
}
