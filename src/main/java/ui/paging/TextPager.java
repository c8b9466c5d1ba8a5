package ui.paging;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager {
	static int wipeProgress = 0;
	static int scrollOffset = 0;
	static int wipePhase = 0;
	private static int charIndex;
	private static byte visibleLines;
	private static byte pageIndex;
	private static boolean revealAll;
	private static String[][] pages;
	/** 默认值1 */
	public static final byte framesPerChar = 1;
	public static byte pendingFlag;
	/** 下一页字符 */
	public static final String NEXT_PAGE = "下一页";
	static int styleCode;
	static boolean inWord;
	static int listPageIndex = 0;
	static int listPageCount;
	private static int selectedRow = 0;
	private static int listTopIndex = 0;
	private static boolean scrollUpRequested = false;
	private static boolean scrollDownRequested = false;
	static int scrollPixels = 0;
	static int currentItem;

	/** 黑场转场（滚动画面） */
	public static boolean runWipeTransition(Graphics g, String[] lines) {
		int gap = 30;
		int maxLines = (UiConstants.SCREEN_HEIGHT - gap * 2) / (UiConstants.LINE_HEIGHT + 2) + 2;
		if (wipePhase == 0) {
			if (wipeProgress < gap) {
				wipeProgress++;
			} else {
				g.setClip(0, 15, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT - gap * 2);
				g.setFont(UiConstants.FONT_MAIN);
				g.setColor(0xFFFFFF);
				int i = 0;
				if (gap - (UiConstants.SCREEN_HEIGHT - gap - scrollOffset) > 0) {
					i = (gap - (UiConstants.SCREEN_HEIGHT - gap - scrollOffset)) / (UiConstants.LINE_HEIGHT + 2);
				}
				int end = (i + maxLines) > lines.length ? lines.length : i + maxLines;
				for (; i < end; i++) {
					drawOutlinedText(g, lines[i], -1, UiConstants.SCREEN_HEIGHT - gap - scrollOffset + i * (UiConstants.LINE_HEIGHT + 2),
							0xFFFFFF, 0x000000, 20);
				}
				scrollOffset += 2;
				if (scrollOffset > (lines.length + 1) * (UiConstants.LINE_HEIGHT + 2) + UiConstants.SCREEN_HEIGHT - gap * 2) {
					wipePhase = 1;
				}
			}
		} else {
			if (wipeProgress <= 0) {
				wipePhase = 0;
				scrollOffset = 0;
				return true;
			}
			wipeProgress--;
		}
		Painter.clip(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		g.setColor(0x000000);
		g.fillRect(0, 0, UiConstants.SCREEN_WIDTH, wipeProgress);
		g.fillRect(0, UiConstants.SCREEN_HEIGHT - wipeProgress, UiConstants.SCREEN_WIDTH, wipeProgress);
		drawFooter(g, null, "跳过");
		return false;
	}

	/** 直接跳过黑场转场 */
	public static void skipWipe() {
		wipePhase = 1;
	}

	/** 打字效果 */
	public static void drawTypewriterText(Graphics g, String s, int color, int x, int y, int w, int h) {
		if (pages == null) {
			setText(s, w, h);
		}
		int charCount = charIndex / framesPerChar;
		g.setFont(UiConstants.FONT_MAIN);
		g.setColor(color);
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				g.drawString(pages[pageIndex][i], x, y + UiConstants.LINE_HEIGHT * i, 20);
			}
		}
		if (visibleLines < pages[pageIndex].length) {
			if (charCount > 0) {
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
			}
			if (charCount < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}

	/** 带描边的打字效果 */
	public static void drawTypewriterTextWithOutline(Graphics g, String s, int color, int outlineColor, int x, int y, int w, int h) {
		if (pages == null) {
			setText(s, w, h);
		}
		int charCount = charIndex / framesPerChar;
		g.setFont(UiConstants.FONT_MAIN);
		g.setColor(color);
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				drawOutlinedText(g, pages[pageIndex][i], x, y + UiConstants.LINE_HEIGHT * i, color, outlineColor, 20);
			}
		}
		if (visibleLines < pages[pageIndex].length) {
			if (charCount > 0) {
				g.setColor(outlineColor);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x + 1, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x - 1, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x, y + UiConstants.LINE_HEIGHT * visibleLines + 1, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x, y + UiConstants.LINE_HEIGHT * visibleLines - 1, 20);
				g.setColor(color);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charCount, x, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
			}
			if (charCount < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}

	/** 直接显示整页 */
	public static void drawPageLines(Graphics g, String s, int color, int x, int y, int w, int h) {
		if (pages == null) {
			setText(s, w, h);
		}
		visibleLines = (byte) pages[pageIndex].length;
		g.setFont(UiConstants.FONT_MAIN);
		g.setColor(color);
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				g.drawString(pages[pageIndex][i], x, y + UiConstants.LINE_HEIGHT * i, 20);
			}
		}
	}

	/** 设置文本 */
	public static void setText(String s, int w, int h) {
		pages = paginate(wrapText(s, UiConstants.FONT_MAIN, w), h / UiConstants.LINE_HEIGHT);
		pageIndex = 0;
		visibleLines = 0;
		charIndex = 0;
		if (revealAll) {
			revealAllLines();
		}
		revealAll = false;
		pendingFlag = 0;
	}

	/** 显示整页 */
	public static void revealAllLines() {
		visibleLines = (byte) pages[pageIndex].length;
	}

	/** 当前页是否已显示完 */
	public static boolean isPageRevealed() {
		return visibleLines >= pages[pageIndex].length;
	}

	/** 下一页 */
	public static boolean nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			charIndex = 0;
			visibleLines = 0;
			return true;
		}
		return false;
	}

	/** 上一页 */
	public static void previousPage() {
		if (pageIndex > 0) {
			pageIndex--;
			charIndex = 0;
			visibleLines = 0;
		}
	}

	/** 是否有下一页 */
	public static boolean hasNextPage() {
		if (pageIndex < pages.length - 1) {
			return true;
		} else {
			return false;
		}
	}

	/** 是否跳过打字 */
	public static void setAutoReveal(boolean flag) {
		pages = null;
		revealAll = flag;
	}

	/** 自动分页 */
	public static final String[][] paginate(String[] lines, int linesPerPage) {
		int lineCount = 0;
		int pageCount = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(NEXT_PAGE)) {
				if (lineCount != 0) {
					pageCount++;
					lineCount = 0;
				}
			} else {
				lineCount++;
				if (lineCount % linesPerPage == 0 || i == lines.length - 1) {
					pageCount++;
					lineCount = 0;
				}
			}
		}
		if (pageCount == 0) {
			pageCount = 1;
		}
		Vector pageVec = new Vector();
		String[][] pages = new String[pageCount][];
		int pageIdx = 0;
		int lineCount2 = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(NEXT_PAGE)) {
				if (lineCount2 != 0) {
					pages[pageIdx] = new String[pageVec.size()];
					pageVec.copyInto(pages[pageIdx]);
					pageVec.removeAllElements();
					pageIdx++;
					lineCount2 = 0;
				}
			} else {
				lineCount2++;
				pageVec.addElement(lines[i]);
				if (lineCount2 % linesPerPage == 0 || i == lines.length - 1) {
					pages[pageIdx] = new String[pageVec.size()];
					pageVec.copyInto(pages[pageIdx]);
					pageVec.removeAllElements();
					pageIdx++;
					lineCount2 = 0;
				}
			}
		}
		System.gc();
		return pages;
	}

	/** 获取样式对照值 */
	public static int getStyleCode() {
		return styleCode;
	}

	/** 自动换行 */
	public static final String[] wrapText(String s, Font font, int width) {
		if (s == null) {
			return null;
		}
		if (width < font.charWidth('哈')) {
			width = font.charWidth('哈');
		}
		int i = 0;
		int widthSum = 0;
		Vector lineVec = new Vector();
		char c;
		while (s.length() > i) {
			c = s.charAt(i);

			// 单词区
			if (c == ' ') {
				inWord = false;
			}

			switch (c) {
				case '\f':
					StringBuffer sb_form = new StringBuffer(s);
					sb_form.deleteCharAt(i);
					s = sb_form.toString();
					if (i > 0) { // 先收下分页前的行
						lineVec.addElement(s.substring(0, i));
						s = s.substring(i);
						widthSum = (i = 0);
					}
					lineVec.addElement(NEXT_PAGE);
					break;

				case '\r':
					StringBuffer sb_cr = new StringBuffer(s);
					sb_cr.deleteCharAt(i);
					s = sb_cr.toString();
					break;

				case '\n':
					lineVec.addElement(s.substring(0, i));
					s = s.substring(i + 1);
					i = 0;
					widthSum = 0;
					break;

				case '\b':
					StringBuffer sb_backspace = new StringBuffer(s);
					sb_backspace.deleteCharAt(i);
					s = sb_backspace.toString();
					break;

				case '\t':
					StringBuffer sb_tab = new StringBuffer(s);
					sb_tab.deleteCharAt(i);
					sb_tab.insert(i, "\u3000\u3000");
					s = sb_tab.toString();
					break;

				// 样式控制字符
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 11:
				case 15:
				case 17:
				case 14:
					StringBuffer sb_style = new StringBuffer(s);
					sb_style.deleteCharAt(i);
					s = sb_style.toString();
					switch (c) { // 设置样式值
						case '\u0001':
							styleCode = 1;
							break;
						case '\u0002':
							styleCode = 2;
							break;
						case '\u0003':
							styleCode = 3;
							break;
						case '\u0004':
							styleCode = 4;
							break;
						case '\u0005':
							styleCode = 5;
							break;
						case '\u0006':
							styleCode = 6;
							break;
						case '\u0007':
							styleCode = 7;
							break;
						case '\u000b':
							styleCode = 13;
							break;
						case '\u000f':
							styleCode = 17;
							break;
						case '\u0011':
							styleCode = 21;
							break;
						case '\u000e':
							styleCode = 16;
							break;
					}
					inWord = true;
					break;

				default:
					if (widthSum + font.charWidth(c) > width) { // 自动换行
						lineVec.addElement(s.substring(0, i));
						s = s.substring(i);
						widthSum = (i = 0);
					} else {
						widthSum += font.charWidth(c);
						i++;
					}
			}
		}
		lineVec.addElement(s);
		String[] lines = new String[lineVec.size()];
		lineVec.copyInto(lines);
		return lines;
	}

	/** 描边绘制 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int fillColor, int outlineColor, int anchor) {
		if (x == -1) {
			x = (UiConstants.SCREEN_WIDTH - UiConstants.FONT_MAIN.stringWidth(s)) / 2; // 居中
		}
		g.setFont(UiConstants.FONT_MAIN);
		g.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x, y + 1, anchor);
			g.drawString(s, x, y - 1, anchor);
		}
		g.setColor(fillColor);
		g.drawString(s, x, y, anchor);
	}

	/** 描边文字（非设定居中） */
	public static void drawStrokedText(Graphics g, String s, int x, int y, int fillColor, int outlineColor) {
		g.setFont(UiConstants.FONT_MAIN);
		g.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(s, x + 1, y, 20);
			g.drawString(s, x - 1, y, 20);
			g.drawString(s, x, y + 1, 20);
			g.drawString(s, x, y - 1, 20);
		}
		g.setColor(fillColor);
		g.drawString(s, x, y, 20);

	}

	/** 底部提示 */
	public static void drawFooter(Graphics g, String left, String right) {
		if (left != null) {
			drawOutlinedText(g, left, 3, UiConstants.SCREEN_HEIGHT - UiConstants.LINE_HEIGHT, 0xEDFFA4, 0x611700, 20);
		}
		if (right != null) {
			drawOutlinedText(g, right, UiConstants.SCREEN_WIDTH - UiConstants.FONT_MAIN.stringWidth(right) - 2,
							UiConstants.SCREEN_HEIGHT - UiConstants.LINE_HEIGHT, 0xEDFFA4, 0x611700, 20);
		}
	}

	/** 清单 */
	public static void drawListPage(Graphics g, String[] items, int x, int y, Image top, Image bottom) {
		int count = 0;
		int maxRows = (UiConstants.SCREEN_HEIGHT - y) / (UiConstants.LINE_HEIGHT + 2) - 1;

		if (items.length % maxRows == 0) { // 总页数
			listPageCount = items.length / maxRows;
		} else {
			listPageCount = items.length / maxRows + 1;
		}

		if ((listPageIndex + 1) * maxRows >= items.length) { // 本页行数
			count = items.length - maxRows * listPageIndex;
		} else {
			count = maxRows;
		}

		Painter.fillScreen(g, 0x000000);
		if (top != null) {
			Painter.drawImage(g, top, 0, 0);
		}
		if (bottom != null) {
			Painter.drawImage(g, bottom, 0, 0);
		}
		g.setFont(UiConstants.FONT_MAIN);
		for (int i = 0; i < count; i++) {
			g.setColor(0xFFFFFF);
			g.drawString(items[i + listPageIndex * maxRows], x, y + i * (UiConstants.LINE_HEIGHT + 2), 17);
		}
		drawFooter(g, (listPageIndex + 1) + "/" + listPageCount, "返回");

	}

	public static void prevListPage() {
		if (listPageIndex > 0) {
			listPageIndex--;
		}
	}

	public static void nextListPage() {
		if (listPageIndex < listPageCount - 1) {
			listPageIndex++;
		}
	}

	public static void resetListPage() {
		listPageIndex = 0;
	}

	public static void drawScrollList(Graphics g, String[] leftItems, int[] midValues, String[] rightItems, int x,
					int y, int w, int visibleRows) {
		int totalItems = 0;
		if (leftItems == null) {
			return;
		}
		totalItems = leftItems.length;
		if (totalItems < visibleRows) { // 行数保护
			visibleRows = totalItems;
		}
		Painter.drawBox(g, x, y, w, visibleRows * (UiConstants.LINE_HEIGHT + 4) + 4, 0xFFFFFF, 0x634324);
		Painter.drawBox(g, x + 2, y + 2 + selectedRow * (UiConstants.LINE_HEIGHT + 4), w - 9, UiConstants.LINE_HEIGHT + 4, 0xF7D43D, 0x8C8000);
		for (int i = 0; i < visibleRows; i++) {
			if (leftItems != null) {
				if (i == selectedRow) {
					drawOutlinedText(g, leftItems[i + listTopIndex], x + 5, y + 4 + i * (UiConstants.LINE_HEIGHT + 4),
									0xEDFFA4, 0x611700, 20);
				} else {
					drawOutlinedText(g, leftItems[i + listTopIndex], x + 5, y + 4 + i * (UiConstants.LINE_HEIGHT + 4),
									0xCBBE00, 0x611700, 20);
				}
			}
			if (midValues != null) {
				if (i == selectedRow) {
					drawOutlinedText(g, String.valueOf(midValues[i + listTopIndex]), x + w - 10
									- UiConstants.FONT_MAIN.stringWidth(String.valueOf(midValues[i + listTopIndex])), y + 4 + i *
									(UiConstants.LINE_HEIGHT + 4), 0xEDFFA4, 0x611700,
									20);
				} else {
					drawOutlinedText(g, String.valueOf(midValues[i + listTopIndex]), x + w - 10
									- UiConstants.FONT_MAIN.stringWidth(String.valueOf(midValues[i + listTopIndex])), y + 4 + i *
									(UiConstants.LINE_HEIGHT + 4), 0xCBBE00, 0x611700,
									20);
				}
			}
			if (rightItems != null) {
				if (i == selectedRow) {
					drawOutlinedText(g, rightItems[i + listTopIndex], x + w - 10
									- UiConstants.FONT_MAIN.stringWidth(rightItems[i + listTopIndex]), y + 4 + i *
									(UiConstants.LINE_HEIGHT + 4), 0xEDFFA4, 0x611700,
									20);
				} else {
					drawOutlinedText(g, rightItems[i + listTopIndex], x + w - 10
									- UiConstants.FONT_MAIN.stringWidth(rightItems[i + listTopIndex]), y + 4 + i *
									(UiConstants.LINE_HEIGHT + 4), 0xCBBE00, 0x611700,
									20);
				}
			}

			g.setColor(0xFFFFFF);
			g.drawLine(x + 4, y + (i + 1) * (UiConstants.LINE_HEIGHT + 4), x + w - 4, y + (i + 1) * (UiConstants.LINE_HEIGHT + 4));

		}
		// 滚动条
		g.setColor(0x051416);
		g.fillRect(x + w - 5, y + 2, 2, visibleRows * (UiConstants.LINE_HEIGHT + 4));
		g.setColor(0xA4A500);
		if (totalItems > 0) { // 空清单无滚动块
			g.fillRect(x + w - 5, y + 2 + (listTopIndex + selectedRow) * visibleRows * (UiConstants.LINE_HEIGHT + 4) / totalItems, 2,
							visibleRows * (UiConstants.LINE_HEIGHT + 4) / totalItems);
		}

		// 处理滚动请求
		if (scrollUpRequested) {
			if (selectedRow > 0) {
				selectedRow--;
			} else if (selectedRow == 0 && listTopIndex > 0) {
				listTopIndex--;
			}
			scrollUpRequested = false;
		}
		if (scrollDownRequested) {
			if (selectedRow < visibleRows - 1) {
				selectedRow++;
			} else if (selectedRow == visibleRows - 1 && listTopIndex + selectedRow < totalItems - 1) {
				listTopIndex++;
			}
			scrollDownRequested = false;
		}
	}

	public static void requestScrollUp() {
		scrollUpRequested = true;
	}

	public static void requestScrollDown() {
		scrollDownRequested = true;
	}

	public static void resetScroll() {
		selectedRow = 0;
		listTopIndex = 0;
	}

	public static int getSelectedIndex() {
		return listTopIndex + selectedRow;
	}

	/** 字符串分割 */
	public static final String[] splitByString(String text, String delimiter) { // 返回数组
		Vector parts = new Vector();
		int pos = 0;
		int lastPos = 0;
		int size = text.length();
		while (pos <= size) {
			if (pos + delimiter.length() > size) {
				parts.addElement(text.substring(lastPos));
				break;
			}
			if (text.substring(pos, pos + delimiter.length()).equals(delimiter)) {
				parts.addElement(text.substring(lastPos, pos));
				lastPos = pos + delimiter.length();
				pos += delimiter.length();
			} else {
				pos++;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** 长度分割 */
	public static final String[] splitByLength(String text, int len) {
		Vector segments = new Vector();
		int currentSegmentStart = 0;
		int currentPos = 0;
		int textLength = text.length();
		while (currentPos <= textLength) {
			if (currentPos - currentSegmentStart >= len) {
				segments.addElement(text.substring(currentSegmentStart, currentPos));
				currentSegmentStart = currentPos;
			} else {
				currentPos += len;
			}
			if (currentPos > textLength && currentSegmentStart < textLength) {
				segments.addElement(text.substring(currentSegmentStart, textLength));
			}
		}
		String[] segmentsArray = new String[segments.size()];
		segments.copyInto(segmentsArray);
		return segmentsArray;
	}

	/** 滚动片尾 */
	public static void drawScrollingText(Graphics g, String text, int startX, int startY, int width, int maxHeight,
					int fillColor, int scrollSpeed, int textIndex) {

		if (textIndex == -1) {
			currentItem = 999;
		}
		if (currentItem == textIndex) {
			return;
		}
		g.setClip(startX, startY, width, maxHeight);
		scrollPixels -= 1;
		drawTypewriterText(g, text, fillColor, startX, startY + maxHeight +
						scrollPixels / scrollSpeed, width, (text.length() / (width / UiConstants.LINE_HEIGHT) + 1) * UiConstants.LINE_HEIGHT);
		if (startY + maxHeight + scrollPixels / scrollSpeed + UiConstants.LINE_HEIGHT * visibleLines < startY) {

			scrollPixels = 0;
			currentItem++;
		}

	}

	/** 重置滚动文本状态 */
	public static void resetScrollingText() {
		setAutoReveal(false);
		scrollPixels = 0;
		currentItem = 0;
	}

	/** wordFlag重置手动控制 */
	public static void resetWordFlag(boolean isReset) {
		inWord = false;
	}

	/** 返回单词标志 */
	public static boolean isInWord() {
		return inWord;
	}

	/** 判断滚动空闲 */
	public static boolean isScrollIdle() {
		if (scrollPixels == 0) {
			return true;
		}
		return false;
	}

}
