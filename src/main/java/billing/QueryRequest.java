package billing;

/** Asks the store for the purchases of one product type ("inapp" or "subs"). */
public final class QueryRequest {

    public final String productType;

    public QueryRequest(String productType) {
        this.productType = productType;
    }
}
