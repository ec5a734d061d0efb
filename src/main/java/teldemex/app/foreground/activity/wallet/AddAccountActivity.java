/*
 * A form for adding an account of type Credit or Alipay. The radio group switches the hints, the
 * number field's input type and account.type together. The add button requires both fields to be
 * non-blank, copies them into the shared Account, and submits it through UserAction.addAccount on
 * a worker thread. Every callback posts back to the UI thread to stop the progress dialog, hide
 * the keyboard and show a dialog. Only the success dialog closes the screen when confirmed.
 */
package teldemex.app.foreground.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import teldemex.app.background.account.Account;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

public class AddAccountActivity extends Activity {

    /**
     * One Account lives for the whole screen. The radio group changes its type, and each submit
     * overwrites its num and name.
     */
    private Account account = new Account();

    private Button btnAddAccount;
    private ConfirmDialog cdlg = new ConfirmDialogImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_account);

        initView();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_account_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The type starts as Credit and changes only when the radio group reports a different
        // checked button.
        account.type = Account.Type.Credit;
        final EditText etNumber = (EditText) findViewById(R.id.et_account_number),
                etName = (EditText) findViewById(R.id.et_account_name);
        RadioGroup rgAccount = (RadioGroup) findViewById(R.id.rg_account);
        rgAccount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches change three things together: the hints, the number field's input
                // type and account.type. A card number accepts digits only (TYPE_CLASS_NUMBER),
                // while an Alipay account accepts free text.
                if (checkedId == R.id.rb_account_credit) {
                    etNumber.setHint(R.string.card_number);
                    etName.setHint(R.string.card_owner);
                    etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    account.type = Account.Type.Credit;
                } else if (checkedId == R.id.rb_account_alipay) {
                    etNumber.setHint(R.string.account);
                    etName.setHint(R.string.name);
                    etNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    account.type = Account.Type.Alipay;
                }
            }
        });

        btnAddAccount = (Button) findViewById(R.id.btn_add_account);
        btnAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either field being blank after trimming blocks submission. The message wording
                // follows the current account.type so it names the right pair of fields.
                if (etName.getText().toString().trim().isEmpty() || etNumber.getText().toString().trim().isEmpty()) {
                    if (account.type == Account.Type.Alipay) {
                        // The keyboard is hidden before every dialog in this screen.
                        hideInput();
                        cdlg.show(AddAccountActivity.this, "提示", "账号和姓名不能为空", "我知道了", null);
                    } else {
                        hideInput();
                        cdlg.show(AddAccountActivity.this, "提示", "卡号和持卡人不能为空", "我知道了", null);
                    }
                } else {

                    // Both fields are read here on the UI thread before the thread starts. The
                    // worker only touches the account object.
                    MyProgressDialog.start(AddAccountActivity.this, "添加中...");
                    // The values are stored trimmed, the same form that passed the blank check.
                    account.num = etNumber.getText().toString().trim();
                    account.name = etName.getText().toString().trim();
                    new Thread() {
                        @Override
                        public void run() {
                            UserAction.addAccount(account, new UserAction.NormalResponse() {
                                @Override
                                public void onSucceed() {
                                    AddAccountActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyProgressDialog.stop();
                                            hideInput();

                                            // Confirming the success dialog finishes the activity
                                            // and returns to the account list, which rebuilds
                                            // itself on resume.
                                            cdlg.show(AddAccountActivity.this, "提示", "添加成功！", "我知道了", new ConfirmDialog.OnConfirmListener() {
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
                                    AddAccountActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyProgressDialog.stop();
                                            hideInput();
                                            // The failure dialog has no listener, so the form
                                            // stays filled for editing and another try.
                                            cdlg.show(AddAccountActivity.this, "提示", "已存在相同的账号", "我知道了", null);
                                        }
                                    });
                                }

                                @Override
                                public void onNetworkFail() {
                                    AddAccountActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // As in the other branches, the progress dialog is
                                            // stopped and the keyboard hidden before the dialog
                                            // appears.
                                            MyProgressDialog.stop();
                                            hideInput();
                                            cdlg.show(AddAccountActivity.this, "提示", "太多同类型的账号", "我知道了", null);
                                        }
                                    });
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the decor view's window token, which works whichever field has
     * focus. It does nothing if the service is unavailable.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
