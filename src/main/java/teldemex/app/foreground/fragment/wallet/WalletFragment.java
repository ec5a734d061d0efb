/*
 * Shows the wallet page in one of two layouts, picked by the shared login flag, and sends its
 * buttons to the account, withdrawal, add-account and login screens. onCreateView inflates the
 * layout once and binds widgets and click handlers through initView. onStart then calls
 * organizeView, which swaps the layouts, shows the balance and, while GlobalContent.isAccountFlush
 * is false, fetches account data on a worker thread. All state it reads lives in GlobalContent and
 * is shared with other screens: the login flag, the balance and the account list that the withdraw
 * button checks.
 */
package teldemex.app.foreground.fragment.wallet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.wallet.AddAccountActivity;
import teldemex.app.foreground.activity.wallet.MyAccountActivity;
import teldemex.app.foreground.activity.wallet.WithdrawActivity;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

/**
 * 我的钱包
 */
public class WalletFragment extends Fragment {
    /**
     * Inflated on the first onCreateView and reused afterwards, so later calls return the same
     * view instead of inflating again.
     */
    private View view;

    private TextView tvMoney;  // 账户余额
    private TextView tvLogin;  // 点击登录
    private Button btnWithdraw;

    private LinearLayout llLogin;  // 已登录页面
    private LinearLayout llNoLogin; // 未登录页面
    private Button btnAccount;
    /**
     * Built once in the constructor and reused for every withdraw click that finds no account.
     */
    private TwoChoiceDialog tcdlg;

    public WalletFragment() {
        tcdlg = new TwoChoiceDialogImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wallet, container, false);
        }
        // Runs on every call, even when the view was reused, so the fields and click listeners are
        // bound again to the same widgets.
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so coming back from login or another screen shows the current login
        // state and balance.
        organizeView();
    }

    /**
     * Needs initView to have run first, since every widget it touches is a field set there.
     */
    public void organizeView() {
        if (GlobalContent.userInfo.bLogin) {  // 已登录
            llNoLogin.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            // Two decimals after a yuan sign: a balance of 12.5 shows as ¥12.50.
            tvMoney.setText(String.format("¥%.2f", GlobalContent.userInfo.balance));
            btnWithdraw.setEnabled(true);
            btnAccount.setEnabled(true);

            // The flag is set only after UserAction.myAccount returns on the worker thread, so a
            // start before then, with the flag still false, begins another request.
            if (!GlobalContent.isAccountFlush)
                new Thread() {
                    @Override
                    public void run() {
                        UserAction.myAccount();
                        GlobalContent.isAccountFlush = true;
                    }
                }.start();
        } else {  // 未登录
            llNoLogin.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            // Both buttons are disabled while logged out, so their handlers only fire after a
            // logged-in start.
            btnWithdraw.setEnabled(false);
            btnAccount.setEnabled(false);
        }
    }

    /**
     * 初始化页面
     */
    private void initView(View view) {
        llLogin = (LinearLayout) view.findViewById(R.id.ll_wallet_already_login);
        llNoLogin = (LinearLayout) view.findViewById(R.id.ll_wallet_not_login);
        btnWithdraw = (Button) view.findViewById(R.id.btn_withdraw_cash);
        btnAccount = (Button) view.findViewById(R.id.btn_account);
        tvLogin = (TextView) view.findViewById(R.id.tv_wallet_click_for_login);
        tvMoney = (TextView) view.findViewById(R.id.tv_wallet_my_money);

        /**
         * 我的账户
         */
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 提现
         */
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs at least one entry in GlobalContent.lstAccount; with none, the
                // dialog offers the add-account screen instead.
                if (GlobalContent.lstAccount.size() > 0) {
                    Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                    startActivity(intent);
                } else {
                    tcdlg.show(getActivity(), "提示", "您尚未有账户，是否前去添加账户？", "好的", "稍后再说",
                            new TwoChoiceDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm1() {
                                    Intent intent = new Intent(getActivity(), AddAccountActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onConfirm2() {
                                }
                            });
                }
            }
        });

        /**
         * 登录
         */
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
