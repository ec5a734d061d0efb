/*
 * Holds the signed-in user's profile and converts it to and from JSON; ShenmaApp parses the copy
 * saved under the user_info preference key through fromJsonString, and toJsonString writes the
 * same keys. bLogin is not part of the JSON and starts false.
 */
package teldemex.app.background.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 用户信息
 */

public class UserInfo {
    public boolean bLogin;
    public String uid; //用户ID
    public String cellphone; //电话
    public String uname; //用户名
    public String sex; //性别，1为男，2为女
    public String introduce; //留言
    public String avatar; //头像
    public float balance; //钱

    public UserInfo(){
        bLogin = false;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "bLogin=" + bLogin +
                ", uid='" + uid + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", uname='" + uname + '\'' +
                ", sex='" + sex + '\'' +
                ", balance=" + balance +
                '}';
    }

    public JSONObject toJsonString(){
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a profile with a null field, when
            // read back by fromJsonString, fails on that missing key.
            obj.put("uid", uid);
            obj.put("cellphone", cellphone);
            obj.put("uname", uname);
            obj.put("sex", sex);
            obj.put("introduce", introduce);
            obj.put("avatar", avatar);
            // put throws for a NaN or infinite balance, and the method then returns null instead
            // of a partial object.
            obj.put("balance", balance);
        } catch (JSONException e){
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    public static boolean fromJsonString(UserInfo info, JSONObject obj){
        boolean bSuccess = true;
        try{
            info.uid = obj.getString("uid");
            info.cellphone = obj.getString("cellphone");
            info.uname = obj.getString("uname");
            info.sex = obj.getString("sex");
            info.introduce = obj.getString("introduce");
            info.avatar = obj.getString("avatar");
            // Fields are filled in order, so a missing key leaves earlier fields updated and later
            // ones untouched; balance is read as a double and narrowed to float.
            info.balance = (float) obj.getDouble("balance");
        }
        catch (JSONException e){
            e.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }
}
