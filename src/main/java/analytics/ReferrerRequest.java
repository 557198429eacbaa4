package analytics;

import base.RuntimeComponent;

/** A request for the install referrer of a package, made by a component of the runtime. */
public final class ReferrerRequest {
    public final RuntimeComponent owner;
    public final String packageName;

    public ReferrerRequest(RuntimeComponent owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }
}
