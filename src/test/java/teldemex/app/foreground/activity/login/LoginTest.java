/*
 * Drives the login page through a helper that fills the phone and password fields and clicks
 * login, then checks the dialog text the page shows. One test feeds malformed input and expects
 * each case to be refused with its own message. The other registers a user and tries a wrong
 * password, then the right one. It then follows the shared login state into a main page launched
 * afterwards, whose user tab must show the phone number.
 */
package teldemex.app.foreground.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.shenmaapp.R;

/** Login. */
public class LoginTest extends AppTest {

    /**
     * Launches a new login page on every call, so each attempt starts from empty fields, and
     * returns it so callers can check whether it finished.
     */
    private static Activity login(String phone, String password) {
        Activity login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        click(login, R.id.btn_login_login);
        return login;
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        login("", "secret1");
        assertTrue(dialogText().contains("手机号或密码不能为空"));
        // Seven digits fail the phone check; the eleven-digit 13900000000 below passes it, so only
        // the password length is under test there.
        login("1390000", "secret1");
        assertTrue(dialogText().contains("手机号输入有误"));
        // Five and seventeen characters sit just outside the 6 to 16 range the message names.
        login("13900000000", "12345");
        assertTrue(dialogText().contains("密码位数为6-16位"));
        login("13900000000", "12345678901234567");
        assertTrue(dialogText().contains("密码位数为6-16位"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsInAndTheTabsShowTheUser() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1");

        // A wrong password leaves the page open and the global login flag false.
        Activity wrong = login(phone, "secret2");
        assertTrue(dialogText().contains("用户名不存在或密码错误"));
        assertFalse(wrong.isFinishing());
        assertFalse(GlobalContent.userInfo.bLogin);

        // The right password finishes the page, sets the login flag and fills
        // GlobalContent.logged, the session value later server calls are made with.
        Activity right = login(phone, "secret1");
        assertTrue(right.isFinishing());
        assertTrue(GlobalContent.userInfo.bLogin);
        assertFalse(GlobalContent.logged.isEmpty());

        // A main page launched after login reads the shared user state, so its user tab shows the
        // phone just used.
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_user);
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_mine_cellphone)).getText().toString());
    }
}
