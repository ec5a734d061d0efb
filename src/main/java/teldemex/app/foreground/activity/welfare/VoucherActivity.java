/*
 * Shows the details of one benefit ticket passed in the launching intent and offers three actions:
 * open usage help, follow the ticket's link, or share it with a friend. initView fills the views
 * from the ticket, choosing labels and visible prices by its platform and benefitType codes.
 * Sharing takes two steps: the share button starts MyFriendActivity for a result, then
 * onActivityResult takes the ticket and friend from the returned data and sends the share request
 * on a worker thread. Toasts for the request's outcome are posted back with runOnUiThread.
 */
package teldemex.app.foreground.activity.welfare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.friend.Friend;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.foreground.CommonMethod;
import teldemex.app.foreground.activity.homepage.HowToUseActivity;
import teldemex.app.foreground.activity.mine.MyFriendActivity;
import teldemex.app.shenmaapp.R;

public class VoucherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher);
        initView();
    }

    private void initView() {
        // The launching intent must carry a Serializable BenefitTicket under "ticket"; every view
        // filled below reads from it.
        final BenefitTicket ticket = (BenefitTicket) getIntent().getSerializableExtra("ticket");
        ImageView iv = (ImageView) findViewById(R.id.iv_voucher_ad);
        TextView tvTitle = (TextView) findViewById(R.id.tv_voucher_title);
        TextView tvBuyTotal = (TextView) findViewById(R.id.tv_voucher_buy_total);
        TextView tvPriceNow = (TextView) findViewById(R.id.tv_voucher_cost_now);
        TextView tvPrice = (TextView) findViewById(R.id.tv_voucher_cost_original);
        TextView tvCashBack = (TextView) findViewById(R.id.tv_voucher_return_money);

        TextView tvReturn = (TextView) findViewById(R.id.tv_voucher_title_return);
        Button btnHow = (Button) findViewById(R.id.btn_voucher_how);
        Button btnUse = (Button) findViewById(R.id.btn_voucher_use);
        Button btnShare = (Button) findViewById(R.id.btn_share);

        // The large picture name is appended to a fixed image-host prefix, and Picasso loads it
        // into the view asynchronously.
        Picasso.with(this).load("http://img1.imagehost.example/" + ticket.picLarge).into(iv);
        String platform = "";
        // Platform codes 1 to 3 each choose a bracketed store label. Any other code leaves the
        // prefix empty, so the title is just the ticket name.
        switch (ticket.platform) {
            case 1:
                platform = "【淘宝】";
                break;
            case 2:
                platform = "【京东】";
                break;
            case 3:
                platform = "【天猫】";
                break;
        }
        tvTitle.setText(platform + ticket.name);

        // Type 1 shows the current price, the struck-through original price and the cash back.
        // Type 2 shows a spend-threshold label with priceNow, and puts cost in the cash-back slot.
        // Type 3 hides both prices and shows placeholder text. Any other type keeps the layout
        // defaults.
        switch (ticket.benefitType) {
            case 1:
                tvBuyTotal.setVisibility(View.GONE);
                tvPriceNow.setText(String.format("¥%.2f", ticket.priceNow));
                tvPrice.setText(String.format("¥%.2f", ticket.price));
                // The OR adds strike-through while keeping the paint's existing flags.
                tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvCashBack.setText(String.format("¥%.2f", ticket.cashBack));
                break;
            case 2:
                tvBuyTotal.setText("全店购满");
                tvPriceNow.setText(String.format("¥%.2f", ticket.priceNow));
                tvPrice.setVisibility(View.GONE);
                tvCashBack.setText(String.format("¥%.2f", ticket.cost));
                break;
            case 3:
                tvBuyTotal.setText("全店买多少");
                tvPriceNow.setVisibility(View.GONE);
                tvPrice.setVisibility(View.GONE);
                tvCashBack.setText("多少");
                break;
        }

        btnHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoucherActivity.this, HowToUseActivity.class);
                startActivity(intent);
            }
        });
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket's url goes to CommonMethod.urlJump unchanged.
                CommonMethod.urlJump(VoucherActivity.this, ticket.url);
            }
        });
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoucherActivity.this, MyFriendActivity.class);
                // Opens MyFriendActivity in picking mode. onActivityResult expects it to return
                // RESULT_CODE_SHARE with "ticket" and "friend" extras.
                intent.putExtra("sharable", true);
                intent.putExtra("ticket", ticket);
                startActivityForResult(intent, GlobalContent.REQUEST_CODE_SHARE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SHARE matches the share start above, and RESULT_CODE_SHARE means a friend
        // was chosen. Any other code, such as a cancel, does nothing.
        if (requestCode == GlobalContent.REQUEST_CODE_SHARE && resultCode == GlobalContent.RESULT_CODE_SHARE) {
            // The ticket shared is the one returned in the result data, not the one this screen
            // was opened with.
            final BenefitTicket ticket = (BenefitTicket) data.getSerializableExtra("ticket");
            final Friend friend = (Friend) data.getSerializableExtra("friend");
            new Thread() {
                @Override
                public void run() {
                    // Adding "" to benefitsId turns it into the String that shareBenefit takes.
                    UserAction.shareBenefit(ticket.benefitsId + "", friend.uid, new UserAction.NormalResponse() {
                        @Override
                        public void onSucceed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VoucherActivity.this, "分享成功！", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every onFail is reported to the user as the friend already
                                    // having this ticket.
                                    Toast.makeText(VoucherActivity.this, "该好友已经拥有该福利券了！", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onNetworkFail() {

                        }
                    });
                }
            }.start();
        }
    }
}
