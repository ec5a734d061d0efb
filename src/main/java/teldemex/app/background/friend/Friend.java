/*
 * Holds one contact or app user and defines the sort order of friends: compareTo uses the name, or
 * the phone number when the name is empty, turns each through ContactLocaleUtils into a
 * Chinese-style sort key, and compares those keys as strings.
 */
package teldemex.app.background.friend;

import android.provider.ContactsContract.FullNameStyle;

import teldemex.app.foreground.activity.mine.ContactLocaleUtils;

import java.io.Serializable;

/**
 * @brief 好友信息
 */

public class Friend implements Comparable, Serializable{
    public String avatar; //头像
    public String name; //名字
    public String phone; //电话号码
    public String uid; //用户id，0为不是手机团用户
    public String sex; //性别,2为女，1为男，3为未知

    @Override
    public String toString() {
        return "Friend{" +
                "avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", uid='" + uid + '\'' +
                ", sex='" + sex + '\'' +
                '}';
    }

    @Override
    public int compareTo(Object another) {
        // An argument that is not a Friend fails this cast with ClassCastException.
        Friend fAnother = (Friend)another;
        String a = (this.name.isEmpty())?this.phone:this.name;
        String b = (fAnother.name.isEmpty())?fAnother.phone:fAnother.name;

        a = ContactLocaleUtils.getInstance().getSortKey(a, FullNameStyle.CHINESE);
        b = ContactLocaleUtils.getInstance().getSortKey(b, FullNameStyle.CHINESE);

        return a.compareTo(b);
    }
}
