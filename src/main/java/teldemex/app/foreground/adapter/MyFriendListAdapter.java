/*
 * Lists friends by display name and lets a fast-scroll index jump to letter sections. Each row and
 * getItem show the friend's name, or the phone number when the name is empty.
 * getPositionForSection turns a section index into the first row whose sort key starts with that
 * section's character. The sort key comes from ContactLocaleUtils under the Chinese name style,
 * and when no row matches, the search steps back through earlier sections.
 */
package teldemex.app.foreground.adapter;

import android.content.Context;
import android.provider.ContactsContract.FullNameStyle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.woozzu.android.util.StringMatcher;

import teldemex.app.background.friend.Friend;
import teldemex.app.foreground.activity.mine.ContactLocaleUtils;
import teldemex.app.shenmaapp.R;

import java.util.List;

public class MyFriendListAdapter extends BaseAdapter implements SectionIndexer
{
    private Context context;
    private List<Friend> lstFriend;

    /**
     * Section 0 is '#', for names whose sort key starts with a digit. Sections 1 to 26 are the
     * letters A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public MyFriendListAdapter(Context ctx, List<Friend> lst)
    {
        context = ctx;
        lstFriend = lst;
    }

    @Override
    public int getCount()
    {
        return lstFriend.size();
    }

    @Override
    public String getItem(int position)
    {
        return lstFriend.get(position).name.isEmpty() ?
                lstFriend.get(position).phone : lstFriend.get(position).name;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = View.inflate(context, R.layout.item_friend, null);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        if (lstFriend.get(position).name.isEmpty())
            tvName.setText(lstFriend.get(position).phone);
        else
            tvName.setText(lstFriend.get(position).name);

        return view;
    }

    @Override
    public Object[] getSections()
    {
        // Makes one single-character string per character of mSections, so a section index equals
        // a character index there.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * For each section tried, from sectionIndex down to 0, scans every friend and recomputes the
     * sort keys, then returns the first matching row in list order. Example: index 3 ('C') with no
     * C names but a B name at row 4 returns 4. With no match anywhere, the result is 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // If there is no item for current section, previous section will be selected
        for (int i = sectionIndex; i >= 0; i--)
        {
            for (int j = 0; j < getCount(); j++)
            {
                char cFirst = ContactLocaleUtils.getInstance().getSortKey(
                        getItem(j), FullNameStyle.CHINESE).charAt(0);
                if (i == 0)
                {
                    // For numeric section
                    Log.v("...", String.valueOf(getItem(j).charAt(0)));
                    // Tries digits 0 to 9 in turn, so any friend whose sort key starts with a
                    // digit counts for '#'.
                    for (int k = 0; k <= 9; k++)
                    {
                        if (StringMatcher.match(String.valueOf(cFirst), String.valueOf(k)))
                            return j;
                    }
                }
                else
                {
                    if (StringMatcher.match(String.valueOf(cFirst), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Always reports section 0, whatever the position.
        return 0;
    }
}
