package com.example.magicalcharacters.attachment;

/**
 * Game tick of each skill's and spell's last cast; the handlers compute the time left as
 * {@code cooldown - (now - lastCast)}. refresherUntil is an end tick instead.
 */
public class PlayerCooldownData {
    /**
     * Far enough in the past that every cooldown has run out in a new world, yet small enough that
     * {@code now - LONG_AGO} cannot overflow the way Long.MIN_VALUE would.
     */
    private static final long LONG_AGO = -100_000L;

    public long skillZ = LONG_AGO, skillX = LONG_AGO, skillC = LONG_AGO, skillV = LONG_AGO;
    public long coldSnap = LONG_AGO, ghostWalk = LONG_AGO, iceWall = LONG_AGO, tornado = LONG_AGO, emp = LONG_AGO,
            alacrity = LONG_AGO, sunStrike = LONG_AGO, chaosMeteor = LONG_AGO, deafeningBlast = LONG_AGO;
    public long refresherUntil;
}
