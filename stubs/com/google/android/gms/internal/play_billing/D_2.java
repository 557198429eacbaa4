// Stand-in for the billing library's internal immutable list type: a fixed list of items.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class D_2 extends AbstractList<Object> {

    private final Object[] items;

    public D_2(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
