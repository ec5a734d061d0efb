/*
 * Holds the result of opening a red envelope; getRedMoneyFromJson reads state and amount as
 * strings, parses them to int and float, and returns null when either key is missing or fails to
 * parse.
 */
package teldemex.app.background.welfare;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedMoney implements Serializable {
    public int state;   //1为开过，2为没开过
    public float money; //领取的红包

    public static RedMoney getRedMoneyFromJson(JSONObject jsonObj){
        try{
            RedMoney ret = new RedMoney();
            ret.state     = Integer.parseInt(jsonObj.getString("state"));
            ret.money     = Float.parseFloat(jsonObj.getString("amount"));

            return ret;
        } catch (JSONException | NumberFormatException e){
            e.printStackTrace();
            return null;
        }
    }

}
