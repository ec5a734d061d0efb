/*
 * Resets a forgotten password in two steps: first an SMS code is requested for the entered phone
 * number, then the phone, the new password twice and the code are sent together. Each network call
 * runs on a new thread through UserAction, with a progress dialog started before it and stopped in
 * every callback through runOnUiThread. A successful SMS request starts a 60-step countdown that
 * keeps the code button disabled. The timer is shared by startIdentifyCount, its UI-thread ticks
 * and onDestroy, and input errors and server messages all go through one ConfirmDialog that
 * onKeyDown closes on Back.
 */
package teldemex.app.foreground.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 找回密码页
 */
public class FindPwdActivity extends Activity {
	/**
	 * One dialog instance is reused for every prompt, so onKeyDown can check whether a prompt is
	 * showing.
	 */
	private ConfirmDialog cdlg = new ConfirmDialogImpl();
	/**
	 * Null when no countdown runs; a non-null value blocks a second countdown and is reset to null
	 * by the last tick.
	 */
	private Timer timerIdentify = null;
	/**
	 * Seconds left on the code button; it is written and read only inside the UI-thread part of
	 * the timer task.
	 */
	private int countIdentify;
	private EditText etCellphone, etPwd, etPwdAgain, etIdentify;
	private Button btnIdentify, btnComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pwd);

		initView();
	}

	// 初始化页面
	private void initView() {
		etCellphone = (EditText) findViewById(R.id.et_findpwd_phone);
		etPwd = (EditText) findViewById(R.id.et_findpwd_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_findpwd_pwd_confirm);
		etIdentify = (EditText) findViewById(R.id.et_findpwd_identify);
		// 验证码
		btnIdentify = (Button) findViewById(R.id.btn_findpwd_identify);
		btnIdentify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断手机号的正确性
				String cellphone = etCellphone.getText().toString().trim();
				// The number is checked before any request, so an invalid number never reaches
				// sendSmsCode; the keyboard is hidden so the dialog is not covered.
				if (!CommonMethod.isPhoneCode(cellphone)) {
					CommonMethod.hideInput(FindPwdActivity.this);
					cdlg.show(FindPwdActivity.this, "提示", "手机号输入有误", "我知道了", null);
					return;
				}
				MyProgressDialog.start(FindPwdActivity.this, "正在发送验证码...");
				new Thread() {
					@Override
					public void run() {
						UserAction.sendSmsCode(cellphone, new UserAction.UserSmsCodeResponse() {

							// 网络状态不佳
							@Override
							public void onNetworkFail() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.stop();
										Toast.makeText(FindPwdActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void onSmsCodeSucceed() {
								// This is called on the callback thread; only the timer's UI work
								// is posted to the main thread, and the progress dialog is stopped
								// separately.
								startIdentifyCount(); // 开始验证码读秒
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.stop();
									}
								});
							}

							// Failure only closes the progress dialog, so no message is shown and
							// the button stays enabled for another try.
							@Override
							public void onSmsCodeFailed() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.stop();
									}
								});
							}
						});
					}
				}.start();
			}
		});
		// 完成
		btnComplete = (Button) findViewById(R.id.btn_findpwd_complete);
		btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断输入的正确性
				final String cellphone = etCellphone.getText().toString().trim();
				final String pwd = etPwd.getText().toString().trim();
				final String pwdAgain = etPwdAgain.getText().toString().trim();
				final String identify = etIdentify.getText().toString().trim();
				if (!CommonMethod.isPhoneCode(cellphone)) {
					CommonMethod.hideInput(FindPwdActivity.this);
					cdlg.show(FindPwdActivity.this, "提示", "手机号输入有误", "我知道了", null);
					return;
				} else if (pwd.length() > 16 || pwd.length() < 6 || pwdAgain.length() > 16 || pwdAgain.length() < 6) {
					CommonMethod.hideInput(FindPwdActivity.this);
					cdlg.show(FindPwdActivity.this, "提示", "密码位数为6-16位", "我知道了", null);
					return;
				} else if (!pwd.equals(pwdAgain)) {
					CommonMethod.hideInput(FindPwdActivity.this);
					cdlg.show(FindPwdActivity.this, "提示", "两次密码输入不一致", "我知道了", null);
					return;
				} else if (identify.isEmpty()) {
					CommonMethod.hideInput(FindPwdActivity.this);
					cdlg.show(FindPwdActivity.this, "提示", "验证码不能为空", "我知道了", null);
					return;
				} else { // 输入合格，告诉后台
					MyProgressDialog.start(FindPwdActivity.this, "正在重设密码...");
					new Thread() {
						@Override
						public void run() {
							UserAction.resetPwd(cellphone, pwd, identify, new UserAction.UserFindPwdResponse() {
								// 重设成功
								@Override
								public void onFindPwdSucceed() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.stop();
											CommonMethod.hideInput(FindPwdActivity.this);
											// The screen closes only when the user confirms the
											// success prompt, not on success alone.
											cdlg.show(FindPwdActivity.this, "提示", "重设密码成功！", "确定", new ConfirmDialog.OnConfirmListener() {
												@Override
												public void onConfirm() {
													finish();
												}
											});
										}
									});
								}

								// 重设失败
								@Override
								public void onFindPwdFailed(final String failMsg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.stop();
											CommonMethod.hideInput(FindPwdActivity.this);
											cdlg.show(FindPwdActivity.this, "提示", failMsg, "我知道了", null);
										}
									});
								}

								// 网络状态不佳
								@Override
								public void onNetworkFail() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.stop();
											Toast.makeText(FindPwdActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						}
					}.start();
				}
			}

		});
		// 返回
		TextView tvRet = (TextView) findViewById(R.id.tv_findpwd_title_return);
		tvRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPwdActivity.this.finish();
			}
		});
	}

	// 开始验证码读秒
	private void startIdentifyCount() {
		// A repeat success during a countdown leaves the running countdown untouched.
		if (timerIdentify == null) {
			countIdentify = 60;
			timerIdentify = new Timer();
			// The first tick runs at once, then one every 1000 ms. Trace: tick 1 sees 60, disables
			// the button and shows 60; ticks 2 to 60 show 59 down to 1; tick 61 sees 0, re-enables
			// the button, then cancels and clears the timer, so the wait is about 60 seconds.
			timerIdentify.schedule(new TimerTask() {
				@Override
				public void run() {
					FindPwdActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (countIdentify >= 60) {
								btnIdentify.setEnabled(false);
								btnIdentify.setText("获取验证码(" + countIdentify + ")");
							} else if (countIdentify <= 0) {
								btnIdentify.setEnabled(true);
								btnIdentify.setText("获取验证码");
								timerIdentify.cancel();
								timerIdentify = null;
							} else {
								btnIdentify.setText("获取验证码(" + countIdentify + ")");
							}
							countIdentify--;
						}
					});
				}
			}, 0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen.
		if (timerIdentify != null) {
			timerIdentify.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the dialog is up only closes the dialog; super is skipped, so the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && cdlg.isShowing()) { // 提示框显示时
			cdlg.dismiss();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
