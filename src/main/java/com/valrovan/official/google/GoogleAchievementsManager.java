/*
 * Routes the game's achievement requests to the Google Play Games achievements client and makes
 * sure the player is signed in first. Each public action wraps its work in a Runnable and hands it
 * to ensureAuthenticated. That method either runs the action at once or queues it in
 * pendingActions while a single sign-in attempt runs through startSignIn. A successful sign-in
 * drains the queue in order outside the lock. A failed one drops the queue and returns to idle, so
 * the next call tries again. Achievement data from load is reported as JSON through
 * CallbackHandler.compatCallback.
 */
package com.valrovan.official.google;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.open.CallbackHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. All sign-in state and the action queue live on that
 * instance, so every caller shares the same sign-in attempt.
 */
public class GoogleAchievementsManager {
    /**
     * Of these keys, only METHOD_KEY_LOAD is used in this class, as the method name passed to the
     * callback along with the load results.
     */
    public static final String METHOD_KEY_UNLOCK = "unlockAchievements";
    public static final String METHOD_KEY_INCREMENT = "incrementAchievements";
    public static final String METHOD_KEY_SET_STEPS = "setAchievementsSteps";
    public static final String METHOD_KEY_REVEAL = "revealAchievements";
    public static final String METHOD_KEY_LOAD = "loadAchievementsInfo";
    public static final String METHOD_KEY_SHOW = "showAchievements";

    /**
     * Request code passed to startActivityForResult when the achievements UI opens, and matched
     * again in onActivityResult.
     */
    private static final int RC_ACHIEVEMENT_UI = 36867;

    private static final String TAG = "GoogleAchievements";

    private GamesSignInClient gamesSignInClient;
    /**
     * Holds one of the three STATE_ values below. It is volatile so that the unlocked fast-path
     * read in ensureAuthenticated sees writes made under the pendingActions lock.
     */
    private volatile int signInState = STATE_IDLE;

    private static final int STATE_IDLE         = 0;
    private static final int STATE_SIGNING_IN   = 1;
    private static final int STATE_AUTHENTICATED = 2;

    /**
     * Actions waiting for a sign-in in progress. The queue also serves as the lock that guards
     * signInState changes together with the queue contents. LinkedList is not thread-safe on its
     * own, so every access goes through synchronized(pendingActions).
     */
    private final Queue<Runnable> pendingActions = new LinkedList<>();
    /**
     * The activity given to setup, held weakly so this long-lived singleton does not keep it
     * alive. startSignIn checks it and re-runs setup once it is finishing, destroyed or collected.
     */
    private WeakReference<Activity> mActivityRef;

    // singleton
    private static volatile GoogleAchievementsManager INSTANCE;

    private GoogleAchievementsManager() {}

    /**
     * Double-checked locking. The volatile INSTANCE lets the unlocked first check skip
     * synchronization once the instance exists. The second check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static GoogleAchievementsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GoogleAchievementsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoogleAchievementsManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Initializes the Play Games SDK and creates the sign-in client for this activity. It should
     * run before any achievement action, and startSignIn also re-runs it with the requesting
     * activity when needed.
     */
    public void setup(Activity activity) {
        LogUtil.Info.i(TAG, "setup");
        mActivityRef = new WeakReference<>(activity);
        PlayGamesSdk.initialize(activity);
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
    }

