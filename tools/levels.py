#!/usr/bin/env python3
"""Writes the placeholder level data into src/main/resources:
/a.bin (sprite bodies, one per Unit kind 0..32), /script{N}.bin and /p{N}.bin for levels 0..24.
Layouts: /work/shared/resources.md. Run: python3 tools/levels.py"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------- bodies (/a.bin)
# Frames shared by every body: 0 stand, 1 stand + attack box, 2 empty (draws nothing),
# 3 crouch (shorter), 4 small missile with attack box.
STAND, ATTACK, EMPTY, CROUCH, MISSILE = range(5)

# A state is (entries, vx, vy, ax, ay); entries = [(frame, ticks)], velocities 8.8 fixed point.
def st(entries, vx=0, vy=0, ax=0, ay=0):
    return (entries, vx, vy, ax, ay)

G = 0x70                                    # gravity of jumps and falls
IDLE = st([(STAND, 6), (STAND, 6)])
WALK = st([(STAND, 4), (STAND, 4)], 0x100)
HOLD = st([(STAND, 8)])
NONE = st([(EMPTY, 8)])
HIT = st([(STAND, 3), (ATTACK, 4), (STAND, 3)])
FALL = st([(MISSILE, 30)], 0, 0x500)        # projectile dropped from above the view
BURST = st([(MISSILE, 4)] * 3)
FLY = st([(MISSILE, 20)], 0x400)

# Player (updatePlayer): 0 idle, 1 walk, 2 hurt, 3 dying -> 20 dead, 4-5-6 jump/rise/fall, 7 crouch
# walk, 8 throw, 9 cast, 11 crouch, 12-13-14 double jump, 15 land, 16 after throw, 18 halted.
PLAYER = {0: IDLE, 1: st([(STAND, 4), (STAND, 4)], 0x200), 2: st([(STAND, 8)], -0x100),
          3: st([(STAND, 30)]), 4: st([(STAND, 6)], 0x100, -0x700, 0, G),
          5: st([(STAND, 6)], 0x100, -0x100, 0, G), 6: st([(STAND, 8)], 0x100, 0x100, 0, G),
          7: st([(CROUCH, 4), (CROUCH, 4)], 0x100), 8: st([(STAND, 4), (ATTACK, 6)]),
          9: st([(STAND, 10)]), 11: st([(CROUCH, 8)]),
          12: st([(STAND, 6)], 0x100, -0x600, 0, G), 13: st([(STAND, 6)], 0x100, -0x100, 0, G),
          14: st([(STAND, 8)], 0x100, 0x100, 0, G), 15: st([(CROUCH, 4)]), 16: st([(STAND, 10)]),
          18: st([(STAND, 8)], 0, 0, 0, G), 20: st([(CROUCH, 60)])}
# Bosses (updateFight): 0 idle, 1 walk, 2 attack, 3 special move, 4 hurt.
BOSS = {0: IDLE, 1: WALK, 2: st([(STAND, 6), (ATTACK, 6), (STAND, 6)]),
        3: st([(STAND, 10)] * 3), 4: st([(STAND, 6)])}

# kind: (imageId, width, height, state count, {state: spec}); unlisted states get one frame.
# imageId = kind except 25 (its own sheet, shiqiang, is loaded on level 18 only, while the
# scripts of levels 22/23 use kind 25 walkers: heitaoguai is loaded on levels 0..23).
BODIES = {
    0: (0, 24, 48, 21, PLAYER),
    # 1: state 0 the exit door; 1..10 hidden markers (8 follows the player, 9 slot stats1)
    1: (1, 16, 32, 11, {s: (IDLE if s == 0 else NONE) for s in range(11)}),
    # 2: the hero's attack combo (updateHeroAttack), 3/4: enemies (updateDecide) 0 idle 1 walk 2 hit 3 die
    2: (2, 24, 48, 24, {0: HIT, 1: HIT, 2: HIT}),
    3: (3, 28, 44, 4, {0: IDLE, 1: WALK, 2: st([(STAND, 5), (ATTACK, 5), (STAND, 5)]), 3: st([(CROUCH, 24)])}),
    5: (5, 32, 48, 3, {0: IDLE, 1: HIT, 2: HOLD}),
    6: (6, 32, 32, 6, {s: st([(ATTACK, 8)]) for s in range(6)}),
    8: (8, 32, 32, 6, {0: IDLE, 1: HIT}),
    9: (9, 32, 24, 3, {1: st([(STAND, 4), (STAND, 4)], 0x80), 2: st([(ATTACK, 7)] * 3)}),
    10: (10, 32, 64, 1, {0: st([(ATTACK, 8), (STAND, 8)])}),
    11: (11, 16, 16, 5, {0: BURST, 1: FALL, 2: BURST, 3: FALL, 4: BURST}),
    12: (12, 16, 16, 3, {0: BURST, 1: FALL, 2: BURST}),
    13: (13, 16, 16, 2, {0: st([(MISSILE, 16)], 0x400), 1: st([(MISSILE, 20)] * 2, 0, 0x500)}),
    14: (14, 16, 16, 8, {s: (BURST if s % 2 else FALL) for s in range(8)}),
    15: (15, 48, 48, 2, {0: st([(ATTACK, 10)] * 2), 1: st([(ATTACK, 10)] * 2)}),
    16: (16, 32, 32, 1, {0: st([(ATTACK, 8), (STAND, 8)])}),
    17: (17, 24, 48, 21, PLAYER),
    18: (18, 24, 48, 5, {0: st([(STAND, 4), (STAND, 6)]), 1: FLY, 2: BURST, 3: FLY, 4: HOLD}),
    23: (23, 48, 80, 6, {**BOSS, 5: st([(MISSILE, 100)], 0x400)}),
    24: (24, 24, 48, 2, {0: IDLE, 1: WALK}),
    25: (3, 28, 44, 8, {s: (IDLE if s in (0, 2) else WALK) for s in range(8)}),
    26: (26, 28, 44, 2, {0: IDLE, 1: WALK}),
    27: (27, 28, 44, 1, {0: WALK}),
    28: (28, 32, 32, 4, {}),
    30: (30, 48, 16, 5, {2: st([(STAND, 8)], 0, 0x100), 4: st([(STAND, 8)], 0, -0x100)}),
    31: (31, 16, 32, 3, {0: st([(ATTACK, 4)] * 3), 1: st([(ATTACK, 4)] * 2), 2: st([(EMPTY, 1)])}),
    32: (32, 16, 16, 3, {}),
}
BODIES[4] = (4,) + BODIES[3][1:]
# Enemy-side art faces left: for these units flags[0] (flipped) means facing right (Unit.facesTarget,
# shouldTurn, updateChase), so their walk speeds and attack boxes point left, and flipping turns
# them right. The hero side (0, 2, 17, 18, their shots, 24) faces right.
ENEMY_ART = (3, 4, 5, 6, 7, 8, 9, 10, 16, 19, 20, 21, 22, 23, 25, 26, 27, 28)
BODIES[7] = (7,) + BODIES[5][1:]
BODIES[29] = (29,) + BODIES[24][1:]
for k in (19, 20, 21, 22):
    BODIES[k] = (k, 48, 80, 5, BOSS)


def body(kind):
    image, w, h, count, states = BODIES[kind]
    reach = 48 if h >= 80 else 28
    out = struct.pack('>HH', image, 3) + bytes([0, 0, w, h, 0, 0, w, h * 2 // 3, 0, 0, 16, 16])
    box = (-(w // 2), -h, w // 2, 0)
    hit = (w // 2 - 6, -h * 3 // 4, w // 2 + reach, -h // 4)
    if kind in ENEMY_ART:
        hit = (-hit[2], hit[1], -hit[0], hit[3])
    small = (-8, -16, 8, 0)
    frames = [(0, box, None), (0, box, hit), (None, (0, 0, 0, 0), None),
              (1, (box[0], -h * 2 // 3, box[2], 0), None), (2, small, small)]
    out += struct.pack('>H', len(frames))
    for region, bbox, abox in frames:
        if region is None:
            out += bytes([0, 0])
        else:
            dx, dy = (-8, -16) if region == 2 else (-(w // 2), -h if region == 0 else -h * 2 // 3)
            out += bytes([0, 1]) + struct.pack('>BBbb', region, 0, dx, dy)
        out += struct.pack('>8b', *(bbox + (abox or (0, 0, 0, 0))))
    out += struct.pack('>H', count)
    for s in range(count):
        entries, vx, vy, ax, ay = states.get(s, HOLD)
        if kind in ENEMY_ART:
            vx, ax = -vx, -ax
        out += struct.pack('>BB', 2 * len(entries) + 10, len(entries))
        for frame, ticks in entries:
            out += struct.pack('>Bb', frame, ticks)
        out += struct.pack('>B4h', 0, vx, vy, ax, ay)
    return out


# ---------------------------------------------------------------- levels
# Start of the player in each level: {facing, x, y} as Game.playerStart holds it. Set by the
# code for 0, 5, 9, 13, 24 (stage select), 17 (story), 23 (exit fade of 22), 19 (level 20 ends
# with scene 39: 288, 415); 22 keeps 19's (boss death changes no offsets); the rest come from
# the exit markers below.
START = {0: (23, 559), 5: (16, 559), 9: (23, 607), 13: (23, 591), 17: (144, 527),
         19: (288, 415), 22: (288, 415), 23: (60, 559), 24: (40, 415)}
# Exit marker (kind 1, state 0): level -> next level (Game.nextLevel). 20 -> 19, 22 -> 23 and
# 23 -> screen 102 are forced by the exit fade; 20's nextLevel is only committed when 19 ends
# (commitPendingChange after 19 -> 22), so it carries 22.
NEXT = {0: 1, 1: 2, 2: 3, 3: 4, 5: 6, 6: 7, 7: 8, 9: 10, 10: 11, 11: 12, 13: 14, 14: 15,
        15: 16, 17: 18, 18: 21, 21: 20, 20: 22, 22: 23, 23: 23}
# Units after the player and slots 1..11, made by u(): x None puts it at the player; flip sets
# flag bit 0 (hero art: faces left; enemy art: faces right); lo, hi: patrol limits (minX, maxX).
# HELPERS: the six slots a boss's special move borrows (index + 1 .. + 6): stats1 1 marks the
# boss side, and the helper whose stats0 is 3 (kind 20) or 6 (kinds 22, 23) sends the boss back
# to state 0. The slot before a boss carries kind 23's shot (index - 1).
def u(kind, state, x=None, s0=0, s1=0, flip=False, lo=0, hi=0):
    return (kind, state, x, s0, s1, flip, lo, hi)
SHOT = [u(1, 8)]
HELPERS = [u(1, 8, s0=k, s1=1) for k in range(1, 7)]
def boss(kind, x=864, s0=0, lo=0, hi=0):
    return SHOT + [u(kind, 0, x, s0, lo=lo, hi=hi)] + HELPERS
# Levels that end when their boss dies (Unit.takePlayerHit), and the scripted units. Kind 24 walks
# right and starts 17 and 19 (updateLaunch past x 150 / 288). Dialogue closings move fixed slots:
# on 19 scene 41 starts slot 20 (a waiting boss-kind unit that walks off right and then starts
# 21), scene 44 sets stats1 of 22, 23, wakes the boss in 13 (stats0 1 -> 0) and fences the view
# to x 168..500 (so the boss patrols inside); on 22 scene 45 walks 12, 13 right and 47 turns 14
# into a kind 23 that needs helpers; on 23 scenes 56, 58 use 12. Kinds 25 and 23 are made at
# load; the kind 21 pair stands within 390 px of x 0 so the loader makes them before scene 41.
LEVEL_UNITS = {
    1: [u(30, 0, 200, 1, lo=495, hi=559)],  # a lift that rises 64 px from the ground and comes back
    4: boss(19), 8: boss(20, 200), 12: boss(21), 16: boss(22), 24: boss(23, 200),
    17: [u(24, 1, 40)],
    19: boss(23, 440, 1, 200, 470) + [u(21, 0, 360, 1, flip=True), u(21, 0, 380, 1, flip=True),
                                      u(25, 0, 150), u(25, 0, 170), u(24, 1, 200)],
    22: [u(25, 0, 200, flip=True), u(25, 0, 230, flip=True), u(25, 0, 260)] + HELPERS,
    23: [u(25, 0, 200)]}
BOSS_LEVELS = (4, 8, 12, 16, 19, 24)
NO_ENEMIES = (19, 24)                       # 19: fenced arena; 24: its enemy sheets are not loaded
WIDTH = 64                                  # columns: 1024 px
# Kinds 20 and 23 leave the level bounds unchecked while the hero is over 264 px away (Unit.move,
# updateFight), so their levels are arenas of one view, in which he is always nearer.
ARENAS = (8, 24)
ACTIVE, FLIP = 8, 1


def width(n):
    return 16 if n in ARENAS else WIDTH


def start(n):
    return START.get(n, (40, 559))


def rec(kind, state, flags, x, y, s0=0, s1=0, s2=0, s3=0, lo=0, hi=0):
    return struct.pack('>bbBBbbbHHHHHH', kind, state, flags, 0, 0, s0, s1, x, y, lo, hi, s2, s3)


def script(n):
    x0, y0 = start(n)
    units = [rec(0, 0, ACTIVE, x0, y0)]
    # slots 1..11: hidden markers that follow the player; spells and throws borrow them
    # (slot index + 1 .. + 11), and the one whose stats0 matches releases the player again.
    units += [rec(1, 8, ACTIVE, x0, y0, s0=k) for k in range(1, 12)]
    units += [rec(k, st_, ACTIVE | (FLIP if flip else 0), x0 if x is None else x, y0, s0=s0, s1=s1,
                  s3=1 if 19 <= k <= 23 else 0, lo=lo, hi=hi)
              for k, st_, x, s0, s1, flip, lo, hi in LEVEL_UNITS.get(n, [])]
    if n not in NO_ENEMIES:
        xs = [x for x in (x0 + 360, x0 + 560, x0 + 760) if x <= width(n) * 16 - 200]
        units += [rec(3 + i % 2, 0, ACTIVE, x, y0) for i, x in enumerate(xs)]   # facing left
    if n not in BOSS_LEVELS:
        nx = NEXT[n]                        # exit door: next level and its start
        sx, sy = start(nx)
        units.append(rec(1, 0, ACTIVE, WIDTH * 16 - 48, y0, s0=nx, s1=0, s2=sx, s3=sy))
    data = b''.join(units)
    return struct.pack('>h', len(data)) + data


def tile_map(n):
    x0, y0 = start(n)
    ground = (y0 + 1) // 16                 # row under the feet
    h = max(20, ground + 3)
    front, back = bytearray(), bytearray()
    for r in range(h):
        for c in range(width(n)):
            if r >= ground:
                front += bytes([0x02, 1 if r == ground else 17])      # solid
            elif r == ground - 4 and c % 16 in (8, 9, 10):
                front += bytes([0x08, 2])                              # one-way platform
            else:
                front += b'\xff\xff'
            back += bytes([0x00, 33]) if (r + c) % 6 == 0 and r < ground else b'\xff\xff'
    return struct.pack('>4H', width(n), h, 16, 16) + bytes(front) + bytes(back)


def main():
    with open(os.path.join(OUT, 'a.bin'), 'wb') as f:
        f.write(struct.pack('>H', 33) + b''.join(body(k) for k in range(33)))
    for n in range(25):
        with open(os.path.join(OUT, 'script%d.bin' % n), 'wb') as f:
            f.write(script(n))
        with open(os.path.join(OUT, 'p%d.bin' % n), 'wb') as f:
            f.write(tile_map(n))


if __name__ == '__main__':
    main()
