// Stand-in for the services library's event-editing error: a rule that can't be run.
package com.google.android.gms.internal.measurement;

public final class Q_2 extends Exception {
    public Q_2(String message) {
        super(message);
    }
}
