/*
 * Tests the launch screen on both of its paths. On a first run it shows a three-page guide whose
 * last page has a button that starts the main screen. On a later run, once the application has
 * stored its version, it shows a splash image and moves on to the main screen no sooner than two
 * seconds.
 */
package teldemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.lead.LeadActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.shenmaapp.R;

/** Start, through the guide on a first run and the splash later. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideWhoseLastButtonOpensTheMainScreen() {
        assertTrue(GlobalContent.firstOpen);
        Activity lead = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LeadActivity.class));
        // Waits for the start-up requests to fill both the cookie and the advert list before the
        // guide is used.
        Host.await("the app cookie and adverts", 10, () -> GlobalContent.oauth != null && GlobalContent.lstAdvert != null);

        ViewPager guide = lead.findViewById(R.id.vp_lead);
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) lead.findViewById(R.id.ll_lead_multi_dots)).getChildCount());
        // The splash image stays hidden on the guide path.
        assertEquals(View.GONE, lead.findViewById(R.id.iv_lead_start).getVisibility());
        // Jumps without animation to index 2, the last of the 3 pages; settling lets the pager lay
        // out so the experience button can be clicked.
        guide.setCurrentItem(2, false);
        Host.settle();
        click(lead, R.id.btn_lead_experience);

        assertEquals(MainContentActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lead.isFinishing());
    }

    @Test
    public void laterRunShowsTheSplashThenTheMainScreenAfterTwoSeconds() {
        // The version was stored by this application's first start; start it again.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(GlobalContent.SP_KEY_VERSION, 0));
        // A second onCreate acts as a later launch: the stored version 1 makes firstOpen false.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(GlobalContent.firstOpen);

        long start = SystemClock.uptimeMillis();
        Activity lead = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LeadActivity.class));
        assertEquals(View.VISIBLE, lead.findViewById(R.id.iv_lead_start).getVisibility());
        // On the splash path the pager never gets an adapter.
        assertNull(((ViewPager) lead.findViewById(R.id.vp_lead)).getAdapter());
        Host.await("the main screen", 5, lead::isFinishing);
        // Measured on uptime, this proves the splash waited at least 2000 ms before finishing.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertNotNull(nextStarted());
    }
}
