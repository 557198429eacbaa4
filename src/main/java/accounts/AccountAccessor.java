package accounts;

import android.os.IInterface;

/** The account accessor that a signed-in client hands to the services it asks the broker for. */
public interface AccountAccessor extends IInterface {
}
