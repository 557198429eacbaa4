// Stand-in for the services library's event-editing config of an app: a list of plain rules,
// each "rename EVENT NEW_NAME", "param EVENT KEY VALUE" or "create EVENT NEW_EVENT".
package com.google.android.gms.internal.measurement;

public final class U0_2 {
    public final String[] rules;

    public U0_2(String... rules) {
        this.rules = rules;
    }

    /** The number of rules. */
    public int q() {
        return rules.length;
    }
}
