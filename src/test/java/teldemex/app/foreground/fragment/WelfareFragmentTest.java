package teldemex.app.foreground.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.shenmaapp.R;

/** My ticket and cash-back lists. */
public class WelfareFragmentTest extends AppTest {

    /**
     * Once header or footer views are added, ListView wraps the app's adapter in a
     * HeaderViewListAdapter whose count includes them; unwrapping counts data rows alone.
     */
    static int rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** A finger pulling the list down from its top (start) or up from its bottom (end). */
    static void pull(PullToRefreshListView list, boolean fromEnd) {
        // Scrolls to the edge the pull starts from, since the pull-to-refresh list only takes a
        // pull at the edge it is already showing.
        list.getRefreshableView().setSelection(fromEnd ? list.getRefreshableView().getCount() - 1 : 0);
        Host.settle();
        // The finger runs from 20 pixels inside one edge to 20 pixels inside the other; for an
        // 800-pixel list pulled from the end, that is 780 to 20.
        float x = list.getWidth() / 2f, from = fromEnd ? list.getHeight() - 20 : 20, to = fromEnd ? 20 : list.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves, each a tenth of the way and 10 ms apart, then the release at 120 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
        // If refreshing has not started on release, the drag was too short or did not begin at the
        // list's edge.
        assertTrue("the pull refreshes", list.isRefreshing());
        Host.await("the refresh", 10, () -> !list.isRefreshing());
    }

    @Test
    public void loggedOutItAsksToLogIn() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_welfare);
        // Logged out, only the login panel shows; the lists' panel is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_already_login).getVisibility());
        click(main, R.id.tv_click_for_login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The row the ticket list shows at the position. */
    static View row(PullToRefreshListView list, int position) {
        // Throws ClassCastException if the list has no header or footer wrapper; a null convert
        // view makes the adapter build a fresh row, so this reads what the adapter would show
        // whether or not the row is on screen.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        return adapter.getView(position, null, list.getRefreshableView());
    }

    static String title(PullToRefreshListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_voucher_title)).getText().toString();
    }

    @Test
    public void bothTabsFillPageByPageAndAPullDownStartsAgain() throws Exception {
        String phone = newPhone();
        String cookie = newUser(phone, "secret1");
        // Five scans give five tickets, from "P10001" for i = 1 to "P10005".
        for (int i = 1; i <= 5; i++) {
            post("Api/User/scanBenefits", cookie, "qrcode", "P1000" + i);
        }
        // Cash back is applied for the newest ticket, so the cash-back tab has one row.
        post("Api/User/applyCashBack", cookie, "benefits_id", "" + firstTicketId(cookie), "item_order_id", "A1");
        appLogin(phone, "secret1");

        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_welfare);
        ViewPager pager = main.findViewById(R.id.vp_welfare);
        // The pager's adapter is set only once the lists are built, so the test waits for it
        // before looking inside.
        Host.await("the lists", 10, () -> pager.getAdapter() != null);
        PullToRefreshListView tickets = pager.findViewById(R.id.lv_welfare_voucher);
        assertEquals(5, rows(tickets));

        pull(tickets, true);
        // A pull up with nothing more on the server leaves the five rows and says so in a toast.
        assertEquals("没有更多的信息了！", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(tickets));
        // A ticket that came meanwhile shows first after a pull down; the pull up then adds the
        // oldest, and only the last row carries the end marker.
        post("Api/User/scanBenefits", cookie, "qrcode", "P10006");
        pull(tickets, false);
        // Six tickets exist now, but the pull down reloads only the first page, which holds five.
        assertEquals(5, rows(tickets));
        assertEquals("【天猫】美妆小站", title(tickets, 0));
        pull(tickets, true);
        assertEquals(6, rows(tickets));
        assertEquals("【淘宝】杯具小店", title(tickets, 5));
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 5, row(tickets, i).findViewById(R.id.iv_voucher_iflast).getVisibility() == View.VISIBLE);
        }

        click(main, R.id.tv_money_voucher);
        // Clicking the cash-back label turns the pager to its second page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, rows(pager.findViewById(R.id.lv_money_voucher)));
    }

    @Test
    public void aFirstLoadOnADroppedNetworkIsToldAndAPullDownFillsTheList() throws Exception {
        loggedInUserWhoScanned("P10001");
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        // The network is cut before the tab opens, so its first load is the request that fails.
        network(false);
        click(main, R.id.btn_maincontent_welfare);
        awaitNetworkFailShown("the failed load");
        PullToRefreshListView tickets = main.findViewById(R.id.lv_welfare_voucher);
        assertEquals(0, rows(tickets));
        network(true);
        pull(tickets, false);
        assertEquals(1, rows(tickets));

        // A later start that finds the tickets loaded but not the cash-back asks for the
        // cash-back alone, and its dialog closes.
        GlobalContent.isBenefitTicketFlush = true;
        click(main, R.id.btn_maincontent_homepage);
        click(main, R.id.btn_maincontent_welfare);
        // The wait ends only when the cash-back flag is set and the progress dialog is no longer
        // showing.
        Host.await("the cash-back load", 10, () -> GlobalContent.isCashBackTicketFlush && !progressShown());
    }

    /** The id of the newest ticket the user holds, asked of the server. */
    static String firstTicketId(String cookie) throws Exception {
        // Page 1 with a count of 1 gives just the newest ticket; the regex keeps the digits of its
        // benefits_id, so "benefits_id":"17" gives "17", and a body without that field comes back
        // whole.
        String body = post("Api/User/myBenefitsList", cookie, "page", "1", "count", "1");
        return body.replaceAll(".*\"benefits_id\":\"([0-9]+)\".*", "$1");
    }
}