    /**
     * Returns true only when the reference holds an activity that is neither finishing nor
     * destroyed. A null reference or a collected activity gives false.
     */
    private static boolean isActivityAlive(WeakReference<Activity> ref) {
        if (ref == null) {
            return false;
        }
        Activity activity = ref.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Ensure Google Play Games is authenticated before executing the action.
     */
    private void ensureAuthenticated(Activity activity, Runnable action) {
        // Fast path without the lock: once authenticated, actions run directly on the calling
        // thread. No code in this class moves the state back out of STATE_AUTHENTICATED, so after
        // one success, sign-in is never checked again.
        if (signInState == STATE_AUTHENTICATED) {
            action.run();
            return;
        }
        // Sync queuing and state update
        synchronized (pendingActions) {
            if (action != null) {
                pendingActions.add(action);
            }
            if (signInState == STATE_SIGNING_IN) {
                // Sign-in in progress, action has been queued, return directly
                LogUtil.Info.i(TAG, "sign-in in progress, action queued, pending count: " + pendingActions.size());
                return;
            }
            signInState = STATE_SIGNING_IN;
        }
        // Sign-in starts outside the lock, and its completion callbacks take the lock again to
        // change the state.
        startSignIn(activity);
    }

    private void startSignIn(Activity activity) {
        LogUtil.Info.i(TAG, "startSignIn");

        // Recovers when setup was never called or its activity is gone, by running setup with the
        // activity of the current request.
        if (gamesSignInClient == null || !isActivityAlive(mActivityRef)) {
            LogUtil.Info.i(TAG, "gamesSignInClient is null or setup activity is stale, re-setup");
            setup(activity);
        }
        // Held weakly because the sign-in tasks may finish after the activity is destroyed. It is
        // only used to show the failure toast.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        gamesSignInClient.isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        // A failed check task is treated the same as a signed-out result and falls
                        // through to signIn.
                        boolean isAuthenticated =
                                task.isSuccessful() && task.getResult().isAuthenticated();

                        if (isAuthenticated) {
                            onSignInSuccess();
                        } else {
                            // Perform interactive sign-in
                            gamesSignInClient.signIn()
                                    .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                        @Override
                                        public void onComplete(Task<AuthenticationResult> signInTask) {
                                            // Either outcome ends the attempt: success runs the
                                            // queued actions, and anything else drops them.
                                            if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                                                onSignInSuccess();
                                            } else {
                                                onSignInFailed(activityRef.get());
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * The state switch and the queue copy happen in one locked step, so no action queued before
     * the switch is lost between them.
     */
    private void onSignInSuccess() {
        LogUtil.Info.i(TAG, "signIn success");
        Queue<Runnable> snapshot;
        synchronized (pendingActions) {
            signInState = STATE_AUTHENTICATED;
            snapshot = new LinkedList<>(pendingActions);
            pendingActions.clear();
        }
        // Run the queued actions outside the lock
        while (!snapshot.isEmpty()) {
            Runnable action = snapshot.poll();
            if (action != null) {
                // Actions run in the order they were queued. If one throws, the error is logged
                // and the rest still run.
                try {
                    action.run();
                } catch (Exception e) {
                    LogUtil.Info.i(TAG, "pending action error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Resets to IDLE and discards every queued action, so those requests are never retried; the
     * next public call starts a fresh sign-in. The toast appears only while the activity is alive,
     * and a null activity gives false through isActivityAlive.
     */
    private void onSignInFailed(Activity activity) {
        LogUtil.Info.i(TAG, "signIn failed");
        int count;
        synchronized (pendingActions) {
            count = pendingActions.size();
            pendingActions.clear();
            signInState = STATE_IDLE;
        }
        LogUtil.Info.i(TAG, "signIn failed, dropped " + count + " pending actions");
        if (isActivityAlive(new WeakReference<>(activity))) {
            Toast.makeText(activity, "Google signIn failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlocks the specified achievement
     *
     * @param activity      Current Activity
     * @param achievementId Google Play Games Console achievement ID
     */
    public void unlock(Activity activity, String achievementId) {
        // The activity is captured weakly because the Runnable may wait in the queue until sign-in
        // finishes, possibly after the activity is gone.
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                // Checked when the action runs rather than when it is queued. A stale activity
                // makes the request drop with only a log entry.
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "unlock: activity is stale, skipping");
                    return;
                }
                LogUtil.Info.i(TAG, "unlock: id=" + achievementId);

                OnFailureListener failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.Info.i(TAG, "unlock sent failure, id=" + achievementId + ", error=" + e.getMessage());
                    }
                };

                OnSuccessListener<Void> successListener = new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogUtil.Info.i(TAG, "unlock sent success, id=" + achievementId);
                    }
                };

                // unlockImmediate sends the request right away. Both listeners only log, so the
                // caller never learns the outcome.
                PlayGames.getAchievementsClient(activityTemp)
                        .unlockImmediate(achievementId)
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);

            }
        });
    }

    /**
     * Increments progress for incremental achievements
     *
     * @param activity      Current Activity
     * @param achievementId Google Play Games Console achievement ID
     * @param progress      Number of steps to increment
     */
    public void increment(Activity activity, String achievementId, int progress) {
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "increment: activity is stale, skipping");
                    return;
                }
                LogUtil.Info.i(TAG, "increment: id=" + achievementId + ", progress=" + progress);

                OnFailureListener failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.Info.i(TAG, "increment sent failure, id=" + achievementId + ", progress=" + progress + ", error=" + e.getMessage());
                    }
                };

                // The Boolean reports whether this increment left the achievement unlocked; it is
                // only logged.
                OnSuccessListener<Boolean> successListener = new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isUnlocked) {
                        LogUtil.Info.i(TAG, "increment sent success, id=" + achievementId + ", progress=" + progress + ", isUnlocked=" + isUnlocked);
                    }
                };

                // progress is added to the current step count; setSteps sets an absolute count
                // instead.
                PlayGames.getAchievementsClient(activityTemp)
                        .incrementImmediate(achievementId, progress)
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            }
        });
    }

    /**
     * Sets progress for incremental achievements
     *
     * @param activity      Current Activity
     * @param achievementId Google Play Games Console achievement ID
     * @param numSteps      Number of steps to set
     */
    public void setSteps(Activity activity, String achievementId, int numSteps) {
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "setSteps: activity is stale, skipping");
                    return;
                }
                LogUtil.Info.i(TAG, "setSteps: id=" + achievementId + ", steps=" + numSteps);

                OnFailureListener failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.Info.i(TAG, "setSteps sent failure, id=" + achievementId + ", steps=" + numSteps + ", error=" + e.getMessage());
                    }
                };

                OnSuccessListener<Boolean> successListener = new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isUnlocked) {
                        LogUtil.Info.i(TAG, "setSteps sent success, id=" + achievementId + ", steps=" + numSteps + ", isUnlocked=" + isUnlocked);
                    }
                };

                // Sets the step count to numSteps as an absolute value, not as a delta. The
                // listeners only log the outcome.
                PlayGames.getAchievementsClient(activityTemp)
                        .setStepsImmediate(achievementId, numSteps)
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            }
        });
    }

    /**
     * Reveals the specified achievement
     *
     * @param activity      Current Activity
     * @param achievementId Google Play Games Console achievement ID
     */
    public void reveal(Activity activity, String achievementId) {
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "reveal: activity is stale, skipping");
                    return;
                }
                LogUtil.Info.i(TAG, "reveal: id=" + achievementId);

                OnFailureListener failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.Info.i(TAG, "reveal sent failure, id=" + achievementId + "error=" + e.getMessage());
                    }
                };

                OnSuccessListener<Void> successListener = new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogUtil.Info.i(TAG, "reveal sent success, id=" + achievementId);
                    }
                };

                // revealImmediate makes a hidden achievement visible to the player, and the
                // outcome is only logged.
                PlayGames.getAchievementsClient(activityTemp)
                        .revealImmediate(achievementId)
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            }
        });
    }

    /**
     * Loads achievement data and passes it as a JSON object
     * to CallbackHandler.compatCallback
     *
     * @param activity Current Activity
     */
    public void load(Activity activity) {
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "load: activity is stale, skipping");
                    return;
                }
                LogUtil.Info.i(TAG, "load: start");
                // load(true) forces fresh data from the server instead of a cached copy.
                PlayGames.getAchievementsClient(activityTemp)
                        .load(true)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                                // A failed task or a null result still reaches the callback, as an
                                // empty JSON object with no achievementList. A null or empty
                                // buffer gives an empty list.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    AchievementBuffer buffer = null;
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        buffer = task.getResult().get();
                                        JSONArray achievementList = new JSONArray();
                                        if (buffer != null) {
                                            for (int i = 0; i < buffer.getCount(); i++) {
                                                Achievement achievement = buffer.get(i);
                                                JSONObject jsonObjectItem = new JSONObject();
                                                jsonObjectItem.put("id", achievement.getAchievementId());
                                                jsonObjectItem.put("name", achievement.getName());
                                                jsonObjectItem.put("description", achievement.getDescription());
                                                jsonObjectItem.put("state", achievement.getState());
                                                jsonObjectItem.put("type", achievement.getType());

                                                // Step counts are added only for incremental
                                                // achievements, so currentSteps and totalSteps are
                                                // absent from other items.
                                                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                                    jsonObjectItem.put("currentSteps", achievement.getCurrentSteps());
                                                    jsonObjectItem.put("totalSteps", achievement.getTotalSteps());
                                                }
                                                jsonObjectItem.put("xpValue", achievement.getXpValue());
                                                jsonObjectItem.put("lastUpdatedTimestamp", achievement.getLastUpdatedTimestamp());
                                                // Missing image URIs become empty strings, so both
                                                // keys are present in every item.
                                                jsonObjectItem.put("revealedImageUri", achievement.getRevealedImageUri() != null ? achievement.getRevealedImageUri() : "");
                                                jsonObjectItem.put("unlockedImageUri", achievement.getUnlockedImageUri() != null ? achievement.getUnlockedImageUri() : "");

                                                achievementList.put(jsonObjectItem);
                                            }
                                            // The buffer is released only after every item has
                                            // been copied into JSON. Its Achievement objects are
                                            // not used after this point.
                                            buffer.release();
                                        }
                                        jsonObject.put("achievementList", achievementList);
                                    }
                                    LogUtil.Info.i(TAG, "load callback result: " + jsonObject);
                                    // Results go to the callback under METHOD_KEY_LOAD. Any
                                    // exception while building or sending them is only logged, and
                                    // then no callback is made.
                                    CallbackHandler.compatCallback("valrovan", "SdkAgent", METHOD_KEY_LOAD, jsonObject);
                                } catch (Exception e) {
                                    LogUtil.Info.i(TAG, "load callback error: " + e.getMessage());
                                }
                            }
                        });
            }
        });

    }

    /**
     * Launches the achievements UI
     *
     * @param activity Current Activity
     */
    public void show(Activity activity) {
        LogUtil.Info.i(TAG, "show achievements");
        WeakReference<Activity> ref = new WeakReference<>(activity);
        ensureAuthenticated(activity, new Runnable() {
            @Override
            public void run() {
                Activity activityTemp = ref.get();
                if (!isActivityAlive(ref)) {
                    LogUtil.Info.i(TAG, "show: activity is stale, skipping");
                    return;
                }
                // Only success is handled here; if the intent cannot be obtained, the UI does not
                // open.
                PlayGames.getAchievementsClient(activityTemp)
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // Check again after callback is triggered, avoid startActivityForResult on a destroyed Activity
                                Activity resultActivity = ref.get();
                                if (isActivityAlive(ref)) {
                                    // The result returns to the activity with RC_ACHIEVEMENT_UI as
                                    // its request code, and forwarding it to onActivityResult
                                    // below only logs it.
                                    resultActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Handles Activity result. Call this from your Activity's onActivityResult
     *
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param intent      Data intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs. Other request codes, and result codes other than OK or CANCELED, are ignored.
        if (requestCode == RC_ACHIEVEMENT_UI) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.Info.i(TAG, "onActivityResult: RESULT_OK");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.Info.i(TAG, "onActivityResult: RESULT_CANCELED");
            }
        }
    }

    public void onResume(Activity activity) {

    }
}
