/*
 * Logs a user in with a phone number and password, and links to registration and password
 * recovery. The login button checks the input locally and shows any problem in a reused
 * ConfirmDialog. Otherwise it calls UserAction.login on a new thread under a progress dialog, and
 * each callback hops back to the UI thread to stop the dialog and report the result. A successful
 * login closes this screen, while RegistActivity and FindPwdActivity open on top of it, so
 * returning from them lands here.
 */
package teldemex.app.foreground.activity.login;

import android.app.Activity;
import android.content.Intent;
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

/*
 * 登录页面
 */
public class LoginActivity extends Activity {
	private EditText etPhone, etPwd;
	/**
	 * One dialog is reused for all prompts, so onKeyDown can dismiss whichever one is showing.
	 */
	private ConfirmDialog cdlg = new ConfirmDialogImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		initView();
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.et_login_name);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);

		Button btnRegist = (Button) findViewById(R.id.btn_login_register);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});

		Button btnLogin = (Button) findViewById(R.id.btn_login_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查输入内容的正确性
				if (etPwd.getText().toString().trim().isEmpty() || etPhone.getText().toString().trim().isEmpty()) {
					CommonMethod.hideInput(LoginActivity.this);
					cdlg.show(LoginActivity.this, "提示", "手机号或密码不能为空", "我知道了", null);
				} else if (!CommonMethod.isPhoneCode(etPhone.getText().toString().trim())) {
					CommonMethod.hideInput(LoginActivity.this);
					cdlg.show(LoginActivity.this, "提示", "手机号输入有误", "我知道了", null);
				} else if (etPwd.getText().length() > 16 || etPwd.getText().length() < 6) {
					CommonMethod.hideInput(LoginActivity.this);
					cdlg.show(LoginActivity.this, "提示", "密码位数为6-16位", "我知道了", null);
				} else { // 输入合格
					MyProgressDialog.start(LoginActivity.this, "登录中...");

					new Thread() {
						@Override
						public void run() {
							// Sends the phone number trimmed, as it was checked above.
							UserAction.login(LoginActivity.this, etPhone.getText().toString().trim(), etPwd.getText().toString(), new UserAction.UserLoginResponse() {
								// 登录成功
								@Override
								public void onLoginSucceed() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.stop();
											// Finishing on success returns to whichever screen
											// opened login; a failure keeps this screen open and
											// shows the server's message in the dialog.
											LoginActivity.this.finish();
										}
									});
								}

								// 登录失败
								@Override
								public void onLoginFail(final String failMsg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.stop();
											cdlg.show(LoginActivity.this, "提示", failMsg, "我知道了", null);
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
											Toast.makeText(LoginActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
										}
									});
								}
							});
						}
					}.start();
				}
			}
		});

		// 跳转到找回密码页
		TextView tvFindPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		tvFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same Back handling as the recovery screen: a visible prompt is dismissed, and this key
		// press does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && cdlg.isShowing()) { // 提示框显示时
			cdlg.dismiss();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
