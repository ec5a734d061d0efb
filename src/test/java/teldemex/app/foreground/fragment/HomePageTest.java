/*
 * Checks the home tab against server data. The banner pager, its dots and the ad slots fill once
 * loaded, the banner turns by itself, and clicking slot two opens an advert page. On that page it
 * checks the title and pictures, the use button's browse intent and the how button's page, and
 * that a pause and resume do not add the pictures again. A second test shows that clicking a slot
 * whose advert has no further pictures starts nothing.
 */
package teldemex.app.foreground.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.foreground.activity.homepage.AdvertActivity;
import teldemex.app.foreground.activity.homepage.HowToUseActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.shenmaapp.R;

/** The home tab's banners and slots, and an advert's page. */
public class HomePageTest extends AppTest {

    @Test
    public void bannersAndSlotsComeFromTheServerAndASlotOpensItsAdvert() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        ViewPager banner = main.findViewById(R.id.vp_banner);
        // Waits until both the banner adapter and slot four's image are set, so the slots have
        // loaded before any click.
        Host.await("the banners", 20, () -> banner.getAdapter() != null
                && ((ImageView) main.findViewById(R.id.iv_ad4)).getDrawable() != null);
        // Three banners give three dots, one each.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_homepage_multi_dots)).getChildCount());
        // The banner moves on by itself every 10 seconds.
        Host.await("the banner to advance", 15, () -> banner.getCurrentItem() == 1);

        click(main, R.id.iv_ad2);
        Intent open = nextStarted();
        assertEquals(AdvertActivity.class.getName(), open.getComponent().getClassName());
        // The slot passes its type and its location, both 2 for this slot, as intent extras.
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals(2, open.getIntExtra("location", 0));

        // The captured intent is launched by hand to open the advert page.
        Activity advert = Host.launch(open);
        assertEquals("零食专场", ((TextView) advert.findViewById(R.id.tv_advert_title_main)).getText().toString());
        LinearLayout pictures = advert.findViewById(R.id.ll_homepage_many_adverts);
        // Two picture views; the image of the second one, like the how and use buttons, arrives
        // later, hence the wait.
        assertEquals(2, pictures.getChildCount());
        Host.await("the how and use buttons", 20,
                () -> advert.findViewById(R.id.ll_homepage_how_and_use).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) pictures.getChildAt(1)).getDrawable() != null);

        click(advert, R.id.btn_homepage_use);
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The use button opens a view intent on the advert's web address.
        assertEquals("http://www.service-host.example/act/5", browse.getDataString());
        click(advert, R.id.btn_homepage_how);
        assertEquals(HowToUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Back from the how-to page: the advert resumes and still shows each picture once.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pauses and resumes the advert page by hand, as returning from the how-to page would.
        host.callActivityOnPause(advert);
        host.callActivityOnResume(advert);
        // Still two pictures, so resuming does not add them a second time.
        assertEquals(2, pictures.getChildCount());
    }

    @Test
    public void anAdvertWithoutMorePicturesOpensNothing() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        // Waits for slot three's image so the click hits a loaded slot.
        Host.await("the slots", 20, () -> ((ImageView) main.findViewById(R.id.iv_ad3)).getDrawable() != null);
        click(main, R.id.iv_ad3);
        // A null next activity means the click on slot three started nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
