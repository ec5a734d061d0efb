/*
 * Binds a list of BenefitTicket records to item rows for an AdapterView, and builds each row only
 * once before caching it by position. getView fills a row from the ticket at that position: a
 * remote thumbnail loaded with Picasso, a title with a platform label in front, price and
 * cash-back text chosen by benefit type, and status buttons chosen by state. reset swaps in a new
 * list and empties the cache, so rows are rebuilt from the new data the next time they are
 * requested.
 */
package teldemex.app.foreground.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.shenmaapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashBackTicketAdapter extends BaseAdapter
{
    private Context context;
    private List<BenefitTicket> lstCashBackTicket;
    /**
     * Rows already built, keyed by list position. A cached row keeps the contents it had when
     * first built, so changes to a ticket show only after reset.
     */
    private Map<Integer, View> mapView;

    public CashBackTicketAdapter(Context context, List<BenefitTicket> lst)
    {
        this.context = context;
        lstCashBackTicket = lst;

        mapView = new HashMap<>();
    }

    /**
     * Call this whenever the list changes. getCount reads the new list at once, but without the
     * clear, cached rows would still show the old tickets at the same positions.
     */
    public void reset(List<BenefitTicket> lst)
    {
        lstCashBackTicket = lst;
        // Cached item views belong to the previous list
        mapView.clear();
    }

    @Override
    public int getCount()
    {
        return lstCashBackTicket.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView;
        // A cache hit returns the stored row as it is, with no rebinding. convertView is not used,
        // so each position has exactly one row for the life of the cache.
        if(mapView.containsKey(position))
        {
            itemView = mapView.get(position);
        }
        else
        {
            itemView = View.inflate(context, R.layout.item_voucher, null);

            ImageView iv = (ImageView) itemView.findViewById(R.id.iv_voucher_ad);
            ImageView ivLastItem = (ImageView) itemView.findViewById(R.id.iv_voucher_iflast);
            TextView tvBuyTotal = (TextView) itemView.findViewById(R.id.tv_voucher_buy_total);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_voucher_title);
            TextView tvPriceNow = (TextView) itemView.findViewById(R.id.tv_voucher_cost_now);
            TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_voucher_cost_original);
            TextView tvCashBack = (TextView) itemView.findViewById(R.id.tv_voucher_return_money);

            Button btnCashBackIng = (Button) itemView.findViewById(R.id.btn_voucher_returning_money);
            Button btnCashBackSucceed = (Button) itemView.findViewById(R.id.btn_voucher_ret_money_succeed);
            LinearLayout llBenefit = (LinearLayout) itemView.findViewById(R.id.ll_voucher_button_red);

            BenefitTicket ticket = lstCashBackTicket.get(position);

            // The image path is the ticket's picSmall added to a fixed host prefix, and Picasso
            // loads it asynchronously into the row's ad image.
            Picasso.with(context).load("http://img1.images.example/" + ticket.picSmall).into(iv);
            String platform;
            // Platform codes 1 to 3 map to bracketed labels. Any other code leaves the title as
            // the bare shop name.
            switch (ticket.platform)
            {
                case 1:
                    platform = "【淘宝】";
                    break;
                case 2:
                    platform = "【京东】";
                    break;
                case 3:
                    platform = "【天猫】";
                    break;
                default:
                    platform = "";
                    break;
            }
            tvTitle.setText(platform +ticket.shopName);

            // Discount rows show the current price, the struck-through original price and the
            // cash-back amount. Threshold rows hide the original price and show ticket.cost in the
            // cash-back field. Type 3 hides both prices, and other types keep the layout's
            // defaults.
            switch (ticket.benefitType)
            {
                // 折扣类型
                case 1:
                    tvBuyTotal.setVisibility(View.GONE);
                    tvPriceNow.setText(String.format("¥%.2f", ticket.priceNow));
                    tvPrice.setText(String.format("¥%.2f", ticket.price));
                    // ORs the strike-through flag into the paint's existing flags, so the other
                    // paint flags stay set.
                    tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvCashBack.setText(String.format("¥%.2f", ticket.cashBack));
                    break;
                // 满赠类型
                case 2:
                    tvBuyTotal.setText("全店购满");
                    tvPriceNow.setText(String.format("¥%.2f", ticket.priceNow));
                    tvPrice.setVisibility(View.GONE);
                    tvCashBack.setText(String.format("¥%.2f", ticket.cost));
                    break;
                // 买多少返多少
                case 3:
                    tvBuyTotal.setText("全店买多少");
                    tvPriceNow.setVisibility(View.GONE);
                    tvPrice.setVisibility(View.GONE);
                    tvCashBack.setText("多少");
                    break;
                default:
                    break;
            }

            // Only the final position, size minus one, shows the end-of-list marker. With five
            // tickets, that is position 4.
            if (position >= lstCashBackTicket.size() - 1)
            {
                ivLastItem.setVisibility(View.VISIBLE);
            }

            // The red benefit area is hidden for every ticket, whatever its state.
            llBenefit.setVisibility(View.GONE);
            // State 0 shows only the in-progress button, 1 shows only the succeeded button, and 2
            // hides both. Other states keep the layout's own visibility.
            switch (ticket.state)
            {
                // 未领取
                case 0:
                    btnCashBackIng.setVisibility(View.VISIBLE);
                    btnCashBackSucceed.setVisibility(View.GONE);
                    break;
                // 已领取
                case 1:
                    btnCashBackSucceed.setVisibility(View.VISIBLE);
                    btnCashBackIng.setVisibility(View.GONE);
                    break;
                case 2:
                    btnCashBackSucceed.setVisibility(View.GONE);
                    btnCashBackIng.setVisibility(View.GONE);
                    break;
                default:

                    break;
            }

            // The row is cached only after binding finishes, so a later call for this position
            // gets the fully filled row.
            mapView.put(position, itemView);
        }

        return itemView;
    }
}
