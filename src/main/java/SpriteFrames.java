/*
 * Parses a sprite sheet description from a stream and draws its frames. load reads the image id,
 * the source regions, the frames with an 8-byte box each, and the animation sets with their step
 * pairs, flag and motion values. selectImage binds image to one of Game's loaded images. paint
 * then draws one frame part by part, clipping each part and drawing the whole image offset and
 * transformed so that only that region shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import ui.paging.UiConstants;

/**
 * Holds one sprite sheet's layout: source regions, frames built from those regions, and per-set
 * animation steps and motion. The image is chosen later from imageId.
 */
public class SpriteFrames {
    Image image;
    int imageId;

    /**
     * Four unsigned bytes per region: x, y, width and height in the image.
     */
    byte[] regions;
    /**
     * Eight bytes per frame, stored in frame order.
     */
    byte[] frameBoxes;
    /**
     * Each frame is a run of 4-byte parts: region index, orientation bits, then signed x and y
     * offsets from the frame origin.
     */
    byte[][] frames;
    /**
     * Pairs of frame index and tick count for each step. animLengths holds each set's step count.
     */
    byte[][] animSteps;
    byte[] animLengths;
    byte[] animFlags;

    /**
     * Up to four motion values per set, starting at index set * 4.
     */
    short[] animMotion;

    int pendingX = 0, pendingY = 0;
    int timer = 0;
    boolean started = false;

    public SpriteFrames() {
        imageId = -1;
    }

    /**
     * Reads the sheet in one fixed order and returns the number of bytes consumed. Counts of
     * regions, frames and sets are unsigned shorts, while part and step counts are single bytes,
     * so a frame holds at most 255 parts.
     */
    public int load(InputStream in) throws Exception {
        int read = 0;

        imageId = Game.readUnsignedShort(in);
        read += 2;

        int regionCount = Game.readUnsignedShort(in);
        read += 2;
        // For example, 3 regions read 12 bytes.
        regions = new byte[regionCount * 4];
        read += Game.readFully(in, regions, 0, regionCount * 4);

        int frameCount = Game.readUnsignedShort(in);
        read += 2;
        frameBoxes = new byte[frameCount * 8];
        frames = new byte[frameCount][];

        for(int i = 0; i < frameCount; ++i) {
            // leading byte of each frame record is skipped
            Game.readUnsignedByte(in);
            int size = Game.readUnsignedByte(in);
            read += 2;
            // size counts parts of 4 bytes each, and the frame's 8 box bytes follow its parts.
            frames[i] = new byte[size * 4];
            read += Game.readFully(in, frames[i], 0, size * 4);
            read += Game.readFully(in, frameBoxes, i * 8, 8);
        }

        int animCount = Game.readUnsignedShort(in);
        read += 2;
        animLengths = new byte[animCount];
        animSteps = new byte[animCount][];
        animFlags = new byte[animCount];
        animMotion = new short[animCount * 4];

        for(int i = 0; i < animCount; ++i) {
            int size = Game.readUnsignedByte(in);
            int count = Game.readUnsignedByte(in);
            read += 2;

            // Each step is two bytes, so count 3 reads 6 step bytes.
            animLengths[i] = (byte)count;
            animSteps[i] = new byte[count * 2];
            read += Game.readFully(in, animSteps[i], 0, count * 2);
            // The flag byte follows the steps, and the record size counts it.
            animFlags[i] = (byte)Game.readUnsignedByte(in);
            ++read;

            // remaining bytes of the record hold up to four motion shorts
            int extra = (((size - 1) - count * 2) - 1) / 2;
            // Motion values fill whatever bytes remain after the steps and the flag. For example, size
            // 11 and count 2 give (10 - 4 - 1) / 2 = 2 shorts. The result must stay at most 4, or
            // the writes run into the next set's motion values or past the end of the array.
            for(int j = 0; j < extra; ++j) {
                if(j == 2) {
                    animMotion[i * 4 + j] = (short)Game.readUnsignedShort(in);
                } else {
                    animMotion[i * 4 + j] = (short)Game.readUnsignedShort(in);
                }
                read += 2;
            }
        }

        return read;
    }

