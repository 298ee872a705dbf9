package details;

import android.os.Bundle;

/**
 * The store's answer to a referrer request: install_referrer and its two timestamps.
 */
public final class ReferrerData {
    public final Bundle bundle;

    public ReferrerData(Bundle bundle) {
        // Keeps the given reference, so later changes to the bundle show through here.
        this.bundle = bundle;
    }
}
