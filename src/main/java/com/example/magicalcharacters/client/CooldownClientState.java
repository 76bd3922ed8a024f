package com.example.magicalcharacters.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cooldowns the server reported for this player, by label ("Z", "X", "C", "V" or a spell letter).
 * End times are kept rather than seconds, so the shown value counts down between packets.
 */
public final class CooldownClientState {
    private static final Map<String, Long> END_MILLIS = new LinkedHashMap<>();

    private CooldownClientState() {}

    /** Zero or less clears the label. */
    public static void set(String label, int seconds) {
        if (seconds <= 0) {
            END_MILLIS.remove(label);
        } else {
            END_MILLIS.put(label, System.currentTimeMillis() + seconds * 1000L);
        }
    }

    /** Whole seconds left per label, rounded up, in first-seen order; expired labels are dropped. */
    public static Map<String, Integer> remaining() {
        long now = System.currentTimeMillis();
        END_MILLIS.values().removeIf(end -> end <= now);
        Map<String, Integer> left = new LinkedHashMap<>();
        END_MILLIS.forEach((label, end) -> left.put(label, (int) ((end - now + 999) / 1000)));
        return left;
    }
}
