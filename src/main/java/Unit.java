/**
 * Runs one actor slot of a level: an 8.8 fixed-point position and velocity, an animation state
 * machine over a SpriteFrames body, body and attack boxes, per-kind stats and a queue of floating
 * damage numbers. load fills the unit from a 19-byte record. tick, when the unit is active and in
 * range, moves some kinds through moveStep with tile collision, adds acceleration and dispatches
 * on kind to one update method. draw paints the frame and steps the animation, which sets the
 * finished flag the update methods poll. Units act on each other by slot in GameLevel.actorSlots,
 * often at fixed offsets such as index+1, and share Game's static fields.
 */
public class Unit {
    /**
     * Body for the current kind, taken from GameLevel.bodies. It supplies frame lists, step
     * timings, per-state motion values and per-frame boxes, so it must be set before changeState
     * or advanceFrame runs.
     */
    SpriteFrames sprite;
    /**
     * Bits 0 to 3 of the load record's flag byte fill these, and writeFlags packs them back the
     * same way. tick returns false at once while flags[3] is clear, and many update methods clear
     * it to stop a unit.
     */
    public boolean[] flags; // [0] facing left, [1] flipped vertically, [3] active
    /**
     * Order is left, top, right, bottom, in pixels relative to the unit's pixel position.
     * loadBounds refills it on every state change and facing change, mirroring left and right when
     * facing left.
     */
    public int[] hitBox; // the bounding box in unit coords for colliding
    // and touching
    public byte[] slots;
    /**
     * Pixels are posX >> 8. load shifts the record's unsigned 16-bit pixel value left by 8, so a
     * stored 300 becomes 76800.
     */
    public int posX; // 8.8 fixed world position
    public int posY; //
    public int velocityX; // 8.8 fixed pixels/frame
    /**
     * tick caps velocityY at 4096, which is 16 pixels per tick downward.
     */
    public int velocityY; //
    /**
     * -1 marks a stopped unit: advanceFrame returns at once and tick returns false.
     */
    public int frame; // current frame into sprite sheet
    /**
     * A negative value freezes the animation. markDone(true) sets it to -1, and changeState sets
     * it back to 0.
     */
    public byte frameTimer; // ticks spent on the current frame
    /**
     * Indexes the sprite's per-state tables. clearState sets it to -1 and load sets it from the
     * record, so the initial 1 only holds for a unit never cleared or loaded.
     */
    public int state = 1; // current animation state
    public int pendingHits;
    /**
     * Set to -1 together with state -1. At the end of the list advanceFrame wraps it to 0 or holds
     * it on the last index.
     */
    public int frameIndex; // index into the state's frame list
    /**
     * Picks the body in GameLevel.bodies and the update method that tick calls. startAnim changes
     * it and mirrors it into GameLevel.slotTypes[index].
     */
    public int kind; // kind of thing
    public int startOffset;
    /**
     * Four parameters whose meaning depends on kind. load fills stats[0] and stats[1] from signed
     * bytes and stats[2] and stats[3] from unsigned 16-bit values. A kind-1 door, for one, reads
     * stats[0] as the next level and stats[1..3] as the start facing, x and y.
     */
    public int[] stats;
    public int accelX; // added to velocityX every tick
    public int accelY; // added to velocityY every tick
    public boolean active = false;
    public int count = 1;
    public int extra;
    /**
     * General per-state tick counter. Most states that use it reset it when they change state.
     */
    public int timer;
    public int counter2;
    /**
     * When set, advanceFrame stays on the last frame instead of looping. changeState clears it and
     * markDone(false) sets it.
     */
    public boolean holdLastFrame;
    /**
     * Set by advanceFrame when the frame list runs out and cleared only by changeState. Once set,
     * it stays true on every later tick of that state.
     */
    public boolean finished;
    public boolean moving;
    /**
     * Read from the record as 0..255 and forced to 10 for kinds 2, 3 and 4.
     */
    public int waitFrames;
    /**
     * Counted down by tick while positive; clearState zeroes it.
     */
    public int cooldown;
    /**
     * Horizontal view offset: +44 facing right and -44 facing left after load or startAnim.
     * setFacing negates it.
     */
    public int viewOffsetX = 44;
    public int viewOffsetY = -34;
    /**
     * Filled by loadAttackBounds, which isHitBy calls on the attacking unit. Left equal to right
     * means the frame has no attack.
     */
    public int[] attackBox; // attack box of the current frame
    public int persistent;
    public boolean hidden;
    /**
     * Like flags[1], this negates the state's start velocityY in changeState, but unlike flags[1]
     * it leaves accelY alone.
     */
    public boolean mirrored = false;
    public boolean locked = false;
    public long timeStamp;
    public long ticks;
    /**
     * Counts ticks of the enemy chase loop; when it reaches 7 the unit starts walking. stepFor(0)
     * and clearState set it to -1.
     */
    public int jumpCounter;
    public final byte[] sizes = { 10, 10, 6, 1 };
    /**
     * load derives it as offset / 19. Every slot-relative lookup such as index + 1 depends on it.
     */
    public int index; // my slot index
    public int counter;
    /**
     * Slot of the lift the hero rides, set by updateLift. updatePlayer starts a fall, or lands
     * from state 6, only while it is 0.
     */
    public int partnerIndex;
    /**
     * Set when attack is held late in an attack animation, so that the next combo stage follows
     * when the animation ends.
     */
    public boolean attackReady;
    public Unit owner;
    /**
     * takePlayerHit subtracts from derived[1], and the unit dies at 0 or less. derived[2] is the
     * contact damage dealt to the hero before the hero's stat is subtracted.
     */
    public int[] derived = { 0, 0, 0, 0 }; // level, hp, attack, defence

    /**
     * Allocates the four-entry arrays that clearState, loadBounds and loadAttackBounds write in
     * place. They are not reassigned anywhere else, so the array loadBounds returns stays the live
     * box.
     */
    public Unit() {
        super();
        flags = new boolean[4];
        hitBox = new int[4];
        slots = new byte[4];
        attackBox = new int[4];
        stats = new int[4];
    }

    /**
     * clearState zeroes kind, so kind must be assigned after it.
     */
    public void setKind(int k) {
        clearState();
        kind = k;

    }

    /**
     * Returns the unit to a blank state: no body, no motion, all flags off, state -1 and frame 0.
     * sprite is left null, so load or startAnim must assign a body before changeState with a real
     * state, draw or advanceFrame runs. stats, derived, minX, maxX, counter and the effect queue
     * keep their old values.
     */
    public void clearState() {
        sprite = null;
        posX = 0;
        posY = 0; //
        velocityX = 0; // 8.8 fixed pixels/frame
        velocityY = 0; //
        accelX = 0;
        accelY = 0;
        timer = 0;
        int i;
        for (i = 0; i < 4; i++) {
            flags[i] = false;
            hitBox[i] = 0; // collision bounding box in unit coords
            attackBox[i] = 0; // attacking box in unit coords
        }
        frame = 0; // current frame into sprite sheet
        frameTimer = 0;
        state = -1; // current state
        pendingHits = 0;

        frameIndex = 0;
        kind = 0;
        moving = false;
        jumpCounter = -1;
        counter2 = 0;
        holdLastFrame = false;
        finished = false;
        cooldown = 0;
    }

    /**
     * Reads the 19-byte record at offset in this order: kind, state, flag byte, wait, start offset
     * and two stat bytes. Then come six unsigned 16-bit values read by Game.readUnsignedShort, for
     * x, y, minX, maxX, stats[2] and stats[3]. Slot 0 then takes its start from Game.playerStart,
     * and some kinds get fixed waits or derived combat values. changeState applies the recorded
     * state last, once sprite is set.
     */
    public void load(byte[] data, int offset) {
        // Example: offset 38 gives slot 2.
        index = offset / 19;
        kind = data[offset++]; // type
        // Taken straight from the table. Unlike startAnim, load does not call Game.loadImageById
        // or selectImage.
        sprite = GameLevel.bodies[kind];
        state = data[offset++];
        byte flagByte;
        flagByte = data[offset++];
        flags[0] = (flagByte & 0x01) != 0;
        flags[1] = (flagByte & 0x02) != 0;
        flags[2] = (flagByte & 0x04) != 0;
        flags[3] = (flagByte & 0x08) != 0;

        // The view offset follows facing, so a unit that faces left gets -44.
        viewOffsetX = flags[0] ? -1 * 44 : 44;
        // Masked to 0..255, while the other single bytes stay signed.
        waitFrames = data[offset++] & 0xFF;
        startOffset = data[offset++];
        stats[0] = data[offset++];
        stats[1] = data[offset++];
        posX = Game.readUnsignedShort(data, offset) << 8;
        offset += 2;
        posY = Game.readUnsignedShort(data, offset) << 8;
        offset += 2;
        // Stored in 8.8 like the position. moveStep stops horizontal motion outside them when both
        // are positive, and updateLift compares posY against them as its travel limits.
        minX = Game.readUnsignedShort(data, offset) << 8;
        offset += 2;
        maxX = Game.readUnsignedShort(data, offset) << 8;
        offset += 2;
        stats[2] = Game.readUnsignedShort(data, offset);
        offset += 2;
        stats[3] = Game.readUnsignedShort(data, offset);
        offset += 2;
        // Clears numbers queued by an earlier use of this slot.
        for (int j = 0; j < effectQueue.length; j++) {
            effectQueue[j] = 0;
        }
        // Slot 0 takes its position and facing from Game.playerStart instead of the record, so it
        // keeps the values carried in from the previous area.
        if (index == 0) {
            // playerStart holds the facing, then x and y in pixels. The positions are shifted to
            // 8.8 here.
            posX = Game.playerStart[1] << 8;
            posY = Game.playerStart[2] << 8;
            flags[0] = Game.playerStart[0] != 0;
            // where the player comes back after falling off the map
            Game.spawnX = posX;
            Game.spawnY = posY;
            // Avatars 0 and 1 both start with body 0 and avatar 2 with body 17. startAnim replaces
            // kind and sprite for slot 0.
            if (kind == 0) {
                if (Game.avatarIndex == 0)
                    startAnim(0, 0, false);
                else if (Game.avatarIndex == 1)
                    startAnim(0, 0, false);
                else if (Game.avatarIndex == 2)
                    startAnim(17, 0, false);
            }
            System.out.println("Xpos = " + (posX >> 8) + "," + kind);
        }
        // Kinds 2, 3 and 4 wait 10 ticks whatever the record says.
        if (kind == 2)
            waitFrames = 10;
        if (kind == 3)
            waitFrames = 10;
        if (kind == 4)
            waitFrames = 10;
        for (int j = 0; j < effectQueue.length; j++) {
            effectQueue[j] = 0;
        }

        // Kinds 19 to 23 scale with each step above 18: hp by 5000 and attack by 170. Level comes
        // from stats[3], and defence is 8 + 4*(level-1) + level. Example: kind 21 at level 3 has
        // 15000 hp, 510 attack and 19 defence.
        if (kind >= 19 && kind <= 23) {
            derived[0] = stats[3];
            derived[1] = (5000) * (kind - 18);
            derived[2] = (170) * (kind - 18);
            derived[3] = 8 + 4 * (derived[0] - 1) + derived[0];
            // Kind 23 on level 24 gets only 2000 hp, and its death there ends the level in
            // takePlayerHit.
            if (kind == 23 && Game.levelIndex == 24) {
                derived[1] = 2000;
            }
            System.out.println("升级没");
        }
        hasPending = false;
        // Kinds 2 to 4 ignore the record's level. On levels up to 16 it is 3*levelIndex plus a
        // random 0..3, level 17 gives 1, and any other result of 0 becomes 1. Example: levelIndex
        // 5 gives levels 15 to 18, and level 15 yields 340 hp, 160 attack and 79 defence.
        if (kind == 2 || kind == 3 || kind == 4) {
            int level = 0;
            if (Game.levelIndex == 17) {
                level = 1;
            }
            if (Game.levelIndex <= 16) {
                level = Game.levelIndex * 3 + (Math.abs(Game.random.nextInt() % 4));
            }

            if (level == 0) {
                level = 1;
            }
            // stats[3] keeps the level, so later code sees the same value as derived[0].
            stats[3] = level;
            derived[0] = stats[3];
            derived[1] = 60 + (20) * (derived[0] - 1);// 生命
            derived[2] = 19 + (9) * (derived[0] - 1) + derived[0];// 攻击
            derived[3] = 8 + 4 * (derived[0] - 1) + derived[0];// 防御力
        }
        // motionFlags 1 also loads the state's start velocity and the hit box of the first frame.
        changeState(state, 1);
    }

    /**
     * Writes flags[0..3] back into the flag byte of a record at offset as values 1, 2, 4 and 8,
     * the reverse of load. The kind and state bytes are skipped and left untouched.
     */
    public void writeFlags(byte[] data, int offset) {
        offset++; // kind
        offset++; // state
        byte flagByte = 0;
        if (flags[0])
            flagByte++;
        if (flags[1])
            flagByte += 2;
        if (flags[2])
            flagByte += 4;
        if (flags[3])
            flagByte += 8;
        data[offset++] = flagByte;
    }

    /**
     * Paints the current frame at its pixel position minus the scroll, then its damage numbers,
     * then steps the animation. The animation therefore advances as a side effect of drawing, and
     * only for units that reach that point.
     */
    public void draw(int scrollX, int scrollY) {
        // Kind 0 and kinds 4, 11 and 12 draw and animate even far off screen. Other positive kinds
        // return early when isInRange fails, which also stops their animation.
        if (kind > 0 && kind != 4 && kind != 11 && kind != 12) {
            if (!isInRange(this))
                return;

        }
        // Example: posX 76800 with scrollX 200 draws at x 100.
        int x = (posX >> 8) - scrollX;
        int y = (posY >> 8) - scrollY;
        sprite.paint(x, y, flags[0], flags[1], frame, index);
        // draw skips the damage numbers of kinds 1, 11 and 12.
        if (kind != 1 && kind != 12 && kind != 11)
            drawEffects();
        // Frames advance only on screen 7 with no scene open. During the exit fade they advance only
        // on levels 20 and 22.
        if (Game.screenState == 7 && !Game.sceneOpen && !Game.levelExiting) {
            advanceFrame(false);
        } else {
            if (!Game.levelExiting || (Game.levelIndex != 22 && Game.levelIndex != 20)) {
            } else {
                if (Game.sceneOpen || Game.screenState != 7) {
                } else {
                    advanceFrame(false);
                }
            }
        }
    }

    /**
     * Each frame lasts the number of ticks given by getStepTicks for that state and frame. Passing
     * skipWait=true skips the wait and steps at once. A negative frameTimer freezes the animation and
     * a frame of -1 stops it.
     */
    int advanceFrame(boolean skipWait) {
        // A stopped unit (frame -1) returns -1 without touching any counter.
        if (frame == -1)
            return -1;
        if (frameTimer < 0) // frozen
            return -1;
        // advance to new frame
        if (!skipWait) {
            frameTimer++; // time up?
            // Example: with 3 step ticks, the frame changes on the third call after the previous
            // change, when frameTimer reaches 3.
            if (frameTimer < sprite.getStepTicks(state, frameIndex))
                return frame;
        }
        frameIndex++; // next sprite frame
        // finished is set at the wrap whether the animation loops or holds, and it stays set until
        // the next changeState.
        if (frameIndex >= sprite.animLengths[state]) {
            // end of frames
            if (holdLastFrame) {
                // hold the last frame
                frameIndex--;
            } else
                // loop to first frame
                frameIndex = 0;
            finished = true;
        }
        // Masked to 0..255, so frame numbers stored as negative bytes map to 128..255.
        frame = sprite.getStepFrame(state, frameIndex) & 0xFF;
        // Restarts the wait so the new frame lasts its full tick count.
        frameTimer = 0;
        return frame;
    }

    /**
     * Maps mode 0 to 0, mode 1 to 5 and any other mode to 12.
     */
    public int speedForMode(int mode) {
        if (mode == 0)
            return 0;
        if (mode == 1)
            return 5;
        return 12;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True once frameIndex is within dist of the end of the state's frame list. Example: a list of
     * 8 with dist 2 is true at indexes 6 and 7.
     */
    public boolean nearEnd(int dist) {
        return (frameIndex >= sprite.animLengths[state] - dist);
    }

    /**
     * Returns 1, 14 or 4 for mode 0, mode 1 or any other mode. Mode 0 also resets jumpCounter to
     * -1.
     */
    public int stepFor(int mode) {
        if (mode == 0) {
            jumpCounter = -1;
            return 1;
        }
        if (mode == 1)
            return 14;
        return 4;
    }

    /**
     * Left wins when both left and right are held; with neither held, facing stays. Facing is set
     * before changeState, so the state's start velocity and accelX take the new sign, and
     * changeState reloads the hit box.
     */
    public void applyInput(int newState, int viewOffset) {
        int input = Game.keysHeld;
        if ((input & Game.keyLeftMask) != 0) // left
        {
            flags[0] = true;
            viewOffsetX = -viewOffset;
        } else if ((input & Game.keyRightMask) != 0)
        // right
        {
            viewOffsetX = viewOffset;
            flags[0] = false;
        }
        timer = 0;

        changeState(newState, 1);
    }

    boolean spareFlag = false;
    /**
     * Number of strike pairs castSkill(4) places; only values 1, 3 and 5 position any units.
     * updateMove also compares it with stats[0].
     */
    int variant = 5;

    int mode = 0;
    String label;
    String tag;
    String hint;
    String note;
    /**
     * Saved at the start of updateLinked and updateDecideCase, so a state change made during the
     * tick can be forwarded to slot index + 2.
     */
    int prevState;
    /**
     * Counted down by tick, even while the unit is inactive. While non-zero, takeDamage and
     * takePlayerHit ignore hits.
     */
    public int immuneTicks;
    /**
     * Travel limits in 8.8. Both zero disables isBlockedByLimit, and moveStep applies them only
     * when both are positive.
     */
    public int minX;
    public int maxX;
    /**
     * Tile types from the latest collision scans, set to -1 at the start of each moving moveStep.
     * 3 is solid, downward scans stop on 3 or 4, and a slope snap records 5.
     */
    public int hitAbove;
    public int hitBelow;
    public int hitLeft;
    public int hitRight;
    /**
     * bossNearby looks for kind-9 units with this set.
     */
    boolean spawned = false;
    /**
     * Set by queueEffect. drawEffects clears it when none of the first five entries was drawn.
     */
    public boolean hasPending;
    /**
     * Eight entries of four ints each: amount, world x, world y and rise offset, in pixels. An
     * amount of 0 marks a free entry.
     */
    public int[] effectQueue = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0 };

