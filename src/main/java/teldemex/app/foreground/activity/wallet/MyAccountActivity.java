/*
 * Lists the user's saved accounts from GlobalContent.lstAccount in a list whose left-swipe menu
 * holds one delete item. The adapter is rebuilt in onResume, so accounts added in
 * AddAccountActivity appear on return, and it is rebuilt again after each successful delete. A
 * delete asks for confirmation, then calls UserAction.delAccount on a worker thread. Only on
 * success is the entry removed from GlobalContent.lstAccount, on the UI thread.
 */
package teldemex.app.foreground.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.foreground.adapter.AccountAdapter;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

public class MyAccountActivity extends Activity {

    private SwipeMenuListView lvAccount;
    private TwoChoiceDialog tcdlg = new TwoChoiceDialogImpl();
    /**
     * initAdapter replaces this with a new instance on every resume and after each delete.
     */
    private AccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again each time the screen comes back to the front,
        // such as when AddAccountActivity finishes. The list is rebuilt each of those times.
        initAdapter();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_account_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvAdd = (TextView) findViewById(R.id.tv_account_title_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, AddAccountActivity.class);
                startActivity(intent);
            }
        });

        // lvAccount is looked up here in onCreate, before onResume calls initAdapter, which needs
        // it.
        initAccountList();
    }

    private void initAccountList() {
        lvAccount = (SwipeMenuListView) findViewById(R.id.lv_account);
        // The creator is called for each row's menu. Every row gets the same single delete item,
        // so the index passed to the click listener is always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // The 90 dp width is converted to pixels so the button keeps the same physical
                // size at any screen density.
                deleteItem.setWidth(CommonMethod.dp2px(MyAccountActivity.this, 90));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lvAccount.setMenuCreator(creator);

        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText("你尚未添加账户~");
        // The empty view takes the list's place whenever the adapter reports no rows.
        lvAccount.setEmptyView(tvEmpty);
        // Only a right-to-left swipe opens the menu.
        lvAccount.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lvAccount.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position is final so the dialog callback and the worker thread can still use it
                // after this method returns.
                tcdlg.show(MyAccountActivity.this, "提示", "确认要移除该账号吗？", "是的", "取消", new TwoChoiceDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm1() {
                        MyProgressDialog.start(MyAccountActivity.this, "正在处理...");
                        new Thread() {
                            @Override
                            public void run() {
                                // The account is looked up by position in
                                // GlobalContent.lstAccount. That index must still point at the
                                // same entry when the thread runs.
                                UserAction.delAccount(GlobalContent.lstAccount.get(position), new UserAction.NormalResponse() {
                                    @Override
                                    public void onSucceed() {
                                        MyAccountActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                // Removed here on the UI thread, where the list reads it.
                                                GlobalContent.lstAccount.remove(position);
                                                // A new adapter is set rather than the old one being
                                                // notified, matching what onResume does.
                                                initAdapter();
                                                Toast.makeText(MyAccountActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                        MyAccountActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                // On failure neither the list nor
                                                // GlobalContent.lstAccount is changed.
                                                Toast.makeText(MyAccountActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNetworkFail() {
                                        MyAccountActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                // A network failure gets its own Toast text but,
                                                // like a failure, leaves the accounts untouched.
                                                Toast.makeText(MyAccountActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onConfirm2() {
                    }
                });
                // Returning false tells SwipeMenuListView to close the open menu after the click,
                // whether or not the user later confirms.
                return false;
            }
        });
    }

    /**
     * Builds a fresh AccountAdapter from the context alone and attaches it, so each call redraws
     * the list from scratch.
     */
    private void initAdapter() {
        adapter = new AccountAdapter(this);
        lvAccount.setAdapter(adapter);
    }

}
