package com.kk.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSPlayerDemoMainActivityTest {

    @Test
    public void demoPageReachesItsHandlersAndOpensTheTestPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SSPlayerDemoMainActivity demo = Robolectric.buildActivity(SSPlayerDemoMainActivity.class).setup().get();

        // buttons wired by android:onClick in the layout: a missing handler throws here
        for (int id : new int[]{R.id.btAudioLoop, R.id.btOrigin, R.id.btChannelLeft}) {
            demo.findViewById(id).performClick();
        }
        demo.findViewById(R.id.btJump).performClick();

        assertEquals(MediaPlayerTestMainActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }
}
