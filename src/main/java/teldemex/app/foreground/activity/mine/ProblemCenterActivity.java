/*
 * A static help screen that inflates activity_problem_center. Its only behavior is the title's
 * return text, which closes the activity.
 */
package teldemex.app.foreground.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import teldemex.app.shenmaapp.R;

public class ProblemCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_problem_center);

        initView();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_problem_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, plain this would be the listener, so the activity
                // is named explicitly.
                ProblemCenterActivity.this.finish();
            }
        });
    }
}
