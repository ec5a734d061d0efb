/*
 * Renders a list of benefit tickets as item_voucher rows. In each row the picture opens
 * VoucherActivity, the share button starts MyFriendActivity for a result on the hosting activity,
 * and the cash-back button opens an order-number dialog whose confirm sends applyCashBack on a
 * worker thread. Built rows are cached by position in mapView and tagged with their ticket.
 * getView returns a cached row only while the same ticket object still sits at that position, and
 * reset clears the cache along with the list. The share path checks that context is an Activity;
 * the cash-back path casts context to Activity directly.
 */
package teldemex.app.foreground.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.foreground.activity.mine.MyFriendActivity;
import teldemex.app.foreground.activity.welfare.VoucherActivity;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenefitTicketAdapter extends BaseAdapter{

    /**
     * The caller's list object is kept, not copied, so changes to it are read on the next getView.
     */
    private List<BenefitTicket> lstBenefitTicket;
    private Context context;
    // Views are built once per position and kept, not recycled
    private Map<Integer, View> mapView;

    public BenefitTicketAdapter(Context context, List<BenefitTicket> lst) {
        this.context = context;
        lstBenefitTicket = lst;
        // Keyed by position; a kept row is returned only while that position still holds the
        // ticket it was built for.
        mapView = new HashMap<>();
    }

    /**
     * Replaces the list and drops the rows built for the previous one.
     */
    public void reset(List<BenefitTicket> lst) {
        lstBenefitTicket = lst;
        mapView.clear();
    }

    @Override
    public int getCount() {
        return lstBenefitTicket.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cached row is returned unchanged while its ticket is still at this position; convertView
        // is ignored.
        if (mapView.containsKey(position) && mapView.get(position).getTag() == lstBenefitTicket.get(position)) {
            return mapView.get(position);
        } else {
            View view = View.inflate(context, R.layout.item_voucher, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_voucher_ad);
            ImageView ivLastItem = (ImageView) view.findViewById(R.id.iv_voucher_iflast);
            TextView tvBuyTotal = (TextView) view.findViewById(R.id.tv_voucher_buy_total);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_voucher_title);
            TextView tvPriceNow = (TextView) view.findViewById(R.id.tv_voucher_cost_now);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_voucher_cost_original);
            TextView tvCashBack = (TextView) view.findViewById(R.id.tv_voucher_return_money);
            Button btnShare = (Button) view.findViewById(R.id.btn_voucher_share);
            Button btnCashBack = (Button) view.findViewById(R.id.btn_voucher_request_money);
            final BenefitTicket ticket = lstBenefitTicket.get(position);
            // The small picture name goes after the same fixed image-host prefix the detail screen
            // uses.
            Picasso.with(context).load("http://img1.imagehost.example/" + ticket.picSmall)
                    .into(iv);
            String platform = "";
            // Same platform codes as the detail screen: 1 to 3 choose a bracketed label, and any
            // other code leaves the prefix empty.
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
            // The row title uses shopName, while the detail screen's title uses the ticket name.
            tvTitle.setText(platform + ticket.shopName);

            // Same three benefitType layouts as the detail screen: prices with cash back, a spend
            // threshold with cost, or a placeholder with both prices hidden.
            switch (ticket.benefitType) {
                case 1:
                    tvBuyTotal.setVisibility(View.GONE);
                    tvPriceNow.setText(String.format("¥%.2f", ticket.priceNow));
                    tvPrice.setText(String.format("¥%.2f", ticket.price));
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

            // Only the row at the last index shows the marker; with 5 tickets that is position 4.
            // The marker is set when the row is built, and a cached row keeps it until reset
            // clears the cache.
            if (position >= lstBenefitTicket.size() - 1) {
                ivLastItem.setVisibility(View.VISIBLE);
            }

            // Each row's listeners hold that row's own final ticket, so a click opens the ticket
            // shown in that row.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VoucherActivity.class);
                    intent.putExtra("ticket", ticket);
                    context.startActivity(intent);
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyFriendActivity.class);
                    // An Activity is needed to get a result back, so with any other Context the
                    // click does nothing. The result arrives in that activity's onActivityResult
                    // with REQUEST_CODE_SHARE.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        intent.putExtra("sharable", true);
                        intent.putExtra("ticket", ticket);
                        activity.startActivityForResult(intent, GlobalContent.REQUEST_CODE_SHARE);
                    }
                }
            });
            btnCashBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh order dialog is built from dialog_order on each click.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View vDlg = View.inflate(context, R.layout.dialog_order, null);
                    final EditText etOrder = (EditText) vDlg.findViewById(R.id.et_order_number);
                    final EditText etRemark = (EditText) vDlg.findViewById(R.id.et_remark);
                    Button btnConfirm = (Button) vDlg.findViewById(R.id.btn_confirm);
                    final Dialog dlg = builder.setView(vDlg).create();
                    dlg.show();

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A blank order number keeps the dialog open and shows a toast. The
                            // remark may be empty and is not trimmed.
                            if (etOrder.getText().toString().trim().isEmpty()) {
                                Toast.makeText(context, "订单号不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog is dismissed before the request starts, and the
                                // trimmed order number is what gets sent.
                                dlg.dismiss();
                                // The context is cast to Activity here and again for each
                                // runOnUiThread call below.
                                MyProgressDialog.start((Activity) context, "申请中...");
                                final String order = etOrder.getText().toString().trim();
                                final String remark = etRemark.getText().toString();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        UserAction.applyCashBack(ticket, remark, order, new UserAction.NormalResponse() {
                                            @Override
                                            public void onSucceed() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyProgressDialog.stop();
                                                        // On success the ticket is added to
                                                        // GlobalContent.lstCashBackTicket on the UI thread.
                                                        GlobalContent.lstCashBackTicket.add(ticket);
                                                        Toast.makeText(context, "申请成功！", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyProgressDialog.stop();
                                                        // Every onFail is reported to the user as the ticket
                                                        // already having a cash-back request.
                                                        Toast.makeText(context, "该福利券已申请返现", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onNetworkFail() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyProgressDialog.stop();
                                                        // Network failure gets a short toast after the
                                                        // progress dialog stops.
                                                        Toast.makeText(context, "网络访问失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    });
                }
            });
            // The tag stores the ticket for the reference check at the top of getView.
            view.setTag(ticket);
            // The cache is keyed by position, so a rebuilt row replaces the earlier one for that
            // position.
            mapView.put(position, view);
            return view;
        }
    }
}
