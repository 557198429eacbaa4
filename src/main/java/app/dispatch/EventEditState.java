package app.dispatch;

import com.google.android.gms.internal.measurement.b_2;

import java.util.List;

/** What an event-editing run made of an event: the event as edited, as it came, and new events. */
public final class EventEditState {
    public final b_2 current;
    public final b_2 original;
    public final List<b_2> createdEvents;

    public EventEditState(b_2 current, b_2 original, List<b_2> createdEvents) {
        this.current = current;
        this.original = original;
        this.createdEvents = createdEvents;
    }
}
