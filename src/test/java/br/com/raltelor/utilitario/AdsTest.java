/*
 * Checks that the ad view on each of the three screens follows its activity's lifecycle. After
 * setup it shows "Ad" and is enabled, pausing disables it, resuming enables it again, and
 * destroying empties it. One helper runs the whole sequence for a given activity class and ad view
 * id.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AppTestBase {

    private void followsTheScreen(Class<? extends Activity> screen, int adView) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        AdView ad = controller.get().findViewById(adView);
        assertEquals("Ad", ad.getText().toString());
        assertTrue(ad.isEnabled());
        controller.pause();
        assertFalse(ad.isEnabled());
        controller.resume();
        assertTrue(ad.isEnabled());
        // The controller takes the activity through pause and stop before destroy, in lifecycle
        // order.
        controller.pause().stop().destroy();
        assertEquals("", ad.getText().toString());
    }

    @Test
    public void eachScreenLoadsResumesPausesAndDestroysItsAd() {
        followsTheScreen(Utilitario.class, R.id.adView);
        followsTheScreen(AddServico.class, R.id.adViewAddServico);
        followsTheScreen(ActivityConfig.class, R.id.adViewAtalho);
    }
}
