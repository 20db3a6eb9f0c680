/*
 * Checks the replies that PermissionCheck sends to the game object set by SetRequestCallBack. Each
 * reply has the form Object.Method(code|result...), and the tests read the newest one from the log
 * under the tag Unity. The codes seen are 0 for SetRequestCallBack, 1 for OnCheck, 2 or 3 for
 * OnCall and OnRationale, and 99 for OnCheckapk.
 */
package com.ZallaVio.ExtendUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
    private UnityPlayerActivity activity;
    private PermissionCheck check;

    /** The last message the engine received, as the UnityPlayer stand-in logs it. */
    private static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // setUp always logs the SetRequestCallBack reply first, so the list is never empty when a
        // test reads it.
        return logs.get(logs.size() - 1).msg;
    }

    @Before
    public void setUp() {
        // A running UnityPlayerActivity is built first because the permission requests are checked
        // on this activity's shadow.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        check = new PermissionCheck();
        check.SetRequestCallBack("Loader", "OnPermission");
    }

    @Test
    public void setRequestCallBackAndOnCheckAnswerTheGivenObject() {
        assertEquals("Loader.OnPermission(0|true|RequestCallBack OK)", lastMessage());
        check.OnCheck(STORAGE);
        assertEquals("Loader.OnPermission(1|false)", lastMessage());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        check.OnCheck(STORAGE);
        assertEquals("Loader.OnPermission(1|true)", lastMessage());
    }

    @Test
    public void onCallRequestsMissingPermissionsAndReportsHeldOnes() {
        check.OnCall(STORAGE);
        // Code 3 with false means the permission is missing and no rationale is due, so OnCall
        // asks the system directly with request code 123.
        assertEquals("Loader.OnPermission(3|false)", lastMessage());
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        check.OnCall(STORAGE);
        // Once the permission is held, OnCall replies with code 2 and true.
        assertEquals("Loader.OnPermission(2|true)", lastMessage());
    }

    @Test
    public void onCallLeavesTheRequestToOnRationaleWhenARationaleIsDue() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        check.OnCall(STORAGE);
        // Code 3 with true means a rationale is due. OnCall then makes no request and leaves it to
        // OnRationale.
        assertEquals("Loader.OnPermission(3|true)", lastMessage());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        check.OnRationale(STORAGE);
        // OnRationale replies with code 2 and false, and it sends the system request that OnCall
        // held back.
        assertEquals("Loader.OnPermission(2|false)", lastMessage());
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void onCheckapkTellsWhetherAPackageIsInstalled() {
        check.OnCheckapk(activity.getPackageName());
        // The app's own package counts as installed, so the reply is true. The made-up package
        // name gives false.
        assertEquals("Loader.OnPermission(99|true)", lastMessage());
        check.OnCheckapk("com.example.not.installed");
        assertEquals("Loader.OnPermission(99|false)", lastMessage());
    }
}
