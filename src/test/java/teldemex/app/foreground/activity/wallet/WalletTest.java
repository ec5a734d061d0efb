/*
 * Walks the wallet through a user who scanned a red-money code. The wallet tab shows the balance,
 * and withdrawing without an account offers to add one. Accounts are then added, listed and
 * removed by a left swipe, before a withdrawal lowers the balance. One helper fills and submits
 * the add-account page; another sends a synthetic left swipe to a list row. The other tests cut
 * the network during a delete and a withdrawal and expect nothing to change, and check the cap on
 * accounts of one type and the field hints that follow the chosen type.
 */
package teldemex.app.foreground.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.shenmaapp.R;

/** The wallet, its accounts and withdrawing. */
public class WalletTest extends AppTest {

    /**
     * Launches a fresh add page for each account; when alipay is false the radio is left as it is,
     * so the page's default type is used.
     */
    private static void addAccount(boolean alipay, String number, String name) {
        Activity add = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class));
        if (alipay) {
            ((RadioButton) add.findViewById(R.id.rb_account_alipay)).setChecked(true);
        }
        ((EditText) add.findViewById(R.id.et_account_number)).setText(number);
        ((EditText) add.findViewById(R.id.et_account_name)).setText(name);
        click(add, R.id.btn_add_account);
    }

    /** A finger swiping a list row to the left. */
    private static void swipeLeft(ListView list, int position) {
        // getChildAt counts the rows currently laid out, so position must be on screen; every
        // caller here uses the top row, 0.
        View row = list.getChildAt(position);
        // The vertical centre of the row, kept the same for all three events so the drag is purely
        // horizontal.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down near the right edge, a move to the middle 50 ms later, and up near the left edge at
        // 100 ms: a leftward drag of nearly the full width.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // Runs the pending work so the row is in its swiped state before the caller reads its
        // children.
        Host.settle();
    }

    @Test
    public void accountsAreAddedListedDeletedAndTheBalanceWithdrawn() throws Exception {
        // Scanning this code gives the user a balance the wallet shows as ¥15.00, the figure the
        // withdrawal checks below depend on.
        loggedInUserWhoScanned("RED2010");
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_wallet);
        assertEquals("¥15.00", ((TextView) main.findViewById(R.id.tv_wallet_my_money)).getText().toString());

        click(main, R.id.btn_withdraw_cash);
        assertTrue(dialogText().contains("您尚未有账户，是否前去添加账户？"));
        pressDialogButton("好的");
        // Agreeing to add starts the add-account page, read from the next started intent.
        assertEquals(AddAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An empty number is refused locally. The same Alipay account twice is refused as a
        // duplicate, and the bank card then makes two accounts.
        addAccount(false, "", "张三");
        assertTrue(dialogText().contains("卡号和持卡人不能为空"));
        addAccount(true, "zhang@example.com", "张三");
        assertTrue(dialogText().contains("添加成功！"));
        addAccount(true, "zhang@example.com", "张三");
        assertTrue(dialogText().contains("已存在相同的账号"));
        addAccount(false, "6222000011112222", "张三");
        assertTrue(dialogText().contains("添加成功！"));

        Activity accounts = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        ListView list = accounts.findViewById(R.id.lv_account);
        // With two accounts added, the list has two rows and its empty view is hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(list.getEmptyView().isShown());
        swipeLeft(list, 0);
        ViewGroup opened = (ViewGroup) list.getChildAt(0);
        // Swiped open, the row shows a second child: the image that asks for confirmation before
        // removing the account.
        assertEquals(2, opened.getChildCount());
        ((ImageView) opened.getChildAt(1)).performClick();
        assertTrue(dialogText().contains("确认要移除该账号吗？"));
        pressDialogButton("是的");
        // The delete reports back with a toast once the server replies, so the test waits for it.
        Host.await("the delete", 10, () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 was the bank card, the account added last, so only the Alipay account is left in
        // the shared account list.
        assertEquals("zhang@example.com", GlobalContent.lstAccount.get(0).num);

        Activity withdraw = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        EditText amount = withdraw.findViewById(R.id.et_withdraw_amount);
        // 15.01 is one cent above the 15.00 balance and is refused; the blank amount after it is
        // refused as missing.
        amount.setText("15.01");
        click(withdraw, R.id.btn_withdraw_confirm);
        assertTrue(dialogText().contains("您的钱包暂时没有那么多金额:("));
        amount.setText(" ");
        click(withdraw, R.id.btn_withdraw_confirm);
        assertTrue(dialogText().contains("请输入要提现的金额"));
        // 10 goes through the server, and the page then shows 15.00 − 10 = 5.00 left.
        amount.setText("10");
        click(withdraw, R.id.btn_withdraw_confirm);
        Host.await("the withdrawal", 10, () -> dialogText().contains("提现成功!"));
        assertEquals("当前钱包有：5.00元", ((TextView) withdraw.findViewById(R.id.tv_withdraw_amount)).getText().toString());

        // After a logout the next user of the app sees only their own accounts.
        click(main, R.id.btn_maincontent_user);
        // Logs out from the user tab, then loggedInUser logs in a new user who has no accounts.
        click(main, R.id.btn_mine_listitem_exit);
        pressDialogButton("是的");
        loggedInUser();
        click(main, R.id.btn_maincontent_wallet);
        click(main, R.id.btn_withdraw_cash);
        // The new user has none, so withdrawing offers to add one again and the account list shows
        // only its empty view with its text.
        assertTrue(dialogText().contains("您尚未有账户，是否前去添加账户？"));
        ListView none = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).findViewById(R.id.lv_account);
        assertEquals(0, none.getAdapter().getCount());
        assertTrue(none.getEmptyView().isShown());
        assertEquals("你尚未添加账户~", ((TextView) none.getEmptyView()).getText().toString());
    }

    @Test
    public void aDeleteOrAWithdrawalOnADroppedNetworkIsToldAndChangesNothing() throws Exception {
        // This code leaves a balance of 16.5, which must be unchanged after the failed withdrawal
        // below.
        loggedInUserWhoScanned("RED2011");
        addAccount(true, "wang@example.com", "王五");
        ListView list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).findViewById(R.id.lv_account);
        // The network is cut only after the list has loaded, so just the delete and the withdrawal
        // requests fail.
        network(false);
        swipeLeft(list, 0);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        pressDialogButton("是的");
        awaitNetworkFailShown("the failed delete");
        // The failed delete leaves the row in place.
        assertEquals(1, list.getAdapter().getCount());

        // Clears earlier toasts so the wait below cannot match the failure already shown for the
        // delete.
        ShadowToast.reset();
        Activity withdraw = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_amount)).setText("10");
        click(withdraw, R.id.btn_withdraw_confirm);
        awaitNetworkFailShown("the failed withdrawal");
        // The balance is still 16.5 after the failed attempt to withdraw 10.
        assertEquals(16.5f, GlobalContent.userInfo.balance, 0.001f);
    }

    @Test
    public void tooManyAccountsOfOneTypeAreRefusedAndTheHintsFollowTheType() throws Exception {
        loggedInUser();
        // Three Alipay accounts are accepted; a fourth of the same type is then refused.
        for (int i = 0; i < 3; i++) {
            addAccount(true, "user" + i + "@example.com", "李四");
        }
        addAccount(true, "user3@example.com", "李四");
        assertTrue(dialogText().contains("太多同类型的账号"));

        Activity add = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class));
        EditText number = add.findViewById(R.id.et_account_number);
        // With the default type the number hint asks for a card number; checking Alipay switches
        // it to the account hint, and the name field shows the name hint.
        assertEquals(add.getString(R.string.card_number), number.getHint().toString());
        ((RadioButton) add.findViewById(R.id.rb_account_alipay)).setChecked(true);
        assertEquals(add.getString(R.string.account), number.getHint().toString());
        assertEquals(add.getString(R.string.name), ((EditText) add.findViewById(R.id.et_account_name)).getHint().toString());
    }
}
