/*
 * Runs the sign-up screen: a phone number, a password typed twice and an SMS code are checked on
 * the UI thread, and then handed to UserAction on a new worker thread. Each server callback
 * switches back with runOnUiThread to close the progress dialog and show the result. A confirmed
 * SMS send starts a per-second Timer countdown that locks the code button. The countdown shares
 * timerIdentify and countIdentify with onDestroy. The single dialog cdlg is shared by every
 * message and by the back-key handling.
 */
package teldemex.app.foreground.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import teldemex.app.background.user.UserAction;
import teldemex.app.background.user.UserAction.UserRegisterResponse;
import teldemex.app.background.user.UserAction.UserSmsCodeResponse;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialog.OnConfirmListener;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends Activity{

	/** 注册窗口 元素控件 */
	private EditText etCellphone, etPwd, etPwdAgain, etIdentify;
	private Button btnIdentify, btnRegist;
	
	/**
	 * Non-null while a countdown is running; startIdentifyCount starts a new countdown only when
	 * this is null, and the last tick sets it back to null.
	 */
	private Timer timerIdentify = null;
	/**
	 * Seconds left in the countdown, set to 60 at start and changed only by the timer's UI-thread
	 * runnable after that.
	 */
	private int countIdentify;
	
	/**
	 * One dialog instance is reused for every prompt, so onKeyDown can test and dismiss whichever
	 * prompt is on screen.
	 */
	private ConfirmDialog cdlg = new ConfirmDialogImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		
		initView();
	}
	
	/* 初始化注册窗体 */
	private void initView(){
		etCellphone = (EditText) findViewById(R.id.et_regist_phone);
		etPwd = (EditText) findViewById(R.id.et_regist_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_regist_pwd_confirm);
		etIdentify = (EditText) findViewById(R.id.et_regist_identify);
		
		btnIdentify = (Button) findViewById(R.id.btn_regist_identify);
		btnIdentify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String cellphone = etCellphone.getText().toString().trim();
				
				// The keyboard is hidden before the dialog opens so it does not cover the message.
				if(!CommonMethod.isPhoneCode(cellphone)){
					CommonMethod.hideInput(RegistActivity.this);
					cdlg.show(RegistActivity.this, "提示", "手机号输入有误", "我知道了", null);
				}else{
					// 正式开始发送验证码
					MyProgressDialog.start(RegistActivity.this, "正在发送验证码...");
					// sendSmsCode runs off the UI thread. Every callback below therefore posts its
					// UI work through runOnUiThread, and each path ends by stopping the progress
					// dialog so it never stays open.
					new Thread(){
						public void run(){
							UserAction.sendSmsCode(cellphone, new UserSmsCodeResponse(){
								
								@Override
								public void onNetworkFail() {
									// 发送验证码失败，告知用户网络有问题
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyProgressDialog.stop();
											
											Toast.makeText(RegistActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
										}
									});
								}
								
								@Override
								public void onSmsCodeSucceed() {
									// 服务器确认成功发送验证码，则开启倒计时
									startIdentifyCount();
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyProgressDialog.stop();
										}
									});
								}
								
								@Override
								public void onSmsCodeFailed() {
									// 服务器未能发送验证码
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
			}
		});
		btnRegist = (Button) findViewById(R.id.btn_regist_regist);
		btnRegist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String cellphone = etCellphone.getText().toString().trim();
				final String pwd = etPwd.getText().toString().trim();
				final String pwdAgain = etPwdAgain.getText().toString().trim();
				final String identify = etIdentify.getText().toString().trim();
				
				// Checks run in a fixed order and stop at the first failure: phone format, then
				// both password lengths, then equality, then a non-empty code. For example,
				// "abc12" (5 characters) fails the length check before the two entries are
				// compared.
				if(!CommonMethod.isPhoneCode(cellphone)){
					CommonMethod.hideInput(RegistActivity.this);
					cdlg.show(RegistActivity.this, "提示", "手机号输入有误", "我知道了", null);
				}else if(pwd.length() > 16 || pwd.length() < 6 ||
						pwdAgain.length() > 16 || pwdAgain.length() < 6){
					CommonMethod.hideInput(RegistActivity.this);
					cdlg.show(RegistActivity.this, "提示", "密码位数为6-16位", "我知道了", null);
				}else if(!pwd.equals(pwdAgain)){
					CommonMethod.hideInput(RegistActivity.this);
					cdlg.show(RegistActivity.this, "提示", "两次密码输入不一致", "我知道了", null);
				}else if(identify.isEmpty()){
					CommonMethod.hideInput(RegistActivity.this);
					cdlg.show(RegistActivity.this, "提示", "验证码不能为空", "我知道了", null);
				}else{
					// 正式开始注册
					MyProgressDialog.start(RegistActivity.this, "正在注册...");
					// All four values are final copies taken before the thread starts, so later
					// edits to the fields do not change what is sent.
					new Thread(){
						public void run(){
							UserAction.register(cellphone, pwd, identify, new UserRegisterResponse() {
								
								@Override
								public void onRegisterSucceed() {
									// 注册成功，提示用户，并且窗口销毁
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyProgressDialog.stop();
											CommonMethod.hideInput(RegistActivity.this);
											// The screen closes only when the user confirms this
											// dialog, not as soon as registration succeeds.
											cdlg.show(RegistActivity.this, "提示", "注册成功！", "确定", 
													new OnConfirmListener() {
												
												@Override
												public void onConfirm() {
													RegistActivity.this.finish();
												}
											});
										}
									});
								}
								
								@Override
								public void onRegisterFailed(final String failMsg) {
									// 注册失败，提示用户
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyProgressDialog.stop();
											CommonMethod.hideInput(RegistActivity.this);
											cdlg.show(RegistActivity.this, "提示", failMsg, "我知道了", null);
										}
									});
								}
								
								@Override
								public void onNetworkFail() {
									// 网络连接失败
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyProgressDialog.stop();
											
											Toast.makeText(RegistActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						}
					}.start();
				}
			}
		});
		
		TextView tvRet = (TextView) findViewById(R.id.tv_regist_title_return);
		tvRet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/* 开始获取验证码的倒计时 */
	private void startIdentifyCount(){
		// A second successful send during a running countdown does not restart or double the
		// timer.
		if(timerIdentify == null){
			countIdentify = 60;
			timerIdentify = new Timer();
			// The first run has delay 0, so the button is locked at once, and then it ticks every
			// 1000 ms.
			timerIdentify.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// 计时器线程中切换到UI线程更新按钮
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Tick trace: at 60 the button is disabled and shows (60), then the
							// count drops to 59. Ticks from 59 down to 1 only update the label. At
							// 0, roughly 60 s after the start, the button is re-enabled, the timer
							// is cancelled and the field is cleared so a new countdown can start.
							if(countIdentify >= 60){
								btnIdentify.setEnabled(false);
								btnIdentify.setText("获取验证码(" + countIdentify + ")");
							}else if(countIdentify <= 0){
								btnIdentify.setEnabled(true);
								btnIdentify.setText("获取验证码");
								
								timerIdentify.cancel();
								timerIdentify = null;
							}else{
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
			// Without this cancel, the Timer thread would keep posting label updates for a screen
			// that has been destroyed.
			timerIdentify.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a dialog is open, back only dismisses it. Returning false without calling super
		// skips the default back handling, so the screen stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK && cdlg.isShowing()){
			// 点击返回键关闭对话框
			cdlg.dismiss();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
