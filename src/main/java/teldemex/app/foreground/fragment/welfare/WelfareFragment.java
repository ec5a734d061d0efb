/*
 * Shows the user's welfare and cash-back tickets as two swipeable pull-to-refresh lists when
 * logged in, or a login prompt otherwise. onCreateView inflates the layout once and binds the two
 * state layouts and the title bar. Each onStart calls initView, which picks the layout from the
 * shared login flag and, if either list is not yet loaded, starts one worker thread that requests
 * the missing lists, welfare first. The welfare callbacks build the pager through
 * initAlreadyLoginView, which wires the tab labels, the pages and both list adapters; the
 * cash-back callbacks only refresh the cash-back adapter. Ticket lists, page counters and load
 * flags live in GlobalContent, and UI changes reach the main thread through runOnUiThread.
 */
package teldemex.app.foreground.fragment.welfare;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.adapter.BenefitTicketAdapter;
import teldemex.app.foreground.adapter.CashBackTicketAdapter;
import teldemex.app.foreground.adapter.MyPagerAdapter;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的福利
 */
public class WelfareFragment extends Fragment {
    /**
     * Used both as tab ids for switchTo and as pager positions. They match the order in which
     * initAlreadyLoginView adds the two page views: welfare at 0, cash-back at 1.
     */
    private static final int VOUCHER_WELFARE = 0;  // 福利券
    private static final int VOUCHER_MONEY = 1;  // 返现券

    /**
     * Inflated once and reused by later onCreateView calls; initView and the load callbacks also
     * find their widgets through it.
     */
    private View myView;

    private LinearLayout llAlreadyLogin;  // 已登录
    private RelativeLayout rlNoLogin;  // 没有登录

    private RelativeLayout rlTitle;
    private ImageView ivTitleDivider;

    private ViewPager vpWelfare;
    /**
     * The pager adapter and both list adapters are replaced each time initAlreadyLoginView runs,
     * and stay null until it first runs on this fragment.
     */
    private MyPagerAdapter adapter;
    private BenefitTicketAdapter adapterBenefit;
    private CashBackTicketAdapter adapterCashBack;
    private TextView tvWelfareVoucher;
    /**
     * Page views inflated in initAlreadyLoginView; each list view is found inside its own page.
     */
    private View vWelfareVoucher;
    private TextView tvMoneyVoucher;
    private View vMoneyVoucher;

