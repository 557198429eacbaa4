// Stand-in for the in-app purchase plugin's request listener: each answer hands the outcome and
// its value (a token, a list, or nothing) on to the result callback it was given.
package io.flutter.plugins.inapppurchase;

import billing.BillingOutcome;

import java.util.List;
import java.util.function.BiConsumer;

public class d_2 {

    private final BiConsumer<BillingOutcome, Object> result;

    public d_2(BiConsumer<BillingOutcome, Object> result) {
        this.result = result;
    }

    /** A consume answer with the purchase token. */
    public void f(BillingOutcome outcome, String purchaseToken) {
        result.accept(outcome, purchaseToken);
    }

    /** An answer with a list of results. */
    public void h(BillingOutcome outcome, List<?> values) {
        result.accept(outcome, values);
    }

    public void g(BillingOutcome outcome, Object value) {
        result.accept(outcome, value);
    }

    public void e(BillingOutcome outcome, Object value) {
        result.accept(outcome, value);
    }

    /** An answer with no value. */
    public void a(BillingOutcome outcome) {
        result.accept(outcome, null);
    }
}
