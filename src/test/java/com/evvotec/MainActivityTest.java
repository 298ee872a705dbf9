/*
 * Drives MainActivity under Robolectric and checks its start screen, its Enter button and how it
 * sets up its install referrer client. Time moves only when a test idles the main looper, so
 * delayed steps run only when the test asks for them. Referrer tests first register the store
 * package and its service with install data, then start the activity. They cast its client field
 * to ReferrerServiceClient to read its state code and connection. They count bound service
 * connections to tell whether a bind happened, and they check messages in the log under the
 * InstallReferrer tag.
 */
package com.evvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import images.com.imagens.R;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import referrer.ReferrerServiceClient;

import vending.ReferrerStore;

/**
 * The start screen, its install referrer lookup and the Enter button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Names the store's referrer service; used to make its bind refuse and as the component passed
     * when a disconnect is simulated.
     */
    private static final ComponentName STORE = new ComponentName(ReferrerStore.PACKAGE, ReferrerStore.SERVICE);

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static void installStore() {
        ReferrerStore.install(application(), new ReferrerStore("utm_source=test", 11L, 22L));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * True if any log line under the InstallReferrer tag equals the message exactly; a line that
     * only contains it does not count.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("InstallReferrer").stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * Counts the service connections the application has bound so far, which shows whether setup
     * reached bindService.
     */
    private static int binds() {
        return shadowOf(application()).getBoundServiceConnections().size();
    }

    @Test
    public void startScreenShowsTheTitlePictureAfterTwoSeconds() {
        MainActivity activity = start();
        // Before any idling, the content stays invisible behind the loading screen.
        assertEquals(View.INVISIBLE, activity.contentLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        ImageView view = activity.findViewById(R.id.getDay);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(500, shown.getWidth());
        assertEquals(380, shown.getHeight());
        Bitmap title = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_title03);
        assertEquals(title.getPixel(0, 0), shown.getPixel(10, 10));
        // Pixel (10,300) of the 500×380 picture is fully transparent (0), so the title covers the
        // top corner but not that point.
        assertEquals(0, shown.getPixel(10, 300));
        assertTrue(activity.findViewById(R.id.butEnter).hasOnClickListeners());
    }

    @Test
    public void referrerLookupReadsTheStoresAnswer() throws Exception {
        installStore();
        ReferrerServiceClient client = (ReferrerServiceClient) start().referrerClient;
        // State 2 is the code the client holds once connected; the last test shows the same code
        // leads setup to report the connection as valid.
        assertEquals(2, client.state);
        assertEquals(1, binds());
        Bundle answer = client.getInstallReferrer().bundle;
        assertEquals("utm_source=test", answer.getString("install_referrer"));
        assertEquals(11L, answer.getLong("referrer_click_timestamp_seconds"));
        assertEquals(22L, answer.getLong("install_begin_timestamp_seconds"));
    }

    @Test
    public void enterOpensTheMenuAfterTwoSeconds() {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.butEnter).performClick();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // At 1900 ms after the click nothing has started; the next 100 ms brings the total to 2000
        // ms, when MenuImages is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MenuImages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupWithoutAUsableStoreReportsUnavailable() {
        ReferrerServiceClient client = (ReferrerServiceClient) start().referrerClient;
        // With no store package installed, setup logs that the service is unavailable and leaves
        // the state at 0.
        assertTrue(logged("Install Referrer service unavailable on device."));
        assertEquals(0, client.state);

        installStore();
        PackageInfo old = new PackageInfo();
        old.packageName = ReferrerStore.PACKAGE;
        // This is one below the versionCode 80837300 that installStore registers, so the same
        // package is replaced by a version the client rejects, and no bind follows.
        old.versionCode = 80837299;
        shadowOf(application().getPackageManager()).installPackage(old);
        client = (ReferrerServiceClient) start().referrerClient;
        assertTrue(logged("Play Store missing or incompatible. Version 8.3.73 or later required."));
        assertEquals(0, client.state);
        assertEquals(0, binds());
    }

    @Test
    public void refusedBindReportsBlocked() {
        installStore();
        // Makes bindService to the store's service return false.
        shadowOf(application()).declareComponentUnbindable(STORE);
        ReferrerServiceClient client = (ReferrerServiceClient) start().referrerClient;
        assertTrue(logged("Connection to service is blocked."));
        assertEquals(0, client.state);
    }

    @Test
    public void setupAgainDependsOnTheClientsState() throws Exception {
        installStore();
        MainActivity activity = start();
        ReferrerServiceClient client = (ReferrerServiceClient) activity.referrerClient;
        // Looked up by name and made accessible so the test can run setup again on a live activity
        // whatever the method's access modifier.
        Method setup = MainActivity.class.getDeclaredMethod("startInstallReferrerConnection");
        setup.setAccessible(true);

        setup.invoke(activity);
        assertTrue(logged("Service connection is valid. No need to re-initialize."));
        // Setting the state field by hand walks setup through each branch: 2 is valid, 1 is
        // connecting, 3 is closed; none of them binds again, so the count stays 1.
        client.state = 1;
        setup.invoke(activity);
        assertTrue(logged("Client is already in the process of connecting to the service."));
        client.state = 3;
        setup.invoke(activity);
        assertTrue(logged("Client was already closed and can't be reused. Please create another instance."));
        assertEquals(1, binds());

        client.state = 2;
        // After a disconnect the client falls back to state 0, and getInstallReferrer then throws
        // IllegalStateException.
        client.connection.onServiceDisconnected(STORE);
        assertEquals(0, client.state);
        assertThrows(IllegalStateException.class, client::getInstallReferrer);
    }
}
