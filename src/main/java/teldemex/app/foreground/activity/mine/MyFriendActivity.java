/*
 * Lists the user's friends in an indexed, fast-scrolling list. In sharing mode it also lets the
 * user pick a friend to receive a BenefitTicket. A worker thread pages through
 * UserAction.friendList and sorts GlobalContent.lstFriend, and then the UI thread copies the
 * result into the adapter's list. When opened with the "sharable" extra, tapping a row asks for
 * confirmation. It then returns the chosen Friend to the caller as the "friend" extra under
 * RESULT_CODE_SHARE.
 */
package teldemex.app.foreground.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.woozzu.android.widget.IndexableListView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.friend.Friend;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.foreground.adapter.MyFriendListAdapter;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFriendActivity extends Activity {

    private IndexableListView lvFriend;
    private MyFriendListAdapter adapter;
    private TwoChoiceDialog tcdlg = new TwoChoiceDialogImpl();

    /**
     * Page size passed to UserAction.friendList on every request.
     */
    private final int FRIEND_COUNT = 20; // 每次获取多少条好友数据
    /**
     * Taken from the "sharable" intent extra. Only when it is true is the ticket read and the row
     * click handler installed.
     */
    private boolean sharable;
    /**
     * Read from the "ticket" extra in sharing mode only, and null otherwise.
     */
    private BenefitTicket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_friend);

        sharable = getIntent().getBooleanExtra("sharable", false);
        if (sharable) {
            ticket = (BenefitTicket) getIntent().getSerializableExtra("ticket");
        }
        // RESULT_CODE_NOTHING means the screen closed without a choice. It is replaced by
        // RESULT_CODE_SHARE only when the user confirms a friend.
        setResult(GlobalContent.RESULT_CODE_NOTHING);

        initView();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_friend_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvFriend = (IndexableListView) findViewById(R.id.lv_friend);
        // The ListView shows its own copy, filled on the UI thread once loading ends, since the
        // loader thread clears and refills GlobalContent.lstFriend.
        final List<Friend> lstShown = new ArrayList<Friend>();
        MyProgressDialog.start(this, "加载中...");
        new Thread() {
            @Override
            public void run() {
                int page = 1;
                // The list is cleared first so that reopening the screen does not append a second
                // copy of every friend to the shared list.
                GlobalContent.lstFriend.clear();
                // Fetches 20 per page starting at page 1 and continues while friendList returns
                // true; a failed page ends it like the last. friendList is what fills
                // GlobalContent.lstFriend.
                while (UserAction.friendList(page, FRIEND_COUNT)) {
                    page++;
                }
                // Sorted by Friend's natural ordering, which Friend must define as Comparable, so
                // the rows appear in that order.
                Collections.sort(GlobalContent.lstFriend);
                MyFriendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifyDataSetChanged is required because the adapter was built around
                        // lstShown while it was still empty.
                        lstShown.addAll(GlobalContent.lstFriend);
                        adapter.notifyDataSetChanged();
                        MyProgressDialog.stop();
                    }
                });
            }
        }.start();

        // The adapter is set before the loader's runnable can run. That runnable is posted to the
        // UI thread, which is busy with this onCreate until it returns, so adapter is never null
        // there.
        adapter = new MyFriendListAdapter(this, lstShown);
        lvFriend.setAdapter(adapter);
        lvFriend.setFastScrollEnabled(true);
        if (sharable) {
            lvFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    tcdlg.show(MyFriendActivity.this, "提示", "确定要分享福利券给该好友吗？", "是的", "不用了", new TwoChoiceDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm1() {
                            // The incoming intent is reused, so the caller gets back its own
                            // "sharable" and "ticket" extras along with "friend".
                            Intent intent = getIntent();
                            // position indexes GlobalContent.lstFriend. This matches the visible
                            // row because lstShown was copied from that list in the same order.
                            intent.putExtra("friend", GlobalContent.lstFriend.get(position));
                            setResult(GlobalContent.RESULT_CODE_SHARE, intent);
                            finish();
                        }

                        @Override
                        public void onConfirm2() {
                        }
                    });
                }
            });
        }
    }
}
