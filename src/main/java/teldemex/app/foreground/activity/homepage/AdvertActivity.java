/*
 * Shows the picture adverts whose type and location match the two values passed in the starting
 * intent. onCreate reads those values and binds the views. Each onResume rebuilds the picture
 * column from the shared advert list in GlobalContent, adding one image per picture URL of each
 * matching item and setting the title from the item. Pictures load through Picasso, and only the
 * last picture of an item carries a callback. When that image loads, the callback shows or hides
 * the bar with the how-to and use buttons, depending on whether the item has a link.
 */
package teldemex.app.foreground.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.advert.PicAdvertItem;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.shenmaapp.R;

import java.io.IOException;
import java.util.List;

public class AdvertActivity extends Activity {

    /**
     * Filter keys read from the intent extras. Bundle.getInt gives 0 when a key is absent, so a
     * missing extra matches adverts whose type or location is 0.
     */
    private int type;
    private int location;

    private LinearLayout llManyAdverts;
    private LinearLayout llHowAndUse;
    private TextView tvReturn;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advert);
        type     = this.getIntent().getExtras().getInt("type");
        location = this.getIntent().getExtras().getInt("location");
        try {
            initView();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once from onCreate, so every view it binds exists before onResume first runs.
     */
    private void initView() throws IOException {
        tvReturn = (TextView) findViewById(R.id.tv_homepage_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llManyAdverts = (LinearLayout) findViewById(R.id.ll_homepage_many_adverts);
        llHowAndUse   = (LinearLayout) findViewById(R.id.ll_homepage_how_and_use);
        // The how/use bar starts hidden; only a successful image load for an item with a link
        // shows it.
        llHowAndUse.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.tv_advert_title_main);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the pictures afresh, in place of those of the last resume.
        llManyAdverts.removeAllViews();
        // Every matching item adds its pictures in list order. With several matches their images
        // stack one after another, and the title ends as the content of the last match.
        for (PicAdvertItem item : GlobalContent.lstAdvert) {
            if (item.type==type&& item.location==location) {
                List<String> lstPic2Url =item.allPic2Url;
                for (int i=0;i<lstPic2Url.size();i++){
                    ImageView iv = new ImageView(this);
                    iv.setAdjustViewBounds(true);

                    // The link is taken per item, so each callback carries its own item's url.
                    final String url=item.url;
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // True only for the final index. For three pictures, indexes 0 and 1 load
                    // plainly and index 2 gets the callback, so the buttons appear once the item's
                    // last image has loaded.
                    if (i>=lstPic2Url.size()-1) {
                        Picasso.with(this).load(lstPic2Url.get(i)).into(iv, new MyCallback(url));
                    }else {
                        Picasso.with(this).load(lstPic2Url.get(i)).into(iv);
                    }
                    llManyAdverts.addView(iv);
                }
                // Set even when the item has no pictures, since it sits outside the picture loop.
                tvTitle.setText(item.content);
            }
        }

    }

    /**
     * Holds the link of one advert item and, once its image has loaded, sets up the how/use bar.
     * onError leaves the bar as it was.
     */
    class MyCallback implements Callback {

        private String url;

        public MyCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess() {
            if (url==null) {
                //如果连接为空，不显示
                llHowAndUse.setVisibility(View.GONE);
            } else {
                // The button listeners are set again on each successful load, and the use button
                // opens this callback's url.
                llHowAndUse.setVisibility(View.VISIBLE);
                Button btnHow = (Button) findViewById(R.id.btn_homepage_how);
                Button btnUse = (Button) findViewById(R.id.btn_homepage_use);
                btnHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //开启 如何使用界面
                        Intent intent = new Intent(AdvertActivity.this, HowToUseActivity.class);
                        AdvertActivity.this.startActivity(intent);
                    }
                });

                btnUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //链入url
                        CommonMethod.urlJump(AdvertActivity.this, url);
                    }
                });
            }

        }

        @Override
        public void onError() {
        }
    }

}
