/*
 * Robolectric tests of the main screen. Clicking each tab swaps in its fragment and marks only
 * that tab by text colour and icon; two Back presses close the screen; and a login saved when the
 * screen is destroyed comes back when the application starts again. Each test launches its own
 * activity on top of the reset state prepared by AppTest.
 */
package teldemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.fragment.homepage.HomePageFragment;
import teldemex.app.foreground.fragment.rock.RockFragment;
import teldemex.app.foreground.fragment.user.UserFragment;
import teldemex.app.foreground.fragment.wallet.WalletFragment;
import teldemex.app.foreground.fragment.welfare.WelfareFragment;
import teldemex.app.shenmaapp.R;

/** The main screen's tabs, Back twice to leave, and the login kept across starts. */
public class MainTabsTest extends AppTest {
    /**
     * TABS and FRAGMENTS are read in parallel: button i must show fragment i, so their orders must
     * match.
     */
    private static final int[] TABS = {R.id.btn_maincontent_homepage, R.id.btn_maincontent_welfare,
            R.id.btn_maincontent_shake, R.id.btn_maincontent_wallet, R.id.btn_maincontent_user};
    private static final Class<?>[] FRAGMENTS = {HomePageFragment.class, WelfareFragment.class,
            RockFragment.class, WalletFragment.class, UserFragment.class};

    /** The colour in the middle of a tab's top icon. */
    private static int iconColor(Activity activity, int tab) {
        // Index 1 of getCompoundDrawables is the top drawable. The cast assumes a bitmap, and the
        // pixel at (24, 24) serves as a colour fingerprint telling a selected icon from a normal
        // one.
        Drawable top = ((Button) activity.findViewById(tab)).getCompoundDrawables()[1];
        return ((BitmapDrawable) top).getBitmap().getPixel(24, 24);
    }

    @Test
    public void eachTabShowsItsFragmentWithItsSelectedIconAndColour() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        int normalColor = main.getResources().getColor(R.color.colorOptionFont);
        int activeColor = main.getResources().getColor(R.color.colorOptionFontAtivated);
        // The welfare icon is sampled before any click, while it is unselected, and used as the
        // normal icon; this relies on every unselected icon having the same centre colour.
        int normalIcon = iconColor(main, R.id.btn_maincontent_welfare);
        // Clicking from the last tab down to the first makes each click move the selection away
        // from the tab picked just before.
        for (int i = TABS.length - 1; i >= 0; i--) {
            click(main, TABS[i]);
            assertEquals(FRAGMENTS[i], main.getFragmentManager().findFragmentById(R.id.fl_maincontent_content).getClass());
            for (int j = 0; j < TABS.length; j++) {
                assertEquals(i == j ? activeColor : normalColor, ((Button) main.findViewById(TABS[j])).getCurrentTextColor());
                if (i == j) {
                    assertNotEquals(normalIcon, iconColor(main, TABS[j]));
                } else {
                    assertEquals(normalIcon, iconColor(main, TABS[j]));
                }
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        // The first Back only shows the toast and leaves the activity running. The second, sent at
        // once, falls well inside the two-second window and finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLoggedInUserIsSavedOnDestroyAndRestoredOnTheNextStart() throws Exception {
        String phone = loggedInUser();
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        // Destroying the screen is what saves the login. The flag is then cleared, so only the
        // reload in Application.onCreate can set it true again and restore the same phone.
        controller.pause().stop().destroy();

        GlobalContent.userInfo.bLogin = false;
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(GlobalContent.userInfo.bLogin);
        assertEquals(phone, GlobalContent.userInfo.cellphone);
    }
}
