package observers;

import android.os.Handler;
import android.os.Looper;

import loader.LoadCompleteListener;

/** Holds the latest result of a loader; the value is only ever written on the main thread. */
public class LoaderLiveData implements LoadCompleteListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object value;

    public void setValue(Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        this.value = value;
    }

    /** Hands the value to the main thread, from any thread. */
    public void postValue(Object value) {
        mainHandler.post(() -> setValue(value));
    }

    public Object getValue() {
        return value;
    }
}
