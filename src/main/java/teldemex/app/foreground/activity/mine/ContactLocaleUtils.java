package teldemex.app.foreground.activity.mine;

import android.icu.text.Transliterator;
import android.provider.ContactsContract.FullNameStyle;

import java.util.Locale;

/**
 * Sort keys for contact names. For the Chinese name style a name is spelled out in upper-case
 * pinyin, so that 张三 sorts and indexes under Z.
 */
public class ContactLocaleUtils {
    private static ContactLocaleUtils instance;

    private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

    public static synchronized ContactLocaleUtils getInstance() {
        if (instance == null) {
            instance = new ContactLocaleUtils();
        }
        return instance;
    }

    public String getSortKey(String displayName, int nameStyle) {
        if (nameStyle == FullNameStyle.CHINESE) {
            return toPinyin.transliterate(displayName).toUpperCase(Locale.ROOT);
        }
        return displayName;
    }
}
