// Stand-in for the services library's internal helper class of this name: the precondition,
// formatting, completed-task and name-alias calls that this project makes, written from its callers.
package com.google.android.gms.internal.measurement;

import tasks.PendingTask;

public final class Z1_2 {

    private Z1_2() {
    }

    /** Throws NullPointerException when the value is null. */
    public static void l(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }

    /** Throws IllegalStateException with the message when the condition is false. */
    public static void n(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** Formats one argument into a %s pattern. */
    public static String P(String format, Object arg) {
        return String.format(format, arg);
    }

    /** A task that is already complete with the given result. */
    public static PendingTask u(Object result) {
        PendingTask task = new PendingTask();
        task.complete(result);
        return task;
    }

    /** The name at the same index in {@code to} as {@code name} in {@code from}, or null. */
    public static String U(String name, String[] from, String[] to) {
        for (int i = 0; i < from.length && i < to.length; i++) {
            if (from[i].equals(name)) {
                return to[i];
            }
        }
        return null;
    }
}