    /**
     * Maps imageId to one of Game's image fields; ids 0 and 24 give the same image. An id outside
     * 0 to 32, such as the constructor's -1, leaves image as it was. It always returns true.
     */
    boolean selectImage() {
        switch(imageId) {
            case 0: image = Game.heroImage; break;
            case 1: image = Game.ceoImage; break;
            case 2: image = Game.hero2Image; break;
            case 3: image = Game.heitaoguaiImage; break;
            case 4: image = Game.meihuaguaiImage; break;
            case 5: image = Game.plantExplosionImage; break;
            case 6: image = Game.fountainImage; break;
            case 7: image = Game.armorImage; break;
            case 8: image = Game.groundGearImage; break;
            case 9: image = Game.scorpionImage; break;
            case 10: image = Game.axeSwingImage; break;
            case 11: image = Game.jianyuImage; break;
            case 12: image = Game.fireImage; break;
            case 13: image = Game.huilibiaoImage; break;
            case 14: image = Game.heitaoImage; break;
            case 15: image = Game.levelUpImage; break;
            case 16: image = Game.npcCannonImage; break;
            case 17: image = Game.hero01Image; break;
            case 18: image = Game.hero02Image; break;
            case 19: image = Game.boss1Image; break;
            case 20: image = Game.boss2Image; break;
            case 21: image = Game.boss3Image; break;
            case 22: image = Game.boss4Image; break;
            case 23: image = Game.boss5Image; break;
            case 24: image = Game.heroImage; break;
            case 25: image = Game.stoneWallImage; break;
            case 26: image = Game.luandouImage; break;
            case 27: image = Game.magicHongtaoImage; break;
            case 28: image = Game.magicXiaochouImage; break;
            case 29: image = Game.xiaochoupaoImage; break;
            case 30: image = Game.elevatorImage; break;
            case 31: image = Game.bingciImage; break;
            case 32: image = Game.pickupImage; break;
            default: break;
        }
        return true;
    }

    /**
     * Returns the step's second byte, or -1 when the set index is outside the set count or the
     * step index is outside that set's step count.
     */
    public int getStepTicks(int animIndex, int stepIndex) {
        if(animIndex < 0 || animIndex >= animLengths.length) return -1;
        if(stepIndex < 0 || stepIndex >= animLengths[animIndex]) return -1;
        return animSteps[animIndex][stepIndex * 2 + 1];
    }

    /**
     * Uses the same bounds checks as getStepTicks and returns the step's first byte.
     */
    public int getStepFrame(int animIndex, int stepIndex) {
        if(animIndex < 0 || animIndex >= animLengths.length) return -1;
        if(stepIndex < 0 || stepIndex >= animLengths[animIndex]) return -1;
        return animSteps[animIndex][stepIndex * 2];
    }

