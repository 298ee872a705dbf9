package vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Stand-in for the store app's install referrer service (com.android.vending), which is a host
 * program on a phone and is not rebuilt here. It answers with the values it was made with, and
 * install() registers it in Robolectric where the store's service would stand.
 */
public final class ReferrerStore extends IGetInstallReferrerService.Stub {
    public static final String PACKAGE = "com.android.vending";
    public static final String SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    private final String installReferrer;
    private final long clickSeconds;
    private final long installBeginSeconds;

    public ReferrerStore(String installReferrer, long clickSeconds, long installBeginSeconds) {
        this.installReferrer = installReferrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", installReferrer);
        answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        answer.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return answer;
    }

    /**
     * Puts the store package and its referrer service on the Robolectric phone.
     */
    public static void install(Application application, ReferrerStore store) {
        ComponentName component = new ComponentName(PACKAGE, SERVICE);
        Intent intent = new Intent(ACTION).setComponent(component);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = PACKAGE;
        resolveInfo.serviceInfo.name = SERVICE;
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        // Always version code 80837300, unlike a real store whose code is that of the installed
        // version. The tests treat 80837299 as too old.
        packageInfo.versionCode = 80837300;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        shadowOf(application).setComponentNameAndServiceForBindService(component, store);
    }
}
