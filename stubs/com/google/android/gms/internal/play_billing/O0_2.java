// Stand-in for the billing library's internal future interface.
package com.google.android.gms.internal.play_billing;

import java.util.concurrent.Future;

public interface O0_2<V> extends Future<V> {
}