    /**
     * Draws every part of frameIndex relative to drawX,drawY. image must be set by selectImage
     * first, and frameIndex must name a loaded frame.
     */
    public void paint(int drawX, int drawY, boolean flipX, boolean flipY, int frameIndex, int slotIndex) {
        byte[] frame = frames[frameIndex];
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        for(int i = 0; i < frame.length; i += 4) {
            // Masking reads the region index and orientation as 0 to 255, while the offsets at i +
            // 2 and i + 3 stay signed.
            int regionIndex = (frame[i] & 0x00FF) * 4;
            int orientation = frame[i + 1] & 0x00FF;

            int srcX = regions[regionIndex] & 0x00FF;
            int srcY = regions[regionIndex + 1] & 0x00FF;
            int srcW = regions[regionIndex + 2] & 0x00FF;
            int srcH = regions[regionIndex + 3] & 0x00FF;

            // Regions that run past the image edge are trimmed, and one starting at or beyond the
            // edge is skipped. Width 40 at x 100 in a 120-wide image draws 20.
            if(srcX + srcW > imgW) {
                srcW = imgW - srcX;
            }
            if(srcY + srcH > imgH) {
                srcH = imgH - srcY;
            }
            if(srcW <= 0 || srcH <= 0) continue;

            int dx = drawX;
            int dy = drawY;
            int transform = orientation;

            // A flip mirrors the part's offset around the origin and toggles transform bit 0 for
            // horizontal or bit 1 for vertical.
            if(flipX) {
                dx -= frame[i + 2];
                transform ^= 1;
            } else {
                dx += frame[i + 2];
            }

            if(flipY) {
                dy -= frame[i + 3];
                transform ^= 2;
            } else {
                dy += frame[i + 3];
            }

            int dstW;
            int dstH;
            // Bit 2 swaps the axes, so the drawn size is height by width. The position moves back
            // so the drawn box still starts at the offset corner: a mirrored 16-wide part at dx 50
            // starts at 34.
            if((transform & 4) != 0) {
                if((transform & 1) == 0) {
                    dx -= srcH;
                }
                if((transform & 2) != 0) {
                    dy -= srcW;
                }
                dstW = srcH;
                dstH = srcW;
            } else {
                if((transform & 1) != 0) {
                    dx -= srcW;
                }
                if((transform & 2) != 0) {
                    dy -= srcH;
                }
                dstW = srcW;
                dstH = srcH;
            }

            // map the orientation to a draw transform and move the source origin to match
            int srcXAdj;
            // The whole image is drawn transformed, so the region's corner moves within it. Under
            // a horizontal mirror of a 120-wide image, a region at x 10 and width 20 sits at 90.
            // Game.useDirectGraphics picks DirectGraphics constants, and otherwise Sprite
            // constants are used.
            int srcYAdj;
            int manipulation;
            switch(transform) {
                case 1:
                    srcXAdj = imgW - srcX - srcW;
                    srcYAdj = srcY;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.FLIP_HORIZONTAL : Sprite.TRANS_MIRROR;
                    break;
                case 2:
                    srcXAdj = srcX;
                    srcYAdj = imgH - srcY - srcH;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.FLIP_VERTICAL : Sprite.TRANS_MIRROR_ROT180;
                    break;
                case 3:
                    srcXAdj = imgW - srcX - srcW;
                    srcYAdj = imgH - srcY - srcH;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.ROTATE_180 : Sprite.TRANS_ROT180;
                    break;
                case 4:
                    srcXAdj = imgH - srcY - srcH;
                    srcYAdj = srcX;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.ROTATE_270 : Sprite.TRANS_ROT90;
                    break;
                case 5:
                    srcXAdj = srcY;
                    srcYAdj = srcX;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270
                            : Sprite.TRANS_MIRROR_ROT270;
                    break;
                case 6:
                    srcXAdj = imgH - srcY - srcH;
                    srcYAdj = imgW - srcX - srcW;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270
                            : Sprite.TRANS_MIRROR_ROT90;
                    break;
                case 7:
                    srcXAdj = srcY;
                    srcYAdj = imgW - srcX - srcW;
                    manipulation = Game.useDirectGraphics ? DirectGraphics.ROTATE_90 : Sprite.TRANS_ROT270;
                    break;
                default:
                    srcXAdj = srcX;
                    srcYAdj = srcY;
                    manipulation = 0;
                    break;
            }

            // The screen height is the vertical limit used here. Parts wholly above 0 or below it
            // are skipped.
            if(dy + dstH < 0 || dy >= UiConstants.SCREEN_HEIGHT) {
                continue;
            }
            // The clip is cut to the visible band. A 30-high part at dy -10 is clipped to rows 0
            // to 19.
            if(dy < 0) {
                Game.graphics.setClip(dx, 0, dstW, dstH - 0 + dy);
                Game.graphics.clipRect(dx, 0, dstW, dstH - 0 + dy);
            } else if(dy + dstH > UiConstants.SCREEN_HEIGHT) {
                Game.graphics.setClip(dx, dy, dstW, UiConstants.SCREEN_HEIGHT - dy);
                Game.graphics.clipRect(dx, dy, dstW, UiConstants.SCREEN_HEIGHT - dy);
            } else {
                Game.graphics.setClip(dx, dy, dstW, dstH);
                Game.graphics.clipRect(dx, dy, dstW, dstH);
            }

            // With no transform, a plain draw is used. Every other orientation goes through
            // screenDirectGraphics.
            if(manipulation == 0) {
                // Drawing the whole image at dx - srcXAdj puts the region's corner at dx,dy, and
                // the clip hides the rest of the image.
                Game.graphics.drawImage(image, dx - srcXAdj, dy - srcYAdj, Graphics.LEFT | Graphics.TOP);
            } else {
                Game.screenDirectGraphics.drawImage(image, dx - srcXAdj, dy - srcYAdj, Graphics.LEFT | Graphics.TOP, manipulation);
            }
        }
    }

    /**
     * Only the first call takes effect while started stays true: it zeroes timer and records the
     * pending position.
     */
    public void start(int x, int y) {
        if(started) return;
        started = true;
        timer = 0;
        pendingX = x;
        pendingY = y;
    }
}
