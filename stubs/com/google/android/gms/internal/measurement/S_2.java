// Stand-in for the services app's result receiver of a dynamite measurement call: it keeps the
// Bundle that the call answers with.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class S_2 implements O_2 {
    public boolean answered;
    public Bundle result;

    @Override
    public void t(Bundle result) {
        this.result = result;
        answered = true;
    }
}
