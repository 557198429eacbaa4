package loader;

/** Receives a BackgroundLoader's results; the app hands in an observers.LoaderLiveData. */
public interface LoadCompleteListener {
}
