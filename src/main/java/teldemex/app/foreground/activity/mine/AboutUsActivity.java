/*
 * Shows the about-us page from its layout without a title bar, and closes the activity when its
 * return text is tapped.
 */
package teldemex.app.foreground.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import teldemex.app.shenmaapp.R;

/**
 * 关于我们: a page of text whose return closes it.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);

        TextView tvReturn = (TextView) findViewById(R.id.tv_about_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
