// Stand-in for Play In-App Review ReviewManagerFactory: the review flow always succeeds and each call is recorded.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReviewManagerFactory {
    /** Names of the ReviewManager calls made, in order ("requestReviewFlow", "launchReviewFlow"); for tests. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                calls.add("requestReviewFlow");
                return Tasks.forResult(new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                calls.add("launchReviewFlow");
                return Tasks.forResult(null);
            }
        };
    }
}
