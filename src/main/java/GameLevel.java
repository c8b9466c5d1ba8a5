/**
 * Holds one level's actor records and its camera, all in static fields, so every instance shares
 * the same state. loadLevel copies a byte buffer of 19-byte slot records, and each slot may hold a
 * Unit that reads its fields from its record. Slots 0 and 1 and a few listed types get their own
 * units, and the rest take units from a fixed pool of 50 as their bounds enter the view.
 * beginLevel restarts from the loaded data, updateAll ticks the slots and eases the camera toward
 * the followed unit each frame, and draw paints active units in two passes. applyState saves unit
 * flags into a copy of the buffer or restores that copy.
 */
public class GameLevel {
    static int scrollX = 0;
    static int scrollY = 0;
    static int MAX_ACTORS = 50;
    /**
     * Fixed pool of units that allocActor hands to slots. actorIds holds the slot each entry
     * serves and actorUsed marks the entries that are taken; all three arrays share the same
     * index.
     */
    static Unit[] actors = new Unit[MAX_ACTORS];
    static short[] actorIds = new short[MAX_ACTORS];
    static boolean[] actorUsed = new boolean[MAX_ACTORS];
    /**
     * One entry per slot record, null while the slot has no unit.
     */
    static Unit[] actorSlots;
    static Unit cursorActor = new Unit();
    static int slotCount;
    static SpriteFrames[] bodies;
    /**
     * Live copy of the slot records. initialState is the copy taken at load, and savedState is the
     * last snapshot taken by applyState(true).
     */
    static byte[] state;
    static byte[] initialState;
    static byte[] savedState;
    /**
     * slotOffsets holds each record's byte offset in state. slotBounds holds left, top, right and
     * bottom of a box 150 pixels around the record's position.
     */
    static int[] slotOffsets;
    static int[][] slotBounds;
    /**
     * Remaining shake ticks per axis. followTarget adds or subtracts the amplitude once per tick
     * while these are above zero.
     */
    static int shakeTicksY;
    static int shakeTicksX;
    public static int[] slotTypes = new int[MAX_ACTORS];
    public static int slotTypeCount = 0;
    /**
     * When true, followTarget clamps scrollX to minX..maxX and pushes the player back inside the
     * view.
     */
    static boolean boundsActive = false;
    static int shakeAmplitudeX;
    static int shakeAmplitudeY;
    /**
     * Scroll position at the last followTarget call, used to set Game.cameraMoved.
     */
    static int lastX;
    static int lastY;
    static int minX;
    static int maxX;
    static int minY;
    static int maxY;

    /**
     * Fills the pool with fresh units and marks every entry free, with id -1.
     */
    public GameLevel() {
        int i;
        for(i = 0; i < MAX_ACTORS; ++i) {
            actors[i] = new Unit();
            actorIds[i] = -1;
            actorUsed[i] = false;
        }
    }

    /**
     * Gives the slot a pool unit and loads its fields from the slot's record in state. beginLevel
     * and updateAll call this for empty slots that come on screen.
     */
    static Unit createSlot(int slotIndex) {
        Unit unit = allocActor(slotIndex);
        actorSlots[slotIndex] = unit;
        unit.load(state, slotOffsets[slotIndex]);
        return unit;
    }

    /**
     * First-fit search. Returns the lowest free pool entry, tagged with the slot index and
     * cleared, or null when all 50 entries are taken.
     */
    static Unit allocActor(int slotIndex) {
        for(int i = 0; i < MAX_ACTORS; ++i) {
            if(!actorUsed[i]) {
                actorIds[i] = (short)slotIndex;
                actorUsed[i] = true;
                actors[i].clearState();
                return actors[i];
            }
        }
        return null;
    }

    /**
     * Drops the images and empties the pool. Slots 0 and 1, and persistent units,
     * keep their objects.
     */
    public void reset() {
        int i;
        if(bodies != null) {
            for(i = 0; i < bodies.length; ++i) {
                bodies[i].image = null;
            }
        }

        if(actorSlots != null) {
            for(i = 0; i < slotCount; ++i) {
                if(actorSlots[i] != null && i > 1 && actorSlots[i].persistent == 0) {
                    actorSlots[i] = null;
                }
            }
        }

        // Frees every pool entry at once, so the slots emptied above need no releaseActor call.
        for(i = 0; i < MAX_ACTORS; ++i) {
            actorIds[i] = -1;
            actorUsed[i] = false;
        }
    }

