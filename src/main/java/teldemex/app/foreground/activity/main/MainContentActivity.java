/*
 * Hosts the app's main screen: five bottom option buttons swap fragments inside one content frame,
 * and each fragment is created lazily and cached. OptionButton paints the tapped button as active
 * and the rest as normal. The FRAGMENT_* constants are both the cache keys and positions in the
 * option list. Other code can slide the bottom bar out of view and back with hideOptionBlank and
 * showOptionBlank. Back needs two presses within two seconds to exit. A share result from the
 * friend list is sent to the server on a worker thread. On destroy, user info is saved if the user
 * is logged in.
 */
package teldemex.app.foreground.activity.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.friend.Friend;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.user.UserAction.NormalResponse;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.foreground.fragment.homepage.HomePageFragment;
import teldemex.app.foreground.fragment.rock.RockFragment;
import teldemex.app.foreground.fragment.user.UserFragment;
import teldemex.app.foreground.fragment.wallet.WalletFragment;
import teldemex.app.foreground.fragment.welfare.WelfareFragment;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 程序的主界面 */
public class MainContentActivity extends Activity{
	
	/** 标识当前显示的Fragment */
	public static final int FRAGMENT_HOMEPAGE = 0;
	/**
	 * These values are also indexes into the option list built in initOption:
	 * lst.get(iCurrentFragment) picks the button to light up. The 0-4 order must match the order
	 * in which the buttons are added there.
	 */
	public static final int FRAGMENT_WELFARE = 1;
	public static final int FRAGMENT_SHAKE = 2;
	public static final int FRAGMENT_WALLET = 3;
	public static final int FRAGMENT_MINE = 4;
	
	/** 主界面的选项 */
	private ImageView ivDivider;
	private LinearLayout llOption;
	private Button btnHomePage, btnWelfare, btnShake, btnWallet, btnMine;
	
	/** 主界面的内容栏 */
	private FrameLayout flMainContent;
	
