/*
 * Walks through the password reset screen. A user registered on the server asks for an SMS code
 * and enters it with a new password twice. The success dialog's confirm button closes the screen,
 * and an app login with the new password shows the change took effect.
 */
package teldemex.app.foreground.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.shenmaapp.R;

/** Reset the password with an SMS code, then log in with the new one. */
public class FindPwdTest extends AppTest {

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1");
        Activity find = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FindPwdActivity.class));
        ((EditText) find.findViewById(R.id.et_findpwd_phone)).setText(phone);
        // The identify button makes the server send a code, which smsCode then reads back from the
        // server's outbox.
        click(find, R.id.btn_findpwd_identify);
        ((EditText) find.findViewById(R.id.et_findpwd_identify)).setText(smsCode(phone));
        ((EditText) find.findViewById(R.id.et_findpwd_pwd)).setText("newsecret");
        ((EditText) find.findViewById(R.id.et_findpwd_pwd_confirm)).setText("newsecret");
        click(find, R.id.btn_findpwd_complete);
        assertTrue(dialogText().contains("重设密码成功！"));
        pressDialogButton("确定");
        assertTrue(find.isFinishing());

        // appLogin fails the test on any login or network failure, so this call is itself the
        // final check.
        appLogin(phone, "newsecret");
    }
}
