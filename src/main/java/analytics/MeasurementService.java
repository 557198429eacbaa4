package analytics;

import android.os.RemoteException;

/** The measurement service as the client's ServiceBridge reaches it. */
public interface MeasurementService {

    /** Applies the client's upload result to the queued batch. */
    void updateUploadStatus(AppInfo app, UploadStatus status) throws RemoteException;

    /** The app's instance id, created on first request. */
    String getAppInstanceId(AppInfo app) throws RemoteException;

    /** Drops the app's instance id; the next request creates a new one. */
    void resetAppInstanceId(AppInfo app) throws RemoteException;

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName)
            throws RemoteException;

    /** Stores the consent that the app record carries. */
    void updateConsent(AppInfo app) throws RemoteException;

    /** Stores the whole app record. */
    void updateApp(AppInfo app) throws RemoteException;
}
