/*
 * Shows a splash screen for two seconds, then reveals the main content with a title image and an
 * enter button, and meanwhile tries to bind the Play Store install referrer service. onCreate
 * starts the loading timer and then hands a ReferrerServiceClient to
 * startInstallReferrerConnection. That method checks the client's state, looks up and
 * version-checks the service package, and binds it; only result code 0 leads to
 * getReferrerDetails. Tapping the enter button shows the loading layout again and opens MenuImages
 * two seconds later. onDestroy cancels both timers and unbinds the service, so it relies on
 * onCreate having set loadingTimer and referrerClient.
 */
package com.evvotec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import details.ReferrerData;

import images.com.imagens.R;

import java.util.List;

import logging.ReferrerLog;

import referrer.ReferrerClient;
import referrer.ReferrerServiceClient;
import referrer.ReferrerStateListener;

public class MainActivity extends Activity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public ReferrerClient referrerClient;
    /**
     * Created in onCreate and not reassigned afterwards, which is why onDestroy cancels it without
     * a null check.
     */
    private CountDownTimer loadingTimer;
    /**
     * Stays null until the first tap on the enter button, hence the null checks before each
     * cancel.
     */
    private CountDownTimer enterTimer;

    // Reads the install referrer values from the connected service.
    private void getReferrerDetails() {
        try {
            // A RemoteException from the service is printed and swallowed here, so a failed read
            // never reaches the setup listener or onCreate.
            ReferrerData referrerData = this.referrerClient.getInstallReferrer();
            Bundle bundle = referrerData.bundle;
            bundle.getString("install_referrer");
            bundle.getLong("referrer_click_timestamp_seconds");
            bundle.getLong("install_begin_timestamp_seconds");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startInstallReferrerConnection() {
        // The listener acts only on code 0; each failure path below logs first and then reports a
        // code from 1 to 4, which the listener ignores.
        final ReferrerStateListener listener = new ReferrerStateListener() {
            @Override
            public final void onSetupFinished(int i) {
                if (i == 0) {
                    MainActivity.this.getReferrerDetails();
                }
            }

            @Override
            public final void onServiceDisconnected() {
            }
        };
        ReferrerServiceClient client = (ReferrerServiceClient) this.referrerClient;
        // i becomes 1 only when state is 2 and both service and connection are set; any other
        // combination falls through to the checks below.
        int i = 0;
        if (!(client.state != 2 || client.service == null || client.connection == null)) {
            i = 1;
        }
        if (i != 0) {
            ReferrerLog.verbose("Service connection is valid. No need to re-initialize.");
            // Reported synchronously, so getReferrerDetails runs at once on the calling thread,
            // inside onCreate.
            listener.onSetupFinished(0);
            return;
        }
        // State 1 (connecting) and state 3 (closed) both report code 3 and leave state unchanged;
        // any other value, such as 0, starts a fresh setup.
        if (client.state == 1) {
            ReferrerLog.warn("Client is already in the process of connecting to the service.");
            listener.onSetupFinished(3);
            return;
        } else if (client.state == 3) {
            ReferrerLog.warn("Client was already closed and can't be reused. Please create another instance.");
            listener.onSetupFinished(3);
            return;
        } else {
            ReferrerLog.verbose("Starting install referrer service setup.");
            final Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
            Context context = client.context;
            // The intent names an explicit component, so an empty or null list means that
            // component is not installed on the device.
            List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 0);
            if (queryIntentServices == null || queryIntentServices.isEmpty()) {
                ReferrerLog.verbose("Install Referrer service unavailable on device.");
                client.state = 0;
                listener.onSetupFinished(2);
                return;
            }
            // Only the first match is checked; it must belong to com.android.vending and have a
            // class name, otherwise state goes back to 0 and code 2 is reported.
            ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
            if (serviceInfo == null) {
                client.state = 0;
                ReferrerLog.verbose("Install Referrer service unavailable on device.");
                listener.onSetupFinished(2);
                return;
            }
            if (!"com.android.vending".equals(serviceInfo.packageName) || serviceInfo.name == null) {
                ReferrerLog.warn("Play Store missing or incompatible. Version 8.3.73 or later required.");
                client.state = 0;
                listener.onSetupFinished(2);
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            try {
                // The installed version code must be at least 80837300; a missing package throws
                // NameNotFoundException and is treated the same as a version that is too old.
                i = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA).versionCode >= 80837300 ? 1 : 0;
            } catch (PackageManager.NameNotFoundException e) {
                i = 0;
            }
            if (i == 0) {
                ReferrerLog.warn("Play Store missing or incompatible. Version 8.3.73 or later required.");
                client.state = 0;
                listener.onSetupFinished(2);
                return;
            }
            Intent intent2 = new Intent(intent);
            // The connection is stored before binding so onDestroy can unbind it later; each
            // failure branch below resets it to null and state to 0.
            client.connection = client.new ReferrerConnection(listener);
            try {
                // On success the method returns without calling the listener; from here on the
                // listener is held only by the connection.
                if (context.bindService(intent2, client.connection, Context.BIND_AUTO_CREATE)) {
                    ReferrerLog.verbose("Service was bonded successfully.");
                    return;
                }
                ReferrerLog.warn("Connection to service is blocked.");
                client.connection = null;
                client.state = 0;
                listener.onSetupFinished(1);
                return;
            } catch (SecurityException e) {
                ReferrerLog.warn("No permission to connect to service.");
                client.connection = null;
                client.state = 0;
                listener.onSetupFinished(4);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The splash timer set this layout GONE; it is shown again as the wait indicator before
        // MenuImages opens.
        this.loadingLayout.setVisibility(View.VISIBLE);
        // The total and interval are both 2000 ms, so onTick does nothing. Another tap restarts
        // the wait, so the next screen opens once, two seconds after the last tap.
        if (enterTimer != null) {
            enterTimer.cancel();
        }
        enterTimer = new CountDownTimer(2000, 2000) {
            public void onTick(long j) {
            }

            public void onFinish() {
                // This activity is not finished, so pressing back in MenuImages returns here.
                MainActivity.this.startActivity(new Intent(MainActivity.this, MenuImages.class));
            }
        }.start();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE hides the content but keeps its space; it is made VISIBLE only when the timer
        // finishes.
        contentLayout.setVisibility(View.INVISIBLE);
        // Both arguments are 2000 ms, as with enterTimer, so only onFinish does any work.
        loadingTimer = new CountDownTimer(2000, 2000) {
            public void onTick(long j) {
            }

            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                ImageView imageView = findViewById(R.id.getDay);
                Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                // The title is drawn unscaled at 0,0 onto a fresh, fully transparent 500 by 380
                // bitmap; any part larger than that is cut off, and any area it does not cover
                // stays transparent.
                Bitmap createBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Canvas canvas = new Canvas(createBitmap);
                canvas.drawBitmap(decodeResource, 0.0f, 0.0f, paint);
                // The enter button gets its listener only after this point, so taps during the
                // first two seconds do nothing.
                imageView.setImageBitmap(createBitmap);
                ((ImageButton) findViewById(R.id.butEnter)).setOnClickListener(MainActivity.this);
            }
        }.start();
        // Setup runs synchronously inside onCreate after the timer has started, so the time it
        // takes counts toward the two-second splash.
        this.referrerClient = new ReferrerServiceClient(this);
        startInstallReferrerConnection();
    }

    /**
     * Stops both timers, so that neither finishes on a screen that is gone, and unbinds the
     * referrer service if setup bound it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingTimer.cancel();
        if (enterTimer != null) {
            enterTimer.cancel();
        }
        ReferrerServiceClient client = (ReferrerServiceClient) this.referrerClient;
        // Every failed setup path sets connection back to null, so a non-null value here means
        // bindService accepted the bind.
        if (client.connection != null) {
            unbindService(client.connection);
            // Clearing it makes the connected check in startInstallReferrerConnection fail for
            // this client afterwards.
            client.connection = null;
        }
    }
}