    /**
     * Combo logic for kind 18, per tick's dispatch. State 0 queues a follow-up when attack is held
     * after more than 4 ticks; when its animation ends it launches one or two follow-up bodies in
     * the next slots and enters state 4. States 1 and 3 end on finishing or on a wall hit (hit
     * value 3). State 2 turns the unit into body 1, state 8.
     */
    public void updateHeroineAttack() {
        switch (state) {
            case 0:

                if (isAttackKey(true) && timer > 4) {
                    attackReady = true;
                    timer = 0;
                }
                ++timer;

                if (isFinished()) {
                    // stats[1] of 2 launches two follow-ups, at 28 and 56 pixels ahead (7*1024 and
                    // 14*1024 in 8.8); otherwise it launches one at 28. Each starts 28 pixels
                    // higher, and the offset is negated when flags[0] is set.
                    if (stats[1] != 2) {
                        GameLevel.actorSlots[index + 1].startAnim(18, 1, false);
                        GameLevel.actorSlots[index + 1].posX = posX + (flags[0] ? (-7) * 1024 : 7 * 1024);
                        GameLevel.actorSlots[index + 1].posY = posY - 1024 * 7;
                        changeState(4, 1);

                    } else {
                        GameLevel.actorSlots[index + 2].startAnim(18, 1, false);
                        GameLevel.actorSlots[index + 2].posX = posX + (flags[0] ? -14 * 1024 : 14 * 1024);
                        GameLevel.actorSlots[index + 2].posY = posY - 7 * 1024;
                        GameLevel.actorSlots[index + 1].startAnim(18, 3, false);
                        GameLevel.actorSlots[index + 1].posX = posX + (flags[0] ? -7 * 1024 : 7 * 1024);
                        GameLevel.actorSlots[index + 1].posY = posY - 7 * 1024;
                        changeState(4, 1);
                    }

                }
                break;
            case 1:

                // Here a stats[3] of 1 ends the chain quietly. Otherwise, if slot 0 queued another
                // attack and its stage stats[1] is not 2, slot 0 restarts state 0 with the stage
                // raised by one. Failing that, slot 0's stage resets and slot 0 returns to body
                // 17, state 0.
                if (isFinished() || hitLeft == 3 || hitRight == 3) {
                    changeState(2, 1);
                    if (GameLevel.actorSlots[0].attackReady
                            && GameLevel.actorSlots[0].stats[1] != 2 && stats[3] != 1) {
                        GameLevel.actorSlots[0].attackReady = false;
                        GameLevel.actorSlots[0].changeState(0, 1);
                        GameLevel.actorSlots[0].stats[1]++;
                        stats[3] = 0;
                    } else {
                        if (stats[3] == 1) {
                            stats[3] = 0;
                        } else {
                            GameLevel.actorSlots[0].stats[1] = 0;
                            GameLevel.actorSlots[0].startAnim(17, 0, false);
                            stats[3] = 0;
                        }
                    }

                }

                break;
            case 2:

                // Once finished it becomes body 1 state 8, which updateFollow keeps on the hero's
                // position.
                if (isFinished()) {
                    startAnim(1, 8, false);

                }
                break;
            case 3:

                if (isFinished() || hitLeft == 3 || hitRight == 3) {
                    changeState(2, 1);
                    stats[3] = 0;

                }
                break;
        }
    }

    /**
     * Kind-16 contact damage: 10 points to the unit at Game.playerActor when this unit's attack
     * box overlaps it. That unit must be slot 0 in state 17 or below, or slot 1 in state 7.
     */
    public void pushNeighbor() {

        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);
        // The side and facing flags passed on let takeDamage tell which side the hit came from.
        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(10, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
    }

    /**
     * Kind 15. In state 0, and in state 1 whenever slot 0's stats[1] is not 10, it waits for the
     * animation to end. It then becomes body 1 state 8 and releases its old images.
     */
    public void updateTrigger() {
        switch (state) {
            case 1:
                // With slot 0's stats[1] at 10, the end also resets slot 0 to state 0 with a zero
                // stage and starts scene 27.
                if (GameLevel.actorSlots[0].stats[1] == 10) {
                    if (isFinished()) {
                        if (state == 1) {
                            GameLevel.actorSlots[0].changeState(0, 1);
                            GameLevel.actorSlots[0].stats[1] = 0;
                            Game.startScene(27);
                        }
                        startAnim(1, 8, true);
                    }
                    break;
                }
            // Also reached by falling through from case 1. The inner state test hands slot 0 back
            // to state 0 only in that case.
            case 0:
                if (isFinished()) {
                    if (state == 1) {
                        GameLevel.actorSlots[0].changeState(0, 1);
                    }
                    startAnim(1, 8, true);
                }
                break;
        }
    }

