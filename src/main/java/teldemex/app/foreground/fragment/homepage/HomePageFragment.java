/*
 * Shows the home page: a swiping banner of advert images with dot indicators and automatic
 * advance, four fixed advert slots, and a scan button. onCreateView returns the inflated layout at
 * once and starts a thread that waits for GlobalContent.lstAdvert to be filled, then runs initView
 * on the UI thread. initView splits the adverts by type: type 1 items become banner pages, and
 * type 2 items fill slots 1 to 4 by location. A click on a banner page or slot opens
 * AdvertActivity with the advert's type and location, and onDestroyView stops the banner timer.
 */
package teldemex.app.foreground.fragment.homepage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.advert.PicAdvertItem;
import teldemex.app.foreground.activity.homepage.AdvertActivity;
import teldemex.app.foreground.activity.homepage.SweepActivity;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.adapter.MyPagerAdapter;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment
{
    /**
     * Period passed to SwitchTimer between automatic banner advances. Each page selection restarts
     * it through reset.
     */
    private final int TIME_BANNER_SWITCH = 10000;

    /**
     * Inflated only on the first onCreateView and returned again on later calls.
     */
    private View myView;

    private ViewPager vpBanner;

    private MyPagerAdapter advAdapter;
    private MultiDots md;
    private LinearLayout llMultiDots;

    private SwitchTimer timerBannerSwitch;

    private ImageView ivAdvert1, ivAdvert2, ivAdvert3, ivAdvert4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (null == myView)
        {
            myView = inflater.inflate(R.layout.fragment_homepage, container, false);
        }

        // Polls every 500 ms until lstAdvert is non-null, with no timeout, so the thread keeps
        // running until the list is set elsewhere. Each onCreateView call starts its own thread,
        // so initView runs again on the same view.
        new Thread()
        {
            @Override
            public void run()
            {
                while (GlobalContent.lstAdvert == null)
                {
                    SystemClock.sleep(500);
                }

                // The fragment may be detached by the time the list arrives. getActivity is then
                // null and initView is skipped.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initView(myView);
                        }
                    });
            }
        }.start();

        return myView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Must run on the UI thread and only after lstAdvert is set. It builds a new banner adapter,
     * dot row, timer and set of click listeners each time it runs.
     */
    private void initView(View view)
    {
        vpBanner = (ViewPager) view.findViewById(R.id.vp_banner);

        ivAdvert1 = (ImageView) view.findViewById(R.id.iv_ad1);
        ivAdvert2 = (ImageView) view.findViewById(R.id.iv_ad2);
        ivAdvert3 = (ImageView) view.findViewById(R.id.iv_ad3);
        ivAdvert4 = (ImageView) view.findViewById(R.id.iv_ad4);

        List<View> lstImgView = new ArrayList<>();
        if (GlobalContent.lstAdvert != null)
        {
            for(final PicAdvertItem item:GlobalContent.lstAdvert)
            {
                // 轮播图
                if (item.type == 1)
                {
                    ImageView iv = new ImageView(view.getContext());
                    Picasso.with(getActivity()).load(item.pic1Url).into(iv);
                    // The page is tagged with its advert location, and the click handler uses that
                    // tag to find the advert at click time.
                    iv.setTag(item.location);
                    iv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Searches the current lstAdvert for a type 1 advert at this location
                            // that has allPic2Url. If there is none, the click does nothing.
                            // AdvertActivity gets only the type and location extras, not the
                            // advert itself.
                            int location = (int) v.getTag();
                            for (PicAdvertItem item : GlobalContent.lstAdvert)
                            {
                                if (item.type == 1
                                    && item.location == location
                                    && item.allPic2Url != null)
                                {
                                    Intent intent = new Intent(getActivity(), AdvertActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("location", location);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });

                    lstImgView.add(iv);
                }
                else if (item.type == 2)
                {
                    // Only locations 1 to 4 have slots, so a type 2 advert at any other location
                    // is not shown. When two adverts share a location, the later one's load into
                    // the same ImageView replaces the earlier request.
                    switch (item.location)
                    {
                        case 1:
                            Picasso.with(getActivity()).load(item.pic1Url).into(ivAdvert1);
                            break;
                        case 2:
                            Picasso.with(getActivity()).load(item.pic1Url).into(ivAdvert2);
                            break;
                        case 3:
                            Picasso.with(getActivity()).load(item.pic1Url).into(ivAdvert3);
                            break;
                        case 4:
                            Picasso.with(getActivity()).load(item.pic1Url).into(ivAdvert4);
                            break;
                        default:
                            break;
                    }
                }
            }

            advAdapter = new MyPagerAdapter(lstImgView);
            vpBanner.setAdapter(advAdapter);

            llMultiDots = (LinearLayout) view.findViewById(R.id.ll_homepage_multi_dots);
            // Creates one dot per banner page. MultiDots already highlights dot 0, and the next
            // call matches it to the pager's current page.
            md = new MultiDots(getActivity(), llMultiDots, lstImgView.size());
            md.activate(vpBanner.getCurrentItem());

            // Keeps the dots in step with the visible page and restarts the countdown on every
            // page change. This holds for both swipes and the timer's own setCurrentItem calls.
            vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    md.activate(position);

                    // 重置计时器
                    timerBannerSwitch.reset();
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });

            // The page change is posted to the UI thread through the activity, and it is skipped
            // once the fragment has no activity.
            timerBannerSwitch = new SwitchTimer(TIME_BANNER_SWITCH, new SwitchTimer.OnTimeListener()
            {
                @Override
                public void onTime()
                {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Advances one page and wraps from the last page to the first.
                                // With 3 pages, 0 goes to 1, 1 to 2, and 2 back to 0. With a
                                // single page, the pager is set to 0 again.
                                int total = advAdapter.getCount();
                                if (vpBanner.getCurrentItem() < total - 1)
                                    vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
                                else
                                    vpBanner.setCurrentItem(0);
                            }
                        });
                }
            });
            timerBannerSwitch.start();

            // Each slot opens AdvertActivity only if some type 2 advert at that slot's location
            // has allPic2Url. The four handlers differ only in the location they look for.
            ivAdvert1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (PicAdvertItem item : GlobalContent.lstAdvert)
                    {
                        if (item.type == 2
                            && item.location == 1
                            && item.allPic2Url != null)
                        {
                            Intent intent = new Intent(getActivity(), AdvertActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("location", 1);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            ivAdvert2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (PicAdvertItem item : GlobalContent.lstAdvert)
                    {
                        if (item.type == 2
                            && item.location == 2
                            && item.allPic2Url != null)
                        {
                            Intent intent = new Intent(getActivity(), AdvertActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("location", 2);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            ivAdvert3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (PicAdvertItem item : GlobalContent.lstAdvert)
                    {
                        if (item.type == 2
                            && item.location == 3
                            && item.allPic2Url != null)
                        {
                            Intent intent = new Intent(getActivity(), AdvertActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("location", 3);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            ivAdvert4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (PicAdvertItem item : GlobalContent.lstAdvert)
                    {
                        if (item.type == 2
                            && item.location == 4
                            && item.allPic2Url != null)
                        {
                            Intent intent = new Intent(getActivity(), AdvertActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("location", 4);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });

            // Scanning needs a login, checked on each click: a logged-in user goes to
            // SweepActivity, and anyone else goes to LoginActivity.
            Button btnSweep = (Button) view.findViewById(R.id.btn_homepage_sweep);
            btnSweep.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (GlobalContent.userInfo.bLogin)
                    {
                        Intent intent = new Intent(getActivity(), SweepActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The timer exists only if initView has run, so it may still be null here. Stopping it
        // ends the automatic advance for this view.
        if (timerBannerSwitch != null)
            timerBannerSwitch.stop();
    }
}
