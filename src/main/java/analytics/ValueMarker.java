package analytics;

/** Names a value in a StringHelper listing; a null marker leaves the value unnamed. */
public interface ValueMarker {
    String name();
}
