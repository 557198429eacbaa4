package billing;

/** Asks the store to consume the purchase with this token. */
public final class ConsumeRequest {

    private final String purchaseToken;

    public ConsumeRequest(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
