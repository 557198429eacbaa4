// Stand-in for the in-app purchase plugin's purchases-query listener: hands the outcome and the
// list it gets on to the result callback it was given.
package io.flutter.plugins.inapppurchase;

import billing.BillingOutcome;

import java.util.List;
import java.util.function.BiConsumer;

public class a {

    private final BiConsumer<BillingOutcome, Object> result;

    public a(BiConsumer<BillingOutcome, Object> result) {
        this.result = result;
    }

    public void a(BillingOutcome outcome, List<?> purchases) {
        result.accept(outcome, purchases);
    }
}
