/*
 * Tests the storage-permission flow of the launcher activity PermissionChecker. If the permission
 * is granted, it starts UnityPlayerActivity and finishes. If not, it shows a tips dialog and then
 * asks the system. A denial while a rationale is still due offers to ask again. Any other denial
 * offers the app settings and checks again on resume. The helpers share the same sequence: grant
 * at the application level, press the positive button of the latest dialog, and run the main
 * looper.
 */
package com.ZallaVio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    private static void grantStorage() {
        // The grant is made on the application, so later permission checks by any activity see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private static void assertGameLaunched(PermissionChecker checker) {
        Intent next = shadowOf(checker).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(checker.isFinishing());
    }

    private static AlertDialog clickPositive() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only queues its work, so idling the main looper runs it, for example the
        // permission request made after the tips dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void grantedStorageLaunchesTheNextIntentActivityAndFinishes() {
        grantStorage();
        assertGameLaunched(Robolectric.buildActivity(PermissionChecker.class).setup().get());
    }

    @Test
    public void notGrantedShowsTipsThenRequestsAndLaunchesWhenGranted() {
        PermissionChecker checker = Robolectric.buildActivity(PermissionChecker.class).setup().get();
        // Without the grant nothing is launched yet; the tips dialog is waiting instead.
        assertNull(shadowOf(checker).getNextStartedActivity());

        ShadowAlertDialog tips = shadowOf(clickPositive());
        assertEquals(checker.getString(R.string.pchecker_permission_deny_title), tips.getTitle());
        assertEquals(checker.getString(R.string.pchecker_permission_deny_write_external), tips.getMessage());
        assertArrayEquals(STORAGE, shadowOf(checker).getLastRequestedPermission().requestedPermissions);

        grantStorage();
        // The shadow only records the request, so the result is delivered by hand. The grant comes
        // first so that the activity's own check also finds the permission.
        checker.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertGameLaunched(checker);
    }

    @Test
    public void deniedWhileTheSystemStillAsksOffersToAskAgain() {
        PermissionChecker checker = Robolectric.buildActivity(PermissionChecker.class).setup().get();
        // A rationale still being due marks this denial as one the system may still ask about.
        // That choice leads to the dialog with resetting and cancel buttons.
        shadowOf(checker.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        checker.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = clickPositive();
        assertEquals(checker.getString(R.string.pchecker_tips_title), shadowOf(dialog).getTitle());
        assertEquals(checker.getString(R.string.pchecker_resetting),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(checker.getString(R.string.pchecker_cancel),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertArrayEquals(STORAGE, shadowOf(checker).getLastRequestedPermission().requestedPermissions);
        // Asking again keeps the activity open, because the game is launched only after a grant.
        assertFalse(checker.isFinishing());
    }

    @Test
    public void deniedForGoodOpensTheAppSettingsAndRechecksOnReturn() {
        ActivityController<PermissionChecker> controller = Robolectric.buildActivity(PermissionChecker.class).setup();
        PermissionChecker checker = controller.get();
        // No rationale is set here, so the denial counts as final, and the dialog offers the app
        // settings instead of asking again.
        checker.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = clickPositive();
        assertEquals(checker.getString(R.string.pchecker_app_setting),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Intent settings = shadowOf(checker).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this package through a package: URI.
        assertEquals("package:" + checker.getPackageName(), settings.getData().toString());
        assertFalse(checker.isFinishing());

        grantStorage();
        // Pausing and resuming takes the place of coming back from the settings screen. The check
        // that runs on resume finds the grant and launches the game.
        controller.pause().resume();
        assertGameLaunched(checker);
    }
}
