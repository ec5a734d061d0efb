/*
 * Collects feedback text, an optional contact string and a type picked from a radio group, then
 * submits them through UserAction.feedback on a worker thread. The confirm button first rejects
 * blank content with a dialog. Otherwise a progress dialog opens and stays up until one of the
 * three NormalResponse callbacks posts back to the UI thread to close it. Success shows a dialog
 * whose confirm closes the screen. Failure and network failure leave the form open so the user can
 * submit again.
 */
package teldemex.app.foreground.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.TextView;

import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

public class FeedbackActivity extends Activity {

    /**
     * This one dialog helper serves the empty-content warning and both result dialogs, so only one
     * instance is kept per screen.
     */
    private ConfirmDialog cdlg = new ConfirmDialogImpl();
    private EditText etContent, etContact;
    private RadioGroup rgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {
        etContent = (EditText) findViewById(R.id.et_feedback_content);
        etContact = (EditText) findViewById(R.id.et_feedback_contact);
        rgType = (RadioGroup) findViewById(R.id.rg_feedback_type);

        TextView tvReturn = (TextView) findViewById(R.id.tv_feedback_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnConfirm = (Button) findViewById(R.id.btn_feedback_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so content made only of spaces or newlines counts as
                // empty and is never sent.
                if (etContent.getText().toString().trim().isEmpty()) {
                    cdlg.show(FeedbackActivity.this, "提示", "大佬施施好填写下反馈内容吧T_T", "我知道了", null);
                } else {
                    // The progress dialog is started before the thread. Every callback branch
                    // below stops it, so none of them may skip the stop call.
                    MyProgressDialog.start(FeedbackActivity.this, "提交中...");
                    new Thread() {
                        @Override
                        public void run() {
                            // The type defaults to 1, so if no radio button is checked
                            // (getCheckedRadioButtonId gives -1, which matches no case) the
                            // feedback goes out as type 1. For example, checking rb_feedback_3
                            // sends 3.
                            int type = 1;
                            switch (rgType.getCheckedRadioButtonId()) {
                                case R.id.rb_feedback_1:
                                    type = 1;
                                    break;
                                case R.id.rb_feedback_2:
                                    type = 2;
                                    break;
                                case R.id.rb_feedback_3:
                                    type = 3;
                                    break;
                                case R.id.rb_feedback_4:
                                    type = 4;
                                    break;
                            }
                            // Only the content was checked for blankness. The contact goes out
                            // trimmed and may be an empty string. The argument order is type,
                            // contact, then content.
                            UserAction.feedback(type, etContact.getText().toString().trim(),
                                    etContent.getText().toString().trim(), new UserAction.NormalResponse() {
                                        @Override
                                        public void onSucceed() {
                                            // UserAction is called from the worker thread, so each
                                            // callback posts its dialog and progress changes back
                                            // to the UI thread with runOnUiThread.
                                            FeedbackActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // Only the success dialog carries a listener, and
                                                    // confirming it finishes the activity.
                                                    cdlg.show(FeedbackActivity.this, "提示", "提交成功！", "我知道了", new ConfirmDialog.OnConfirmListener() {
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
                                            FeedbackActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // The null listener means dismissing this dialog
                                                    // just returns to the still-filled form.
                                                    cdlg.show(FeedbackActivity.this, "抱歉", "提交失败:(", "我知道了", null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onNetworkFail() {
                                            FeedbackActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyProgressDialog.stop();
                                                    // A network failure is reported with a long Toast
                                                    // instead of a dialog, after the progress dialog is
                                                    // stopped.
                                                    Toast.makeText(FeedbackActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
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
}
