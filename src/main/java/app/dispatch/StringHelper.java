package app.dispatch;

import analytics.ValueMarker;

import helpers.LinkedHandle;

/**
 * Builds "ClassName{v1, name=v2}" from a chain of LinkedHandles that callers append at
 * {@code tail}; a handle without a marker prints its value alone.
 */
public final class StringHelper {
    private final String className;
    // Room reserved in the output buffer for the values, beyond the class name.
    private final int valueCapacity;
    private final LinkedHandle head = new LinkedHandle((ValueMarker) null);
    public LinkedHandle tail = head;

    public StringHelper(String className, int valueCapacity) {
        this.className = className;
        this.valueCapacity = valueCapacity;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(className.length() + 2 + valueCapacity);
        out.append(className).append('{');
        String separator = "";
        for (LinkedHandle h = head.next; h != null; h = h.next) {
            out.append(separator);
            separator = ", ";
            if (h.marker != null) {
                out.append(h.marker.name()).append('=');
            }
            out.append(h.value);
        }
        return out.append('}').toString();
    }
}
