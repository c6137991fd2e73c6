/*
 * Drives SSPlayerDemoMainActivity under Robolectric. The first test replaces the page's player
 * with a dynamic proxy that logs each call's name and arguments before forwarding it to the real
 * player, then presses the page's buttons and checks the logged calls, the real player's state and
 * the activity it starts. The second test answers the page's permission request twice with a
 * refusal and checks whether the request comes again. Work the page posts to the main looper only
 * runs once the test idles that looper, so the checks follow each idle.
 */
package com.kk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.kk.media.player.IMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSPlayerDemoMainActivityTest {

    @Test
    public void demoPlaysItsFirstMvAndItsButtonsSwitchItemAndTrack() throws Exception {
        // Creates the file whose path setDataSource is later expected to receive; its parent
        // folders may not exist yet.
        File mv = new File(Environment.getExternalStorageDirectory(), "kk/h265_decrypt_197774.mkv");
        mv.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mv)) {
            out.write(new byte[64]);
        }
        // Granted before setup; the second test grants nothing and finds a permission request
        // started by the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SSPlayerDemoMainActivity> page = Robolectric.buildActivity(SSPlayerDemoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SSPlayerDemoMainActivity.class));
        SSPlayerDemoMainActivity demo = page.get();
        // what the page asks of its player (the stand-in), recorded on the way
        IMediaPlayer player = demo.ssMediaPlayer;
        List<String> asked = new ArrayList<>();
        // Swapped after get() but before setup(), so every call from the lifecycle and the buttons
        // passes through the proxy, while player still points at the real one and can be read
        // without logging.
        demo.ssMediaPlayer = (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
                new Class<?>[]{IMediaPlayer.class}, (proxy, method, args) -> {
                    // A call without arguments is logged as its bare name, e.g. "stop".
                    asked.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.invoke(player, args);
                });
        page.setup();

        demo.findViewById(R.id.btOpen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.contains("setDataSource[" + mv.getPath() + "]"));
        assertTrue(player.isPlaying());

        // "Next MV" takes the list's next item (the list holds one) and plays it from the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        asked.clear();
        demo.findViewById(R.id.idNextSong).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first three calls are checked; more may follow them.
        assertEquals(Arrays.asList("stop", "reset", "setDataSource[" + mv.getPath() + "]"), asked.subList(0, 3));
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        // the track (accompaniment) and the channel (right), through the layout's onClick handlers
        asked.clear();
        demo.findViewById(R.id.btAcc).performClick();
        demo.findViewById(R.id.btChannelRight).performClick();
        // No idle here: both calls are logged inside performClick.
        assertEquals(Arrays.asList("setPlayMode[2]", "selectChannel[1]"), asked);

        demo.findViewById(R.id.btJump).performClick();
        assertEquals(MediaPlayerTestMainActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        // the page ends: its player stops and is let go
        page.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aRefusedPermissionIsAskedForAgainUntilTheSystemNoLongerAsks() {
        SSPlayerDemoMainActivity demo = Robolectric.buildActivity(SSPlayerDemoMainActivity.class).setup().get();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The two arrays are parallel: the permission at index 0 got the result at index 0.
        Intent refused = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{storage})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowPackageManager packages = shadowOf(demo.getPackageManager());

        // refused once, with the system still asking the user: asked for again
        packages.setShouldShowRequestPermissionRationale(storage, true);
        // getNextStartedActivityForResult takes the most recent pending request off the list, so
        // each receiveResult answers a different request.
        shadowOf(demo).receiveResult(shadowOf(demo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, refused);
        shadowOf(Looper.getMainLooper()).idle();
        // refused for good ("don't ask again"): the system would refuse at once, so the page asks no more
        packages.setShouldShowRequestPermissionRationale(storage, false);
        shadowOf(demo).receiveResult(shadowOf(demo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, refused);
        shadowOf(Looper.getMainLooper()).idle();
        // Null: the second refusal, with no rationale to show, started no new request.
        assertNull(shadowOf(demo).getNextStartedActivityForResult());
    }
}
