/*
 * Static helpers for screens: open a URL in a viewing activity, check a number against the
 * 11-digit mainland mobile pattern, hide the soft keyboard, and turn dp into pixels. They share no
 * state, so each can be called on its own from an Activity.
 */
package teldemex.app.foreground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens.
 */
public class CommonMethod {

    /*
     * @brief 用浏览器打开链接
     */
    public static void urlJump(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /*
     * @brief 是否为大陆手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isPhoneCode(String phone) {
        // matches needs the whole string to fit, so 13912345678 passes while +8613912345678 or a
        // 10-digit number fails; null gives false instead of throwing.
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }

    /*
     * @brief 隐藏软键盘
     */
    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /*
     * @brief dp转像素
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5f before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5,
        // where plain truncation would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
