// Stand-in for Play services Tasks Tasks: makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task.Completed<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task.Completed<>(null, e);
    }
}
