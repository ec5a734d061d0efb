/*
 * Covers a ticket's detail page, sharing a ticket with a friend and applying for cash back. A
 * helper calls UserAction.scanBenefits with a callback that keeps whatever ticket it is handed,
 * and the test passes that ticket to the detail page as the 'ticket' extra. The first test checks
 * how a discount ticket and a spend-over ticket lay out their prices. The second opens the welfare
 * tab's list and scans another ticket meanwhile. It then shares one ticket twice and applies for
 * cash back twice, expecting the second of each to be refused.
 */
package teldemex.app.foreground.activity.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.background.welfare.RedMoney;
import teldemex.app.foreground.activity.homepage.HowToUseActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.activity.mine.MyFriendActivity;
import teldemex.app.shenmaapp.R;

/** A ticket's detail page, sharing it with a friend and applying for cash back. */
public class TicketActionsTest extends AppTest {

    /** The ticket the app gets for a scanned product code. */
    private static BenefitTicket scanned(String code) {
        // A one-slot array lets the anonymous callback store the ticket; the assert below requires
        // the callback to have run before scanBenefits returns.
        BenefitTicket[] got = new BenefitTicket[1];
        UserAction.scanBenefits(code, new UserAction.ScanQrcodeResponse() {
            // Both the already-owned case and the newly granted case hand back the ticket, so
            // scanning a code again still yields it; every other outcome leaves the slot null and
            // fails the assert.
            @Override public void onBenefitTicketAlreadyHave(BenefitTicket ticket) { got[0] = ticket; }
            @Override public void onBenefitTicketSucceed(BenefitTicket ticket) { got[0] = ticket; }
            @Override public void onRedMoney(RedMoney redMoney, String qrcode) { }
            @Override public void onRedMoneyTaken(RedMoney redMoney) { }
            @Override public void onAddFriend() { }
            @Override public void onFail() { }
            @Override public void onNetworkFail() { }
        });
        assertNotNull(got[0]);
        return got[0];
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_voucher_title)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsPlatformNameAndPricesByTypeWithHowAndUse() throws Exception {
        loggedInUser();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class);
        // P10001 is a discount ticket: its current price, original price and cash back are shown,
        // and the spend-over label is hidden.
        Activity discount = Host.launch(open.putExtra("ticket", scanned("P10001")));
        assertEquals("【淘宝】保温杯", text(discount, R.id.tv_voucher_title));
        assertEquals("¥39.90", text(discount, R.id.tv_voucher_cost_now));
        assertEquals("¥59.90", text(discount, R.id.tv_voucher_cost_original));
        // The strike-through paint flag bit must be set on the original price.
        assertTrue((((TextView) discount.findViewById(R.id.tv_voucher_cost_original)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("¥5.00", text(discount, R.id.tv_voucher_return_money));
        assertEquals(View.GONE, discount.findViewById(R.id.tv_voucher_buy_total).getVisibility());

        // A copy of the intent carries the second ticket. P10003 is a spend-over ticket, which
        // shows its label and hides the original price.
        Activity spend = Host.launch(new Intent(open).putExtra("ticket", scanned("P10003")));
        assertEquals("【天猫】全店满减", text(spend, R.id.tv_voucher_title));
        assertEquals("全店购满", text(spend, R.id.tv_voucher_buy_total));
        assertEquals("¥10.00", text(spend, R.id.tv_voucher_return_money));
        assertEquals(View.GONE, spend.findViewById(R.id.tv_voucher_cost_original).getVisibility());

        // The how button opens the how-to page; the use button starts a browse intent for the
        // ticket's item, whose address ends with the ticket code P10003.
        click(spend, R.id.btn_voucher_how);
        assertEquals(HowToUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(spend, R.id.btn_voucher_use);
        assertEquals("http://www.service-host.example/item/P10003", nextStarted().getDataString());
    }

    @Test
    public void fromMyListATicketIsSharedWithAFriendOnceAndCashedBackOnce() throws Exception {
        // The first user created becomes the friend, and lastUid is read at once, before the next
        // newUser replaces it.
        newUser(newPhone(), "secret1");
        String friendUid = lastUid;
        String phone = newPhone();
        // The second user adds the first as a friend, and is the user the app logs in as and who
        // holds ticket P10005.
        post("Api/User/addFriends", newUser(phone, "secret1"), "receive_uid", friendUid);
        appLogin(phone, "secret1");
        scanned("P10005");

        MainContentActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_welfare);
        ViewPager pager = main.findViewById(R.id.vp_welfare);
        // The tab's pager gets its adapter only once the data has loaded.
        Host.await("the list", 10, () -> pager.getAdapter() != null);
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.lv_welfare_voucher)).getRefreshableView();
        // The pull-to-refresh list wraps the ticket adapter with its header, so rows are built
        // from the wrapped adapter by position.
        BaseAdapter tickets = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("【京东】外设专营", title(tickets.getView(0, null, list)));
        // A ticket scanned meanwhile goes to the top; back on the tab each row shows its own.
        click(main, R.id.btn_maincontent_homepage);
        scanned("P10006");
        click(main, R.id.btn_maincontent_welfare);
        View row = tickets.getView(0, null, list);
        assertEquals("【天猫】美妆小站", title(row));
        assertEquals(View.GONE, row.findViewById(R.id.iv_voucher_iflast).getVisibility());
        assertEquals("【京东】外设专营", title(tickets.getView(1, null, list)));

        // The same flow runs twice with the same friend: the first share succeeds, the second is
        // refused because the friend already holds the ticket.
        for (String toast : new String[]{"分享成功！", "该好友已经拥有该福利券了！"}) {
            row.findViewById(R.id.btn_voucher_share).performClick();
            // Share starts the friend picker; its intent is captured here and launched by hand.
            Intent pick = nextStarted();
            assertEquals(MyFriendActivity.class.getName(), pick.getComponent().getClassName());
            Activity friends = Host.launch(pick);
            ListView friendList = friends.findViewById(R.id.lv_friend);
            Host.await("the friends", 10, () -> friendList.getAdapter().getCount() == 1);
            // Picks the only friend; confirming finishes the picker with a result.
            friendList.performItemClick(null, 0, 0);
            pressDialogButton("是的");
            assertTrue(friends.isFinishing());
            // Hands the picker's result back to the main page as the system would, which is what
            // sends the share request.
            shadowOf(main).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
            Host.await("the share", 10, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }

        // Cash back opens a dialog for an order number; confirming it empty is refused by toast,
        // and the dialog stays open.
        row.findViewById(R.id.btn_voucher_request_money).performClick();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        order.findViewById(R.id.btn_confirm).performClick();
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isShowing());
        // The same order number twice: the first application succeeds and the second is refused as
        // already applied; each round presses the button again to get a fresh dialog.
        for (String toast : new String[]{"申请成功！", "该福利券已申请返现"}) {
            ((EditText) order.findViewById(R.id.et_order_number)).setText("E1001");
            order.findViewById(R.id.btn_confirm).performClick();
            Host.await("the cash back", 10, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            row.findViewById(R.id.btn_voucher_request_money).performClick();
            order = (AlertDialog) ShadowDialog.getLatestDialog();
        }
    }
}
