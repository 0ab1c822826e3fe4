/*
 * Launches UnityPlayerActivity from create through resume and checks its layout: a UnityPlayer is
 * the first child of unity_player_layout, and the ad belt view is a TDCAdBelt. It also checks that
 * the activity is registered in both static current fields.
 */
package com.elvezo.fever;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import kr.co.raltetro.adlib.view.TDCAdBelt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void launcherActivityShowsTheUnityViewAndTheAdBelt() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        FrameLayout unityLayout = activity.findViewById(R.id.unity_player_layout);
        assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
        assertTrue(activity.findViewById(R.id.dcad_belt) instanceof TDCAdBelt);
        // Both statics must point at this instance, since code such as StartHost.show reads
        // UnityPlayer.currentActivity to reach the alarm manager.
        assertSame(activity, UnityPlayerActivity.current);
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.dcad_belt));
    }
}
