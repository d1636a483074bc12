/*
 * Helpers the download tests share. await polls a condition while draining the main looper.
 * awaitInstaller picks the installer's VIEW intent out of the started activities.
 * forgetFileProviderFolders clears FileProvider's static cache. install registers a package with a
 * version and an icon in Robolectric's package manager.
 */
package com.bridetra.platform.single.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the download tests share. */
public class DownloadTests {

    /** Runs the main looper until done holds, for up to 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms make the 5 s. Idling the main looper each round lets posted
        // callbacks run between checks.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last call decides the result. A condition still false here fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /** The next installer the app opens. */
    public static Intent awaitInstaller(final Application app) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns. Intents that are not VIEW
                // are consumed and dropped, so later callers won't see them.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        // A one-element array is used so the anonymous Callable can hand back the intent it found.
        return started[0];
    }

    /**
     * FileProvider keeps each authority's folders for the process; each Robolectric test has
     * folders of its own.
     */
    public static void forgetFileProviderFolders() throws Exception {
        // The private static field is reached by reflection. If it were missing, getDeclaredField
        // would throw NoSuchFieldException and the test would fail.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void install(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // versionName is built from the code, for example 1 becomes "v1". The Upgrade row shows
        // this as the installed version.
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // An icon is registered so that screens listing the package can load one.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }
}
