// Stand-in for Play Games Services v2 PlayGames: sign-in fails unless a test sets a player; achievements kept in memory.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every client reads one static test player and one static achievement map, so all activities
 * share the same state, kept only in memory, unlike the real service, which keeps achievement
 * progress on its servers.
 */
public final class PlayGames {
    /** Real status codes: CommonStatusCodes.SIGN_IN_REQUIRED and GamesStatusCodes for achievements. */
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int ACHIEVEMENT_UNKNOWN = 3001;
    private static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    /** The signed-in player; null: sign-in is cancelled. */
    private static String sTestPlayerId;
    /** The game's achievements, as set up in the Play Console; a test adds them. */
    private static final Map<String, Entry> sAchievements = new LinkedHashMap<>();

    private PlayGames() {
    }

    /** For tests: the player a sign-in gives (null: sign-in is cancelled). */
    public static synchronized void setTestAccount(String playerId) {
        sTestPlayerId = playerId;
    }

    /** For tests: declares an achievement; totalSteps 0 makes it a standard one, more an incremental one. */
    public static synchronized void addTestAchievement(String id, String name, int totalSteps, boolean hidden) {
        sAchievements.put(id, new Entry(id, name, totalSteps, hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // Reports the current state and shows nothing; the real signIn() opens the Play
                // Games sign-in prompt.
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<Void> unlockImmediate(String id) {
                return change(id, 0, false, false);
            }

            @Override
            public Task<Boolean> incrementImmediate(String id, int numSteps) {
                return change(id, numSteps, true, true);
            }

            @Override
            public Task<Boolean> setStepsImmediate(String id, int numSteps) {
                return change(id, numSteps, false, true);
            }

            @Override
            public Task<Void> revealImmediate(String id) {
                return change(id, -1, false, false);
            }

            @Override
            public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
                synchronized (PlayGames.class) {
                    if (!signedIn()) {
                        return Tasks.forException(error(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
                    }
                    List<Achievement> list = new ArrayList<>();
                    for (Entry entry : sAchievements.values()) {
                        list.add(entry.copy());
                    }
                    return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
                }
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                if (!signedIn()) {
                    return Tasks.forException(error(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
                }
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
            }
        };
    }

    private static synchronized boolean signedIn() {
        return sTestPlayerId != null;
    }

    private static ApiException error(int code, String message) {
        return new ApiException(new Status(code, message));
    }

    /**
     * Applies one change: on an incremental achievement adds steps (add) or raises them to steps (set);
     * otherwise steps -1 reveals and 0 unlocks. An incremental change answers whether it is now unlocked.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <T> Task<T> change(String id, int steps, boolean add, boolean incremental) {
        if (!signedIn()) {
            return Tasks.forException(error(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        Entry entry = sAchievements.get(id);
        if (entry == null) {
            return Tasks.forException(error(ACHIEVEMENT_UNKNOWN, "STATUS_ACHIEVEMENT_UNKNOWN"));
        }
        if (incremental && entry.type != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(error(ACHIEVEMENT_NOT_INCREMENTAL, "STATUS_ACHIEVEMENT_NOT_INCREMENTAL"));
        }
        if (incremental) {
            entry.currentSteps = Math.min(entry.totalSteps, Math.max(add ? entry.currentSteps + steps : steps, entry.currentSteps));
            if (entry.currentSteps == entry.totalSteps) {
                entry.state = Achievement.STATE_UNLOCKED;
            } else if (entry.state == Achievement.STATE_HIDDEN) {
                entry.state = Achievement.STATE_REVEALED;
            }
        } else if (steps < 0) {
            if (entry.state == Achievement.STATE_HIDDEN) {
                entry.state = Achievement.STATE_REVEALED;
            }
        } else {
            entry.state = Achievement.STATE_UNLOCKED;
            entry.currentSteps = entry.totalSteps;
        }
        entry.lastUpdated = System.currentTimeMillis();
        return (Task<T>) Tasks.forResult(incremental ? (Object) (entry.state == Achievement.STATE_UNLOCKED) : null);
    }

    /** One achievement of the game and the player's progress on it. */
    private static final class Entry implements Achievement {
        final String id;
        final String name;
        final int type;
        final int totalSteps;
        int state;
        int currentSteps;
        long lastUpdated;

        Entry(String id, String name, int totalSteps, int state) {
            this.id = id;
            this.name = name;
            this.type = totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
            this.totalSteps = totalSteps;
            this.state = state;
        }

        Entry copy() {
            Entry copy = new Entry(id, name, totalSteps, state);
            copy.currentSteps = currentSteps;
            copy.lastUpdated = lastUpdated;
            return copy;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            // Always empty here; the real getter gives the description set in the Play Console.
            return "";
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }

        @Override
        public long getXpValue() {
            // Always 0 here; the real value is the XP set in the Play Console.
            return 0;
        }

        @Override
        public long getLastUpdatedTimestamp() {
            return lastUpdated;
        }

        @Override
        public Uri getRevealedImageUri() {
            return null;
        }

        @Override
        public Uri getUnlockedImageUri() {
            return null;
        }
    }
}
