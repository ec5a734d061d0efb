/*
 * Shows the how-to-use page from its layout without a window title; tapping the return text
 * finishes the activity.
 */
package teldemex.app.foreground.activity.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import teldemex.app.shenmaapp.R;

/**
 * 如何使用: a page of text whose return closes it.
 */
public class HowToUseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the framework
        // refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_how_to_use);

        TextView tvReturn = (TextView) findViewById(R.id.tv_howto_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
