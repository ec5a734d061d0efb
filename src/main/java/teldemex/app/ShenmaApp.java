/*
 * Sets up the process-wide state in GlobalContent when the app starts. It creates an empty
 * UserInfo, stores the telephony device id, decides from a stored version code whether this launch
 * is the first since install or upgrade, and restores login state and saved user details from the
 * default SharedPreferences. These steps run in onCreate in an order that has the UserInfo exist
 * before the login check writes to it. The app login and advert requests through UserAction then
 * run on a new background thread.
 */
package teldemex.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序入口
 */

public class ShenmaApp extends Application {
    /**
     * Package whose versionCode judgeFirstOpen looks up; if no installed package has this name,
     * the lookup throws and firstOpen is left unchanged.
     */
    final String PACKAGE_NAME = "teldemex.app.shenmaapp";

    public ShenmaApp(){

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化用户信息
        GlobalContent.userInfo = new UserInfo();

        // 读取设备tocken
        readDeviceToken();

        // 判断是否是初次打开app,是升级了，还是新安装
        judgeFirstOpen();

        // 判断用户登录状态
        judgeUserLoginState();

        // 访问网络
        new Thread(){
            // Runs only after the synchronous steps above, so deviceToken, firstOpen and the login
            // state are already set in GlobalContent when these calls start.
            @Override
            public void run() {
                // app登录
                UserAction.appOauth(ShenmaApp.this);

                // 获取主页广告列表
                UserAction.mainAdvertisement(ShenmaApp.this);
            }
        }.start();
    }

    /*
     * @brief 博取初次打开信息
     */
    private void judgeFirstOpen() {
        try {
            // 读取应用版本号
            PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            int currentVersion = info.versionCode;

            // 从配置文件中读取版本号
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int lastVersion = prefs.getInt(GlobalContent.SP_KEY_VERSION, 0);
            // Example: a missing stored value reads as 0, so a fresh install with versionCode 3
            // stores 3 and sets firstOpen; the next launch reads 3 and clears it; an upgrade to 4
            // sets it again, so install and upgrade are not told apart here.
            if (currentVersion > lastVersion) {
                // 第一次打开
                prefs.edit().putInt(GlobalContent.SP_KEY_VERSION, currentVersion).commit();
                GlobalContent.firstOpen = true;
            } else {
                // 非第一次打开
                GlobalContent.firstOpen = false;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * @brief 从系统中读取设备唯一标识符
     */
    private void readDeviceToken(){
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        GlobalContent.deviceToken = TelephonyMgr.getDeviceId();
    }
    /*
     * @brief 从配置文件中读取用户登录状态
     */
    private void judgeUserLoginState(){
        // 读取系统配置文件
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShenmaApp.this);
        // bLogin becomes true only when the user key exists and holds a non-empty string, and
        // GlobalContent.logged is assigned only when that key exists.
        if (prefs.contains(GlobalContent.SP_KEY_USER)) {
            GlobalContent.logged = prefs.getString(GlobalContent.SP_KEY_USER, "");
            if (!GlobalContent.logged.isEmpty()){
                GlobalContent.userInfo.bLogin = true;
            }
            else{
                GlobalContent.userInfo.bLogin = false;
            }
        }
        else{
            GlobalContent.userInfo.bLogin = false;
        }

        if (GlobalContent.userInfo.bLogin){
            // If user_info is absent, bLogin stays true while the other UserInfo fields stay null.
            if (prefs.contains(GlobalContent.SP_KEY_USER_INFO)) {
                // 读取用户基本信息
                String info = prefs.getString(GlobalContent.SP_KEY_USER_INFO, "");
                try {
                    JSONObject obj = new JSONObject(info);
                    // fromJsonString writes into the shared UserInfo as it goes, so on failure the
                    // fields read before the bad key keep their new values even though bLogin is
                    // cleared.
                    boolean bSuccess = UserInfo.fromJsonString(GlobalContent.userInfo, obj);
                    if (!bSuccess) {
                        GlobalContent.userInfo.bLogin = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GlobalContent.userInfo.bLogin = false;
                }
            }
        }
    }
}
