package util;

/** Receives one value, e.g. the result of a callable run by ServiceTask kind 3. */
public interface ValueConsumer {
    void accept(Object value);
}