    public WelfareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_welfare, container, false);
        }
        // Looked up on every call, even for a reused view, so initView can switch these four views
        // on each start.
        llAlreadyLogin = (LinearLayout) myView.findViewById(R.id.ll_already_login);
        rlNoLogin = (RelativeLayout) myView.findViewById(R.id.ll_no_login);
        rlTitle = (RelativeLayout) myView.findViewById(R.id.rl_title);
        ivTitleDivider = (ImageView) myView.findViewById(R.id.iv_title_divider);
        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the login screen switches to the logged-in
        // layout and loads any list not yet loaded.
        initView(myView);
    }

    /**
     * 初始化页面
     */
    private void initView(View view) {
        if (GlobalContent.userInfo.bLogin) {  // 已登录
            llAlreadyLogin.setVisibility(View.VISIBLE);
            rlNoLogin.setVisibility(View.GONE);

            // The title bar and its divider show only in the logged-out layout.
            rlTitle.setVisibility(View.GONE);
            ivTitleDivider.setVisibility(View.GONE);

            // With both flags true nothing is requested and the pager already built stays as it
            // is. The pager is built only from the welfare callbacks below, so a start that
            // requests just the cash-back list leaves the pager as it was.
            if (!GlobalContent.isBenefitTicketFlush || !GlobalContent.isCashBackTicketFlush) {
                // Every outcome of either request below stops the progress dialog.
                MyProgressDialog.start(getActivity(), "加载中...");

                // One worker thread makes both requests, one after the other in this order.
                new Thread() {
                    @Override
                    public void run() {
                        if (!GlobalContent.isBenefitTicketFlush)
                            UserAction.myWelfareList(new UserAction.BenefitListResponse() {
                                @Override
                                public void onSucceed() {
                                    // If the fragment has left its activity, the callback does
                                    // nothing: the flag stays false and the next start requests
                                    // the list again.
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Building the pager inflates and attaches views, so
                                                // it has to run here on the UI thread, and it comes
                                                // before the flag is set.
                                                initAlreadyLoginView(myView);
                                                GlobalContent.isBenefitTicketFlush = true;
                                                MyProgressDialog.stop();
                                            }
                                        });
                                }

                                @Override
                                public void onNoData() {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // No data is handled like success: the pager is
                                                // built, its empty views show, and later starts skip
                                                // the request.
                                                initAlreadyLoginView(myView);
                                                GlobalContent.isBenefitTicketFlush = true;
                                                MyProgressDialog.stop();
                                            }
                                        });
                                }

                                @Override
                                public void onNetworkFail() {
                                    // The pager is built to show the failure; the flag stays
                                    // false, so the next start asks again.
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initAlreadyLoginView(myView);
                                                MyProgressDialog.stop();
                                                Toast.makeText(getActivity(), "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            });

                        // Checked on the worker thread only after the welfare call has returned.
                        if (!GlobalContent.isCashBackTicketFlush)
                            UserAction.myCashBackList(new UserAction.CashBackListResponse() {
                                @Override
                                public void onSucceed() {
                                    // The cash-back flag is set straight from this callback. The
                                    // cash-back adapter reads GlobalContent.lstCashBackTicket,
                                    // which is shown once the load ends.
                                    GlobalContent.isCashBackTicketFlush = true;
                                    cashBackLoadEnded();
                                }

                                @Override
                                public void onNoData() {
                                    // No data also counts as loaded, so later starts skip this
                                    // request.
                                    GlobalContent.isCashBackTicketFlush = true;
                                    cashBackLoadEnded();
                                }

                                @Override
                                public void onNetworkFail() {
                                    // On failure the flag stays false, so the next start requests
                                    // the cash-back list again.
                                    cashBackLoadEnded();
                                }
                            });
                    }
                }.start();
            }
        } else {  // 没有登录
            llAlreadyLogin.setVisibility(View.GONE);
            rlNoLogin.setVisibility(View.VISIBLE);

            rlTitle.setVisibility(View.VISIBLE);
            ivTitleDivider.setVisibility(View.VISIBLE);
            initNoLoginView(view);
        }
    }

    /**
     * Ends a load of the cash-back list on the UI thread: the list is shown (its pager may have
     * been built before the data came) and the dialog stopped.
     */
    private void cashBackLoadEnded() {
        // Skipped when the fragment is detached; the flag, set before this call, still records the
        // load.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null until initAlreadyLoginView has run on this fragment, for example when
                    // the welfare list was loaded earlier and only the cash-back list is
                    // requested.
                    if (adapterCashBack != null)
                        adapterCashBack.notifyDataSetChanged();
                    MyProgressDialog.stop();
                }
            });
    }

    /**
     * 没有登录的页面
     */
    private void initNoLoginView(View view) {
        // Set on every logged-out start; when the user comes back from the login screen, onStart
        // picks up the new login state.
        TextView tv = (TextView) view.findViewById(R.id.tv_click_for_login);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 已登录的页面
     */
    private void initAlreadyLoginView(View view) {
        // Runs again after each welfare load, so the widgets are looked up again and the pager,
        // pages, adapters and listeners are all replaced by new ones.
        tvWelfareVoucher = (TextView) view.findViewById(R.id.tv_welfare_voucher);
        tvMoneyVoucher = (TextView) view.findViewById(R.id.tv_money_voucher);
        vpWelfare = (ViewPager) view.findViewById(R.id.vp_welfare);
        // Marks the welfare tab active before the pager is set up.
        switchTo(VOUCHER_WELFARE);

        List<View> lst = new ArrayList<>();

        // 福利券和返现券的View
        vWelfareVoucher = View.inflate(getActivity(), R.layout.tab_welfare_voucher, null);
        vMoneyVoucher = View.inflate(getActivity(), R.layout.tab_money_voucher, null);

        // The pages must be inflated before the list inits below, which find their list views
        // inside them. The order of adding sets the page positions: 0 for welfare and 1 for
        // cash-back, matching VOUCHER_WELFARE and VOUCHER_MONEY.
        lst.add(vWelfareVoucher);
        lst.add(vMoneyVoucher);

        // 福利券
        initWelfareVoucherListView();

        // 返现券
        initMoneyVoucherListView();

        adapter = new MyPagerAdapter(lst);
        vpWelfare.setAdapter(adapter);
        // Swiping keeps the tab colours in step with the page; the tab clicks below do the
        // reverse.
        vpWelfare.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is the page's index in lst, which is also the tab id that switchTo
                // expects.
                switchTo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 点击切换到“福利券”
        tvWelfareVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(VOUCHER_WELFARE);
                vpWelfare.setCurrentItem(VOUCHER_WELFARE);
                // Redraws the welfare list from the current contents of its backing list.
                adapterBenefit.notifyDataSetChanged();
            }
        });

        // 点击切换到“返现券”
        tvMoneyVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(VOUCHER_MONEY);
                vpWelfare.setCurrentItem(VOUCHER_MONEY);
                // Redraws the cash-back list, which cashBackLoadEnded may have changed since the
                // pager was built.
                adapterCashBack.notifyDataSetChanged();
            }
        });
    }

    /**
     * 在福利券和返现券之间切换
     */
    private void switchTo(int num) {
        // Any value other than the two ids leaves both colours unchanged.
        switch (num) {
            case VOUCHER_WELFARE:
                tvWelfareVoucher.setTextColor(getResources().getColor(R.color.colorOptionFontAtivated2));
                tvMoneyVoucher.setTextColor(getResources().getColor(R.color.colorOptionFont2));
                break;
            case VOUCHER_MONEY:
                tvMoneyVoucher.setTextColor(getResources().getColor(R.color.colorOptionFontAtivated2));
                tvWelfareVoucher.setTextColor(getResources().getColor(R.color.colorOptionFont2));
                break;
        }
    }

    /**
     * 福利券ListView初始化
     */
    private void initWelfareVoucherListView() {
        final PullToRefreshListView lvWelfareVoucher = (PullToRefreshListView) vWelfareVoucher.findViewById(R.id.lv_welfare_voucher);
        // BOTH turns on two gestures, both handled by the listener below: pull-down to refresh
        // from the first page and pull-up to load more.
        lvWelfareVoucher.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置上拉字样
        ILoadingLayout endLabels = lvWelfareVoucher.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");

        // 设置下拉文字
        ILoadingLayout startLabels = lvWelfareVoucher.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新...");

        // 界面为空时
        View vEmpty = View.inflate(getActivity(), R.layout.view_voucher_empty, null);
        TextView tv = (TextView) vEmpty.findViewById(R.id.tv_empty);
        tv.setText("你尚未添加福利券~");
        // The empty view shows whenever the adapter has no rows, for example after a pull-down has
        // cleared the list and the reload brings no data.
        lvWelfareVoucher.setEmptyView(vEmpty);

        // Starts over the shared GlobalContent.lstBenefitTicket; the refresh callbacks hand that
        // list back through reset before they notify.
        adapterBenefit = new BenefitTicketAdapter(getActivity(), GlobalContent.lstBenefitTicket);
        lvWelfareVoucher.setAdapter(adapterBenefit);
        lvWelfareVoucher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter is reset to 0 and the list is cleared before the request, so
                // the fetch starts from the first page and replaces the old entries. This runs on
                // the UI thread, with the list told, so no layout finds the adapter changed.
                GlobalContent.pageBenefitTicket = 0;
                GlobalContent.lstBenefitTicket.clear();
                adapterBenefit.notifyDataSetChanged();
                // Kept for the callbacks, should the fragment be detached meanwhile.
                final Activity activity = getActivity();
                new Thread() {
                    @Override
                    public void run() {
                        UserAction.myWelfareList(new UserAction.BenefitListResponse() {
                            @Override
                            public void onSucceed() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Pointed back at the shared list before notifying, so the
                                        // rows fetched into it are shown.
                                        adapterBenefit.reset(GlobalContent.lstBenefitTicket);
                                        adapterBenefit.notifyDataSetChanged();
                                        // Every outcome calls onRefreshComplete, which ends the
                                        // refreshing state so the list can be pulled again.
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNoData() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list was cleared and the adapter notified before the
                                        // request, so the page keeps the state shown after that
                                        // clear.
                                        Toast.makeText(activity, "没有更多的信息了！", Toast.LENGTH_SHORT).show();
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request adds to the shared list on its worker thread, so meanwhile the list
                // view shows a copy; every outcome hands the shared list back on the UI thread.
                adapterBenefit.reset(new ArrayList<>(GlobalContent.lstBenefitTicket));
                // Kept for the callbacks, should the fragment be detached meanwhile.
                final Activity activity = getActivity();
                // Unlike pull-down, the page counter is left as it is and the list keeps its rows.
                new Thread() {
                    @Override
                    public void run() {
                        UserAction.myWelfareList(new UserAction.BenefitListResponse() {
                            @Override
                            public void onSucceed() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shared list now holds the old rows plus any fetched
                                        // ones; the adapter is pointed back at it and notified, so
                                        // new rows appear.
                                        adapterBenefit.reset(GlobalContent.lstBenefitTicket);
                                        adapterBenefit.notifyDataSetChanged();
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNoData() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every outcome points the adapter back at the shared
                                        // list, so no later change stays hidden behind the copy.
                                        adapterBenefit.reset(GlobalContent.lstBenefitTicket);
                                        Toast.makeText(activity, "没有更多的信息了！", Toast.LENGTH_SHORT).show();
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterBenefit.reset(GlobalContent.lstBenefitTicket);
                                        Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
                                        lvWelfareVoucher.onRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * 返现券ListView初始化
     */
    private void initMoneyVoucherListView() {
        final PullToRefreshListView lvMoneyVoucher = (PullToRefreshListView) vMoneyVoucher.findViewById(R.id.lv_money_voucher);
        // Same pull modes, labels and empty view as the welfare list, but over
        // GlobalContent.lstCashBackTicket and its page counter.
        lvMoneyVoucher.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置上拉字样
        ILoadingLayout endLabels = lvMoneyVoucher.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");

        // 设置下拉文字
        ILoadingLayout startLabels = lvMoneyVoucher.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新...");

        // 界面为空时
        View vEmpty = View.inflate(getActivity(), R.layout.view_voucher_empty, null);
        TextView tv = (TextView) vEmpty.findViewById(R.id.tv_empty);
        tv.setText("你尚未添加返现券~");
        lvMoneyVoucher.setEmptyView(vEmpty);

        // Replaces the adapterCashBack that cashBackLoadEnded and the cash-back tab click notify.
        adapterCashBack = new CashBackTicketAdapter(getActivity(), GlobalContent.lstCashBackTicket);
        lvMoneyVoucher.setAdapter(adapterCashBack);
        lvMoneyVoucher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The cash-back page counter is reset to 0 and the list cleared, so the refresh
                // starts from the first page and replaces the old entries. This runs on the UI
                // thread, with the list told, so no layout finds the adapter changed.
                GlobalContent.pageCashBackTicket = 0;
                GlobalContent.lstCashBackTicket.clear();
                adapterCashBack.notifyDataSetChanged();
                // Kept for the callbacks, should the fragment be detached meanwhile.
                final Activity activity = getActivity();
                new Thread() {
                    @Override
                    public void run() {
                        UserAction.myCashBackList(new UserAction.CashBackListResponse() {
                            @Override
                            public void onSucceed() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Pointed back at the shared list before notifying, so the
                                        // fetched rows are shown.
                                        adapterCashBack.reset(GlobalContent.lstCashBackTicket);
                                        adapterCashBack.notifyDataSetChanged();
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNoData() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list was cleared and notified before the request, so
                                        // the empty view stays unless rows were added.
                                        Toast.makeText(activity, "没有更多的信息了！", Toast.LENGTH_SHORT).show();
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
                                        // The refresh state ends on failure too, so the list can
                                        // be pulled again.
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // As for the welfare list: a copy is shown while the worker adds to the list.
                adapterCashBack.reset(new ArrayList<>(GlobalContent.lstCashBackTicket));
                // Kept for the callbacks, should the fragment be detached meanwhile.
                final Activity activity = getActivity();
                // The page counter and rows are kept, so this request adds to the existing list.
                new Thread() {
                    @Override
                    public void run() {
                        UserAction.myCashBackList(new UserAction.CashBackListResponse() {
                            @Override
                            public void onSucceed() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the shared list, now holding the old rows plus
                                        // any new ones, and notified so they appear.
                                        adapterCashBack.reset(GlobalContent.lstCashBackTicket);
                                        adapterCashBack.notifyDataSetChanged();
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNoData() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The copy is dropped here too, so the adapter follows the
                                        // shared list again.
                                        adapterCashBack.reset(GlobalContent.lstCashBackTicket);
                                        Toast.makeText(activity, "没有更多的信息了！", Toast.LENGTH_SHORT).show();
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the adapter is pointed back at the shared
                                        // list as well, and the refresh state is ended.
                                        adapterCashBack.reset(GlobalContent.lstCashBackTicket);
                                        Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_SHORT).show();
                                        lvMoneyVoucher.onRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }
        });
    }
}
