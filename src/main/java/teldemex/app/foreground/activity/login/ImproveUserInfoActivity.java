/*
 * Shows the page for completing user information, where both the return and the skip titles simply
 * close the screen without saving anything.
 */
package teldemex.app.foreground.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import teldemex.app.shenmaapp.R;

/*
 * 完善用户信息页
 */
public class ImproveUserInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_improve_user_info);
		
		initView();
	}

	// 初始化页面
	private void initView() {
		// 返回
		TextView tvRet = (TextView) findViewById(R.id.tv_improve_title_return);
		tvRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImproveUserInfoActivity.this.finish();
			}
		});

		// 跳过
		TextView tvSkip = (TextView) findViewById(R.id.tv_improve_title_skip);
		// Skip behaves exactly like return: the activity finishes and the screen below it in the
		// back stack comes back.
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImproveUserInfoActivity.this.finish();
			}
		});
		
	}

}
