/*
 * Shows payout accounts from the shared GlobalContent.lstAccount as item_account rows, each
 * inflated anew and styled by account type. The list reference is taken in the constructor and
 * taken again by reset. A caller that puts a new list into GlobalContent.lstAccount must call
 * reset and then notify the adapter before the new list appears.
 */
package teldemex.app.foreground.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.account.Account;
import teldemex.app.shenmaapp.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter{
    private List<Account> lstAccount;
    private Context context;
    public AccountAdapter(Context context) {
        this.context = context;
        // Keeps the same list object, not a copy, so items added to it appear after
        // notifyDataSetChanged without calling reset.
        this.lstAccount = GlobalContent.lstAccount;
    }

    public void reset() {
        lstAccount = GlobalContent.lstAccount;
    }

    @Override
    public int getCount() {
        return lstAccount.size();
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
        // A new row is inflated on every call; convertView is not reused.
        View view = View.inflate(context, R.layout.item_account, null);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_account_num);
        TextView tvName = (TextView) view.findViewById(R.id.tv_account_name);
        TextView tvType = (TextView) view.findViewById(R.id.tv_account_type);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_account_icon);
        LinearLayout llBg = (LinearLayout) view.findViewById(R.id.ll_account_bg);

        tvNum.setText(lstAccount.get(position).num);
        // The account name is wrapped in full-width parentheses after the number.
        tvName.setText("（" + lstAccount.get(position).name + "）");
        // Alipay accounts get the Alipay label, background and icon; every other type ends with
        // the bank-card label, background and icon.
        if (lstAccount.get(position).type == Account.Type.Alipay) {
            tvType.setText("支付宝");
            llBg.setBackgroundResource(R.drawable.shape_account_alipay);
            ivIcon.setImageResource(R.mipmap.alipay_icon);
        } else if (lstAccount.get(position).type == Account.Type.Alipay) {
            tvType.setText("银行卡");
            llBg.setBackgroundResource(R.drawable.shape_account_credit);
            ivIcon.setImageResource(R.mipmap.credit_icon);
        } else{
            tvType.setText("银行卡");
            llBg.setBackgroundResource(R.drawable.shape_account_credit);
            ivIcon.setImageResource(R.mipmap.credit_icon);
        }
        return view;
    }
}
