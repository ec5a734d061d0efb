/*
 * Draws a row of page-indicator dots in a given LinearLayout, one per page, with one dot
 * highlighted. activate clears the row and rebuilds every dot, so it can be called on each page
 * change. replaceDotDrawable changes the drawables from the next activate on.
 */
package teldemex.app.foreground.fragment.homepage;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import teldemex.app.shenmaapp.R;

public class MultiDots
{
    private LinearLayout container;
    private Context context;

    private int resId;
    private int resIdActivated;
    private int total;

    public MultiDots(Context context, LinearLayout container, int total)
    {
        this.context = context;
        this.container = container;

        this.total = total;

        resId = R.drawable.shape_dot_2;
        resIdActivated = R.drawable.shape_dot_2_activated;

        activate(0);
    }

    public void replaceDotDrawable(@DrawableRes int resId, @DrawableRes int resIdActivated)
    {
        this.resId = resId;
        this.resIdActivated = resIdActivated;
    }

    /**
     * The first dot uses the dot_first layout and the rest use dot. The dot at number gets the
     * activated drawable at 0.8 alpha, and all others get the normal one at 0.6. A number outside
     * 0 to total minus 1 leaves every dot normal, and a total of 0 leaves the row empty.
     */
    public void activate(int number)
    {
        container.removeAllViews();
        for (int i = 0; i < total; i++)
        {
            LinearLayout ll;
            if (i > 0)
                ll = (LinearLayout) View.inflate(context, R.layout.dot, null);
            else
                ll = (LinearLayout) View.inflate(context, R.layout.dot_first, null);

            ImageView iv = (ImageView) ll.findViewById(R.id.iv_dot);
            if (i == number)
            {
                iv.setBackgroundResource(resIdActivated);
                iv.setAlpha(0.8f);
            }
            else
            {
                iv.setBackgroundResource(resId);
                iv.setAlpha(0.6f);
            }
            container.addView(ll);
        }
    }
}
