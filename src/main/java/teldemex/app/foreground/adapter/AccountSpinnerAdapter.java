/*
 * Feeds WithdrawActivity's account spinner from GlobalContent.lstAccount, where the item id equals
 * the position. That lets a selected position map straight back into the list. Each row is
 * inflated anew with an icon, a type-and-name line and the account number. BaseAdapter's
 * getDropDownView calls getView, so the dropdown uses these same rows.
 */
package teldemex.app.foreground.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.account.Account;
import teldemex.app.shenmaapp.R;

import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter{

    private Context context;
    private List<Account> lstAccount;

    public AccountSpinnerAdapter(Context context) {
        this.context = context;
        // The list reference is captured once, and no reset exists here, so a new list put into
        // GlobalContent.lstAccount later is not seen.
        lstAccount = GlobalContent.lstAccount;
    }

    @Override
    public int getCount() {
        return lstAccount.size();
    }

    @Override
    public Object getItem(int position) {
        return lstAccount.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so getItemId(2) returns 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_spinner_account, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_withdraw_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);

        Account account = lstAccount.get(position);
        // Alipay accounts get the white Alipay icon on the Alipay shape. Credit and any other type
        // get the white bank-card icon and shape, with the name line prefixed by the matching type
        // label.
        if (account.type == Account.Type.Alipay) {
            tvName.setText("支付宝 - " + account.name);
            iv.setBackgroundResource(R.drawable.shape_account_alipay);
            iv.setImageResource(R.mipmap.alipay_icon_white);
        } else if (account.type == Account.Type.Credit) {
            tvName.setText("银行卡 - " + account.name);
            iv.setBackgroundResource(R.drawable.shape_account_credit);
            iv.setImageResource(R.mipmap.credit_icon_white);
        } else {
            tvName.setText("银行卡 - " + account.name);
            iv.setBackgroundResource(R.drawable.shape_account_credit);
            iv.setImageResource(R.mipmap.credit_icon_white);
        }
        tvNum.setText(account.num);
        return view;
    }
}
