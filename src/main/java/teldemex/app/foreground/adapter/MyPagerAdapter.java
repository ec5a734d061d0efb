/*
 * Feeds a ViewPager from a caller-owned list of ready-built views: each position's view is added
 * to the container when paged in and removed when paged out, and the view itself is the page's key
 * object.
 */
package teldemex.app.foreground.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views, one page each.
 */
public class MyPagerAdapter extends PagerAdapter
{
    private List<View> lstView;

    public MyPagerAdapter(List<View> lstView)
    {
        this.lstView = lstView;
    }

    @Override
    public int getCount()
    {
        return lstView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Holds because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = lstView.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only detaches the view; it stays in the list, so the same instance is added again when
        // its page returns.
        container.removeView((View) object);
    }
}
