/*
 * Keeps a per-day shake allowance in the default SharedPreferences: getShakeTimes returns the
 * remaining count and refills it to SHAKE_TIMES_MAX when the stored date is not today, and
 * decreaseShakeTimes spends one. getShakeTimes should run first, since decreaseShakeTimes neither
 * initializes the count nor checks the date.
 */
package teldemex.app.background.welfare;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import teldemex.app.background.GlobalContent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShakeTimes {
    //摇一摇次数
    public static int SHAKE_TIMES_MAX = 10;

    public static int getShakeTimes(Context context){
        //读取配置文件
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int times = sp.getInt(GlobalContent.SP_KEY_SHAKE_TIMES, -1);
        String date = sp.getString(GlobalContent.SP_KEY_DATE, "");

        // Example: a stored date of yesterday with 2 left, or no saved count (read as -1), resets
        // to today's date and 10.
        if (times<0 || !date.equals(getDateReal())){
            //时间不一样时，将日期设置为当前日期和次数
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(GlobalContent.SP_KEY_DATE, getDateReal());
            editor.putInt(GlobalContent.SP_KEY_SHAKE_TIMES, SHAKE_TIMES_MAX);
            editor.commit();
            times = SHAKE_TIMES_MAX;
        }

        return times;
    }

    public static void decreaseShakeTimes(Context context){
        //读取配置文件
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int times = sp.getInt(GlobalContent.SP_KEY_SHAKE_TIMES, -1);
        // At 0 the count stays at 0, and when nothing is saved yet (-1) nothing is written.
        if (times>0){
            times--;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(GlobalContent.SP_KEY_SHAKE_TIMES, times);
            editor.commit();
        }
    }

    private static String getDateReal(){
        //当前日期，格式为年-月-日
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
        return sDateFormat.format(new Date());
    }

}
