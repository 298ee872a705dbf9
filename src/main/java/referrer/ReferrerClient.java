package referrer;

import android.os.RemoteException;

import details.ReferrerData;

/**
 * The app's install referrer client, as MainActivity holds it.
 */
public abstract class ReferrerClient {

    /**
     * Asks the store's referrer service for the install referrer details.
     */
    public abstract ReferrerData getInstallReferrer() throws RemoteException;
}
