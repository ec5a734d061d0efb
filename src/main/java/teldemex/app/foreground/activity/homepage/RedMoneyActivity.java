/*
 * Shows the amount of a claimed red packet, read from the serializable "redmoney" extra put on the
 * intent by the scanner screen, with a title link that closes the screen.
 */
package teldemex.app.foreground.activity.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import teldemex.app.background.welfare.RedMoney;
import teldemex.app.shenmaapp.R;

public class RedMoneyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_red_money);
        initView();
    }

    private void initView() {
        RedMoney redMoney = (RedMoney) this.getIntent().getSerializableExtra("redmoney");
        //领到的现金
        TextView tvMoney = (TextView) findViewById(R.id.tv_redmoney_money);
        // Uses two decimal places after a yen sign, so a money of 5.5 shows as ¥5.50.
        tvMoney.setText(String.format("¥%.2f", redMoney.money));
        //返回按钮
        TextView tvRet = (TextView) findViewById(R.id.tv_redmoney_title_return);
        tvRet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                finish();
            }
        });
    }
}