    /**
     * Restarts the level from its loaded data. bodies, the buffers and actorSlots must already be
     * set.
     */
    public void beginLevel() {
        int i;
        for(i = 0; i < bodies.length; ++i) {
            bodies[i].selectImage();
        }

        cursorActor.clearState();
        actorSlots[0].clearState();
        // Both buffers go back to the level's starting bytes before any unit reloads. This way
        // units read starting data, and a later applyState(false) also restores that start.
        System.arraycopy(initialState, 0, state, 0, initialState.length);
        System.arraycopy(initialState, 0, savedState, 0, initialState.length);

        // Units that still sit in slots reread their records from the restored buffer.
        for(i = 0; i < slotCount; ++i) {
            Unit unit = actorSlots[i];
            if(unit != null) {
                unit.load(state, slotOffsets[i]);
            }
        }

        // Slots whose box overlaps the view at the current scroll get a unit now rather than on
        // the first update.
        for(i = 0; i < slotCount; ++i) {
            if(isOnScreen(scrollX, scrollY, i) && actorSlots[i] == null) {
                createSlot(i);
            }
        }

        // true snaps the camera onto the player in one step and requests a full redraw.
        followTarget(true, actorSlots[Game.playerActor]);
    }

    /**
     * Copies the first length bytes of data into state and initialState, then sizes the per-slot
     * arrays and builds each slot's unit and bounds box. It always returns 0.
     */
    public int loadLevel(byte[] data, int length) {
        initialState = new byte[length];
        savedState = new byte[length];
        state = new byte[length];
        System.arraycopy(data, 0, state, 0, length);
        System.arraycopy(state, 0, initialState, 0, length);
        // each slot record is 19 bytes long
        slotCount = length / 19;
        // For example, length 95 gives 5 slots at offsets 0, 19, 38, 57 and 76. Bytes past the
        // last whole record are not read as a slot.
        slotOffsets = new int[slotCount];
        slotBounds = new int[slotCount][];
        actorSlots = new Unit[slotCount];
        int read = 0;

        for(int i = 0; i < slotCount; ++i) {
            slotOffsets[i] = read;
            // Slots 0 and 1 always get a unit. Other slots get one only when the record's first
            // byte is one of the listed type codes, and that unit is marked persistent so reset
            // and applyState keep it.
            if(i <= 1) {
                actorSlots[i] = new Unit();
            } else if(state[i * 19] == 7 || state[i * 19] == 25 || state[i * 19] == 1 || state[i * 19] == 23 || state[i * 19] == 30) {
                actorSlots[i] = new Unit();
                actorSlots[i].persistent = 1;
            }


            // The position is the unsigned shorts at offsets 7 and 9, widened by 150 on each side.
            // Position 400,300 gives a box from 250,150 to 550,450.
            slotBounds[i] = new int[4];
            slotBounds[i][0] = Game.readUnsignedShort(state, read + 7) - 150;
            slotBounds[i][1] = Game.readUnsignedShort(state, read + 9) - 150;
            slotBounds[i][2] = Game.readUnsignedShort(state, read + 7) + 150;
            slotBounds[i][3] = Game.readUnsignedShort(state, read + 9) + 150;
            slotTypes[slotTypeCount] = state[read];
            ++slotTypeCount;
            read += 19;
        }

        return 0;
    }

