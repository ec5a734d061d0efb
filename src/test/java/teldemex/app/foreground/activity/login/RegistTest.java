/*
 * Exercises the registration page. One helper fills its four fields, another launches the page and
 * asks for an SMS code, and the tests read the sent code back with smsCode before submitting. The
 * first test registers a fresh phone, checking the countdown label and the success dialog, then
 * repeats with the same phone and expects a refusal. The others check each local input rule in
 * turn and the server's refusal of a wrong code.
 */
package teldemex.app.foreground.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.shenmaapp.R;

/** Register with the SMS code. */
public class RegistTest extends AppTest {

    /**
     * Sets all four fields on every call, so each call replaces whatever an earlier call left in
     * them.
     */
    private static void fill(Activity a, String phone, String pwd, String again, String code) {
        ((EditText) a.findViewById(R.id.et_regist_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_regist_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_regist_pwd_confirm)).setText(again);
        ((EditText) a.findViewById(R.id.et_regist_identify)).setText(code);
    }

    /** The register page with the phone and password filled in and an SMS code asked for. */
    private static Activity codeSent(String phone) {
        Activity regist = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
        // The code field is left empty here; callers fill it later with the code read back for
        // this phone.
        fill(regist, phone, "secret1", "secret1", "");
        click(regist, R.id.btn_regist_identify);
        return regist;
    }

    @Test
    public void registerWithTheCodeFromTheOutboxThenTheSamePhoneIsRefused() throws Exception {
        String phone = newPhone();
        Activity regist = codeSent(phone);
        Button identify = regist.findViewById(R.id.btn_regist_identify);
        // The code button disables itself while it counts down; waiting for that makes the label
        // check below see the first countdown value, 60.
        Host.await("the countdown", 5, () -> !identify.isEnabled());
        assertEquals("获取验证码(60)", identify.getText().toString());

        ((EditText) regist.findViewById(R.id.et_regist_identify)).setText(smsCode(phone));
        // Submitting with the real code must succeed, and the page is checked as finished once the
        // success dialog's confirm button is pressed.
        click(regist, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("注册成功！"));
        pressDialogButton("确定");
        assertTrue(regist.isFinishing());

        // A second page for the same phone asks for a fresh code, so the refusal below comes from
        // the phone being registered already, not from a stale code.
        Activity again = codeSent(phone);
        ((EditText) again.findViewById(R.id.et_regist_identify)).setText(smsCode(phone));
        click(again, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("用户已存在"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void badInputIsRefused() {
        Activity regist = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
        // 12345678901 has eleven digits yet fails the phone check, so the check looks at more than
        // the length.
        fill(regist, "12345678901", "secret1", "secret1", "123456");
        click(regist, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("手机号输入有误"));
        // Password secret1 and confirmation short differ and short has five characters; only the
        // length message is expected, so length is checked before the two are compared.
        fill(regist, "13912345678", "secret1", "short", "123456");
        click(regist, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("密码位数为6-16位"));
        fill(regist, "13912345678", "secret1", "secret2", "123456");
        click(regist, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("两次密码输入不一致"));
        // A single space is refused with the empty-code message.
        fill(regist, "13912345678", "secret1", "secret1", " ");
        click(regist, R.id.btn_regist_regist);
        assertTrue(dialogText().contains("验证码不能为空"));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String phone = newPhone();
        Activity regist = codeSent(phone);
        String code = smsCode(phone);
        ((EditText) regist.findViewById(R.id.et_regist_identify)).setText(code.equals("000000") ? "111111" : "000000");
        click(regist, R.id.btn_regist_regist);
        // The dialog carries the server's own message text rather than a local one.
        assertTrue(dialogText().contains("Wrong Sms Code"));
    }
}
