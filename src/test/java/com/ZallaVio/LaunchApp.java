package com.ZallaVio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the launcher activity under Robolectric, as Android would with
 * storage permission granted, and prints what the app did. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        // Granted before launch, so PermissionChecker takes its granted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This throws if the manifest declares no launcher activity, since
        // getLaunchIntentForPackage then returns null.
        System.out.println("Launching " + main.getComponent().getClassName());
        // Built from the launch intent, and assumes the launcher is PermissionChecker.
        PermissionChecker checker = Robolectric.buildActivity(PermissionChecker.class, main).setup().get();
        Intent next = shadowOf(checker).getNextStartedActivity();
        // "none" means the checker started no activity.
        System.out.println("Started activity: " + (next == null ? "none" : next.getComponent().getClassName()));
        System.out.println("PermissionChecker finishing: " + checker.isFinishing());
    }
}
