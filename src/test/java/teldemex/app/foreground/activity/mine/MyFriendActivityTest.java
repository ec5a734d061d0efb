/*
 * Builds a user with four friends, three with Chinese names and one left unnamed, logs the app in
 * as that user and checks the friend list's order and its letter index. It then ends the session
 * on the server and reopens the page to check that a failed load still closes the loading dialog.
 */
package teldemex.app.foreground.activity.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.adapter.MyFriendListAdapter;

/** My friends, sorted by the pinyin of their names, with a letter index. */
public class MyFriendActivityTest extends AppTest {

    @Test
    public void friendsAreSortedByPinyinAndEachLetterFindsItsFirstFriend() throws Exception {
        String phone = newPhone();
        // newUser returns a session cookie, which the post calls below send on behalf of that
        // user.
        String me = newUser(phone, "secret1");
        String digits = newPhone();
        String[] names = {"张三", "李四", "王五", null};
        for (String name : names) {
            // The unnamed friend registers with a phone kept in digits, since its list entry is
            // expected to be that phone.
            String cookie = newUser(name == null ? digits : newPhone(), "secret1");
            if (name != null) {
                post("Api/User/saveUserInfo", cookie, "uname", name);
            }
            // lastUid holds the uid of the user created just above, so each new user in turn is
            // added as a friend of me.
            post("Api/User/addFriends", me, "receive_uid", lastUid);
        }
        appLogin(phone, "secret1");

        Activity friends = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyFriendActivity.class));
        ListView list = friends.findViewById(teldemex.app.shenmaapp.R.id.lv_friend);
        // The list fills only after the server replies, so the test waits until all four rows are
        // there.
        Host.await("the friends", 10, () -> list.getAdapter().getCount() == 4);
        MyFriendListAdapter adapter = (MyFriendListAdapter) list.getAdapter();
        // The friend named by phone digits sorts first, under '#'; the others follow the pinyin of
        // their names: Li, Wang, Zhang.
        assertEquals(digits, adapter.getItem(0));
        assertEquals("李四", adapter.getItem(1));
        assertEquals("王五", adapter.getItem(2));
        assertEquals("张三", adapter.getItem(3));

        // Section indexes count from 0 in this string, so '#' is 0, 'L' is 12, 'Y' is 25 and 'Z'
        // is 26.
        String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        assertEquals(0, adapter.getPositionForSection(sections.indexOf('#')));
        assertEquals(1, adapter.getPositionForSection(sections.indexOf('L')));
        assertEquals(3, adapter.getPositionForSection(sections.indexOf('Z')));
        // A letter with no friend falls back to the nearest earlier letter that has one.
        assertEquals(2, adapter.getPositionForSection(sections.indexOf('Y')));
        // B has no friend and neither has A, so B falls back to the '#' row at position 0.
        assertEquals(0, adapter.getPositionForSection(sections.indexOf('B')));

        // A page that fails, here because the session ended on the server, ends the loading.
        post("Api/Oauth/logout", GlobalContent.logged);
        // A new page is launched because the earlier one has already loaded its list.
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyFriendActivity.class));
        Host.await("the loading to end", 10, () -> !latestDialog().isShowing());
    }
}
