package failures;

/** A request to the services app that ended without an answer (time-out, lost connection). */
public final class RequestFailure extends Exception {

    public RequestFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
