package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' achievements, which no registry serves: each player's unlocked ids,
 * kept in memory. The achievements screen's intent lists them under EXTRA_UNLOCKED.
 */
public class AchievementsClient {
    public static final String EXTRA_UNLOCKED = "unlocked";

    private static final Map<String, ArrayList<String>> sUnlocked = new HashMap<>();

    private final ArrayList<String> mUnlocked;

    AchievementsClient(String player) {
        if (!sUnlocked.containsKey(player)) {
            sUnlocked.put(player, new ArrayList<String>());
        }
        mUnlocked = sUnlocked.get(player);
    }

    public void unlock(String id) {
        if (!mUnlocked.contains(id)) {
            mUnlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        return new Task<>(intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(mUnlocked)), null);
    }
}
