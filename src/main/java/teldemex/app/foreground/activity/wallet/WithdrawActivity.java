/*
 * Shows the wallet balance and withdraws an entered amount to an account picked in a spinner,
 * sending the request on a worker thread. onCreate builds the screen once through initView. The
 * spinner adapter and the worker thread both read GlobalContent.lstAccount, so the selected
 * spinner position is also the index into that list. Input is checked on the UI thread before any
 * request is made. Each request callback returns to the UI thread with runOnUiThread and stops the
 * progress dialog started before the thread.
 */
package teldemex.app.foreground.activity.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.account.Account;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.foreground.adapter.AccountSpinnerAdapter;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

public class WithdrawActivity extends Activity {
    private Spinner spnAccount;
    /**
     * One confirm-dialog helper, reused for every prompt and result message on this screen.
     */
    private ConfirmDialog cdlg = new ConfirmDialogImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_withdraw);
        initView();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_withdraw_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spnAccount = (Spinner) findViewById(R.id.spn_account);
        // The adapter builds its rows from GlobalContent.lstAccount, the same list the withdraw
        // thread indexes below.
        AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(this);
        spnAccount.setAdapter(adapter);

        final TextView tvAmount = (TextView) findViewById(R.id.tv_withdraw_amount);
        // Two decimals are always shown, so a balance of 12.5 reads as 12.50.
        tvAmount.setText(String.format("当前钱包有：%.2f元", GlobalContent.userInfo.balance));
        final EditText etAmount = (EditText) findViewById(R.id.et_withdraw_amount);
        Button btnConfirm = (Button) findViewById(R.id.btn_withdraw_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input shows the enter-amount prompt without parsing
                // anything.
                if (etAmount.getText().toString().trim().isEmpty()) {
                    CommonMethod.hideInput(WithdrawActivity.this);
                    cdlg.show(WithdrawActivity.this, "提示", "请输入要提现的金额", "我知道了", null);
                } else {
                    try {
                        // Text that Float.parseFloat can't read, such as "abc", throws
                        // NumberFormatException and ends in the catch below with the same prompt
                        // as empty input.
                        final float amount = Float.parseFloat(etAmount.getText().toString().trim());
                        // Only the locally cached balance is checked, and an amount equal to the
                        // balance is allowed; zero, negative and NaN amounts are refused.
                        if (!(amount > 0)) {
                            CommonMethod.hideInput(WithdrawActivity.this);
                            cdlg.show(WithdrawActivity.this, "提示", "请输入要提现的金额", "我知道了", null);
                        } else if (amount > GlobalContent.userInfo.balance) {
                            CommonMethod.hideInput(WithdrawActivity.this);
                            cdlg.show(WithdrawActivity.this, "抱歉", "您的钱包暂时没有那么多金额:(", "我知道了", null);
                        } else {
                            // Each of the three callbacks below stops this progress dialog.
                            MyProgressDialog.start(WithdrawActivity.this, "请稍等...");
                            new Thread() {
                                @Override
                                public void run() {
                                    // The spinner position indexes GlobalContent.lstAccount
                                    // directly, which works because the spinner adapter shows that
                                    // list in order.
                                    Account account = GlobalContent.lstAccount.get(spnAccount.getSelectedItemPosition());
                                    UserAction.withdraw(account.id, amount, new UserAction.NormalResponse() {
                                        @Override
                                        public void onSucceed() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // Redraws the balance from
                                                    // GlobalContent.userInfo.balance as it stands after
                                                    // the call, in the same two-decimal format as at
                                                    // startup.
                                                    tvAmount.setText(String.format("当前钱包有：%.2f元", GlobalContent.userInfo.balance));
                                                    CommonMethod.hideInput(WithdrawActivity.this);
                                                    // The screen closes only when the user confirms the
                                                    // success dialog.
                                                    cdlg.show(WithdrawActivity.this, "提示", "提现成功!", "好的", new ConfirmDialog.OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // On failure the screen stays open with the typed
                                                    // amount kept, so the user can try again.
                                                    cdlg.show(WithdrawActivity.this, "抱歉", "提现失败:(", "我知道了", null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onNetworkFail() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // A network failure gets only a long toast, and the
                                                    // screen stays open.
                                                    Toast.makeText(WithdrawActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                                }
                            }.start();
                        }
                    } catch (NumberFormatException e) {
                        // A number the parser rejects is handled the same way as empty input.
                        CommonMethod.hideInput(WithdrawActivity.this);
                        cdlg.show(WithdrawActivity.this, "提示", "请输入要提现的金额", "我知道了", null);
                    }
                }
            }
        });
    }
}