    /**
     * Kind 14 falling strike that deals 20 contact damage. It falls through even states until it
     * passes 30 pixels above the view bottom, then takes the next odd state pinned there. When
     * that state ends it becomes body 1 state 8.
     */
    public void updateMove() {
        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);

        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(20, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 6:
                // Example: scrollY 0 and viewHeight 320 pin the unit at pixel y 290.
                if (posY >> 8 > GameLevel.scrollY + Game.viewHeight - 30) {
                    changeState(state + 1, 1);
                    posY = (GameLevel.scrollY + Game.viewHeight - 30) << 8;

                }
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                if (isFinished()) {

                    // With stats[1] 1 and stats[0] 6, slot index - 6 restarts state 0. Otherwise
                    // slot 0 returns to state 0 with sound 97 only when stats[0] matches this
                    // unit's variant: 6 with 5, 4 with 3, or 1 with 1.
                    if (stats[1] == 1) {
                        if (stats[0] == 6) {
                            GameLevel.actorSlots[index - 6].changeState(0, 1);
                        }
                        startAnim(1, 8, false);
                    } else {
                        if ((stats[0] == 6 && variant == 5) || (stats[0] == 4 && variant == 3)
                                || (stats[0] == 1 && variant == 1)) {
                            GameLevel.actorSlots[0].changeState(0, 1);

                            Game.nextSound = 97;

                        }
                        startAnim(1, 8, false);
                    }
                }
                break;
        }

    }

    /**
     * Kind 13 projectile: state 0 plays into state 1. When that ends, the unit becomes body 1
     * state 8, slot 0 returns to state 0 and sound 97 is queued.
     */
    public void updateSimple() {
        switch (state) {
            case 0:
                if (isFinished())
                    changeState(1, 1);
                break;
            case 1:
                if (isFinished()) {
                    startAnim(1, 8, false);
                    GameLevel.actorSlots[0].changeState(0, 1);
                    Game.nextSound = 97;
                }
                break;
        }
    }

    /**
     * Kind 32 drop, removed by clearing flags[3] once touchesPlayer is true. State 0 adds one to
     * Game.comboCount, capped at 4. States 1 and 2 refill heroStats +3 and +1 by 15 percent of
     * their caps at +4 and +2.
     */
    public void updatePickup() {

        // The result is unused, but the call still refreshes this unit's attackBox through
        // loadAttackBounds.
        GameLevel.actorSlots[Game.playerActor].isHitBy(this);
        switch (state) {
            case 0:

                if (touchesPlayer()) {
                    flags[3] = false;
                    Game.comboCount++;
                    if (Game.comboCount > 4) {
                        Game.comboCount = 4;
                    }
                    break;
                }
                break;
            case 1:

                if (touchesPlayer()) {
                    flags[3] = false;
                    // heroStats holds nine entries per avatar. Example: a cap of 200 adds 30, and
                    // a current value of 190 is clamped back to 200.
                    Game.heroStats[Game.avatarIndex * 9 + 3] += (Game.heroStats[Game.avatarIndex * 9 + 4] * 15)
                            / 100;
                    if (Game.heroStats[Game.avatarIndex * 9 + 3] > Game.heroStats[Game.avatarIndex * 9 + 4]) {
                        Game.heroStats[Game.avatarIndex * 9 + 3] = Game.heroStats[Game.avatarIndex * 9 + 4];
                    }

                    break;
                }
                break;
            case 2:

                if (touchesPlayer()) {
                    flags[3] = false;
                    Game.heroStats[Game.avatarIndex * 9 + 1] += (Game.heroStats[Game.avatarIndex * 9 + 2] * 15)
                            / 100;
                    if (Game.heroStats[Game.avatarIndex * 9 + 1] > Game.heroStats[Game.avatarIndex * 9 + 2]) {
                        Game.heroStats[Game.avatarIndex * 9 + 1] = Game.heroStats[Game.avatarIndex * 9 + 2];
                    }

                    break;
                }

                break;
        }
    }

    /**
     * Kind 31. State 0 plays into state 1 and, for stats[0] below 6, starts slot index + 1 as body
     * 31 state 2. State 1 ends as body 1 state 8. State 2 searches for a landing spot.
     */
    public void updateSpawn() {

        switch (state) {
            case 0:
                if (isFinished()) {
                    changeState(1, 1);
                    if (stats[0] < 6) {
                        GameLevel.actorSlots[index + 1].startAnim(31, 2, false);

                    }
                }
                break;
            case 1:

                if (isFinished()) {
                    startAnim(1, 8, false);
                    // Only stats[0] 5 hands slot 0 back to state 0.
                    if (stats[0] == 5) {
                        GameLevel.actorSlots[0].changeState(0, 1);
                    }
                    Game.nextSound = 97;
                }

                break;

            case 2:
                // The shift applies to the whole sum, so x lands 20 pixels or more inside both
                // view edges, from scrollX + 20 up to scrollX + viewWidth - 21.
                GameLevel.actorSlots[index].posX = GameLevel.scrollX + 20
                        + Math.abs(Game.random.nextInt() % (Game.viewWidth - 40)) << 8;

                GameLevel.actorSlots[index].posY = posY;
                // tile coords use a fixed 16 pixel grid here
                if (Game.getTileType((posX >> 8) / 16, (posY >> 8) / 16 + 1) == 3
                        && Game.getTileType((posX >> 8) / 16, (posY >> 8) / 16) != 3
                        && Game.getTileType((posX >> 8) / 16 - 1, (posY >> 8) / 16 + 1) == 3
                        && Game.getTileType((posX >> 8) / 16 + 1, (posY >> 8) / 16 + 1) == 3) {
                    // The spot is taken only with solid tiles under it and under both neighbours,
                    // and an open tile at its own cell. The unit then replays state 0.
                    changeState(0, 1);
                    break;
                }

                ++timer;
                // After 5 failed tries, slot index + 1 takes the last tried spot. This unit then
                // jumps to slot 0's position and restarts state 0.
                if (timer >= 5) {
                    timer = 0;
                    GameLevel.actorSlots[index + 1].posX = posX;
                    GameLevel.actorSlots[index + 1].posY = posY;

                    posX = GameLevel.actorSlots[0].posX;
                    posY = GameLevel.actorSlots[0].posY;
                    changeState(0, 1);
                }
                break;
        }
    }

    /**
     * Kind 12 strike that deals 20 contact damage. State 1 falls until 30 pixels above the view
     * bottom and is pinned there in state 2.
     */
    public void updateRush() {
        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);
        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(20, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
        switch (state) {

            case 1:
                if (posY >> 8 > GameLevel.scrollY + Game.viewHeight - 30) {
                    changeState(2, 1);
                    posY = (GameLevel.scrollY + Game.viewHeight - 30) << 8;
                }

                break;

            case 2:

                if (isFinished()) {
                    // With stats[1] 1, a stats[0] of 3 restarts slot index - 3 with sound 97, and
                    // the unit ends as body 1 state 9. Otherwise a stats[0] of 6 releases slot 0
                    // with sound 97, and the unit ends as body 1 state 8.
                    if (stats[1] == 1) {
                        changeState(0, 1);
                        if (stats[0] == 3) {
                            GameLevel.actorSlots[index - 3].changeState(0, 1);
                            Game.nextSound = 97;
                        }

                        startAnim(1, 9, false);
                    } else {

                        changeState(0, 1);
                        if (stats[0] == 6) {
                            GameLevel.actorSlots[0].changeState(0, 1);

                            Game.nextSound = 97;

                        }
                        startAnim(1, 8, false);
                    }
                }
                break;
        }

    }

    /**
     * Kind 11 strike with no contact damage of its own. States 1 and 3 fall and are pinned 30
     * pixels above the view bottom in state 2. States 2 and 4 end as body 1 state 8, and stats[0]
     * 6 also releases slot 0 with sound 97.
     */
    public void updateBurst() {
        switch (state) {
            case 1:
            case 3:
                if (posY >> 8 > GameLevel.scrollY + Game.viewHeight - 30) {
                    changeState(2, 1);
                    posY = (GameLevel.scrollY + Game.viewHeight - 30) << 8;

                }
                break;
            case 2:
            case 4:
                if (isFinished()) {

                    changeState(0, 1);

                    if (stats[0] == 6) {
                        GameLevel.actorSlots[0].changeState(0, 1);

                        Game.nextSound = 97;

                    }
                    startAnim(1, 8, false);

                }
                break;
        }

    }

    /**
     * Kind 10 deals contact damage of 10 and nothing else; the switch holds no states.
     */
    public void updateNoop() {
        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);
        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(10, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
        switch (state) {

        }
    }

    /**
     * Kind 30 moving platform. While the unit at Game.playerActor is outside state 4 and
     * checkStack finds it on top, that unit is pushed down 10 pixels (2560) each tick. A kind-0 or
     * kind-17 rider in state 6 or 14 lands into state 15, with partnerIndex set to this slot.
     * States 2 and 4 carry the platform until posY passes maxX or minX.
     */
    public void updateLift() {
        Unit toon = GameLevel.actorSlots[Game.playerActor];

        toon.isHitBy(this);
        if (toon.state != 4) {
            if (checkStack()) {

                toon.posY += 2560;
                if ((toon.state == 6 || toon.state == 14) && toon.kind == 0) {
                    toon.changeState(15, 1);
                    toon.partnerIndex = index;
                }
                if ((toon.state == 6 || toon.state == 14) && toon.kind == 17) {
                    toon.changeState(15, 1);
                    toon.partnerIndex = index;
                }

            } else {
                // Leaving this lift clears partnerIndex only if it still names this slot.
                if (toon.partnerIndex == index)
                    toon.partnerIndex = 0;

            }
        }

        switch (state) {
            case 0:
                if (isFinished()) {
                    // stats[0] picks the next leg: 1 goes to state 3 and 2 to state 1. Each leg's
                    // end sets the other value.
                    if (stats[0] == 1)
                        changeState(3, 1);
                    else if (stats[0] == 2)
                        changeState(1, 1);
                }
                break;
            case 1:
                if (isFinished()) {
                    // timer/2 is 1 at timer 2, so the warm-up state plays twice before the move
                    // starts.
                    timer++;
                    if (timer / 2 == 1) {
                        changeState(2, 1);
                        timer = 0;
                    } else {
                        changeState(state, 1);
                    }
                }
                break;
            case 2:
                // minX and maxX from the load record act as vertical limits here, compared with
                // posY in 8.8.
                if (posY > maxX) {
                    if (toon.partnerIndex == 1) {
                        // The view shakes only for a rider whose partnerIndex is 1.
                        GameLevel.setShake(5, 3, 5);
                    }
                    changeState(0, 1);
                    stats[0] = 1;
                }
                break;
            case 3:
                if (isFinished()) {
                    timer++;
                    if (timer / 2 == 1) {
                        changeState(4, 1);
                        timer = 0;
                    } else {
                        changeState(state, 1);
                    }
                }
                break;
            case 4:
                if (posY < minX) {
                    if (toon.partnerIndex == 1) {
                        GameLevel.setShake(5, 3, 5);
                    }
                    changeState(0, 1);
                    stats[0] = 2;
                }
                break;
        }

    }

    /**
     * Kind 9 cycle dealing 10 contact damage. counter reaches 11 only on the first pass. State 2
     * then returns to state 1 at 21 without a reset, so later passes of state 1 run from 22 to 42.
     * After the first cycle both states last 21 ticks.
     */
    public void updateWait() {
        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);

        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(10, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
        switch (state) {
            case 1:
                counter++;
                // Set on every tick of state 1.
                viewOffsetX = 4;

                if (counter == 11 || counter == 42) {
                    changeState(2, 1);
                    counter = 0;
                }

                break;
            case 2:
                counter++;
                if (counter == 21) {
                    changeState(1, 1);
                }
                break;
        }

    }

    /**
     * Kind 8 deals 10 contact damage. State 0 counts ticks and plays state 1 when touched after
     * more than 30 of them; state 1 returns to state 0 when it ends.
     */
    public void updateIdle() {

        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);
        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            player.takeDamage(10, player.posX < this.posX, player.flags[0] == flags[0], index);
        }
        switch (state) {
            case 0:
                counter++;
                if (touchesPlayer() && counter > 30) {
                    changeState(1, 1);
                    counter = 0;
                }
                break;
            case 1:
                if (isFinished()) {
                    changeState(0, 1);
                }
                break;
        }

    }

    /**
     * Kind 6 deals contact damage of 10, under the same hero state rules as the other units.
     */
    public void pokeTarget() {
        Unit t = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = t.isHitBy(this);
        if (overlap && ((Game.playerActor == 0 && (t.state == 0 || t.state <= 17))
                || (Game.playerActor == 1 && (t.state == 7)))) {
            t.takeDamage(10, t.posX < this.posX, t.flags[0] == flags[0], index);
        }
    }

    /**
     * Kinds 5 and 7. State 0 pushes the unit at Game.playerActor out of this box and moves to
     * state 1 once takePlayerHit lands a hit. State 1 plays into state 2.
     */
    public void updateGuard() {
        Unit toon = GameLevel.actorSlots[Game.playerActor];

        // The result is unused; the call refreshes this unit's attack box.
        toon.isHitBy(this);

        switch (state) {

            case 0:
                pushBack();
                if (takePlayerHit(toon))
                    changeState(1, 1);

                break;
            case 1:
                if (isFinished()) {
                    changeState(2, 1);
                }
                break;
        }

    }

    /**
     * Kind 28: when state 3 ends, it becomes body 23 state 0 and releases its old images, and slot
     * 12 starts as body 3 state 3.
     */
    public void updateTrap() {
        switch (state) {
            case 3:
                if (isFinished()) {
                    startAnim(23, 0, true);
                    GameLevel.actorSlots[12].startAnim(3, 3, false);
                }
                break;
        }

    }

    /**
     * Kind 27 scripted walker. finished stays set after the first loop until a changeState, so
     * these checks run on every tick after that loop ends, each time adding to timer.
     */
    public void updateCurrent() {
        switch (state) {
            case 0:
                if (isFinished()) {
                    // Coordinates are in pixels. Left of 1260 with slot 0 idle, slot 0 enters
                    // state 18, where updatePlayer waits for solid ground. Left of 1200 while
                    // flags[0] is clear, flags[0] is set and the state restarts.
                    if ((posX >> 8) < 1260 && GameLevel.actorSlots[0].state == 0) {
                        GameLevel.actorSlots[0].changeState(18, 1);
                    }
                    if (posX >> 8 < 1200 && !flags[0]) {
                        setFacing(true);
                        changeState(0, 1);
                        System.out.println("转向了");
                    }
                    // With flags[0] set, moving past 1290 during scene 35 starts scene 36 and
                    // clears nextEvent.
                    if (flags[0] && posX >> 8 > 1290 && Game.sceneId == 35) {
                        Game.startScene(36);
                        Game.nextEvent = 0;
                    }

                    ++timer;
                }
                break;
        }

    }

    /**
     * Kind 26. In state 0 each animation loop adds one to timer, because the restart clears
     * finished. After 26 loops the unit becomes body 0 state 17 and places slots 28 to 30 at 50,
     * 80 and 110 pixels to its right, active and with flags[0] clear.
     */
    public void updateRally() {
        switch (state) {
            case 0:
                if (isFinished()) {
                    timer++;
                    if (timer > 25) {
                        timer = 0;
                        startAnim(0, 17, false);
                        for (int k = 0; k < 3; ++k) {
                            GameLevel.actorSlots[28 + k].posX = (posX + ((20 + 30 * (k + 1)) << 8));
                            GameLevel.actorSlots[28 + k].posY = (posY);
                            GameLevel.actorSlots[28 + k].flags[3] = true;
                            GameLevel.actorSlots[28 + k].changeState(0, 1);

                            GameLevel.actorSlots[28 + k].setFacing(false);
                            // The fixed indexes 1 to 4 are avatar 0's entries. Current values
                            // become 20 percent of their caps, for example 40 of 200.
                            Game.heroStats[1] = Game.heroStats[2] * 20 / 100;
                            Game.heroStats[3] = Game.heroStats[4] * 20 / 100;
                            Game.startScene(26);

                        }
                    } else {
                        changeState(0, 1);//状态继续
                    }

                }

                break;
            case 1:

                if (isFinished()) {
                    // When state 1 ends, stats[1] 31 turns the unit into body 25 state 2 with
                    // scene 59. A value of 21 turns it into body 23 state 0, sets stats[0] to 1,
                    // clears stats[1] and stats[2] and starts scene 51. Anything else deactivates
                    // it.
                    if (stats[1] == 31) {
                        startAnim(25, 2, false);
                        Game.startScene(59);
                    } else if (stats[1] == 21) {
                        startAnim(23, 0, false);
                        stats[0] = 1;
                        stats[1] = 0;
                        stats[2] = 0;
                        Game.startScene(51);
                    } else {
                        flags[3] = false;
                    }
                }
                break;
        }

    }

    /**
     * Kind 25 scripted companion whose script phase is stats[1]. States 0 and 2 stand and follow
     * slot 0 in phase 3, and states 6 and 7 walk until close. States 1, 3, 4 and 5 run per-phase
     * scripts.
     */
    public void updateChase() {
        switch (state) {
            // State 0 shares case 2's code.
            case 0:

            case 2:
                // Phase 31 waits here.
                if (stats[1] == 31) {
                    break;
                }

                // In phase 3, attack held while slot 0 is active and idle, with no event, scene or
                // screen 94 in the way, turns this unit into body 3 (from state 0) or body 4 (from
                // state 2), state 2. stats[2] keeps the old state, so updateDecide can restore
                // body 25 in that state when the attack ends.
                if (GameLevel.actorSlots[0].flags[3] && isAttackKey(true) && hitBelow != 1
                        && Game.screenState != 94
                        && !Game.eventLock && stats[1] == 3 && GameLevel.actorSlots[0].state == 0 && !Game.eventLock
                        && !Game.cutsceneActive) {
                    stats[2] = state;
                    if (state == 0)
                        startAnim(3, 2, false);
                    else if (state == 2)
                        startAnim(4, 2, false);
                    break;
                }

                // The unit follows only in phase 3, and only while slot 0 is in state 0 or 1 or
                // more than 100 pixels away.
                if (stats[1] != 3
                        || !(GameLevel.actorSlots[0].state == 1 || GameLevel.actorSlots[0].state == 0
                                || Math.abs((posX >> 8) - (GameLevel.actorSlots[0].posX >> 8)) > 100))
                    break;
                // flags[0] is set when this unit is left of slot 0 and cleared otherwise.
                if (posX < GameLevel.actorSlots[0].posX && !flags[0]) {
                    setFacing(true);
                } else if (posX >= GameLevel.actorSlots[0].posX && flags[0])
                    setFacing(false);
                if (flags[0]) {

                    // It starts walking (0 to 6, 2 to 7) once the gap passes (stats[0] % 3) * 30
                    // pixels. Example: stats[0] 4 allows a 30-pixel gap, and stats[0] 3 allows
                    // none.
                    if (posX >> 8 < (GameLevel.actorSlots[0].posX >> 8) - (stats[0]) % 3 * 30 && !Game.eventLock) {
                        if (state == 0)
                            changeState(6, 1);
                        if (state == 2)
                            changeState(7, 1);
                    }
                } else if (posX >> 8 > (GameLevel.actorSlots[0].posX >> 8) + (stats[0]) % 3 * 30
                        && !Game.eventLock) {
                    if (state == 0)
                        changeState(6, 1);
                    if (state == 2)
                        changeState(7, 1);
                }
                break;

            case 1:
            case 3:
            case 4:
            case 5:
                // In phase 31 the unit leaves: 30 pixels past the right view edge it starts scene
                // 60 and deactivates.
                if (stats[1] == 31) {
                    if (posX >> 8 > GameLevel.scrollX + Game.viewWidth + 30) {
                        Game.startScene(60);

                        flags[3] = false;
                    }
                    break;
                }

                if (stats[1] == 21) {
                    // Phase 21: left of pixel 260 the unit starts scene 49 and clears flags[0] of
                    // slot 14 through setFacing.
                    if (posX >> 8 < 260) {
                        Game.startScene(49);

                        GameLevel.actorSlots[14].setFacing(false);
                    }
                    break;
                }

                // Phase 20: state 3 stops at pixel 360 and state 1 at pixel 425. The stop at 425
                // also starts scene 46 and clears flags[0].
                if (stats[1] == 20) {
                    if (state == 3 && posX >> 8 > 360)
                        changeState(state - 1, 1);

                    if (state == 1 && posX >> 8 > 425) {
                        changeState(state - 1, 1);
                        Game.startScene(46);
                        setFacing(false);
                    }

                    break;
                }

                // Phase 17 starts scene 38 and deactivates 30 pixels past the right view edge.
                // Phase 15 does the same with scene 28, also setting nextEvent to 29, moving to
                // phase 16 and deactivating slot index + 2.
                if (stats[1] == 17 && posX >> 8 > GameLevel.scrollX + Game.viewWidth + 30) {
                    Game.startScene(38);

                    flags[3] = false;
                }
                if (stats[1] == 15) {
                    if (posX >> 8 > GameLevel.scrollX + Game.viewWidth + 30) {
                        Game.startScene(28);

                        Game.nextEvent = 29;
                        stats[1] = 16;
                        GameLevel.actorSlots[index].flags[3] = false;
                        GameLevel.actorSlots[index + 2].flags[3] = false;
                    }
                    break;
                }
                // stats[0] 10 ends the unit once it is within 10 pixels (2560 in 8.8) of the hero,
                // turning slot 0 into body 26 state 0.
                if (stats[0] == 10) {
                    if (isWithinX(2560)) {
                        flags[3] = false;
                        GameLevel.actorSlots[0].startAnim(26, 0, false);
                    }
                    break;
                }

                // States 4 and 5 run the entrance. Phase 0 walks until 30 pixels past the left
                // view edge, phase 1 until the view centre plus an offset, and phase 2 until an
                // offset left of slot 0; phase 3 follows.
                if (state == 5 || state == 4) {

                    // 8 in 8.8 is 1/32 pixel per tick.
                    if (stats[1] == 3)
                        velocityX = 8;

                    if (stats[1] == 0) {
                        if (posX >> 8 < GameLevel.scrollX - 30) {
                            // Teleports right to pixel 1556 plus (stats[0] % 3) * 40; for example,
                            // stats[0] 5 gives 1636.
                            posX = (1556 + ((stats[0]) % 3) * 40) << 8;
                            stats[1] = 1;
                        }

                        break;
                    }
                    if (stats[1] == 1) {
                        // Example: viewWidth 240 and stats[0] 4 stop the unit 160 pixels right of
                        // scrollX.
                        if (posX >> 8 < GameLevel.scrollX + Game.viewWidth / 2 + (stats[0]) % 3 * 40) {
                            stats[1] = 2;
                            if (state == 4) {
                                // State 4 stops in state 0 with scene 6; state 5 stops in state 2.
                                changeState(0, 1);
                                Game.startScene(6);
                            }
                            if (state == 5) {
                                changeState(2, 1);
                            }

                        }
                        break;
                    }
                    if (stats[1] == 2 && posX >> 8 < (GameLevel.actorSlots[0].posX >> 8) - (stats[0]) % 3 * 40) {
                        if (state == 4) {
                            this.changeState(0, 1);
                            setFacing(true);
                            stats[1] = 3;
                        }

                        if (state == 5) {
                            // State 5 also lifts Game.eventLock.
                            Game.eventLock = false;
                            changeState(2, 1);
                            setFacing(true);
                            stats[1] = 3;
                        }

                    }

                    break;
                }
                // In any other phase the unit deactivates 30 pixels past the left view edge.
                if (posX >> 8 < GameLevel.scrollX - 30)
                    flags[3] = false;
                break;

            case 6:
            case 7:
                // Only phase 3 stops the walk. With flags[0] set it stops once within (stats[0] %
                // 3) * 35 pixels left of slot 0, otherwise within that distance right of it. State
                // 6 returns to 0 and state 7 to 2.
                if (stats[1] == 3)
                    if (flags[0]) {

                        if (posX >> 8 > (GameLevel.actorSlots[0].posX >> 8) - (stats[0]) % 3 * 35) {
                            if (state == 6)
                                changeState(0, 1);
                            else if (state == 7) {
                                changeState(2, 1);
                            }

                        }
                    } else {
                        if (posX >> 8 < (GameLevel.actorSlots[0].posX >> 8) + (stats[0]) % 3 * 35) {
                            if (state == 6)
                                changeState(0, 1);
                            else if (state == 7) {
                                changeState(2, 1);
                            }

                        }
                    }

                break;
        }

    }

    /**
     * Kinds 24 and 29, state 1. Crossing pixel 288 on level 19 starts scene 42; crossing pixel 150
     * on level 17 while storyFlag is 0 starts scene 0. Either one deactivates this unit and
     * activates slot 0.
     */
    public void updateLaunch() {
        switch (state) {

            case 1:

                if (posX >> 8 > 288 && Game.levelIndex == 19) {
                    Game.startScene(42);

                    flags[3] = false;
                    GameLevel.actorSlots[0].flags[3] = true;
                }
                if (Game.storyFlag == 0 && posX >> 8 > 150 && Game.levelIndex == 17) {
                    Game.startScene(0);

                    flags[3] = false;
                    GameLevel.actorSlots[0].flags[3] = true;
                }
                break;

        }

    }

    /**
     * Boss logic for kinds 19 to 23, which does nothing during scenes 69, 80, 91 and 99. It chases
     * and attacks like updateDecide and launches a kind-specific special after six attacks or
     * sixteen hits taken. Example contact damage: attack 510 against a hero stat of 100 deals 510
     * - 50 = 460.
     */
    public void updateFight() {
        if (Game.sceneId == 69 || Game.sceneId == 80 || Game.sceneId == 91 || Game.sceneId == 99) {
            return;
        }
        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);
        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            // Half the hero stat at +6 is subtracted here, where updateDecide subtracts all of it.
            player.takeDamage(derived[2] - Game.heroStats[Game.avatarIndex * 9 + 6] * 5 / 10, player.posX < this.posX,
                    player.flags[0] == flags[0], index);
        }

        int bodyRadius = 0;
        int attackRange = 0;
        System.out.println("Allshuxing[1]= " + derived[1]);
        // bodyRadius is the attack reach in pixels passed to canAttack, and divided by 3 it gives
        // the ticks between attack decisions. attackRange is the reach within which the unit only
        // turns to face.
        switch (kind) {
            case 2:
            case 3:
            case 5:
            case 24:
                bodyRadius = 48;
                attackRange = 80;
                break;
            case 4:

            case 20:
            case 23:
                bodyRadius = 120;
                attackRange = 80;
                break;

            case 18:
            case 19:
            case 21:
            case 22:
                bodyRadius = 40;
                attackRange = 100;
                break;
        }
        switch (state) {
            case 0:
                // stats[1] counts attacks started here, and stats[2] counts hits taken in
                // takePlayerHit. Only the counter that overflowed resets, and the attack count is
                // checked first.
                if (stats[1] > 5 || stats[2] > 15) {

                    if (stats[1] > 5) {
                        stats[1] = 0;
                    } else if (stats[2] > 15) {
                        stats[2] = 0;
                    }

                    // Kind 20 drops three body-12 units from above the view, stacked 0, 100 and
                    // 200 pixels above the view top. Two land at random x from scrollX + 30 across
                    // about half the view; the third lands at the hero's x.
                    if (kind == 20) {
                        changeState(3, 1);
                        for (int k = 0; k < 3; ++k) {
                            if (k == 2) {
                                GameLevel.actorSlots[index + k + 1].startAnim(12, 1, false);
                                GameLevel.actorSlots[index + k + 1].posX = (player.posX);
                                GameLevel.actorSlots[index + k + 1].posY = (GameLevel.scrollY - 100 * k) << 8;
                            } else {
                                GameLevel.actorSlots[index + k + 1].startAnim(12, 1, false);
                                GameLevel.actorSlots[index + k + 1].posX = (GameLevel.scrollX + 30
                                        + Math.abs(Game.random.nextInt() % Game.viewWidth / 2)) << 8;
                                GameLevel.actorSlots[index + k + 1].posY = (GameLevel.scrollY - 100 * k) << 8;
                            }
                        }
                    }

                    if (kind == 21) {
                        // Kind 21 hands the special to Game.spawnGroup.
                        Game.spawnGroup(index);
                        changeState(3, 1);

                    }

                    // Kinds 22 and 23 place three pairs in slots index+1 to index+6, each 100, 0
                    // or 200 pixels above the view top. The odd slot is body 14 state 2 at a
                    // random x. The even slot is body 14 state 0 at a quarter, half and three
                    // quarters of the view width, so viewWidth 240 gives 60, 120 and 180.
                    if (kind == 22) {

                        int positions[] = new int[] { 100, 0, 200, 300, 400 };
                        for (int k = 0; k < 3; ++k) {
                            GameLevel.actorSlots[index + (2 * k) + 1].startAnim(14, 2, false);
                            GameLevel.actorSlots[index + (2 * k) + 1].posX = (GameLevel.scrollX
                                    + Math.abs(Game.random.nextInt() % Game.viewWidth - 20)) << 8;
                            GameLevel.actorSlots[index + (2 * k) + 1].posY = (GameLevel.scrollY - positions[k]) << 8;
                            GameLevel.actorSlots[index + (2 * k) + 2].startAnim(14, 0, false);
                            GameLevel.actorSlots[index + (2 * k) + 2].posX = (GameLevel.scrollX + (k % 3 + 1) * Game.viewWidth / 4)
                                    << 8;
                            GameLevel.actorSlots[index + (2 * k) + 2].posY = (GameLevel.scrollY - positions[k]) << 8;
                        }
                        changeState(3, 1);

                    }

                    // Kind 23 enters state 3 before placing the pairs and kind 22 after; the
                    // placements match.
                    if (kind == 23) {
                        changeState(3, 1);
                        int positions[] = new int[] { 100, 0, 200, 300, 400 };
                        for (int k = 0; k < 3; ++k) {
                            GameLevel.actorSlots[index + (2 * k) + 1].startAnim(14, 2, false);
                            GameLevel.actorSlots[index + (2 * k) + 1].posX = (GameLevel.scrollX
                                    + Math.abs(Game.random.nextInt() % Game.viewWidth - 20)) << 8;
                            GameLevel.actorSlots[index + (2 * k) + 1].posY = (GameLevel.scrollY - positions[k]) << 8;
                            GameLevel.actorSlots[index + (2 * k) + 2].startAnim(14, 0, false);
                            GameLevel.actorSlots[index + (2 * k) + 2].posX = (GameLevel.scrollX + (k % 3 + 1) * Game.viewWidth / 4)
                                    << 8;
                            GameLevel.actorSlots[index + (2 * k) + 2].posY = (GameLevel.scrollY - positions[k]) << 8;
                        }

                    }

                }

                // stats[0] 1 skips the chase and attack logic below.
                if (stats[0] == 1)
                    break;
                if (kind != 23) {
                    pushNeighbors();
                }

                // When the hero has kind 22 or 24, the boss only checks whether it was hit.
                if (player.kind != 22 && player.kind != 24) {
                    if (isNearPlayer()) {
                        ++timer;
                        takePlayerHit(player);
                        // Example: kind 21 attacks within 40 pixels across and 60 up or down,
                        // deciding once timer passes 13. A random remainder of 3 or less, negative
                        // ones included, picks state 2.
                        if (canAttack(bodyRadius, 60) && player.state != 24) {
                            if (timer > bodyRadius / 3) {
                                if ((Game.random.nextInt() % 10) <= 3) {
                                    changeState(2, 1);
                                    stats[1]++;
                                } else
                                    changeState(0, 1);
                                timer = 0;
                            }
                            break;
                        }
                        // Within attackRange across and at exactly the same y, the unit only turns
                        // to face. Otherwise it turns around at a ledge, a wall, a level edge, its
                        // idle limit or its minX/maxX range.
                        if (isWithinX(attackRange << 8) && isWithinY(0) && isTargetPlayer(player)
                                && player.state != 24) {
                            if (!facesTarget(player)) {
                                setFacing(!flags[0]);
                                break;
                            }
                        } else if (shouldTurn(flags[0]) || idleTick() || isBlockedByLimit()) {
                            setFacing(!flags[0]);
                            changeState(0, 1);
                        }
                        // Every seventh tick of this loop it starts walking in state 1 and rolls a
                        // new idle limit.
                        ++jumpCounter;
                        if (jumpCounter > 6) {
                            changeState(1, 1);
                            jumpCounter = 0;
                            resetIdle();
                        }
                    }
                } else {
                    takePlayerHit(player);
                }
                break;

            case 1:

                if (stats[0] == 1) {
                    // With stats[0] 1 the walk is a scripted exit. On level 19, once past 30
                    // pixels beyond the right view edge, slot 21 enters state 1 and this unit
                    // deactivates.
                    if (posX >> 8 > GameLevel.scrollX + Game.viewWidth + 30 && Game.levelIndex == 19) {
                        GameLevel.actorSlots[21].changeState(1, 1);
                        flags[3] = false;
                    }
                    break;
                }
                if (kind != 23) {
                    pushNeighbors();
                }
                // A hit taken cancels the walking decisions for the tick.
                if (isNearPlayer()) {
                    if (!takePlayerHit(player)) {
                        if (canAttack(bodyRadius, 0) && player.state != 24) {
                            this.changeState(0, 1);
                        } else if (isWithinX(attackRange << 8) && isWithinY(0) && isTargetPlayer(player)
                                && player.state != 24) {
                            if (!facesTarget(player))
                                setFacing(!flags[0]);
                        } else if (shouldTurn(flags[0]) || idleTick() || isBlockedByLimit()) {
                            setFacing(!flags[0]);
                            changeState(0, 1);
                        }
                    }
                }
                break;

            case 2:

                // attack

                if (kind != 23) {
                    pushNeighbors();
                }

                takePlayerHit(player);

                if (isFinished()) {
                    changeState(0, 1);

                    // Kind 23 fires slot index - 1 as body 23 state 5, with the same facing, at
                    // half damage on level 24. It starts 39 pixels (9*1024+768) to the left when
                    // flags[0] is clear or to the right when set, and 45 pixels (11520) up.
                    if (kind == 23) {
                        GameLevel.actorSlots[index - 1].startAnim(23, 5, false);
                        if (Game.levelIndex == 24)
                            GameLevel.actorSlots[index - 1].derived[2] = ((derived[2]) / 2);
                        GameLevel.actorSlots[index - 1].posX = posX - (!flags[0] ? 9 * 1024 + 768 : -9 * 1024 - 768);
                        GameLevel.actorSlots[index - 1].posY = posY - 11520;
                        GameLevel.actorSlots[index - 1].setFacing(flags[0]);
                    }
                }

                break;
            case 3:

                if (isFinished()) {

                    // Only kind 21 returns from state 3 here.
                    if (kind == 21) {
                        changeState(0, 1);
                    }
                }

                break;
            case 4:
                // State 4 is the hurt reaction set by takePlayerHit; it returns to state 0 when
                // played.
                if (isFinished()) {
                    changeState(0, 1);
                }

                break;
        }
    }

    /**
     * Kinds 3 and 4, with stats[1] picking a mode. Mode 4 does nothing, mode 3 finishes an attack
     * borrowed from a kind-25 unit, and modes 8 and 9 attack on a timer. Any other mode runs the
     * chase and attack loop shared with updateFight.
     */
    public void updateDecide() {
        if (stats[1] == 4) {
            switch (state) {

            }
            return;
        }

        // In mode 3 the unit is the body updateChase swapped in. When the attack ends it returns
        // to body 25 in the state saved in stats[2].
        if (stats[1] == 3) {
            switch (state) {
                case 2:
                    if (isFinished())
                        startAnim(25, stats[2], false);
                    break;
            }
            return;
        }

        Unit player = GameLevel.actorSlots[Game.playerActor];
        boolean overlap = player.isHitBy(this);

        // Mode 8 attacks on a timer. timer counts animation loops and is not reset, so from the
        // sixth loop on every loop ends in state 2.
        if (stats[1] == 8) {
            switch (state) {
                case 0:
                    takePlayerHit(player);
                    if (isFinished()) {
                        if (++timer > 5)
                            changeState(2, 1);
                        else {
                            changeState(0, 1);
                        }

                    }
                    break;
                case 2:
                    takePlayerHit(player);
                    if (isFinished()) {
                        changeState(0, 1);
                    }
                    break;
                case 3:

                    if (isFinished()) {
                        flags[3] = false;
                    }
                    break;
            }
            return;
        }
        // Mode 9 attacks only when slot index - 1 or index + 1 is active. It clears flags[0] for
        // the lower neighbour and sets it for the higher one, testing them in that order.
        if (stats[1] == 9) {
            switch (state) {
                case 0:

                    if (isFinished()) {

                        if (++timer > 5 && (GameLevel.actorSlots[index + 1].flags[3]
                                || GameLevel.actorSlots[index - 1].flags[3])) {
                            if (GameLevel.actorSlots[index - 1].flags[3])
                                setFacing(false);
                            else if (GameLevel.actorSlots[index + 1].flags[3])
                                setFacing(true);

                            changeState(2, 1);
                        } else {
                            changeState(0, 1);
                        }

                    }
                    break;
                case 2:

                    if (isFinished()) {
                        changeState(0, 1);
                    }
                    break;
            }
            return;
        }

        if (overlap && ((Game.playerActor == 0 && (player.state == 0 || player.state <= 17))
                || (Game.playerActor == 1 && (player.state == 7)))) {
            // Here the full hero stat at +6 is subtracted from derived[2].
            player.takeDamage(derived[2] - Game.heroStats[Game.avatarIndex * 9 + 6], player.posX < this.posX,
                    player.flags[0] == flags[0], index);
        }

        int action = 0;

        int attackRange = 0;
        // action is the attack reach in pixels, and divided by 3 it gives the wait in ticks;
        // attackRange is the turn-to-face reach. Kind 20 gets 100 for both.
        switch (kind) {
            case 2:
            case 3:
            case 5:
            case 24:
                action = 48;
                attackRange = 80;
                break;
            case 4:
                action = 120;
                attackRange = 80;
                break;
            case 20:
                action = 100;
                attackRange = 100;
                break;
        }

        switch (state) {

            case 0:
                if (stats[0] == 1)
                    break;
                pushNeighbors();

                if (player.kind != 22 && player.kind != 24) {
                    if (isNearPlayer()) {
                        ++timer;
                        // Decisions wait for the current animation to end and for a tick with no
                        // hit taken.
                        if (takePlayerHit(player) || !isFinished())
                            break;

                        // Example: kind 3 attacks within 48 pixels across and 10 up or down, after
                        // timer passes 16.
                        if (canAttack(action, 0x0A) && player.state != 24) {
                            if (timer > action / 3) {
                                if ((Game.random.nextInt() % 10) <= 3) {
                                    changeState(2, 1);
                                } else {
                                    changeState(0, 1);
                                }
                                timer = 0;
                            }
                            break;
                        }
                        if (isWithinX(attackRange << 8) && isWithinY(0) && isTargetPlayer(player)
                                && player.state != 24) {
                            if (!facesTarget(player)) {
                                setFacing(!flags[0]);
                                break;
                            }
                        } else if (shouldTurn(flags[0]) || idleTick() || isBlockedByLimit()) {
                            setFacing(!flags[0]);
                            changeState(0, 1);
                        }

                        ++jumpCounter;
                        if (jumpCounter > 6) {
                            changeState(1, 1);
                            jumpCounter = 0;
                            resetIdle();
                        }
                    }
                } else {

                    takePlayerHit(player);

                }
                break;

            case 1:

                pushNeighbors();
                if (isNearPlayer()) {
                    if (!takePlayerHit(player)) {
                        if (canAttack(action, 0) && player.state != 24) {
                            this.changeState(0, 1);
                        } else if (isWithinX(attackRange << 8) && isWithinY(0) && isTargetPlayer(player)
                                && player.state != 24) {
                            if (!facesTarget(player)) // always turn to face
                                // player
                                setFacing(!flags[0]);
                        } else if (shouldTurn(flags[0]) || idleTick() || isBlockedByLimit()) {

                            setFacing(!flags[0]);
                            this.changeState(0, 1);
                        }
                    }
                }
                break;

            case 2:
                pushNeighbors();

                takePlayerHit(player);
                if (isFinished())
                    changeState(0, 1);

                break;
            case 3:

                // Death drop from Math.abs of a random remainder, 0..99. 96 to 99 gives body 32
                // state 1, 0 to 4 gives state 2, and 45 to 50 gives state 0; anything else simply
                // deactivates. updatePickup reads state 0 as combo and states 1 and 2 as refills.
                if (isFinished()) {
                    int pattern = Math.abs(Game.random.nextInt() % 100);
                    if (pattern > 95) {
                        startAnim(32, 1, false);
                    } else if (pattern < 5) {
                        startAnim(32, 2, false);
                    } else if (pattern >= 45 && pattern <= 50) {
                        startAnim(32, 0, false);
                    } else
                        flags[3] = false;

                    // stats[1] 20 also starts scene 48 after the roll.
                    if (stats[1] == 20) {
                        Game.startScene(48);
                    }

                }

                break;
        }
    }

    /**
     * Kind 1 markers and doors. Units that other code turns into body 1 end here. Any state other
     * than 0, 2 to 7 and 9 sticks to the hero's position, and state 9 sticks to slot stats[1].
     * States 0, 4, 5 and 6 are triggers.
     */
    public void updateFollow() {
        // follow the player toon
        Unit player = GameLevel.actorSlots[Game.playerActor];
        if (this.state != 0 && this.state != 3 && this.state != 6 && this.state != 2 && this.state != 9
                && this.state != 5 && this.state != 4 && this.state != 7) {
            this.posX = player.posX;
            this.posY = player.posY;
        } else if (this.state == 9) {
            this.posX = GameLevel.actorSlots[stats[1]].posX;
            this.posY = GameLevel.actorSlots[stats[1]].posY;
        }
        switch (this.state) {
            case 0:

                // A 16-pixel touch box. Touching it hands stats[1..3] to Game.playerStart for the next
                // load of slot 0, and starts the transition.
                if ((player.posX >> 8) + 16 > this.posX >> 8 && (player.posX >> 8) < (this.posX >> 8) + 16
                        && (player.posY >> 8) + 16 > this.posY >> 8 && (player.posY >> 8) < (this.posY >> 8) + 16
                        && (player.state == 1 || player.state == 0)) {
                    Game.cutsceneActive = true;
                    player.changeState(0, 1);
                    Game.playerStart[0] = stats[1];
                    Game.playerStart[1] = stats[2];
                    Game.playerStart[2] = stats[3];
                    Game.nextLevel = stats[0];
                    Game.levelExiting = true;
                    Game.nextLevelSet = true;
                    return;
                }
                break;
            case 3:
                if ((player.posX >> 8) + 16 > this.posX >> 8 && (player.posX >> 8) < (this.posX >> 8) + 16
                        && (player.posY >> 8) + 16 > this.posY >> 8 && ((player.posY) >> 8) < (this.posY >> 8) + 16)
                    ;
                break;

            case 4:
                // State 4 chains an event pair. With stats[1] 0 this is the start marker: when the
                // hero is to its right and not below it while slot 0 is in state 0 or 1, slot 0
                // stops, events lock and nextEvent names slot index + 1.
                if (stats[1] == 0) {
                    // stats[2] 1 is set by the end marker. The start marker then clears nextEvent
                    // unless keepState is on, and lifts the lock only for stats[0] 0.
                    if (stats[2] == 1) {
                        if (!Game.keepState) {
                            if (stats[0] == 0)
                                Game.eventLock = false;
                            Game.nextEvent = 0;
                        }

                    } else {
                        if (player.posX > this.posX && player.posY <= this.posY) {
                            if (GameLevel.actorSlots[0].state == 0
                                    || GameLevel.actorSlots[0].state == 1) {
                                GameLevel.actorSlots[0].changeState(0, 1);
                                Game.eventLock = true;
                                Game.nextEvent = index + 1;
                            }
                        }

                    }
                    break;
                }
                if (stats[1] == 1) {

                    // stats[1] 1 is the end marker. Once nextEvent names this slot it waits more
                    // than 10 ticks, then names slot index - 1, sets that slot's stats[2] to 1 and
                    // deactivates.
                    if (Game.nextEvent == index && !Game.keepState) {
                        ++this.timer;
                        int waitLimit = 0x000A;

                        if (this.timer > waitLimit) {
                            Game.nextEvent = index - 1;
                            GameLevel.actorSlots[index - 1].stats[2] = 1;
                            timer = 0;
                            this.flags[3] = false;
                        }
                    }
                    break;
                }

                break;
            case 5:
                // State 5 fires once the hero is to the right and at or above it while slot 0 is
                // in state 0 or 1. It sets story step stats[0], starts scene stats[1], and clears
                // both flags[2] and flags[3].
                if (player.posX > this.posX && player.posY <= this.posY) {
                    if (GameLevel.actorSlots[0].state == 0 || GameLevel.actorSlots[0].state == 1) {
                        GameLevel.actorSlots[0].changeState(0, 1);
                        Game.setStoryStep(stats[0], index);
                        Game.startScene(stats[1]);
                        this.flags[2] = false;
                        this.flags[3] = false;
                    }
                }
                break;
            case 6:
                // State 6 fires on the same position test regardless of slot 0's state, starting
                // scene stats[0]. Scene 1 also clears stats[0] of slot index + 1.
                if (player.posX > this.posX && player.posY <= this.posY) {
                    Game.startScene(stats[0]);
                    this.flags[2] = false;
                    this.flags[3] = false;
                    if (stats[0] == 1) {
                        GameLevel.actorSlots[index + 1].stats[0] = 0;
                    }
                }
                break;

        }

    }

    /**
     * Hero-like state machine keyed on ground contact in hitBelow (3 to 6 is standing) and on
     * animation ends. It swaps bodies through startAnim for attacks, falls and recoveries. From
     * state 17 it calls Game.showGameOver when heroStats +1 is 0 or less.
     */
    public void updateSpawnCase() {
        switch (state) {
            case 0:
                if (isFinished()) {
                    changeState(9, 1);
                }
                break;
            case 1:
                break;
            case 2:
                if (isFinished()) {
                    startAnim(0, 0, false);
                    // GameLevel.findSlotIndex(1, 11) supplies the slot that starts as body 14
                    // state 0.
                    int slot = GameLevel.findSlotIndex(1, 11);
                    GameLevel.actorSlots[slot].startAnim(14, 0, false);
                }
                break;
            case 3:
                if (isFinished()) {
                    changeState(7, 1);
                }
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                // snapForward pulls the unit onto a ledge it faces, after which it plays body 2
                // state 8.
                if (snapForward()) {
                    startAnim(2, 8, false);
                }
                // hitBelow holds the tile type found below the unit. Values 3 to 6 mean standing on
                // ground or a slope; 0 and -1 mean nothing below.
                if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6)
                    changeState(8, 1);
                else if (isComboKey(true)) {
                    startAnim(0, 11, false);
                }
                break;
            case 8:
                if (isFinished()) {
                    startAnim(0, 0, false);
                    Game.cutsceneFlag = false;
                }
                break;
            case 9:
                if (isAttackKey(true))
                    startAnim(2, 7, false);
                else if (isFinished())
                    changeState(12, 1);

                break;
            case 10:

                if (isFinished()) {
                    startAnim(0, 0, false);
                }
                break;
            case 11:

                // Any hitBelow outside 0 and 3 to 6, including -1, starts body 0 state 3.
                if (hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && hitBelow != 0) {
                    startAnim(0, 3, false);
                }
                if (hitAbove == 3)
                    break;

                // tile coords use a fixed 16 pixel grid here
                if (Game.getTileType((posX >> 8) / 16, (posY >> 8) / 16 - 4) == 3
                        || Game.getTileType((posX >> 8) / 16, (posY >> 8) / 16 - 3) == 3) {
                    // A solid tile three or four rows above stops the rest of this state, but only
                    // on level 18.
                    if (Game.levelIndex == 18)
                        break;
                }

                if (isFinished()) {
                    startAnim(0, 0, false);
                }

                if (isSkillKey6(true)) {
                    startAnim(0, 15, false);
                }
                break;
            case 12:

                if (isAttackKey(true))
                    startAnim(2, 7, false);
                else if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6) {
                    changeState(10, 1);
                }
                break;
            case 13:

                if (isFinished()) {
                    startAnim(0, 0, false);
                }
                break;
            case 14:

                if (isFinished()) {
                    changeState(16, 1);
                }
                break;
            case 15:

                if (isFinished()) {
                    startAnim(0, 0, false);
                }
                break;
            case 16:

                if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6) {
                    changeState(17, 1);
                }
                break;
            case 17:

                if (isFinished()) {
                    // heroStats +1 at 0 or less ends the game; otherwise state 15 follows.
                    if (Game.heroStats[Game.avatarIndex * 9 + 1] <= 0) {
                        Game.showGameOver();
                    } else {
                        changeState(15, 1);
                    }
                }
                break;
        }

    }

    /**
     * Kind 2 combo. In state 0, attack held after more than 4 ticks queues state 1; otherwise the
     * end of each stage returns to body 0 state 0.
     */
    public void updateHeroAttack() {
        switch (state) {

            case 0:

                if (isAttackKey(true) && timer > 4) {
                    attackReady = true;
                    timer = 0;
                }
                ++timer;

                if (isFinished()) {
                    if (attackReady) {
                        attackReady = false;
                        changeState(state + 1, 1);
                    } else {
                        startAnim(0, 0, false);
                    }
                }
                break;

            case 1:
                if (isFinished())

                    changeState(state + 1, 1);

            // Also reached by falling through from case 1. changeState has just cleared finished,
            // so nothing happens here on that tick.
            case 2:
                if (isFinished()) {
                    startAnim(0, 0, false);
                }

                break;
        }

    }

    /**
     * Copies position, state and flags[0] from slot index - 2 by plain assignment; frame, boxes
     * and motion are not reloaded.
     */
    public void copyFromParent() {
        posX = GameLevel.actorSlots[index - 2].posX;
        posY = GameLevel.actorSlots[index - 2].posY;
        state = GameLevel.actorSlots[index - 2].state;
        flags[0] = GameLevel.actorSlots[index - 2].flags[0];

    }

    /**
     * Combo for a body-6 unit paired with slot index + 2 (body 8). States 0 to 2 queue the next
     * stage when attack is held after more than 6 ticks or freshly pressed. The end of a stage
     * returns both units to state 0, and losing the ground switches both to state 5. The partner
     * then copies position, facing and any state change.
     */
    public void updateLinked() {

        prevState = state;
        switch (state) {
            case 0:
            case 1:
            case 2:
                if (isAttackKey(true) && timer > 6) {
                    attackReady = true;
                    timer = 0;
                }
                ++timer;

                // A fresh press queues the next stage regardless of timer.
                if (isAttackKey(false)) {
                    attackReady = true;
                }

                if (isFinished()) {
                    if (attackReady) {
                        attackReady = false;
                        changeState(state + 1, 1);
                    } else {
                        startAnim(6, 0, false);
                        GameLevel.actorSlots[index + 2].startAnim(8, 0, false);
                    }
                }

                // hitBelow outside 0 and 3 to 6 means there is no ground.
                if (hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && hitBelow != 0) {
                    startAnim(6, 5, false);
                    GameLevel.actorSlots[index + 2].startAnim(8, 5, false);
                }
                break;

            case 3:
                if (isFinished()) {
                    startAnim(6, 0, false);
                    GameLevel.actorSlots[index + 2].startAnim(8, 0, false);
                }
                break;

        }

        // Forwards only changes made this tick, compared against prevState saved above.
        if (prevState != state) {
            GameLevel.actorSlots[index + 2].changeState(state, 1);
        }
        GameLevel.actorSlots[index + 2].posX = posX;
        GameLevel.actorSlots[index + 2].posY = posY;
        GameLevel.actorSlots[index + 2].flags[0] = flags[0];

    }

    /**
     * Hero-like control for a unit paired with slot index + 2, which copies its state changes,
     * position and facing at the end. State 0 handles the combo, move, up and attack keys, 1
     * walks, and 2 to 4 chain. State 5 falls until hitBelow is 3 to 6, and state 6 lands.
     */
    public void updateDecideCase() {

        prevState = state;
        switch (state) {
            case 0:
                if (isComboKey(true)) {
                    startAnim(0, 0, false);
                    // The combo key sets Game.pendingAction to 1 and starts the partner as body 1
                    // state 10.
                    GameLevel.actorSlots[index + 2].startAnim(1, 10, false);
                    Game.pendingAction = 1;
                }

                // Holding left or right for more than 2 ticks starts walking; ++timer runs only
                // while a side is held.
                if (isMoveKey(true) && ++timer > 2) {
                    applyInput(1, 44);
                    jumpCounter = 0;
                    break;
                }
                if (isMoveKey(false)) {
                    setFacing(isLeftKey(true));
                    changeState(this.state, 1);
                    jumpCounter = 0;
                    break;
                }
                if (isUpKey(true)) {
                    changeState(2, 1);
                }
                if (hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && hitBelow != 0) {
                    changeState(5, 1);
                }

                if (isAttackKey(true)) {
                    startAnim(7, 0, false);
                    timer = 0;
                    // The partner switches to the body after its current kind, in state 0.
                    GameLevel.actorSlots[index + 2].startAnim(GameLevel.actorSlots[index + 2].kind + 1, 0, false);
                }
                break;

            case 1:
                if (isMoveKey(true)) {
                    ++jumpCounter;
                } else {
                    changeState(0, 1);
                }
                if (hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && hitBelow != 0) {
                    changeState(5, 1);
                }

                break;

            case 2:
                if (this.isFinished())
                    changeState(this.state + 1, 1);

                break;
            case 3:
                if (isFinished())
                    changeState(this.state + 1, 1);

                break;
            case 4:
                if (isFinished())
                    changeState(this.state + 1, 1);
                break;
            case 5:
                if (hitBelow != 3 && hitBelow != 4 && hitBelow != 5 && hitBelow != 6)
                    break;
                changeState(6, 1);
                break;
            case 6:
                if (isFinished()) {
                    changeState(0, 1);
                }
                break;
        }

        if (prevState != state) {

            GameLevel.actorSlots[index + 2].changeState(state, 1);

        }
        GameLevel.actorSlots[index + 2].posX = posX;
        GameLevel.actorSlots[index + 2].posY = posY;
        GameLevel.actorSlots[index + 2].flags[0] = flags[0];
    }

    /**
     * Kinds 0 and 17, the controlled hero. Idle state 0 reads the skill, combo, attack, up, move
     * and down keys, and state 1 walks. States 4 to 6 and 12 to 14 are airborne and land in 15,
     * while 7 and 11 are low states. State 8 fires a projectile, 17 waits on checkGate, and 18 and
     * 19 are a scripted landing.
     */
    public void updatePlayer() {
        // An event lock holds the hero idle and stops a walk.
        if (Game.eventLock && (state == 0 || state == 1)) {
            if (state == 1)
                changeState(0, 1);
            return;
        }
        // A pending menu ends the game unless the hero is in state 8, 9 or 16.
        if (state != 9 && state != 8 && state != 16 && Game.menuPending) {
            Game.showGameOver();
            return;
        }
        switch (state) {
            case 0: {

                ++counter;

                // counter is reset on each gain, so from a counter below 4, heroStats +3 gains 1
                // per tick until it reaches its cap at +4.
                if (Game.heroStats[Game.avatarIndex * 9 + 3] <= Game.heroStats[Game.avatarIndex * 9 + 4] && counter / 4 == 0) {
                    Game.heroStats[Game.avatarIndex * 9 + 3]++;
                    if (Game.heroStats[Game.avatarIndex * 9 + 3] >= Game.heroStats[Game.avatarIndex * 9 + 4]) {
                        Game.heroStats[Game.avatarIndex * 9 + 3] = Game.heroStats[Game.avatarIndex * 9 + 4];
                    }
                    counter = 0;
                }
                // Scenes block the input below but not the refill above.
                if (Game.cutsceneActive)
                    break;

                // The key7 mask casts skill 4 for kind 0 and skill 1 for kind 17, gated by entry 8
                // of the unlock block. Each return skips the rest of the idle logic for the tick.
                if (isSkillKey8(true)) {
                    if (kind == 0) {
                        // Skills are unlocked per character pair. avatarIndex/2 picks an 11-entry
                        // block and the key number picks the entry.
                        if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 8] == 0)
                            return;

                        castSkill(4);

                    } else {
                        // Example: avatarIndex 3 reads bonusStats[3 / 2 * 11 + 8], which is
                        // bonusStats[19].
                        if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 8] == 0)
                            return;
                        castSkill(1);

                    }

                } else if (isComboKey(true)) {

                    // A full combo count of 4 enters state 9, empties the count and refills
                    // heroStats +1 and +3 to their caps. It also starts slots index + 10 and + 11
                    // as body 15, states 0 and 1.
                    if (Game.comboCount == 4) {
                        changeState(9, 1);
                        Game.comboCount = 0;
                        Game.heroStats[Game.avatarIndex * 9 + 1] = Game.heroStats[Game.avatarIndex * 9 + 2];
                        Game.heroStats[Game.avatarIndex * 9 + 3] = Game.heroStats[Game.avatarIndex * 9 + 4];
                        GameLevel.actorSlots[index + 10].startAnim(15, 0, false);
                        GameLevel.actorSlots[index + 11].startAnim(15, 1, false);
                    }

                } else {
                    if (isBonusKey(true)) {
                        // The pound key awards 50000 experience at slot 0's pixel position.
                        Game.awardExperience(50000, GameLevel.actorSlots[0].posX >> 8, GameLevel.actorSlots[0].posY >> 8);
                        return;
                    }
                    // The key3, key1 and key9 masks cast skills 0, 3 and 1 for kind 0, and skills
                    // 6, 4 and 0 for kind 17, each gated by its unlock entry.
                    if (isSkillKey7(true)) {
                        if (kind == 0) {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 7] == 0)
                                return;
                            castSkill(0);

                        } else {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 7] == 0)
                                return;
                            castSkill(6);
                        }
                        return;
                    }
                    if (isSkillKey6(true)) {
                        if (kind == 0) {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 6] == 0)
                                return;

                            castSkill(3);

                        } else {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 6] == 0)
                                return;
                            castSkill(4);

                        }
                        return;
                    }
                    if (isSkillKey9(true)) {
                        if (kind == 0) {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 9] == 0)
                                return;
                            castSkill(1);

                        } else {
                            if (Game.bonusStats[Game.avatarIndex / 2 * 11 + 9] == 0)
                                return;
                            castSkill(0);
                        }
                        return;
                    }
                }

                // hitBelow keeps -1 when the last moving moveStep was going up, so attacks are
                // refused while rising. Screen state 94 also blocks them.
                if (isAttackKey(true) && hitBelow != -1 && Game.screenState != 94) {

                    // Kind 17 attacks by turning into body 18 (updateHeroineAttack). It first
                    // matches the facing of slots index + 1 and + 2, which that code launches.
                    if (kind == 17) {
                        startAnim(18, 0, false);
                        timer = 0;
                        GameLevel.actorSlots[index + 1].setFacing(flags[0]);
                        GameLevel.actorSlots[index + 2].setFacing(flags[0]);
                        break;
                    }
                    startAnim(2, 0, false);
                    timer = 0;
                    break;

                }
                if (isUpKey(true)) {
                    this.changeState(4, 1);
                    // cameraX is set 10 pixels right of the hero when flags[0] is set and 10
                    // pixels left otherwise.
                    Game.cameraX = this.posX + ((flags[0] ? 10 : -10) << 8);
                    Game.cameraY = this.posY;
                }
                // Holding the pound key freezes movement.
                if (isBonusKey(false))
                    break;
                if (isMoveKey(true) && ++timer > 2) {
                    applyInput(1, 44);
                    jumpCounter = 0;
                    break;
                }
                if (isMoveKey(false)) {

                    // A fresh tap turns to the pressed side and restarts state 0 without walking.
                    setFacing(isLeftKey(true));
                    changeState(this.state, 1);

                    jumpCounter = 0;
                    break;
                }

                // With no partner and no ground below (hitBelow not 3 to 6), the player starts
                // falling and the camera leads 14 pixels ahead.
                if (this.partnerIndex == 0 && hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && hitBelow != 0) {

                    Game.cameraX = this.posX + ((flags[0] ? 14 : -14) << 8);

                    Game.cameraY = this.posY;
                    changeState(5, 1);
                }

                // The down key enters state 11.
                if (isDownKey(true)) {
                    changeState(11, 1);
                }
                break;
            }

            case 1:

                if (Game.cutsceneActive) {

                    // During a scene the walk is scripted. On level 22 in scene 51, passing pixel
                    // 340 stops the hero, sets flags[0] and starts scene 52.
                    if (Game.levelIndex == 22 && posX >> 8 > 340 && Game.sceneId == 51) {
                        this.changeState(0, 1);
                        this.setFacing(true);
                        Game.startScene(52);
                    }
                    break;
                }

                if (isUpKey(true)) {
                    this.changeState(4, 1);
                    Game.cameraX = this.posX + ((flags[0] ? 10 : -10) << 8);
                    Game.cameraY = this.posY;
                    break;
                } else if (isMoveKey(true)) {
                    ++jumpCounter;
                } else {
                    changeState(0, 1);
                }

                // Unlike in state 0, hitBelow 0 counts as no ground here, and a nearby kind-9 boss
                // prevents the fall.
                if (this.partnerIndex == 0 && hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && !bossNearby()) {
                    Game.cameraX = this.posX + ((flags[0] ? 14 : -14) << 8);
                    Game.cameraY = this.posY;
                    changeState(5, 1);
                }
                break;

            case 2:
                if (isFinished())
                    changeState(0, 1);
                break;
            case 3:
                if (isFinished()) {
                    // The death animation ends in game over and state 20.
                    Game.showGameOver();
                    changeState(20, 1);
                }
                break;
            case 4:
            case 5:
                // Game.cutsceneFlag allows one state-12 move per airtime. It is set on entry and
                // cleared on landing in state 15 or 0.
                if (isUpKey(true) && !Game.cutsceneFlag) {
                    changeState(12, 1);
                    Game.cutsceneFlag = true;
                }
                // State 4 plays into 5 and 5 into 6. Landing on tile types 3 to 6 jumps straight
                // to 15.
                if (isFinished())

                    changeState(this.state + 1, 1);
                if (hitBelow != 3 && hitBelow != 4 && hitBelow != 5 && hitBelow != 6)
                    break;
                changeState(15, 1);
                Game.cutsceneFlag = false;
                break;

            case 6:
                if (isUpKey(true) && !Game.cutsceneFlag) {
                    changeState(12, 1);
                    Game.cutsceneFlag = true;
                }
                // State 6 lands only when the hero is not on a lift.
                if ((this.partnerIndex == 0) && (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6)) {

                    changeState(0, 1);
                    Game.cutsceneFlag = false;
                }
                break;

            case 7:

                // Letting go of both sides returns to state 11.
                if (!isLeftKey(false) && !isRightKey(false))
                    changeState(11, 1);

                if (hitBelow != 4 && hitBelow != 3 && hitBelow != 5 && hitBelow != 6 && !bossNearby()) {
                    Game.cameraX = this.posX + ((flags[0] ? 14 : -14) << 8);
                    Game.cameraY = this.posY;
                    changeState(5, 1);
                }
                break;

            case 8:

                if (isFinished()) {

                    this.changeState(16, 1);
                    GameLevel.actorSlots[index + 1].startAnim(13, 0, false);
                    // Skill 3's projectile: slot index + 1 becomes body 13 (updateSimple). It
                    // starts 39 pixels (9984) to the right when flags[0] is clear or to the left
                    // when set, and 35 pixels (8960) up.
                    GameLevel.actorSlots[index + 1].posX = posX - (!flags[0] ? -9 * 1024 - 768 : 9 * 1024 + 768);
                    GameLevel.actorSlots[index + 1].posY = posY - 8960;
                    GameLevel.actorSlots[index + 1].setFacing(flags[0]);
                }
                break;

            case 11:

                if (isLeftKey(true)) {
                    changeState(7, 1);
                    setFacing(true);
                }
                if (isRightKey(true)) {
                    changeState(7, 1);
                    setFacing(false);
                }
                // A solid tile above (hitAbove 3) keeps the hero low and skips the up and attack
                // keys.
                if (hitAbove == 3)
                    return;

                if (isUpKey(true)) {
                    changeState(0, 1);
                }

                if (isAttackKey(true)) {
                    if (kind == 17) {
                        startAnim(18, 0, false);
                        timer = 0;

                        GameLevel.actorSlots[index + 1].setFacing(flags[0]);
                        GameLevel.actorSlots[index + 2].setFacing(flags[0]);
                    } else {
                        startAnim(2, 0, false);
                        timer = 0;
                    }
                }
                break;

            case 12:

                if (isFinished()) {
                    this.changeState(13, 1);
                }
                // States 12 to 14 land into state 15 as soon as ground is found.
                if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6) {

                    this.changeState(15, 1);
                    Game.cutsceneFlag = false;

                }
                break;
            case 13:
                if (isFinished()) {
                    this.changeState(14, 1);
                }
                if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6) {

                    this.changeState(15, 1);
                    Game.cutsceneFlag = false;

                }
                break;
            case 14:
                if (hitBelow == 3 || hitBelow == 4 || hitBelow == 5 || hitBelow == 6) {

                    changeState(15, 1);
                    Game.cutsceneFlag = false;

                }
                break;
            case 15:
                if (isFinished()) {
                    changeState(0, 1);
                }
                break;
            case 18:
                // State 18, set by updateCurrent, waits for solid ground (hitBelow 3). State 19
                // then holds for 26 ticks before starting scene 37.
                if (hitBelow == 3) {
                    this.changeState(19, 1);
                    timer = 0;
                }
                break;
            case 19:
                ++timer;
                if (timer > 25) {
                    changeState(0, 1);
                    Game.startScene(37);
                }
                break;

            case 17:

                // checkGate passes only when newlyPressed is exactly 1. The hero then refills the
                // fixed entries 1 to 4 (avatar 0), sets stats[1] to 10 for updateTrigger and
                // resets the combo count.
                if (checkGate(1, 26)) {
                    changeState(9, 1);
                    GameLevel.actorSlots[index + 10].startAnim(15, 0, false);
                    GameLevel.actorSlots[index + 11].startAnim(15, 1, false);
                    Game.heroStats[1] = Game.heroStats[2];
                    Game.heroStats[3] = Game.heroStats[4];
                    stats[1] = 10;
                    Game.comboCount = 0;

                }
                break;
        }

    }

    /**
     * Kinds 7, 11 to 14, 24, 25 and 30 count as in range everywhere. Other units must have their
     * hit box within 100 pixels of the view on every side. Example: with scrollX 200 and viewWidth
     * 240, a box spanning x 90 to 120 is in range, since 120 >= 100.
     */
    public boolean isInRange(Unit e) {

        if (e.kind == 7 || e.kind == 12 || e.kind == 11 || e.kind == 13 || e.kind == 14 || e.kind == 24 ||
                e.kind == 25 || e.kind == 30) {
            return true;
        }

        else if ((e.posX >> 8) + e.hitBox[0] <= GameLevel.scrollX + Game.viewWidth + 100
                && (e.posX >> 8) + e.hitBox[2] >= GameLevel.scrollX - 100
                && (e.posY >> 8) + e.hitBox[1] <= GameLevel.scrollY + Game.viewHeight + 100
                && (e.posY >> 8) + e.hitBox[3] >= GameLevel.scrollY - 100) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Per-tick step. Immunity counts down first, even for inactive units. Inactive units, stopped
     * units and, for kind 1 and above, out-of-range units return false. Listed kinds move next,
     * and acceleration is added afterwards, so a state's start acceleration affects the next
     * tick's motion. The kind's update method runs last and sees this tick's collision results.
     */
    public boolean tick(int scrollX, int scrollY) {
        if (immuneTicks > 0) {
            --immuneTicks;
        }
        if (flags[3] == false)
            return false;

        if (frame == -1)
            return false; // inactive
        // Kind 0 and below skip the range test, so the hero keeps running when off screen.
        if (kind >= 1) {
            if (!isInRange(this))
                return false;

        }

        if (cooldown > 0)
            --cooldown;

        // Kinds not listed here, such as 7, 8, 10, 15, 16, 26 and 32, do not move.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                moveStep(false);
                break;
            default:
                break;
        }
        velocityX += accelX;
        velocityY += accelY;
        if (velocityY > 16 * 256)
            velocityY = 16 * 256;

        switch (kind) {
            case 0:
            case 17:
                updatePlayer();
                break;

            case 1:
                updateFollow();
                break;
            case 2:
                updateHeroAttack();
                break;

            case 3:
            case 4:
                updateDecide();
                break;

            case 5:
            case 7:
                updateGuard();
                break;
            case 6:
                pokeTarget();
                break;
            case 8:
                updateIdle();
                break;

            case 9:
                updateWait();
                break;
            case 10:
                updateNoop();
                break;

            case 11:
                updateBurst();
                break;
            case 12:
                updateRush();
                break;
            case 13:
                updateSimple();
                break;

            case 14:
                updateMove();
                break;
            case 15:
                updateTrigger();
                break;
            case 16:
                pushNeighbor();
                break;

            case 18:
                updateHeroineAttack();
                break;

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                updateFight();
                break;
            case 24:
            case 29:
                updateLaunch();
                break;

            case 25:
                updateChase();
                break;
            case 26:
                updateRally();
                break;

            case 27:
                updateCurrent();
                break;

            case 28:
                updateTrap();
                break;

            case 30:
                updateLift();
                break;

            case 31:
                updateSpawn();
                break;
            case 32:
                updatePickup();
                break;
        }

        return true;
    }

    /**
     * Moves by velocity in sub-steps so a fast unit cannot pass through a tile. Collision results
     * go into hitLeft, hitRight, hitAbove and hitBelow, with -1 meaning no contact.
     */
    public boolean moveStep(boolean fast) {

        if (kind == 0) {
        }
        // A resting unit returns without resetting the hit values, so callers keep seeing the
        // results of its last movement.
        if (fast == false && velocityX == 0 && velocityY == 0)
            return false;

        if (kind == 0) {
        }

        // The number of sub-steps is one more than the larger speed in whole tiles per tick.
        // Example: velocityX 10240 (40 pixels) with tileWidth 16 gives 10240/16 = 640 and 640 >> 8
        // = 2, so 3 steps of about 13 pixels.
        int steps = Math.max(Math.abs(velocityX / Game.tileWidth) >> 8,
                Math.abs(velocityY / Game.tileHeight) >> 8) + 1; // must be at least 1
        int dx = velocityX / steps;
        int dy = velocityY / steps;

        hitLeft = -1;
        hitRight = -1;
        hitAbove = -1;
        hitBelow = -1;
        // Listed kinds skip the look-ahead below and keep full horizontal speed at ledges and
        // edges.
        if (kind != 0
                && kind != 1
                && kind != 2
                && kind != 9
                && kind != 13
                && kind != 18
                && kind != 17
                && kind != 20
                && kind != 16
                && kind != 23) {

            // stop at ledges, walls and the level bounds
            if ((!hasGroundAhead(dx > 0) && dy == 0)
                    || hitsWall(dx > 0)
                    || isOutOfBounds(posX >> 8, dx > 0))
                dx = 0;
            // The range applies only when both limits are positive. A unit outside it can still
            // move back toward it.
            if (minX > 0 && maxX > 0) {
                if (posX < minX && dx < 0) {
                    // if below range for going left, force x=0
                    dx = 0;
                }
                if (posX > maxX && dx > 0) {
                    // if above range going right, force x=0
                    dx = 0;
                }
            }

        }
        // object move
        for (int i = 0; i < steps; ++i) {
            // Within each step x moves first and y second, so a wall stop does not block the
            // vertical move.
            posX += dx;
            if (velocityX != 0) {
                boolean wall = true;
                boolean a = false;
                if (velocityX > 0) {
                    a = collideHorizontal(1, false);
                } else {
                    a = collideHorizontal(-1, false);
                }
                if (wall && a) {
                    // hit a wall
                    dx = 0; // stopped in x
                }
            }

            // collide floor or ceiling
            posY += dy;
            if (velocityY != 0) {
                boolean a = false;
                if (velocityY > 0) {
                    a = collideVertical(1, false);
                } else {
                    a = collideVertical(-1, false);
                }
                if (a) {
                    // stopped in y
                    dy = 0;
                }
            }
        }
        // dy is 0 after a floor or ceiling hit, when there was no vertical motion, or when
        // |velocityY| is smaller than steps. velocityY is then zeroed, and accelY too when the
        // motion was downward.
        if (dy == 0) {
            if (velocityY > 0) {
                accelY = 0;
            }
            velocityY = 0; // stopped in y
        }
        // now test for wall proximity on all reversals
        if (hitLeft == -1 && velocityX <= 0) {
            collideHorizontal(-1, true);
        }
        if (hitRight == -1 && velocityX >= 0) {
            collideHorizontal(1, true);
        }
        if (hitAbove == -1 && velocityY <= 0) {
            collideVertical(-1, true);
        }
        if (hitBelow == -1 && velocityY >= 0) {
            collideVertical(1, true);
        }
        return true;
    }

    /**
     * Fire key: held true reads keysHeld and false reads newlyPressed. Every key test here returns
     * false while a scene is open or the level is exiting.
     */
    private boolean isAttackKey(boolean held) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = held ? Game.keysHeld : Game.newlyPressed;
            return (k & Game.keyFireMask) != 0;
        }
    }

    /**
     * Same mapping as isAttackKey, for the down key.
     */
    private boolean isDownKey(boolean held) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = held ? Game.keysHeld : Game.newlyPressed;
            return (k & Game.keyDownMask) != 0;
        }
    }

    /**
     * Unlike the attack and down checks, pressed=true reads newlyPressed here, and it checks
     * Game.actionSlot rather than the cutscene flag.
     */
    private boolean isUpKey(boolean pressed) {
        if (Game.actionSlot == -1 || Game.sceneOpen) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.keyUpMask) != 0;
        }
    }

    /**
     * Here pressed true reads newlyPressed, the reverse of isAttackKey and isMoveKey.
     */
    private boolean isLeftKey(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.keyLeftMask) != 0;
        }
    }

    /**
     * Tests either side key; held true reads keysHeld.
     */
    private boolean isMoveKey(boolean held) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = held ? Game.keysHeld : Game.newlyPressed;
            return (k & (Game.keyLeftMask | Game.keyRightMask)) != 0;
        }
    }

    private boolean isRightKey(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.keyRightMask) != 0;
        }
    }

    /**
     * Pound key; held true reads keysHeld.
     */
    private boolean isBonusKey(boolean held) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = held ? Game.keysHeld : Game.newlyPressed;
            return (k & Game.keyPoundMask) != 0;
        }
    }

    /**
     * Star key; held true reads keysHeld.
     */
    private boolean isExtraKey(boolean held) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = held ? Game.keysHeld : Game.newlyPressed;
            return (k & Game.keyStarMask) != 0;
        }
    }

    /**
     * Tests Game.key9Mask, the same mask isSelectKey uses; pressed true reads newlyPressed.
     */
    private boolean isSkillKey9(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key9Mask) != 0;
        }
    }

    /**
     * Tests Game.key3Mask.
     */
    private boolean isSkillKey7(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key3Mask) != 0;
        }
    }

    /**
     * Tests Game.key7Mask.
     */
    private boolean isSkillKey8(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key7Mask) != 0;
        }
    }

    /**
     * Tests Game.key1Mask.
     */
    private boolean isSkillKey6(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key1Mask) != 0;
        }
    }

    private boolean isSelectKey(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key9Mask) != 0;
        }
    }

    /**
     * Tests Game.key0Mask.
     */
    private boolean isComboKey(boolean pressed) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            int k = pressed ? Game.newlyPressed : Game.keysHeld;
            return (k & Game.key0Mask) != 0;
        }
    }

    /**
     * True only when newlyPressed equals gate exactly, so gate 1 needs the key whose mask value is
     * 1 and nothing else. Any other new key starts scene msgNo and returns false; no new key
     * returns false with no scene.
     */
    private boolean checkGate(int gate, int msgNo) {
        if (Game.sceneOpen || Game.levelExiting) {
            return false;
        } else {
            if (Game.newlyPressed <= 0)
                return false;
            int k = gate;
            if (k > 0 && k == Game.newlyPressed) {
                return true;
            } else {
                Game.startScene(msgNo);
                return false;
            }
        }
    }

    /**
     * A call with the current facing returns before touching velocity, so repeated calls do not
     * flip the motion back and forth.
     */
    public void setFacing(boolean toLeft) {
        if (flags[0] == toLeft)
            return;
        flags[0] = toLeft;
        // mirror along vertical axis
        velocityX = -velocityX;
        accelX = -accelX;
        viewOffsetX = -viewOffsetX;
        // flags[0] is already updated, so the reloaded box is mirrored for the new side.
        loadBounds();
    }

    /**
     * Resets the animation to the first frame of state newState. When bit 0 of motionFlags is on, the
     * four per-state motion values are loaded as vx, vy, ax, ay, and mirrored by facing and flip. State
     * -1 stops the unit.
     */
    void changeState(int newState, int motionFlags) {
        // Clearing finished here is what lets update methods wait on isFinished for the new state.
        // Changing to the same state restarts its animation.
        counter2 = 0;
        finished = false;
        state = newState;
        if (state == -1) {
            // State -1 leaves frame at -1, so advanceFrame and tick stop and loadBounds yields an
            // empty box.
            frame = -1;
            frameIndex = -1;
            loadBounds();
        } else {
            frameIndex = 0; // point to first sprite
            frameTimer = 0;
            // The first frame is taken unmasked here; loadBounds masks frame to 0..255 right
            // after.
            frame = sprite.getStepFrame(state, frameIndex);
            holdLastFrame = false;
            loadBounds();

            // apply the state's start velocities and accelerations
            if ((motionFlags & 0x1) > 0) {
                // The mask is fixed at 0x0F, so all four values are applied. Example: motion
                // values 512, 0, 0, 64 while facing left give velocityX -512 and accelY 64.
                int mask = 0x0F;
                if ((mask & 0x01) != 0) {
                    velocityX = sprite.animMotion[state * 4 + 0];
                    if (flags[0])
                        velocityX = -velocityX;
                }
                if ((mask & 0x02) != 0) {
                    velocityY = sprite.animMotion[state * 4 + 1];
                    if (flags[1] || mirrored)
                        velocityY = -velocityY;
                }
                if ((mask & 0x04) != 0) {
                    accelX = sprite.animMotion[state * 4 + 2];
                    if (flags[0])
                        accelX = -accelX;
                }
                if ((mask & 0x08) != 0) {
                    accelY = sprite.animMotion[state * 4 + 3];
                    if (flags[1])
                        accelY = -accelY;
                }
            }
        }
    }

    /**
     * Each frame has 8 signed bytes in frameBoxes: body box (left, top, right, bottom) and then
     * attack box. Facing left swaps left and right and negates them, so a box of -5..12 becomes
     * -12..5.
     */
    int[] loadBounds() {
        // return bounds for current frame
        for (int i = 0; i < 4; i++) {
            // The box is cleared first, so a stopped frame or a missing table leaves an empty box.
            hitBox[i] = 0; // collision bounding box in unit coords
        }
        byte[] boxes = sprite.frameBoxes;
        if (frame != -1 && boxes != null) {
            // frame is masked in place, so bytes read as negative still index the table correctly.
            frame &= 0xFF; // unsigned
            // Top and bottom are not mirrored; flags[1] does not affect the box.
            hitBox[1] = boxes[frame * 8 + 0 + 1];
            hitBox[3] = boxes[frame * 8 + 0 + 3];
            if (flags[0]) {
                hitBox[0] = (byte) -boxes[frame * 8 + 0 + 2];
                hitBox[2] = (byte) -boxes[frame * 8 + 0 + 0];
            } else {
                hitBox[0] = boxes[frame * 8 + 0 + 0]; // window left
                hitBox[2] = boxes[frame * 8 + 0 + 2];
            }
        }
        return hitBox;
    }

    /**
     * Reads the second four bytes of the frame's eight-byte entry into attackBox, mirrored by
     * facing like the body box. Unlike loadBounds, it does not mask frame, and it writes its
     * masked values back into the shared frameBoxes table.
     */
    int[] loadAttackBounds() {
        // return attack bounds for current frame
        byte[] boxes = sprite.frameBoxes;
        for (int i = 0; i < 4; i++) {
            attackBox[i] = 0;
        }
        if (frame != -1 && boxes != null) {

            boxes[frame * 8 + 4 + 1] = (byte) (boxes[frame * 8 + 4 + 1] & 0xFF);
            boxes[frame * 8 + 4 + 3] = (byte) (boxes[frame * 8 + 4 + 3] & 0xFF);
            if (boxes[frame * 8 + 4 + 2] > 0) {
                boxes[frame * 8 + 4 + 2] = (byte) (boxes[frame * 8 + 4 + 2] & 0xFF);
            }
            if (boxes[frame * 8 + 4 + 0] > 0) {
                boxes[frame * 8 + 4 + 0] = (byte) (boxes[frame * 8 + 4 + 0] & 0xFF);
            }

            attackBox[1] = boxes[frame * 8 + 4 + 1];
            attackBox[3] = boxes[frame * 8 + 4 + 3];
            if (flags[0]) {
                attackBox[0] = -boxes[frame * 8 + 4 + 2];
                attackBox[2] = -boxes[frame * 8 + 4 + 0];
            } else {
                attackBox[0] = boxes[frame * 8 + 4 + 0]; // window left
                attackBox[2] = boxes[frame * 8 + 4 + 2];
            }
        }
        return attackBox;
    }

    /**
     * freeze stops advanceFrame at once, until changeState resets frameTimer. Otherwise the list
     * plays to its end and stays on its last frame.
     */
    void markDone(boolean freeze) {
        if (freeze) {
            // freeze on the current frame
            frameTimer = -1;
        } else {
            // hold the last frame
            holdLastFrame = true;
        }
    }

    /**
     * True when obj's current attack box overlaps this unit's body box; the receiver is the unit
     * being hit.
     */
    boolean isHitBy(Unit obj) {
        int[] b = obj.loadAttackBounds();
        return overlapsBox(obj.posX, obj.posY, b, 0);
    }

    boolean overlapsBox(int left, int top, int[] b, int margin) {
        // standard rectangle intersect
        if (b[0] == b[2])
            return false;
        // left and top are the other unit's 8.8 position, and b is its box relative to that
        // position. Shifting the difference right by 8 puts both boxes in this unit's pixel frame.
        // Touching edges count as overlap, and margin widens this box on each side. Example: dx 20
        // with b from 0 to 10 against bounds -5 to 20 overlaps, since 20 <= 20.
        int[] bounds = getBounds();
        int dx = ((left - posX) >> 8);
        int dy = ((top - posY) >> 8);
        if ((dx + b[0]) <= (bounds[2] + margin) && (dy + b[1]) <= (bounds[3] + margin)
                && (dx + b[2]) >= (bounds[0] - margin) && (dy + b[3]) >= (bounds[1] - margin)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * hitBox is allocated in the constructor, so this returns the box as last loaded.
     */
    int[] getBounds() {
        if (hitBox == null)
            loadBounds();
        return hitBox;
    }

    /**
     * Applies damage to the hero's heroStats +1. Immunity, states 8, 9 and 16 and hero kinds 22
     * and 24 ignore it. A survivor gets immunity by attacker kind, a hurt animation unless in
     * state 7 or 11, and a floating number. Otherwise the hero plays death state 3, which
     * updatePlayer turns into game over.
     */
    void takeDamage(int damage, boolean isLeft, boolean sameFacing, int attackerIndex) {

        Unit plyr = GameLevel.actorSlots[Game.playerActor];
        Unit attacker = GameLevel.actorSlots[attackerIndex];
        if (immuneTicks != 0 || state == 9 || state == 16 || state == 8)
            return;

        if (plyr.kind == 22 || plyr.kind == 24)
            return;

        if (damage <= 0) {
            // nextInt() % 3 ranges from -2 to 2, so the sum is -1..3, and values of 0 or less
            // become 1.
            damage = 1 + (Game.random.nextInt() % 3);
            if (damage <= 0)
                damage = 1;
        }

        if (Game.invincibleCheat)
            damage = 1;

        Game.heroStats[Game.avatarIndex * 9 + 1] -= damage;

        if (Game.heroStats[Game.avatarIndex * 9 + 1] > 0) {

            // Attackers of kind 9, 10 and 16 grant 20 ticks of immunity. Kinds 3, 4, 14 and 19 to
            // 23 grant 4, and so does kind 12 only with stats[1] 1, because && binds tighter than
            // ||.
            if (attacker.kind == 9 || attacker.kind == 10 || attacker.kind == 16) {
                immuneTicks = 20;
            }

            if (attacker.kind == 3 || attacker.kind == 12 && attacker.stats[1] == 1 || attacker.kind == 4
                    || attacker.kind == 19 || attacker.kind == 20 || attacker.kind == 21
                    || attacker.kind == 22) {
                immuneTicks = 4;
            }

            if (attacker.kind == 14) {
                immuneTicks = 4;
            }

            if (attacker.kind == 23) {
                immuneTicks = 4;
            }

            // A kind-4 attacker restarts its state 0 after landing a hit.
            if (attacker.kind == 4) {
                attacker.changeState(0, 1);
            }

            if (state != 7 && state != 11) {

                // Kinds 17 and 18 show the hurt on body 17 and others on body 0. startAnim
                // replaces kind, so a kind-18 unit becomes kind 17.
                if (kind == 17 || kind == 18) {
                    this.startAnim(17, 2, false);
                } else {
                    this.startAnim(0, 2, false);
                }

            }

            // The number floats up from 10 pixels left of and 48 pixels above the unit.
            this.queueEffect(damage, (posX >> 8) - 10, ((posY >> 8) - 48));
        }

        else {
            if (kind == 17 || kind == 18) {
                this.startAnim(17, 3, false);
            } else {
                this.startAnim(0, 3, false);
            }

        }
    }

    /**
     * Checks whether this unit was struck from the hero's side. GameLevel.findAttacker supplies
     * the striker, and only kinds 0 or below, 2, 11 to 15, 18 and 31 count. Damage by striker kind
     * goes to derived[1] with a floating number, then this unit's own kind decides death or hurt.
     * Returns true whenever damage was applied.
     */
    boolean takePlayerHit(Unit attacker) {

        Unit e = GameLevel.findAttacker(this);
        // A negative state on the passed unit ends the check only while slot 0 is the player
        // actor.
        if (attacker.state < 0) {
            if (Game.playerActor == 0)
                return false;
        }
        if (e == null)
            return false;
        else {
            if (e.kind > 0 && e.kind != 2 && e.kind != 12 && e.kind != 11 && e.kind != 13
                    && e.kind != 14
                    && e.kind != 15 && e.kind != 18 && e.kind != 31)
                return false;
        }
        // this hit
        if (immuneTicks != 0)
            return false;

        switch (e.kind) {

            case 0:
            case 2:
            case 18:
            {
                // Damage is the hero's attack at +5 minus twice this unit's defence, at least 5,
                // plus a random spread of up to k/5 - 1 either way. Example: attack 100 against
                // defence 19 gives 62, then 51 to 73.
                int k = Game.heroStats[Game.avatarIndex * 9 + 5] - (((derived[3]) * 2));

                if (k <= 5)
                    k = 5;
                System.out.println("hp  =  " + (k));

                k = k + (Game.random.nextInt() % (k / 5));
                if (k <= 0) {
                    k = 1 + (Math.abs(Game.random.nextInt() % 5));
                }
                derived[1] -= k;
                this.queueEffect(k, (posX >> 8) - 5, ((posY >> 8) - 60));
                // A kind-18 follow-up that lands switches to state 2 and advances or resets slot
                // 0's combo stage, much as updateHeroineAttack does on a wall hit. This branch
                // sets no immuneTicks, so such hits can land on consecutive ticks.
                if (e.kind == 18) {
                    e.changeState(2, 1);
                    if (GameLevel.actorSlots[0].attackReady
                            && GameLevel.actorSlots[0].stats[1] != 2 && stats[3] != 1) {
                        GameLevel.actorSlots[0].attackReady = false;
                        GameLevel.actorSlots[0].changeState(0, 1);
                        GameLevel.actorSlots[0].stats[1]++;

                    } else {
                        GameLevel.actorSlots[0].stats[1] = 0;
                        GameLevel.actorSlots[0].startAnim(17, 0, false);

                    }
                }

            }
                break;

            case 12:
            case 11: {
                // Kinds 11 and 12 use the same formula, but force 1 under Game.invulnerable and
                // grant 2 ticks of immunity.
                int k = Game.heroStats[Game.avatarIndex * 9 + 5] - (((derived[3]) * 2));
                if (k <= 5)
                    k = 5;
                k = k + (Game.random.nextInt() % (k / 5));
                if (k <= 0) {
                    k = 1 + (Math.abs(Game.random.nextInt() % 5));
                }

                if (Game.invulnerable)
                    k = 1;
                derived[1] -= k;
                this.queueEffect(k, (posX >> 8) - 5, ((posY >> 8) - 60));
                immuneTicks = 2;

            }
                break;

            case 13: {
                // Kinds 13 and 14 add the random spread before subtracting defence and have no
                // floor of 5; a result of 0 or less becomes 1 to 5. Example: attack 100 and
                // defence 19 give 100 plus -19..19 minus 38, that is 43 to 81.
                int k = Game.heroStats[Game.avatarIndex * 9 + 5]
                        + (Game.random.nextInt() % (Game.heroStats[Game.avatarIndex * 9 + 5] / 5)) - ((derived[3]) * 2);

                if (k <= 0) {
                    k = 1 + (Math.abs(Game.random.nextInt() % 5));
                }

                if (Game.invulnerable)
                    k = 1;
                if (k <= 0)
                    k = 1;

                derived[1] -= k;
                this.queueEffect(k, (posX >> 8) - 5, ((posY >> 8) - 60));

                immuneTicks = 2;

            }
                break;

            case 14: {
                int k = Game.heroStats[Game.avatarIndex * 9 + 5]
                        + (Game.random.nextInt() % (Game.heroStats[Game.avatarIndex * 9 + 5] / 5)) - ((derived[3]) * 2);

                if (k <= 0) {
                    k = 1 + (Math.abs(Game.random.nextInt() % 5));
                }

                if (Game.invulnerable)
                    k = 1;

                if (k <= 0)
                    k = 1;
                derived[1] -= k;
                this.queueEffect(k, (posX >> 8) - 5, ((posY >> 8) - 60));
                immuneTicks = 2;
            }

                break;

            case 31:
            // Kinds 31 and 15 use the kind 13/14 formula but grant 3 ticks of immunity.
            case 15: {
                System.out.println("打到人了");

                int k = Game.heroStats[Game.avatarIndex * 9 + 5]

                        + (Game.random.nextInt() % (Game.heroStats[Game.avatarIndex * 9 + 5] / 5)) - ((derived[3]) * 2);

                if (k <= 0) {
                    k = 1 + (Math.abs(Game.random.nextInt() % 5));
                }

                if (Game.invulnerable)
                    k = 1;

                if (k <= 0)
                    k = 1;

                derived[1] -= k;

                this.queueEffect(k, (posX >> 8) - 5, ((posY >> 8) - 60));

                immuneTicks = 3;
            }
                break;
        }

        // Kinds 2 to 4 die at 0 hp or less: they enter state 3 and award derived[0] * 60
        // experience, 900 at level 15. For kinds 3 and 4, updateDecide's state 3 then rolls a
        // drop.
        switch (kind) {
            case 2:
            case 3:
            case 4:

                if (derived[1] <= 0) {
                    changeState(3, 1);
                    Game.awardExperience(derived[0] * 60, GameLevel.actorSlots[0].posX >> 8, GameLevel.actorSlots[0].posY >> 8);
                }

                break;

            case 20:
            case 23:
            case 21:
            case 22:
            case 19:

                // On level 24, kind 23 has no hurt reaction, and its death ends the level with
                // Game.bossFlag set.
                if (kind == 23 && Game.levelIndex == 24) {
                    if (derived[1] <= 0) {
                        Game.levelExiting = true;
                        Game.bossFlag = true;
                    }
                    break;
                }

                // A hit outside the attack and special states counts toward stats[2] for
                // updateFight's special and plays hurt state 4.
                if (state != 2 && state != 3) {
                    ++stats[2];

                    changeState(4, 1);
                }

                if (derived[1] <= 0) {
                    // A boss death ends levels 19, 4, 8, 12 and 16. On the last four, the current
                    // stage's stageProgress becomes 3 if it was 0.
                    if (Game.levelIndex == 19) {
                        Game.levelExiting = true;
                    }

                    if (Game.levelIndex == 4 || Game.levelIndex == 8 || Game.levelIndex == 12
                            || Game.levelIndex == 16) {
                        Game.levelExiting = true;
                        if (Game.stageProgress[Game.stageIndex] == 0) {
                            Game.stageProgress[Game.stageIndex] = 3;
                        }
                    }

                }

                break;
        }
        return true;
    }

    /**
     * True within 264 pixels across of the hero (256 * 264 in 8.8); height is ignored.
     */
    boolean isNearPlayer() {
        return Math.abs(posX - GameLevel.actorSlots[Game.playerActor].posX) < 256 * 264;
    }

    /**
     * withinX is in 8.8, so callers shift pixel ranges left by 8.
     */
    boolean isWithinX(int withinX) {
        return Math.abs(posX - GameLevel.actorSlots[Game.playerActor].posX) <= withinX;
    }

    boolean isWithinY(int withinY) {
        return Math.abs(posY - GameLevel.actorSlots[Game.playerActor].posY) <= withinY;
    }

    int idleTimer = 0;
    int idleLimit = 0;

    /**
     * The next turn-around comes after 20, 40, 60, 80 or 100 ticks.
     */
    private void resetIdle() {
        idleTimer = 0;
        idleLimit = Math.abs(Game.random.nextInt() % 5) * 20 + 20;
    }

    /**
     * With the initial idleLimit of 0, the first call returns true.
     */
    private boolean idleTick() {
        idleTimer++;
        if (idleTimer >= idleLimit) {
            idleTimer = 0;
            return true;
        }
        return false;
    }

    /**
     * Reach is in pixels, and the unit must also face the target as facesTarget defines it.
     * Example: canAttack(48, 60) needs at most 48 pixels across and 60 up or down.
     */
    private boolean canAttack(int actionWidth, int actionHeight) {
        Unit toon = GameLevel.actorSlots[Game.playerActor];
        if (isWithinX(actionWidth << 8) && isWithinY(actionHeight << 8) &&
                facesTarget(toon) && isTargetPlayer(toon)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when flags[0] is set and this unit is left of toon, or when flags[0] is clear and this
     * unit is at or right of it.
     */
    private boolean facesTarget(Unit toon) {
        if (posX - toon.posX < 0 ? flags[0] : !flags[0])
            return true;
        else
            return false;
    }

    /**
     * False only when Game.playerActor is 4.
     */
    private boolean isTargetPlayer(Unit toon) {
        if (Game.playerActor == 0)
            return true;
        else if (Game.playerActor == 4)
            return false;
        else
            return true;
    }

    /**
     * direction feeds only the ledge test; the wall and level-edge tests use flags[0].
     */
    private boolean shouldTurn(boolean direction) {
        if (!hasGroundAhead(direction) || hitsWall(flags[0]) || isOutOfBounds(posX >> 8, flags[0]))
            return true;
        else
            return false;

    }

    /**
     * Example: minX 25600 (pixel 100) with flags[0] clear blocks the unit at posX 25600 or less.
     */
    private boolean isBlockedByLimit() {
        if (minX == 0 && maxX == 0)
            return false;
        else if (posX <= minX && !flags[0] || posX >= maxX && flags[0])
            return true;
        else
            return false;
    }

    /**
     * True if the given x plus/minus a margin of 16 is out of level bounds.
     */
    private boolean isOutOfBounds(int x, boolean toRight) {
        // x is in pixels. The right side compares with GameLevel.maxX + viewWidth and the left
        // with GameLevel.minX, each 16 pixels ahead. Example: minX 0 makes x 16 or less out of
        // bounds going left.
        if (x + (toRight ? 16 : -16) >= GameLevel.maxX + Game.viewWidth && toRight || x + (toRight ? 16 : -16) <= GameLevel.minX && !toRight)
            return true;
        else
            return false;
    }

    /**
     * True if there is a wall immediately left or right.
     */
    private boolean hitsWall(boolean toRight) {
        // Both probes use collideHorizontal in test mode, which updates hitLeft or hitRight and
        // can snap posX against a wall. The left probe runs on every call.
        if (collideHorizontal(-1, true) && !toRight || collideHorizontal(1, true) && toRight)
            return true;
        else
            return false;
    }

    // true when the x coordinate lies outside the visible span
    private boolean inArea(int p1) {
        if (p1 < (GameLevel.scrollX + Game.viewWidth) && p1 > GameLevel.minX)
            return false;
        else
            return true;
    }

    // snaps posY onto a slope tile (5 or 6)
    public boolean snapToTileH() {
        // Tile 5 sets the foot from the box's right edge: dy1 = tileWidth - 1 - (right %
        // tileWidth), so its surface is low at the left and high at the right. Tile 6 uses the
        // left-edge offset tdx1, high at the left and low at the right. Example with 16-pixel
        // tiles: a right edge at x % 16 = 4 puts the foot at tile top + 10. The flip branches
        // probe a neighbouring row or column for a slope being entered.
        boolean flip = flags[0];
        int tx2 = ((posX >> 8) + hitBox[2]) / Game.tileWidth;
        int dy1 = (Game.tileWidth - 1 - ((posX >> 8) + hitBox[2]) % Game.tileWidth);
        int ty2 = ((posY >> 8) + (flip ? 1 : 0)) / Game.tileHeight;

        int tx1 = ((posX >> 8) + hitBox[0]) / Game.tileWidth;
        int tdx1 = ((posX >> 8) + hitBox[0]) % Game.tileWidth;

        int ty3 = ((posY >> 8) + (flip ? 0 : 1)) / Game.tileHeight;

        if (Game.getTileType(tx2, ty2) == 5) {
            if (flip)
                posY = (ty2 * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
            else
                posY = (ty2 * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
            return true;
        }

        if (Game.getTileType(tx1, ty3) == 6) {
            if (!flip)
                posY = (ty3 * Game.tileHeight - 1 - hitBox[3] + tdx1) << 8;
            else
                posY = (ty3 * Game.tileHeight - hitBox[3] + tdx1) << 8;
            return true;
        }

        if (flip) {
            if (Game.getTileType(tx2, ty2 + 1) == 5) {
                posY = (((ty2 + 1) * Game.tileHeight) - hitBox[3] + dy1) << 8;
                return true;
            }
            if (Game.getTileType(tx2 + 1, ty2) == 5) {
                posY = (((ty2 + 1) * Game.tileHeight) - 1 - hitBox[3]) << 8;
                return true;
            }
            if (Game.getTileType(tx1, ty3 - 1) == 6) {
                posY = ((ty3 - 1) * Game.tileHeight - 1 - hitBox[3] + tdx1) << 8;
                return true;
            }

        } else {
            if (Game.getTileType(tx2, ty2 - 1) == 5) {
                posY = ((ty2 - 1) * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
                return true;
            }

            if (Game.getTileType(tx1, ty3 + 1) == 6) {
                posY = (((ty3 + 1) * Game.tileHeight) - hitBox[3] + tdx1) << 8;
                return true;
            }
            if (Game.getTileType(tx1 - 1, ty3) == 6) {
                posY = (((ty3 + 1) * Game.tileHeight) - 1 - hitBox[3]) << 8;
                return true;

            }
        }

        return false;
    }

    /**
     * Snaps posY onto a slope tile (5 or 6), with the facing test inverted.
     */
    public boolean snapToTileV() {
        // Same slope snap as snapToTileH with flip inverted, so the neighbour probes run for the
        // opposite facing. collideVertical uses it for kinds 3, 4 and 20.
        boolean flip = flags[0];
        flip = flip == false;
        int tx2 = ((posX >> 8) + hitBox[2]) / Game.tileWidth;
        int dy1 = (Game.tileWidth - 1 - ((posX >> 8) + hitBox[2]) % Game.tileWidth);
        int ty2 = ((posY >> 8) + (flip ? 1 : 0)) / Game.tileHeight;

        int tx1 = ((posX >> 8) + hitBox[0]) / Game.tileWidth;
        int tdx1 = ((posX >> 8) + hitBox[0]) % Game.tileWidth;

        int ty3 = ((posY >> 8) + (flip ? 0 : 1)) / Game.tileHeight;

        if (Game.getTileType(tx2, ty2) == 5) {
            if (flip) {
                posY = (ty2 * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
            } else {
                posY = (ty2 * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
            }
            return true;
        }

        if (Game.getTileType(tx1, ty3) == 6) {
            if (flip == false) {
                posY = (ty3 * Game.tileHeight - 1 - hitBox[3] + tdx1) << 8;
            } else {
                posY = (ty3 * Game.tileHeight - hitBox[3] + tdx1) << 8;
            }
            return true;
        }

        if (flip) {
            if (Game.getTileType(tx2, ty2 + 1) == 5) {
                posY = (((ty2 + 1) * Game.tileHeight) - hitBox[3] + dy1) << 8;
                return true;
            }
            if (Game.getTileType(tx2 + 1, ty2) == 5) {
                posY = (((ty2 + 1) * Game.tileHeight) - 1 - hitBox[3]) << 8;
                return true;
            }
            if (Game.getTileType(tx1, ty3 - 1) == 6) {
                posY = ((ty3 - 1) * Game.tileHeight - 1 - hitBox[3] + tdx1) << 8;
                return true;
            }

        } else {
            if (Game.getTileType(tx2, ty2 - 1) == 5) {
                posY = ((ty2 - 1) * Game.tileHeight - 1 - hitBox[3] + dy1) << 8;
                return true;
            }

            if (Game.getTileType(tx1, ty3 + 1) == 6) {
                posY = (((ty3 + 1) * Game.tileHeight) - hitBox[3] + tdx1) << 8;
                return true;
            }
            if (Game.getTileType(tx1 - 1, ty3) == 6) {
                posY = (((ty3 + 1) * Game.tileHeight) - 1 - hitBox[3]) << 8;
                return true;
            }
        }
        return false;
    }

    /**
     * Probes one pixel past the leading edge and one pixel below the feet. It returns false past
     * the level's right end (levelWidths[0] tiles), and when the tile beside the probe column at
     * foot row is below type 3; that tile is one to the right if flags[0] is set, else one to the
     * left. It also returns false when the tile one row lower in the probe column is slope 5 or 6.
     */
    private boolean hasGroundAhead(boolean toRight) {
        int aheadDistance = 1;
        int bottom = (posY >> 8) + hitBox[3];
        bottom += aheadDistance;
        int tileY = bottom / Game.tileHeight;
        int tileX = 0;
        // biting front edge

        if (!toRight) {
            tileX = ((posX >> 8) + hitBox[0] - aheadDistance) / Game.tileWidth;
        } else {
            tileX = ((posX >> 8) + hitBox[2] + aheadDistance) / Game.tileWidth;
            if ((posX >> 8) + hitBox[2] + aheadDistance >= Game.levelWidths[0] * Game.tileWidth) {
                return false;
            }
        }

        if (Game.getTileType(tileX + (flags[0] ? 1 : -1), tileY) < 0x03) {
            return false;
        }
        if (Game.getTileType(tileX, tileY + 1) == 5 || Game.getTileType(tileX, tileY + 1) == 6) {
            return false;
        }

        return true;
    }

    /**
     * Scans the tile column at the leading edge, one pixel further in test mode, from the bottom
     * row to the top of the box, each end inset one pixel. The first solid tile (3) snaps posX
     * flush against it and counts as a hit. Hits are always recorded in hitLeft or hitRight;
     * otherwise the last tile type scanned is recorded only in test mode.
     */
    public boolean collideHorizontal(int goingDirection, boolean testOnly) {
        // Listed kinds pass through walls, and kind 33 only does so in state 6.
        if (kind == 11 || kind == 12 || kind == 13 || kind == 14 || kind == 23 || kind == 24 || (kind == 33 && state == 6)
                || kind == 16)
            return false;

        int tx;
        int x = posX >> 8;
        if (goingDirection == -1) { // scan left or right
            x = x + hitBox[0]; // left
            if (testOnly) {
                x--;
            }
        } else {
            x = x + hitBox[2]; // right
            if (testOnly) {
                x++;
            }
        }
        // Negative x maps to tile -1, because integer division rounds toward zero and would put -1
        // to -15 in tile 0.
        if (x < 0) {
            tx = -1;
        } else {
            tx = x / Game.tileWidth; // grid coord
        }
        int ty = (((posY >> 8) + hitBox[1] + 1) / Game.tileHeight);
        int ey = (((posY >> 8) + hitBox[3] - 1) / Game.tileHeight);
        int v = 0;
        for (int i = ey; i >= ty; i--) {
            v = Game.getTileType(tx, i);
            if (v == 3) { // solid
                if (goingDirection == -1 || (goingDirection == 0 && flags[0])) {
                    // The left edge goes to the first pixel past the solid tile. goingDirection 0
                    // snaps this way when flags[0] is set.
                    posX = (((tx + 1) * Game.tileWidth) - hitBox[0]) << 8;
                } else {
                    // Example with 16-pixel tiles and hitBox[2] 8: a solid tile 6 on the right
                    // puts posX at pixel 87, right edge 95, against the tile starting at 96.
                    posX = ((tx * Game.tileWidth) - 1 - hitBox[2]) << 8;
                }
                testOnly = true;
                break;
            }
        }

        if (testOnly) {
            if (goingDirection == -1) {
                hitLeft = v;
            } else if (goingDirection == 1) {
                hitRight = v;
            }
        }
        if (v == 3) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Probes the row above the head or below the feet, one pixel further when exclusive, after a
     * slope snap that some kinds try while not rising. Upward scans stop on tile 3 only and
     * downward ones on 3 or 4. Results go to hitAbove or hitBelow when a stop or snap occurred or
     * exclusive was passed. A slope snap (5) returns false, so moveStep keeps the fall going.
     */
    public boolean collideVertical(int goingDirection, boolean exclusive) {
        if (kind == 13 || kind == 11 || kind == 12 || kind == 14)
            return false;
        int tx1 = ((posX >> 8) + hitBox[0]) / Game.tileWidth;
        int tx2 = ((posX >> 8) + hitBox[2]) / Game.tileWidth;
        int y = posY >> 8;
        if (goingDirection < 0) { // scan up or down
            y = y + hitBox[1];
            if (exclusive) {
                y--;
            }
        } else if (goingDirection > 0) {
            y = y + hitBox[3];
            if (exclusive) {
                y++;
            }
        }
        int ty = y / Game.tileHeight;

        int v = 0;
        // Kinds up to Game.firstEnemy, plus 5, 6, 7 and 17, follow slopes while falling or at
        // rest.
        if (velocityY >= 0
                && (kind <= Game.firstEnemy || kind == 5 || kind == 7 || kind == 6 || kind == 17)) {
            if (snapToTileH()) {
                v = 5;
                exclusive = true;
            }
        }

        if (kind == 4 || kind == 3 || kind == 20) {
            if (snapToTileV()) {
                v = 5;
                exclusive = true;

            }
        }

        if (v != 5) {
            for (int i = tx1, ei = tx2; i <= ei; i++) {
                v = Game.getTileType(i, ty);
                if (goingDirection < 0 && v != 3
                        || goingDirection > 0 && !(v >= 0x03 && v <= 0x04)) {
                    continue;
                }
                if (goingDirection == -1) {
                    // Upward, the head goes to the first pixel below the ceiling row.
                    posY = ((ty + 1) * Game.tileHeight - hitBox[1]) << 8;
                } else if (goingDirection == 1) {
                    // Example with 16-pixel tiles: ground row 10 and hitBox[3] 20 put posY at
                    // pixel 139, with the feet at 159, just above row 10's first pixel at 160.
                    posY = ((ty * Game.tileHeight) - 1 - hitBox[3]) << 8;

                }

                exclusive = true;
                break;
            }
        }

        if (exclusive) {
            if (goingDirection < 0) {
                hitAbove = v;
            } else if (goingDirection > 0) {
                hitBelow = v;
            }
        }

        if (goingDirection == -1) {
            return v == 0x03;
        } else {
            return v >= 0x03 && v <= 0x04;
        }
    }

    /**
     * Used for kinds 5 and 7 through updateGuard. When the hero overlaps vertically and sits
     * inside the near horizontal edge, it is pushed out that way; failing that, it is pushed
     * vertically. Gaps over 8 pixels (2 * 1024) close 8 pixels per call, adjusted by the hero's
     * own velocity, and smaller ones snap flush. An idle kind-0 hero is not pushed.
     */
    boolean pushBack() {
        // pushes the player out of this unit's box
        if (!flags[3])
            return false;

        Unit player = GameLevel.actorSlots[Game.playerActor];
        if (player.state == 0 && player.kind == 0)
            return false;

        if (posY + (hitBox[1] << 8) > player.posY + (player.hitBox[3] << 8))
            return false;
        if (posY + (hitBox[3] << 8) < player.posY + (player.hitBox[1] << 8))
            return false;

        if (posX > player.posX) {
            int x = posX + ((hitBox[0] - player.getBounds()[2]) << 8);
            if (player.posX > x) {

                if (player.posX - x > 2 * 1024)
                    player.posX -= 2 * 1024 + player.velocityX;
                else
                    player.posX = x;
                // Re-running the hero's collision snaps it out of any solid tile the push moved it
                // into.
                player.collideHorizontal(-1, false);

                return true;
            }
        } else {
            int x = posX + ((hitBox[2] - player.getBounds()[0]) << 8);
            if (player.posX < x) {
                if (x - player.posX > 2 * 1024)
                    player.posX += 2 * 1024 - player.velocityX;
                else
                    player.posX = x;

                player.collideHorizontal(1, false);

                return true;
            }
        }

        if (posY > player.posY) {
            int y = posY + ((hitBox[3] - player.getBounds()[1]) << 8);
            if (player.posY > y) {
                if (player.posY - y > 2 * 1024)
                    player.posY -= 2 * 1024 + player.velocityY;
                else
                    player.posY = y;

                player.collideVertical(-1, false);
                return true;
            }
        } else {
            int y = posY + ((hitBox[1] - player.getBounds()[3] << 8));

            if (player.posY < y) {
                if (y - player.posY > 2 * 1024)
                    player.posY += 2 * 1024 - player.velocityY;
                else
                    player.posY = y;

                player.collideVertical(1, false);

                return true;
            }
        }
        return false;
    }

    /**
     * Horizontal-only version of pushBack, used by enemies and bosses.
     */
    boolean pushNeighbors() {
        // pushes the player out of this unit's box, horizontally only
        if (!flags[3])
            return false;

        Unit player = GameLevel.actorSlots[Game.playerActor];
        if (player.state == 0 && player.kind == 0)
            return false;

        if (posY + (hitBox[1] << 8) > player.posY + (player.hitBox[3] << 8))
            return false;
        if (posY + (hitBox[3] << 8) < player.posY + (player.hitBox[1] << 8))
            return false;

        if (posX > player.posX) {
            int x = posX + ((hitBox[0] - player.getBounds()[2]) << 8);
            if (player.posX > x) {
                if (player.posX - x > 2 * 1024)
                    player.posX -= 2 * 1024 + player.velocityX;
                else
                    player.posX = x;
                player.collideHorizontal(-1, false);
                return true;
            }
        } else {
            int x = posX + ((hitBox[2] - player.getBounds()[0]) << 8);
            if (player.posX < x) {
                if (x - player.posX > 2 * 1024)
                    player.posX += 2 * 1024 - player.velocityX;
                else
                    player.posX = x;
                player.collideHorizontal(1, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the same vertical and near-edge tests as pushBack without moving anything; used for
     * touch triggers and pickups.
     */
    boolean touchesPlayer() {

        if (!flags[3])
            return false;

        Unit player = GameLevel.actorSlots[Game.playerActor];

        if (posY + (hitBox[1] << 8) > player.posY + (player.hitBox[3] << 8))
            return false;

        if (posY + (hitBox[3] << 8) < player.posY + (player.hitBox[1] << 8))
            return false;

        if (posX > player.posX) {
            int x = posX + ((hitBox[0] - player.getBounds()[2]) << 8);
            if (player.posX > x) {
                return true;
            }
        } else {
            int x = posX + ((hitBox[2] - player.getBounds()[0]) << 8);
            if (player.posX < x) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ledge grab, needing a wall hit on the facing side. It probes the column 15 pixels past the
     * leading edge, from one box height above the top row down to the bottom row. A solid tile in
     * the column one back toward the unit fails. The first solid tile in the probe column succeeds
     * only at the top row, moving the unit to the ledge corner.
     */
    private boolean snapForward() {
        if (hitLeft != 3 && flags[0]
                || hitRight != 3 && !flags[0]) {
            return false;
        }
        int wx = ((posX >> 8) + (flags[0] ? hitBox[0] - 15 : hitBox[2] + 15)) / Game.tileWidth;
        int ax = wx + (flags[0] ? 1 : -1);
        int by = ((posY >> 8) + hitBox[3]) / Game.tileHeight;
        int ty = ((posY >> 8) + hitBox[1]) / Game.tileHeight;
        for (int i = ty - (by - ty); i <= by; i++) {
            if (Game.getTileType(ax, i) == 3) {
                return false;
            }
            if (Game.getTileType(wx, i) == 3) {
                if (i == ty) {
                    if (flags[0]) {
                        posX = ((wx + 1) * Game.tileWidth) << 8;
                    } else {
                        posX = (((wx) * Game.tileWidth) - 1) << 8;
                    }
                    // posY becomes the last pixel above that row.
                    posY = ((i) * Game.tileHeight - 1) << 8;
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Scans slots from Game.firstEnemy, skipping empty ones.
     */
    boolean bossNearby() {
        for (int i = Game.firstEnemy; i < GameLevel.slotCount; i++) {
            if (GameLevel.actorSlots[i] == null) {
                continue;
            }

            if (GameLevel.actorSlots[i].kind == 9 && GameLevel.actorSlots[i].spawned == true) {
                return true;
            }

        }
        return false;
    }

    /**
     * Up freshly pressed against a wall on the facing side turns the unit into body 2 state 23,
     * releasing old images, and clears Game.cutsceneFlag.
     */
    public boolean tryLaunch() {
        if (isUpKey(true) && (hitLeft == 3 && flags[0]
                || hitRight == 3 && !flags[0])) {
            this.startAnim(2, 23, true);
            Game.cutsceneFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Uses the same probe as snapForward but moves nothing. It succeeds when the column one tile
     * back from the probe holds solid tiles at a row and at both rows around it.
     */
    public boolean canReach() {
        if (hitLeft != 3 && flags[0]
                || hitRight != 3 && !flags[0]) {
            return false;
        }
        int wx = ((posX >> 8) + (flags[0] ? hitBox[0] - 15 : hitBox[2] + 15)) / Game.tileWidth;
        int ax = wx + (flags[0] ? 1 : -1);
        int by = ((posY >> 8) + hitBox[3]) / Game.tileHeight;
        int ty = ((posY >> 8) + hitBox[1]) / Game.tileHeight;
        for (int i = ty - (by - ty); i <= by; i++) {
            if (Game.getTileType(ax, i) == 3) {
                return false;
            }
            // check front
            if (Game.getTileType((wx - (flags[0] ? 1 : -1)), i) == 3 && Game.getTileType((wx - (flags[0] ? 1 : -1)), i + 1) == 3 && Game.getTileType((wx - (flags[0] ? 1 : -1)), i - 1) == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * Event 2 plays body 3 state 3 and event 4 plays body 2 state 10, both releasing old images;
     * other values do nothing.
     */
    public void triggerEvent(int e) {
        // events
        switch (e) {
            case 2:
                this.startAnim(3, 3, true);
                break;
            case 4:
                this.startAnim(2, 10, true);
                break;
        }
    }

    /**
     * Swaps the unit to another sprite body and starts animState. With freeOldImages, the old kind's
     * images are released once no slot uses that kind.
     */
    public void startAnim(int newKind, int animState, boolean freeOldImages) {

        // oldKind is kept to test whether its images can be released.
        int oldKind = kind;
        kind = newKind;
        // Updated before isTypeFree, so this slot no longer holds oldKind during the check.
        GameLevel.slotTypes[index] = kind;
        if (freeOldImages && GameLevel.isTypeFree(oldKind)) {
            Game.releaseImageById(oldKind);
            // The old body's image is dropped before sprite points at the new body.
            sprite.image = null;
        }

        sprite = GameLevel.bodies[newKind];

        // Resets the view offset to ±44 by facing.
        viewOffsetX = flags[0] ? -1 * 44 : 44;

        Game.loadImageById(newKind);

        sprite.selectImage();
        // changeState runs last, so it reads motion and boxes from the new body.
        changeState(animState, 1);

    }

    /**
     * Takes the first entry whose amount is 0, stopping the scan there. With all eight in use, the
     * number is dropped but hasPending is still set.
     */
    public void queueEffect(int amount, int sx, int sy) {
        hasPending = true;
        int c = 0;
        for (int j = 0; j < 8; j++) {
            if (effectQueue[j * 4] != 0) {
                c++;
            } else {
                break;
            }
        }

        if (c >= 8) {
            return;
        }

        effectQueue[c * 4] = amount;
        effectQueue[c * 4 + 1] = sx;
        effectQueue[c * 4 + 2] = sy;
        effectQueue[c * 4 + 3] = 0;
    }

    /**
     * Each draw lifts a number 3 pixels. After it is drawn at offset 30 the offset reaches 33 and
     * the entry is cleared, so each number shows for 11 draws.
     */
    public void drawEffects() {

        int shown = 0;

        if (hasPending) {
            for (int j = 0; j < 8; j++) {
                if (effectQueue[j * 4] > 0) {

                    shown++;
                    Game.drawNumber(Game.altNumImage, effectQueue[j * 4],
                            effectQueue[j * 4 + 1] - GameLevel.scrollX,
                            effectQueue[j * 4 + 2] - GameLevel.scrollY - effectQueue[j * 4 + 3], 10, 12, 0);
                    effectQueue[j * 4 + 3] = effectQueue[j * 4 + 3] + 3;
                    if (effectQueue[j * 4 + 3] > 30) {
                        for (int i = 0; i < 4; i++) {
                            effectQueue[j * 4 + i] = 0;
                        }

                    }

                }
                // Only the first five entries count toward clearing hasPending.
                if (j == 4 && shown == 0) {
                    hasPending = false;
                }
            }
        }

    }

    /**
     * Standing test against slot 0. The hero's y must lie between 1.5 times this box's top offset
     * and its bottom, and the boxes must overlap across. Example: hitBox[1] -20 allows 30 pixels
     * above the origin. A hero inside the box is lifted to its top edge.
     */
    boolean checkStack() {
        if (!flags[3])
            return false;

        Unit player = GameLevel.actorSlots[0];

        // below range
        if (posY + (hitBox[1] * 3 / 2 << 8) > player.posY)
            return false;
        // above range
        if (posY + (hitBox[3] << 8) < player.posY)
            return false;

        // left of box
        if (posX + (hitBox[0] << 8) >= player.posX + (player.hitBox[2] << 8))
            return false;
        // right of box
        if (posX + (hitBox[2] << 8) <= player.posX + (player.hitBox[0] << 8))
            return false;

        // contained in box
        if (player.posY > posY + (hitBox[1] << 8) && player.posY < posY + (hitBox[3] << 8)) {
            player.posY = posY + (hitBox[1] << 8);
        }

        return true;
    }

    /**
     * Skills spend heroStats +3 and do nothing when it is short. Skill 0 costs 30, 1 costs 80, 2
     * costs 30, 3 costs 20, 4 costs 50 and 6 costs 20, while 5 only logs. Most enter state 9 and
     * start strike units in the slots after this one.
     */
    public void castSkill(int skill) {
        switch (skill) {
            case 0:

                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 30) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 30;

                    changeState(9, 1);
                    // Seven body-12 strikes go in slots index + 1 to + 7, spaced 30 pixels across
                    // from scrollX + 50. Each sits 30 pixels higher than the last, starting at the
                    // view top.
                    for (int k = 0; k < 7; ++k) {
                        GameLevel.actorSlots[index + (k * 1) + 1].startAnim(12, 1, false);
                        GameLevel.actorSlots[index + (k * 1) + 1].posX = (GameLevel.scrollX + 50 + k * 30) << 8;
                        GameLevel.actorSlots[index + (k * 1) + 1].posY = (GameLevel.scrollY - k * 30) << 8;
                    }

                    Game.startSkillBackdrop(0, 0);
                }

                break;
            case 1:
                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 80) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 80;
                    Game.activateSkill(index);
                }
                break;

            case 2:

                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 30) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 30;

                    changeState(9, 1);

                    for (int k = 0; k < 7; ++k) {
                        // States alternate 1, 3, 1 and so on by k % 2, and the shift applies to
                        // the whole x sum.
                        GameLevel.actorSlots[index + (k * 1) + 1].startAnim(11, 1 + (k % 2) * 2, false);
                        GameLevel.actorSlots[index + (k * 1) + 1].posX = GameLevel.scrollX
                                + Math.abs((Game.random.nextInt() % Game.viewWidth - 20)) << 8;
                        GameLevel.actorSlots[index + (k * 1) + 1].posY = (GameLevel.scrollY - k * 30) << 8;
                    }
                    Game.startSkillBackdrop(0, 0);
                }
                break;

            case 3:
                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 20) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 20;

                    // Only kind 0 enters state 8; kind 17 pays the cost without an animation.
                    if (kind == 0)
                        changeState(8, 1);
                }
                break;

            case 4:

                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 50) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 50;

                    changeState(9, 1);
                    int msdInit[] = new int[] { 100, 0, 200, 300, 400 };
                    // variant 5, the default, places pairs in slots index + 1 to + 10 at the
                    // heights in msdInit, and for k 4 it starts only the even slot, at three
                    // quarters of the view width. Variant 1 places one pair at mid-view.
                    for (int k = 0; k < variant; ++k) {

                        if (variant == 1) {

                            GameLevel.actorSlots[index + (k * 2) + 1].startAnim(14, 2, false);
                            GameLevel.actorSlots[index + (k * 2) + 1].posX = (GameLevel.scrollX
                                    + Math.abs((Game.random.nextInt() % Game.viewWidth - 20))) << 8;
                            GameLevel.actorSlots[index + (k * 2) + 1].posY = (GameLevel.scrollY - k * 30) << 8;

                            GameLevel.actorSlots[index + (k * 2) + 2].startAnim(14, 0, false);
                            GameLevel.actorSlots[index + (k * 2) + 2].posX = (GameLevel.scrollX + Game.viewWidth / 2) << 8;
                            GameLevel.actorSlots[index + (k * 2) + 2].posY = (GameLevel.scrollY - k * 30) << 8;

                        } else if (variant == 3) {
                            GameLevel.actorSlots[index + (k * 2) + 1].startAnim(14, 2, false);
                            GameLevel.actorSlots[index + (k * 2) + 1].posX = (GameLevel.scrollX
                                    + Math.abs((Game.random.nextInt() % Game.viewWidth - 20))) << 8;
                            GameLevel.actorSlots[index + (k * 2) + 1].posY = (GameLevel.scrollY - msdInit[k]) << 8;

                            GameLevel.actorSlots[index + (k * 2) + 2].startAnim(14, 0, false);
                            GameLevel.actorSlots[index + (k * 2) + 2].posX = (GameLevel.scrollX + ((k % 3 + 1) * Game.viewWidth / 4))
                                    << 8;
                            GameLevel.actorSlots[index + (k * 2) + 2].posY = (GameLevel.scrollY - msdInit[k]) << 8;

                        } else if (variant == 5) {

                            if (k != 4) {
                                GameLevel.actorSlots[index + (k * 2) + 1].startAnim(14, 2, false);
                                GameLevel.actorSlots[index + (k * 2) + 1].posX = (GameLevel.scrollX
                                        + Math.abs((Game.random.nextInt() % Game.viewWidth - 20))) << 8;
                                GameLevel.actorSlots[index + (k * 2) + 1].posY = (GameLevel.scrollY - msdInit[k]) << 8;
                            }

                            GameLevel.actorSlots[index + (k * 2) + 2].startAnim(14, 0, false);
                            if (k != 4) {
                                GameLevel.actorSlots[index + (k * 2) + 2].posX = (GameLevel.scrollX + ((k % 3 + 1) * Game.viewWidth / 4))
                                        << 8;
                                GameLevel.actorSlots[index + (k * 2) + 2].posY = (GameLevel.scrollY - msdInit[k]) << 8;
                            } else {
                                GameLevel.actorSlots[index + (k * 2) + 2].posX = (GameLevel.scrollX + 3 * Game.viewWidth / 4) << 8;
                                GameLevel.actorSlots[index + (k * 2) + 2].posY = (GameLevel.scrollY - msdInit[k]) << 8;
                            }
                        }
                    }

                    Game.startSkillBackdrop(0, 0);
                }

                break;

            case 5:
                System.out.println("雷电术");
                break;

            case 6:
                if (Game.heroStats[Game.avatarIndex * 9 + 3] >= 20) {
                    Game.heroStats[Game.avatarIndex * 9 + 3] -= 20;
                    System.out.println("冰刺");
                    changeState(9, 1);

                    // Slot index + 1 starts as body 31 state 0 at this unit's position, handled by
                    // updateSpawn.
                    GameLevel.actorSlots[index + 1].posX = posX;
                    GameLevel.actorSlots[index + 1].posY = posY;
                    GameLevel.actorSlots[index + 1].startAnim(31, 0, false);

                }
                break;

        }

    }

}
