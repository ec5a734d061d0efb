/*
 * Holds process-wide state as public static fields that any class reads and writes directly:
 * request and result codes, SharedPreferences key names, the device and user identity set at
 * startup, and the cached advert, ticket, cash-back, account and friend lists with their page
 * counters and flags. None of it is synchronized, and clearWelfare is the only method.
 */
package teldemex.app.background;

import teldemex.app.background.account.Account;
import teldemex.app.background.advert.PicAdvertItem;
import teldemex.app.background.friend.Friend;
import teldemex.app.background.user.UserInfo;
import teldemex.app.background.welfare.BenefitTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 全局变量
 */

public class GlobalContent {
    public static final int REQUEST_CODE_SHARE = 1;
    public static final int RESULT_CODE_SHARE = 1;
    public static final int RESULT_CODE_NOTHING = 2;
    /**
     * Key names in the default SharedPreferences; ShenmaApp reads version_key, user and user_info,
     * and ShakeTimes reads date and shake_times.
     */
    public static final String SP_KEY_VERSION = "version_key";
    public static final String SP_KEY_USER = "user";
    public static final String SP_KEY_USER_INFO = "user_info";
    public static final String SP_KEY_OAUTH = "oauth";
    public static final String SP_KEY_DATE = "date";
    public static final String SP_KEY_SHAKE_TIMES = "shake_times";

    public static final String QRCODE_PREFIX = "DZUser";

    // 是否初次打开app
    public static boolean firstOpen;
    // 设备号
    public static String deviceToken;
    // app用户标识，未登录的用户也有
    public static String oauth;
    // 登录用户标识
    public static String logged;
    // 登录用户信息
    public static UserInfo userInfo;
    //图片广告列表
    public static List<PicAdvertItem> lstAdvert = null;
    //福利宝
    public static List<BenefitTicket> lstBenefitTicket = new ArrayList<BenefitTicket>();
    public static int pageBenefitTicket = 0;
    public static boolean isBenefitTicketFlush = false;
    //购物返
    public static List<BenefitTicket> lstCashBackTicket = new ArrayList<BenefitTicket>();
    public static int pageCashBackTicket = 0;
    public static boolean isCashBackTicketFlush = false;
    //购物返账号
    public static List<Account> lstAccount = new ArrayList<Account>();
    public static boolean isAccountFlush = false;
    //好友
    public static List<Friend> lstFriend = new ArrayList<Friend>();

    /**
     * Empties the ticket and cash-back lists and their pages, as a fresh start has them. Call it
     * on the UI thread, since the welfare screens show these lists.
     */
    public static void clearWelfare() {
        // Only benefit and cash-back state is reset; lstAccount, isAccountFlush, lstFriend and
        // lstAdvert keep their contents.
        isBenefitTicketFlush = false;
        isCashBackTicketFlush = false;
        lstBenefitTicket.clear();
        lstCashBackTicket.clear();
        pageBenefitTicket = 0;
        pageCashBackTicket = 0;
    }
}