    /**
     * Walks slots from the highest index down. Active units (flags[3]) of most kinds draw at once,
     * while the listed kind and state pairs are queued for a second pass. The clip is reset to the
     * whole screen at the end.
     */
    public void draw() {
        // The queue holds up to 20 deferred slot indices.
        int[] pending = new int[20];
        int count = 0;

        int i;
        Unit unit;
        for(i = slotCount - 1; i >= 0; --i) {
            unit = actorSlots[i];
            if(unit != null && unit.flags[3]) {
                if(actorSlots[i].kind == 15 && actorSlots[i].state == 1 || actorSlots[i].kind == 11 || actorSlots[i].kind == 18 && actorSlots[i].state == 1 || actorSlots[i].kind == 12 || actorSlots[i].kind == 13 || actorSlots[i].kind == 14 || actorSlots[i].kind == 31) {
                    // these are drawn in a second pass, on top of the rest
                    pending[count] = i;
                    ++count;
                } else {
                    unit.draw(scrollX, scrollY);
                }
            }
        }

        // Replays the queue in the order it was filled, highest slot first, and checks again that
        // each unit is present and active. An entry for slot 0 is not drawn here.
        for(i = 1; i <= count; ++i) {
            if(pending[i - 1] != 0) {
                unit = actorSlots[pending[i - 1]];
                if(unit != null && unit.flags[3]) {
                    unit.draw(scrollX, scrollY);
                }
            }
        }

        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Overlap test between the view rectangle at x,y and the slot's box; slot 28 always counts as
     * on screen. With a 240-wide screen and a box from 250 to 550, x from 10 to 550 passes
     * horizontally.
     */
    public boolean isOnScreen(int x, int y, int slotIndex) {
        if(slotIndex == 28) {
            return true;
        } else {
            return x <= slotBounds[slotIndex][2] && y <= slotBounds[slotIndex][3] && x + Game.screenWidth >= slotBounds[slotIndex][0] && y + Game.screenHeight >= slotBounds[slotIndex][1];
        }
    }

    /**
     * Returns the highest-index active unit of a listed kind that target is hit by, or null if
     * there is none.
     */
    static Unit findAttacker(Unit target) {
        Unit unit;
        for(int i = slotCount - 1; i >= 0; --i) {
            unit = actorSlots[i];
            // Kinds 12 and 14 count only while stats[1] is 0. Kinds up to 2 and kinds 11, 13, 15,
            // 18 and 31 count in every state. Scanning from the top returns the highest matching
            // slot.
            if(unit != null && unit.flags[3] && unit != target && (unit.kind <= 2 || unit.kind == 12 && unit.stats[1] == 0 || unit.kind == 18 || unit.kind == 15 || unit.kind == 14 && unit.stats[1] == 0 || unit.kind == 13 || unit.kind == 11 || unit.kind == 31) && target.isHitBy(unit)) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Walks slots from the highest index down, creating a unit for any empty slot now in view. It
     * ticks every slot that has a unit, on screen or not, then eases the camera toward the unit at
     * Game.followSlot.
     */
    public void updateAll() {
        int i = 0;

        for(i = slotCount - 1; i >= 0; --i) {
            Unit unit = actorSlots[i];
            if(isOnScreen(scrollX, scrollY, i) && unit == null) {
                unit = createSlot(i);
            }

            if(unit != null) {
                unit.tick(scrollX, scrollY);
            }
        }

        followTarget(false, actorSlots[Game.followSlot]);
    }

    /**
     * Returns true when none of the first slotCount entries of slotTypes equals typeCode.
     */
    public static boolean isTypeFree(int typeCode) {
        for(int i = 0; i < slotCount; ++i) {
            if(slotTypes[i] == typeCode) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empties the slot and returns its pool unit, if any, to the pool.
     */
    public void removeSlot(int slotIndex) {
        actorSlots[slotIndex] = null;
        releaseActor(slotIndex);
    }

    /**
     * Frees only the first pool entry tagged with slotIndex and clears that unit. The entry keeps
     * its tag until allocActor reuses it.
     */
    static void releaseActor(int slotIndex) {
        for(int i = 0; i < MAX_ACTORS; ++i) {
            if(actorIds[i] == slotIndex) {
                actorUsed[i] = false;
                actors[i].clearState();
                return;
            }
        }
    }

    /**
     * Turns a camera distance into a stepped scroll speed, with the target's own velocity added
     * back on top. For example, delta 20 with velocity 0 gives 4. Delta 20 with velocity 5 becomes 15, then
     * 4, then 9.
     */
    private static int clampDelta(int delta, int velocity) {
        // When the distance is no larger than the velocity, it is returned unchanged, so small
        // gaps close in one step: delta 3 with velocity 5 returns 3.
        if(Math.abs(delta) > Math.abs(velocity)) {
            // Since the delta is larger than the velocity, a positive quotient means both have the
            // same sign. The target's own motion is then taken out before the step size is chosen.
            if(velocity != 0 && delta / velocity > 0) {
                delta -= velocity;
            }

            if(delta > 0) {
                if(delta < 3) {
                    delta = 1;
                } else if(delta < 8) {
                    delta = 2;
                } else if(delta < 32) {
                    delta = 4;
                } else {
                    delta = 10;
                }

                if(velocity > 0) {
                    delta += velocity;
                }
            } else {
                // Negative deltas step the same way: delta -20 with velocity -5 becomes -15, then
                // -4, then -9.
                if(delta > -2) {
                    delta = -1;
                } else if(delta > -8) {
                    delta = -2;
                } else if(delta > -32) {
                    delta = -4;
                } else {
                    delta = -10;
                }

                if(velocity < 0) {
                    delta += velocity;
                }
            }
        }

        return delta;
    }

    static boolean hasActiveSlot(Unit target) {
        Unit unit;
        for(int i = slotCount - 1; i >= 0; --i) {
            unit = actorSlots[i];
            if(unit != null && unit.flags[3]) {
                return true;
            }
        }

        return false;
    }

    /**
     * With save true, each unit writes its flags into its record and state is copied into
     * savedState. With save false, savedState is copied back, and every non-persistent unit above
     * slot 1 leaves its slot and returns to the pool; it is rebuilt from the restored record when
     * next on screen. Both paths clear cursorActor's flags[3].
     */
    static void applyState(boolean save) {
        if(save) {
            if(cursorActor != null) {
                cursorActor.flags[3] = false;
            }

            for(int i = 0; i < slotCount; ++i) {
                if(actorSlots[i] != null) {
                    actorSlots[i].writeFlags(state, slotOffsets[i]);
                }
            }

            System.arraycopy(state, 0, savedState, 0, state.length);
        } else {
            System.arraycopy(savedState, 0, state, 0, state.length);

            for(int i = 0; i < slotCount; ++i) {
                if(actorSlots[i] != null && !actorSlots[i].equals(actorSlots) && i > 1 && actorSlots[i].persistent == 0) {
                    actorSlots[i] = null;
                    releaseActor(i);
                }
            }

            if(cursorActor != null) {
                cursorActor.flags[3] = false;
            }
        }
    }

    /**
     * Positions are fixed point with 8 fractional bits. The camera aims to centre the target,
     * offset by viewOffsetX and viewOffsetY for most kinds.
     */
    static void followTarget(boolean instant, Unit target) {
        int dx = -1;
        int dy = -1;
        if(dx == -1) {
            // leftOffset and topOffset are the scroll that would centre the target, and dx and dy
            // are what remains from the current scroll. A target at pixel 300 on a 240-wide screen
            // gives 180; with scrollX at 100, dx is 80. Kinds 8 and up, other than 17, 18, 12, 24
            // and 22, ignore the view offsets.
            int leftOffset = (target.posX >> 8) - (Game.screenWidth >> 1);
            int topOffset = (target.posY >> 8) - (Game.screenHeight >> 1);
            if(target.kind >= 8 && target.kind != 17 && target.kind != 18) {
                if(target.kind == 12 || target.kind == 24 || target.kind == 22) {
                    dx = leftOffset + (target.viewOffsetX - scrollX);
                    dy = topOffset + (target.viewOffsetY - scrollY);
                } else {
                    dx = leftOffset - scrollX;
                    dy = topOffset - scrollY;
                }
            } else {
                dx = leftOffset + (target.viewOffsetX - scrollX);
                dy = topOffset + (target.viewOffsetY - scrollY);
            }
        }

        // instant covers the whole distance at once. Otherwise a locked target leaves the scroll
        // unmoved apart from the clamps below.
        if(instant) {
            Game.fullRedraw = true;
            scrollX += dx;
            scrollY += dy;
        } else if(!target.locked) {
            // Velocities are fixed point too, so >> 8 gives whole pixels per tick.
            int deltaX = clampDelta(dx, target.velocityX >> 8);
            int deltaY = clampDelta(dy, target.velocityY >> 8);
            scrollY += deltaY;
            scrollX += deltaX;
            // minX is applied before the player push and maxX after it, so the push sees a scroll
            // that is clamped on the left only.
            if(boundsActive) {
                if(scrollX < minX) {
                    scrollX = minX;
                }

                // keep the player inside the visible area
                if(actorSlots[Game.playerActor].posX >> 8 < scrollX + 24) {
                    actorSlots[Game.playerActor].posX = scrollX + 24 << 8;
                } else if(actorSlots[Game.playerActor].posX >> 8 > scrollX + Game.screenWidth - 24) {
                    actorSlots[Game.playerActor].posX = scrollX + Game.screenWidth - 24 << 8;
                }

                if(scrollX > maxX) {
                    scrollX = maxX;
                }
            }

            if(shakeTicksY > 0) {
                // Odd tick counts add the amplitude and even ones subtract it. Amplitude 3 over 4
                // ticks gives -3, +3, -3, +3, which ends where it started.
                scrollY += shakeTicksY % 2 != 1 ? -shakeAmplitudeY : shakeAmplitudeY;
                --shakeTicksY;
            }

            if(shakeTicksX > 0) {
                scrollX += shakeTicksX % 2 != 1 ? -shakeAmplitudeX : shakeAmplitudeX;
                --shakeTicksX;
            }
        }

        // These clamps run on every call, instant or not, and keep the view inside a map of
        // levelWidths[0] by levelHeights[0] tiles.
        if(scrollX < 0) {
            scrollX = 0;
        }

        // 4096 is pixel 16 in 8-bit fixed point, so the player is never left of x 16.
        if(actorSlots[Game.playerActor].posX >> 8 < 16) {
            actorSlots[Game.playerActor].posX = 4096;
        }

        // At the right map edge the player is pushed back inside the view again, using the clamped
        // scroll.
        if(scrollX > Game.levelWidths[0] * Game.tileWidth - Game.screenWidth) {
            scrollX = Game.levelWidths[0] * Game.tileWidth - Game.screenWidth;
            if(actorSlots[Game.playerActor].posX >> 8 > scrollX + Game.screenWidth - 24) {
                actorSlots[Game.playerActor].posX = scrollX + Game.screenWidth - 24 << 8;
            }
        }

        if(scrollY < 0) {
            scrollY = 0;
        }

        if(scrollY > Game.levelHeights[0] * Game.tileHeight - Game.screenHeight) {
            scrollY = Game.levelHeights[0] * Game.tileHeight - Game.screenHeight;
            // player fell below the map: lose a tenth of the maximum and respawn
            if((actorSlots[Game.playerActor].posY >> 8) - 64 > Game.levelHeights[0] * Game.tileHeight) {
                // Integer division means a maximum of 95 takes 9. At zero or below, the game-over
                // screen is shown instead of placing the player at Game.spawnX and spawnY.
                Game.heroStats[Game.avatarIndex * 9 + 1] -= Game.heroStats[Game.avatarIndex * 9 + 2] * 1 / 10;
                if(Game.heroStats[Game.avatarIndex * 9 + 1] <= 0) {
                    Game.showGameOver();
                } else {
                    actorSlots[Game.playerActor].posX = Game.spawnX;
                    actorSlots[Game.playerActor].posY = Game.spawnY;
                }
            }
        }

        // cameraMoved reports whether the scroll changed since the previous call.
        if(lastX == scrollX && lastY == scrollY) {
            Game.cameraMoved = false;
        } else {
            Game.cameraMoved = true;

            if(!Game.cameraMoved && Game.tick == 2) {
                Game.cameraMoved = true;
            }

            lastX = scrollX;
            lastY = scrollY;
        }
    }

    /**
     * Passing -1 for both limits locks the camera at the current scroll. Otherwise minX is floored
     * at 0, and maxX is the scroll whose right edge meets right, capped at the map: on a 240-wide
     * screen, right 1000 gives 760. Bound clamping is turned on either way.
     */
    public static void setBounds(int left, int right) {
        if(left == -1 && right == -1) {
            minX = scrollX;
            maxX = scrollX;
        } else {
            minX = left;
            if(minX < 0) {
                minX = 0;
            }

            maxX = right - Game.screenWidth;
            if(maxX > Game.levelWidths[0] * Game.tileWidth - Game.screenWidth) {
                maxX = Game.levelWidths[0] * Game.tileWidth - Game.screenWidth;
            }
        }

        boundsActive = true;
    }

    /**
     * Restores limits spanning the map and turns bound clamping off.
     */
    public static void resetBounds() {
        minX = 0;
        maxX = Game.levelWidths[0] * Game.tileWidth - Game.screenWidth;
        minY = 0;
        maxY = Game.levelHeights[0] * Game.tileWidth - Game.screenHeight;
        boundsActive = false;
    }

    /**
     * A nonzero ticks is doubled, giving an even number of alternating ticks.
     */
    static void setShake(int ticks, int amplitudeX, int amplitudeY) {
        if(ticks != 0) {
            ticks <<= 1;
        } else {
            shakeTicksX %= 2;
            shakeTicksY %= 2;
        }

        // Both axes share one tick count, and passing 0 stops the shake from the next followTarget
        // call.
        shakeTicksX = ticks;
        shakeTicksY = ticks;
        shakeAmplitudeX = amplitudeX;
        shakeAmplitudeY = amplitudeY;
    }

    /**
     * Returns the lowest slot whose type code matches and whose unit's state equals stateCode, or
     * 0 when no slot matches.
     */
    public static int findSlotIndex(int typeCode, int stateCode) {
        for(int i = 0; i < slotCount; ++i) {
            if(slotTypes[i] == typeCode && actorSlots[i].state == stateCode) {
                return i;
            }
        }

        return 0;
    }
}