	/** Fragment缓存Map */
	private Map<Integer, Fragment> mapFragment;
	/** 当前Fragment */
	private int iCurrentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_content);
		
		// The cache lives as long as this activity instance, so switching tabs reuses the same
		// fragment objects instead of creating new ones.
		mapFragment = new HashMap<Integer, Fragment>();
		iCurrentFragment = FRAGMENT_HOMEPAGE;	// 默认进入主页Fragment
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both run on every resume, so the current fragment is replaced again, the option list is
		// rebuilt and the listeners are set again. initContent must have run before
		// hideOptionBlank or showOptionBlank use flMainContent.
		initContent();
		initOption();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The user info is written as a JSON string under SP_KEY_USER_INFO. commit() writes
		// synchronously, before the activity finishes tearing down.
		if(GlobalContent.userInfo.bLogin){
			// 保持登录中，则保存用户信息
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String info = GlobalContent.userInfo.toJsonString().toString();
			sp.edit().putString(GlobalContent.SP_KEY_USER_INFO, info).commit();
		}
		
		// 清空静态变量中的福利券数据
		GlobalContent.clearWelfare();
	}
	
	/* 开始显示内容栏控件 */
	private void initContent(){
		flMainContent = (FrameLayout) findViewById(R.id.fl_maincontent_content);
		switchFragment(iCurrentFragment);
	}
	
	/* 转换到指定的Fragment */
	private void switchFragment(int frag){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = null;
		
		// Each case looks in the cache first and creates the fragment only on a miss. For example,
		// the first tap on wallet creates a WalletFragment; a later tap returns the same object.
		switch (frag) {
		case FRAGMENT_HOMEPAGE:
			fragment = mapFragment.get(FRAGMENT_HOMEPAGE);
			if(fragment == null){
				fragment = new HomePageFragment();
				mapFragment.put(FRAGMENT_HOMEPAGE, fragment);
			}
			break;
		case FRAGMENT_WELFARE:
			fragment = mapFragment.get(FRAGMENT_WELFARE);
			if(fragment == null){
				fragment = new WelfareFragment();
				mapFragment.put(FRAGMENT_WELFARE, fragment);
			}
			break;
		case FRAGMENT_SHAKE:
			fragment = mapFragment.get(FRAGMENT_SHAKE);
			if(fragment == null){
				fragment = new RockFragment();
				mapFragment.put(FRAGMENT_SHAKE, fragment);
			}
			break;
		case FRAGMENT_WALLET:
			fragment = mapFragment.get(FRAGMENT_WALLET);
			if(fragment == null){
				fragment = new WalletFragment();
				mapFragment.put(FRAGMENT_WALLET, fragment);
			}
			break;
		case FRAGMENT_MINE:
			fragment = mapFragment.get(FRAGMENT_MINE);
			if(fragment == null){
				fragment = new UserFragment();
				mapFragment.put(FRAGMENT_MINE, fragment);
			}
			break;
		default:
			break;
		}
		
		// A value outside 0-4 leaves fragment null, so an empty transaction is committed, but the
		// value is still recorded as current.
		if(fragment != null){
			transaction.replace(R.id.fl_maincontent_content, fragment);
		}
		transaction.commit();
		
		iCurrentFragment = frag;
	}
	
	/* 开始显示选项栏控件，并且加载其响应 */
	private void initOption(){
		ivDivider = (ImageView) findViewById(R.id.iv_maincontent_divider);
		llOption = (LinearLayout) findViewById(R.id.ll_maincontent_option);
		btnHomePage = (Button) findViewById(R.id.btn_maincontent_homepage);
		btnWelfare = (Button) findViewById(R.id.btn_maincontent_welfare);
		btnShake = (Button) findViewById(R.id.btn_maincontent_shake);
		btnWallet = (Button) findViewById(R.id.btn_maincontent_wallet);
		btnMine = (Button) findViewById(R.id.btn_maincontent_user);
		
		// Buttons are added in FRAGMENT_* order (home 0 through mine 4), which keeps
		// lst.get(iCurrentFragment) aligned with the current fragment.
		final List<OptionButton> lst = new ArrayList<OptionButton>();
		lst.add(new OptionButton(btnHomePage, R.mipmap.maincontent_homepage, R.mipmap.maincontent_homepage_selected));
		lst.add(new OptionButton(btnWelfare, R.mipmap.maincontent_welfare, R.mipmap.maincontent_welfare_selected));
		lst.add(new OptionButton(btnShake, R.mipmap.maincontent_shake, R.mipmap.maincontent_shake_selected));
		lst.add(new OptionButton(btnWallet, R.mipmap.maincontent_wallet, R.mipmap.maincontent_wallet_selected));
		lst.add(new OptionButton(btnMine, R.mipmap.maincontent_mine, R.mipmap.maincontent_mine_selected));
		
		// Both colours are resolved once and captured by every listener below.
		final int color = getResources().getColor(R.color.colorOptionFont);
		final int colorActivated = getResources().getColor(
				R.color.colorOptionFontAtivated);
		
		// 先将当前的Fragment所对应的按钮激活
		OptionButton.activate(this, lst, lst.get(iCurrentFragment).button, color, colorActivated);
		
		btnHomePage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OptionButton.activate(MainContentActivity.this, lst, MainContentActivity.this.btnHomePage, color, colorActivated);
				// Tapping the button that is already active repaints the bar but does not run a
				// fragment transaction.
				if(iCurrentFragment != FRAGMENT_HOMEPAGE){
					switchFragment(FRAGMENT_HOMEPAGE);
				}
			}
		});
		
		btnWelfare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OptionButton.activate(MainContentActivity.this, lst, MainContentActivity.this.btnWelfare, color, colorActivated);
				if(iCurrentFragment != FRAGMENT_WELFARE){
					switchFragment(FRAGMENT_WELFARE);
				}
			}
		});
		
		btnShake.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OptionButton.activate(MainContentActivity.this, lst, MainContentActivity.this.btnShake, color, colorActivated);
				if(iCurrentFragment != FRAGMENT_SHAKE){
					switchFragment(FRAGMENT_SHAKE);
				}
			}
		});
		
		btnWallet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OptionButton.activate(MainContentActivity.this, lst, MainContentActivity.this.btnWallet, color, colorActivated);
				if(iCurrentFragment != FRAGMENT_WALLET){
					switchFragment(FRAGMENT_WALLET);
				}
			}
		});
		
		btnMine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OptionButton.activate(MainContentActivity.this, lst, MainContentActivity.this.btnMine, color, colorActivated);
				if(iCurrentFragment != FRAGMENT_MINE){
					switchFragment(FRAGMENT_MINE);
				}
			}
		});
	}
	
	/** 使底部的选项栏消失 */
	public void hideOptionBlank(){
		// Both bar views slide down by their combined height over 300 ms. The content frame's
		// bottom grows by the same amount so it fills the space they leave.
		final float moveHeight = getOptionHeight();	// 底部选项栏的高度
		ivDivider.animate().translationY(moveHeight).setDuration(300).start();
		llOption.animate().translationY(moveHeight).setDuration(300).start();
		
		// setBottom changes the bounds right away, while the bar animates. hide and show adjust
		// the bottom by relative amounts, so they must be called in pairs; two hides in a row
		// would extend it twice.
		flMainContent.setBottom(flMainContent.getBottom() + (int)moveHeight);
	}
	
	/** 使底部的选项栏出现 */
	public void showOptionBlank(){
		final float moveHeight = getOptionHeight();	// 底部选项栏的高度
		ivDivider.animate().translationY(0).setDuration(300).start();
		llOption.animate().translationY(0).setDuration(300).start();
		
		flMainContent.setBottom(flMainContent.getBottom() - (int)moveHeight);
	}
	/** 获取底部选项栏的高度 */
	public float getOptionHeight(){
		// Returns 0 before the views have been laid out, in which case hide and show move nothing.
		return (ivDivider.getHeight() + llOption.getHeight());
	}
	
	/******************退出程序相关的********************/
	
	private static Boolean isExit = false;
	
	/** 获取用户在界面中按键的事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always handled here and never reaches super, so it can only close the screen
		// through exitBy2Click.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.exitBy2Click();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
    /* 退出程序 */
    private void exitBy2Click() {
        // The first press sets the flag and shows a toast, and a Timer clears the flag 2000 ms
        // later. A press at 1.5 s finishes the activity; a press at 2.5 s only shows the toast
        // again. The flag is static, so it is shared by every instance of this activity.
        if(isExit == false){
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            // 参数为延迟时间，表示2秒后执行TimerTask内容
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, not the UI thread.
                    isExit = false;
                }
            }, 2000);
        }
        else{
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 从好友列表选择好友后返回
    	if(requestCode == GlobalContent.REQUEST_CODE_SHARE && resultCode == GlobalContent.RESULT_CODE_SHARE){
    		// 将Intent中数据拿出来
    		final BenefitTicket ticket = (BenefitTicket) data.getSerializableExtra("ticket");
    		final Friend friend = (Friend) data.getSerializableExtra("friend");
    		
    		new Thread(){
    			@Override
    			public void run() {
    				// The ticket id is turned into a string by concatenation, because shareBenefit
    				// takes the ticket id as text and the friend's uid as given.
    				UserAction.shareBenefit("" + ticket.benefitsId, friend.uid, new NormalResponse() {
						
						@Override
						public void onSucceed() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MainContentActivity.this, "分享成功！", Toast.LENGTH_LONG).show();
								}
							});
						}
						
						@Override
						public void onNetworkFail() {
						}
						
						@Override
						public void onFail() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MainContentActivity.this, "该好友已经拥有该福利券了！", Toast.LENGTH_LONG).show();
								}
							});
						}
					});
    			}
    		}.start();
    	}
    }
}
