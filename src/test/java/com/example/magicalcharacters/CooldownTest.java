package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Heart Collector Z costs its caster 2 health when it acts, which shows whether a press acted. */
class CooldownTest {

    /** A press on cooldown shows the seconds left on the HUD; with the game rule off the same presses both act. */
    @Test
    void pressOnCooldownReportsSecondsUnlessTheRuleIsOff() {
        HostSession s = HostSession.as("2 - Heart Collector");
        s.run("key z", "tick 11", "key z", "tick 1");
        assertEquals(18.0F, s.player().getHealth());
        assertTrue(s.run("render").contains("hud: Z: 5s"));
        s.run("gamerule enableMagicCooldown false", "key z", "tick 11", "key z", "tick 1");
        assertEquals(14.0F, s.player().getHealth());
    }

    /**
     * remaining = cooldown - (now - last): a new player's skill is ready, one tick short of the
     * 100-tick cooldown still reports 1 s, and at exactly 100 ticks the skill acts again.
     */
    @Test
    void cooldownRunsOutAtExactlyItsLength() {
        HostSession s = HostSession.as("2 - Heart Collector");
        s.run("key z", "tick 99", "key z", "tick 1");
        assertEquals(18.0F, s.player().getHealth());
        assertTrue(s.run("render").contains("hud: Z: 1s"));
        s.run("key z", "tick 1");
        assertEquals(16.0F, s.player().getHealth());
    }
}
