// Stand-in for the store app's billing service (a host): a Binder that answers the client's
// transactions. It holds no purchases (the app is unpaid) unless a test's own call adds one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService extends Binder {

    public static final int QUERY_PURCHASES = IBinder.FIRST_CALL_TRANSACTION;
    public static final int CONSUME = IBinder.FIRST_CALL_TRANSACTION + 1;

    // Purchase token -> product type.
    private final Map<String, String> purchases = new LinkedHashMap<>();

    /** Records a purchase, as a buyer's payment would. */
    public synchronized void addPurchase(String productType, String purchaseToken) {
        purchases.put(purchaseToken, productType);
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        String argument = data.readString();
        if (code == QUERY_PURCHASES) {
            List<String> tokens = new ArrayList<>();
            for (Map.Entry<String, String> purchase : purchases.entrySet()) {
                if (purchase.getValue().equals(argument)) {
                    tokens.add(purchase.getKey());
                }
            }
            reply.writeInt(0);
            reply.writeString("");
            reply.writeStringList(tokens);
            return true;
        }
        if (code == CONSUME) {
            if (purchases.remove(argument) != null) {
                reply.writeInt(0);
                reply.writeString("");
            } else {
                reply.writeInt(8);
                reply.writeString("Item not owned: " + argument);
            }
            return true;
        }
        return false;
    }
}
