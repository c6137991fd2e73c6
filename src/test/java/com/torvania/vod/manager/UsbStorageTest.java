/*
 * Runs the app with its song storage on removable volumes registered with Robolectric's
 * StorageManager shadow, and drives mount and eject broadcasts at it while it runs. A volume
 * counts as song storage by a marker file under torvania_vod: ".shine" for the USB disk,
 * ".shine_tf" for the TF card. The single test follows one path: the start picks the marked USB
 * volume and fills ktv10.db from it. Unrelated mounts and ejects ask nothing, the loss of the song
 * volume shows a dialog, and a higher-ranked volume offers a restart. Confirming that offer
 * schedules the launcher and exits.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.SongStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;

/** Song storage on removable volumes, found at the start, and plugged in or removed while the app runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class UsbStorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set at the start of each test; broadcast() runs it, so it must be assigned before any
     * broadcast.
     */
    private AppHost host;

    @After
    public void endHost() throws Exception {
        System.setSecurityManager(null);
        SongStore.newProcess(); // the next test starts afresh
    }

    /** A removable volume as the box's storage service lists it, with a disk of 32 GB. */
    private File volume(String name, String... files) throws Exception {
        File root = tmp.newFolder(name);
        for (String file : files) {
            // Nested paths such as torvania_vod/sata2/S2.mpg need their parent folders first; the
            // files are created empty.
            new File(root, file).getParentFile().mkdirs();
            new File(root, file).createNewFile();
        }
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, root, name, UserHandle.of(0),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // With 4096-byte blocks, 8 << 20 blocks is 8,388,608 × 4096 bytes = 32 GB, half of it
        // free: well above the 4 GB that SongStorageStartTest shows is refused.
        ShadowStatFs.registerStats(root, 8 << 20, 4 << 20, 4 << 20);
        return root;
    }

    /** The broadcast of the storage service for a volume, as the box sends it. */
    private void broadcast(String action, File root) throws Exception {
        // The volume is named by a file Uri of its root; host.run(500) then lets the receivers and
        // whatever they post run before the test looks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(root)));
        host.run(500);
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is up or the latest one is hidden, so comparing with "" means
        // nothing was asked.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.txt_dialog_hint)).getText().toString() : "";
    }

    @Test
    public void songsComeFromAMarkedVolumeAndAVolumeOfHigherRankRestartsTheApp() throws Exception {
        host = new AppHost(true, tmp.newFolder("sdcard"));
        SongStore.newProcess();
        File usb = volume("usb", "torvania_vod/.shine");
        new SongStore(usb).song("S1", "甜蜜蜜", "邓丽君", "TMM");

        MainActivity main = host.start(AppHost.launchIntent(null));

        assertNotNull(main);
        // Storage type 4 is what the start picks for this marked USB volume.
        assertEquals(4, SongStorageManager.getInstance().getStorageType());
        assertEquals(usb.getPath() + "/torvania_vod/", SongStorageManager.getInstance().getStorageInfo().getShineDir());
        assertEquals(Arrays.asList("S1|甜蜜蜜"), SongStore.rows("ktv10.db", "SELECT id, name FROM song"));
        assertTrue(host.screen().contains("btn_home_diangetai_localsong"));

        // a stick with a bare song folder, and the removal of another volume, ask nothing
        broadcast(Intent.ACTION_MEDIA_MOUNTED, volume("stick", "torvania_vod/sata2/S2.mpg"));
        // The temporary folder's root is not the song volume, so its eject is ignored.
        broadcast(Intent.ACTION_MEDIA_EJECT, tmp.getRoot());
        assertEquals("", dialogText());

        // the volume of the songs is removed
        broadcast(Intent.ACTION_MEDIA_EJECT, usb);
        // Only the eject of the volume that holds the songs brings up the dialog.
        assertEquals(main.getString(R.string.dialog_usb_eject), dialogText());

        // a TF card ranks above the USB disk: the app offers to restart on it
        File tf = volume("tf", "torvania_vod/.shine_tf");
        broadcast(Intent.ACTION_MEDIA_MOUNTED, tf);
        assertEquals(main.getString(R.string.dialog_usb_mounted), dialogText());
        Thread.sleep(550);
        // Confirming ends the app; under AppHost the exit surfaces as ExitCalled.
        assertThrows(AppHost.ExitCalled.class,
                () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sumbit).performClick());
        // Before exiting, the app scheduled an alarm whose PendingIntent launches
        // LauncherActivity, which brings the app back up on the new volume.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
