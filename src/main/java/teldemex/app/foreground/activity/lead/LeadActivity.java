/*
 * Shows either a full-screen, three-page guide or a start image, then moves on to the main page.
 * onCreate picks the branch from GlobalContent.firstOpen. The guide path builds pages for a
 * ViewPager, ties a dot indicator to page selection and clears the flag. The other path shows the
 * start image and calls prepareJumpingToMainContent, which waits two seconds off the UI thread
 * before opening MainContentActivity. Each path finishes this activity when it starts the main
 * page, so Back from there does not come back here.
 */
package teldemex.app.foreground.activity.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.adapter.MyPagerAdapter;
import teldemex.app.foreground.fragment.homepage.MultiDots;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 引导页
 */
public class LeadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws, so keep this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示
		setContentView(R.layout.activity_lead);

		ViewPager vp = (ViewPager) findViewById(R.id.vp_lead);
		LinearLayout llMultiDots = (LinearLayout) findViewById(R.id.ll_lead_multi_dots);
		ImageView iv = (ImageView) findViewById(R.id.iv_lead_start);

		if (GlobalContent.firstOpen) { // 第一次加载此页
			iv.setVisibility(View.GONE);
			// Three dots, one for each page built below; activate(0) marks the first page, which
			// the pager shows first.
			MultiDots md = new MultiDots(this, llMultiDots, 3);
			md.replaceDotDrawable(R.drawable.shape_dot_2, R.drawable.shape_dot_2_activated);
			md.activate(0);
			List<View> lstView = new ArrayList<>();
			View pageView;

			pageView = new ImageView(this);
			pageView.setBackgroundResource(R.mipmap.lead_page_1);
			pageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			lstView.add(pageView);

			pageView = new ImageView(this);
			pageView.setBackgroundResource(R.mipmap.lead_page_2);
			pageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			lstView.add(pageView);

			// The third page is inflated from its own layout because it holds the button that
			// leaves the guide, while the first two are plain images filling the pager.
			pageView = View.inflate(this, R.layout.view_lead_page_3, null);
			Button btnExperience = (Button) pageView.findViewById(R.id.btn_lead_experience);
			btnExperience.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
						LeadActivity.this, MainContentActivity.class);
					startActivity(intent);
					finish(); // 跳转后关闭该页面
				}
			});
			lstView.add(pageView);

			final MyPagerAdapter mpa = new MyPagerAdapter(lstView);
			vp.setAdapter(mpa);
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the highlighted dot in step with the page the user swiped to, with
					// position running 0 to 2 for the three pages.
					md.activate(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// The flag is cleared after the guide is built, so later creations of this activity
			// take the start-image branch while the flag stays false.
			GlobalContent.firstOpen = false;
		} else { // 不是第一次加载此页
			iv.setVisibility(View.VISIBLE);
			prepareJumpingToMainContent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 准备跳转到主页面
	private void prepareJumpingToMainContent() {
		// The sleep runs on a plain thread so the UI thread stays responsive during the two-second
		// wait; startActivity and finish are posted back with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(2000);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Left with Back during the wait: the main page stays closed.
						if (isFinishing()) {
							return;
						}
						Intent intent = new Intent(LeadActivity.this, MainContentActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		}.start();
	}

	
}
