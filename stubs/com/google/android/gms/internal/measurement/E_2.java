// Stand-in for the services library's event-editing engine: runs an event through the rules of one
// app's config (see U0_2) and keeps what came of it in c.
package com.google.android.gms.internal.measurement;

import app.dispatch.EventEditState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class E_2 {
    private final U0_2 config;
    /** The last run: the edited event, the event as given, and the events its rules created. */
    public EventEditState c;

    public E_2(U0_2 config) {
        this.config = config;
    }

    /** Applies the rules naming the event, in order; false when none names it. */
    public boolean b(b_2 event) throws Q_2 {
        b_2 current = new b_2(event.a, event.b, new HashMap<>(event.c));
        List<b_2> created = new ArrayList<>();
        boolean applied = false;
        for (String rule : config.rules) {
            String[] part = rule.split(" ");
            if (part.length < 3 || part[0].equals("param") && part.length < 4) {
                throw new Q_2("Incomplete rule: " + rule);
            }
            if (!part[1].equals(current.a)) {
                continue;
            }
            applied = true;
            switch (part[0]) {
                case "rename":
                    current = new b_2(part[2], current.b, current.c);
                    break;
                case "param":
                    current.c.put(part[2], part[3]);
                    break;
                case "create":
                    created.add(new b_2(part[2], current.b, new HashMap<>()));
                    break;
                default:
                    throw new Q_2("Unknown rule: " + rule);
            }
        }
        c = new EventEditState(current, event, created);
        return applied;
    }
}
