/*
 * Models one shopping cash-back account parsed from server JSON, with a copy constructor, identity
 * defined by account number and type, and a factory that maps the numeric account_type code onto
 * the Type enum.
 */
package teldemex.app.background.account;

import org.json.JSONException;
import org.json.JSONObject;

public class Account{
    //账号类型
    public enum Type {
        Unknown, Alipay, Credit
    }

    public String num;
    public String name;
    public Type type;
    public String id;

    public Account(){

    }

    /**
     * Copies the four references; Strings and enum constants cannot change, so the copy does not
     * follow later changes to b.
     */
    public Account(Account b){
        num = b.num;
        name = b.name;
        type = b.type;
        id = b.id;
    }


    @Override
    public String toString() {
        return "Account{" +
                "num='" + num + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", id='" + id + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            Account account = (Account) o;
            // Equality looks only at num and type, so two entries with the same number and type
            // but a different name or id are equal; hashCode combines the same two fields to stay
            // consistent.
            if (!this.num.equals(account.num)) {
                return false;
            } else {
                return this.type == account.type;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.num.hashCode();
        result = 31 * result + this.type.hashCode();
        return result;
    }

    /*
    * @brief 从json数据列取得表项
    * @param jsonObj JSONObject 一条账号数据
    * @return 账号数据
    * */
    public static Account getAccountFromJson(JSONObject jsonObj){
        try {
            Account account = new Account();
            account.num = jsonObj.getString("account_num");
            account.name = jsonObj.getString("account_name");
            account.id = jsonObj.getString("account_id");

            // account_type is read as a string and parsed: "1" gives Alipay, "2" gives Credit, any
            // other integer such as "0" gives Unknown, and a non-numeric value makes the method
            // return null, as a missing key does.
            int iType = Integer.parseInt(jsonObj.getString("account_type"));
            switch(iType){
                case 1:
                    account.type = Type.Alipay;
                    break;
                case 2:
                    account.type = Type.Credit;
                    break;
                default:
                    account.type = Type.Unknown;
                    break;
            }
            return account;
        } catch (JSONException | NumberFormatException e){
            e.printStackTrace();
            return null;
        }
    }
}
