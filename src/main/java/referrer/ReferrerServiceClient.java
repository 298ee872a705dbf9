/*
 * Holds the connection to the store's install referrer service and asks it for this app's
 * referrer. The inner connection callback writes the outer client's service and state fields. So
 * getInstallReferrer works only after onServiceConnected has run, and stops working after a
 * disconnect.
 */
package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import details.ReferrerData;

import logging.ReferrerLog;

/**
 * Client of the store's install referrer service. MainActivity runs the setup and binds; this
 * class keeps the state (0 new, 1 connecting, 2 connected, 3 closed) and asks the bound service.
 */
public final class ReferrerServiceClient extends ReferrerClient {
    /**
     * getInstallReferrer requires 2. The callbacks here set 2 on connect and 0 on disconnect.
     */
    public int state;
    public IGetInstallReferrerService service;
    public ServiceConnection connection;
    public final Context context;

    public ReferrerServiceClient(Context context) {
        this.context = context;
    }

    @Override
    public ReferrerData getInstallReferrer() throws RemoteException {
        // Throws before any remote call unless the client is connected and the service is present.
        if (state != 2 || service == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        // The request bundle carries only this app's package name; the call's result bundle is
        // wrapped in ReferrerData.
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        return new ReferrerData(service.c(request));
    }

    /**
     * Keeps the bound service and reports the setup to the listener.
     */
    public final class ReferrerConnection implements ServiceConnection {
        private final ReferrerStateListener listener;

        public ReferrerConnection(ReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ReferrerLog.verbose("Install Referrer service connected.");
            service = IGetInstallReferrerService.Stub.b(binder);
            // service is stored before state becomes 2, and both happen before the listener runs.
            // So a listener that calls getInstallReferrer from onSetupFinished passes the check.
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ReferrerLog.warn("Install Referrer service disconnected.");
            service = null;
            // Resets to 0 rather than 3, so the client counts as new again and each request throws
            // until the next connect.
            state = 0;
            listener.onServiceDisconnected();
        }
    }
}
