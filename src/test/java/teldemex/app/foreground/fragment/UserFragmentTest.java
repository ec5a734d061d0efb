/*
 * Drives the "mine" tab of the main screen and the pages it opens under Robolectric, using Host to
 * launch activities and let the app's threads finish. The tab is checked logged out, with its
 * login prompts and subpages, and logged in, with nickname, motto and avatar edits and logout.
 * Further tests cover the QR code page, feedback, and failures on a dropped network. The helpers
 * below share one sequence: open the tab with mineTab, click an entry, then answer the dialog it
 * shows with edit or pressDialogButton, or answer the started intent it leaves behind. Tests that
 * need a session begin with loggedInUser, and network(false) cuts the connection.
 */
package teldemex.app.foreground.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.activity.mine.AboutUsActivity;
import teldemex.app.foreground.activity.mine.ContactUsActivity;
import teldemex.app.foreground.activity.mine.FeedbackActivity;
import teldemex.app.foreground.activity.mine.MyCodeActivity;
import teldemex.app.foreground.activity.mine.ProblemCenterActivity;
import teldemex.app.shenmaapp.R;

/** The "mine" tab and its pages. */
public class UserFragmentTest extends AppTest {

    /**
     * Each test that needs the tab starts here on a freshly launched main screen; the main
     * activity is returned because the tab lives inside it, so its views are found through it.
     */
    private static Activity mineTab() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_user);
        return main;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the latest edit dialog and confirms. */
    private static void edit(String value) {
        // Takes the most recent dialog Robolectric recorded, so it must follow straight after the
        // click that opened the edit dialog; get(0) relies on the input being the first EditText
        // in that window.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app's save threads and posted UI work finish before the caller looks at toasts
        // or labels.
        Host.settle();
    }

    /** Picks a picture for the avatar, which the image picker hands back as a content URI. */
    private static void pickAvatar(Activity main) {
        click(main, R.id.iv_mine_head);
        pressDialogButton("上传头像");
        Intent picker = nextStarted();
        // The avatar entry must open a chooser; the test answers that same intent below, so no
        // picker activity is ever launched.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picked picture is 640 pixels wide, so the 320-pixel avatar the edit test waits for
        // differs from what was picked.
        Bitmap drawn = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver has nothing at this URI until the PNG bytes are
        // registered for it.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the result as if the chooser had returned, with the URI as its data, which runs
        // the activity's result handling.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void loggedOutTheEntriesAskToLogInAndThePagesOpenAndClose() {
        Activity main = mineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mine_login).getVisibility());
        // Each of these three entries needs a login; its dialog says so, and "稍后再说" closes it with
        // nothing started.
        for (int entry : new int[]{R.id.btn_mine_listitem_code, R.id.btn_mine_listitem_friend, R.id.btn_mine_listitem_suggest}) {
            click(main, entry);
            assertTrue(dialogText().contains("您尚未登录"));
            pressDialogButton("稍后再说");
        }
        // The other answer, "现在登录", asks for LoginActivity; the intent is only checked, not
        // launched.
        click(main, R.id.btn_mine_listitem_code);
        pressDialogButton("现在登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Each pair is an entry button and the return button of the page it opens, matched by
        // index with classes below.
        int[][] pages = {{R.id.btn_mine_listitem_contact, R.id.tv_contact_title_return},
                {R.id.btn_mine_listitem_about, R.id.tv_about_title_return},
                {R.id.btn_mine_listitem_problem, R.id.tv_problem_title_return}};
        Class<?>[] classes = {ContactUsActivity.class, AboutUsActivity.class, ProblemCenterActivity.class};
        for (int i = 0; i < pages.length; i++) {
            click(main, pages[i][0]);
            Intent open = nextStarted();
            assertEquals(classes[i].getName(), open.getComponent().getClassName());
            // Robolectric does not start the page itself, so it is launched from the captured
            // intent; its return button must finish it.
            Activity page = Host.launch(open);
            click(page, pages[i][1]);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void nameMottoAndAvatarAreEditedThenLogoutShowsTheLoggedOutView() throws Exception {
        String phone = loggedInUser();
        Activity main = mineTab();
        // Until a nickname is set, the name label shows the phone number and the motto label a
        // prompt.
        assertEquals(phone, text(main, R.id.tv_mine_cellphone));
        assertEquals("点击编辑签名", text(main, R.id.tv_mine_motto));

        click(main, R.id.tv_mine_cellphone);
        // An empty name is refused with a toast; the label is clicked again because edit always
        // works on the latest dialog.
        edit("");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        click(main, R.id.tv_mine_cellphone);
        edit("小明");
        // The label changes only after the save finishes on a worker thread, so the test polls for
        // up to 10 seconds.
        Host.await("the new name", 10, () -> text(main, R.id.tv_mine_cellphone).equals("小明"));
        click(main, R.id.tv_mine_motto);
        edit("天天开心");
        Host.await("the new motto", 10, () -> text(main, R.id.tv_mine_motto).equals("天天开心"));

        pickAvatar(main);
        // The upload gets 20 seconds, twice the other waits.
        Host.await("the upload", 20, () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GlobalContent.userInfo.avatar.startsWith("upload/"));
        ImageView head = main.findViewById(R.id.iv_mine_head);
        // The header must end up showing a bitmap 320 pixels wide, not the 640-pixel original.
        Host.await("the new avatar", 10, () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 320);

        click(main, R.id.btn_mine_listitem_exit);
        assertTrue(dialogText().contains("确定要登出账号吗？"));
        pressDialogButton("是的");
        Host.await("the logged-out view", 10, () -> main.findViewById(R.id.tv_mine_login).getVisibility() == View.VISIBLE);
        // After logout the exit entry is gone as well as the login prompt being back.
        assertEquals(View.GONE, main.findViewById(R.id.btn_mine_listitem_exit).getVisibility());
    }

    @Test
    public void anUploadOrALogoutOnADroppedNetworkIsToldAndChangesNothing() throws Exception {
        loggedInUser();
        Activity main = mineTab();
        // The network is cut before the picture is picked, so the upload is the request that
        // fails.
        network(false);
        pickAvatar(main);
        awaitNetworkFailShown("the failed upload");
        // The avatar stays the empty value the fresh user began with.
        assertEquals("", GlobalContent.userInfo.avatar);

        // Forgets the toasts the failed upload left before the logout is tried.
        ShadowToast.reset();
        click(main, R.id.btn_mine_listitem_exit);
        pressDialogButton("是的");
        awaitNetworkFailShown("the failed logout");
        // The exit entry still showing means the user is still logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mine_listitem_exit).getVisibility());
    }

    @Test
    public void myCodeHoldsMyUidWithNameAndMotto() throws Exception {
        loggedInUser();
        // Set before the launch, so the page finds the motto when it is created.
        GlobalContent.userInfo.introduce = "天天开心";
        Activity code = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyCodeActivity.class));
        assertEquals(GlobalContent.userInfo.uname, text(code, R.id.tv_qrcode_name));
        assertEquals("天天开心", text(code, R.id.tv_qrcode_motto));
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_mycode_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource ignores alpha, so a transparent 0x00000000 pixel would read as black;
        // turning it white gives the code its light background.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        // QRCodeReader throws if it finds no code, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The payload is "DZUser" followed by the uid; a uid of 42 would read "DZUser42".
        assertEquals("DZUser" + GlobalContent.userInfo.uid, read);
    }

    @Test
    public void feedbackNeedsContentAndIsSentWithItsType() throws Exception {
        loggedInUser();
        Activity feedback = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // Confirming with no content shows a dialog and sends nothing.
        click(feedback, R.id.btn_feedback_confirm);
        assertTrue(dialogText().contains("大佬施施好填写下反馈内容吧T_T"));
        pressDialogButton("我知道了");
        // Picks feedback type 3, which appears in the record the server receives.
        click(feedback, R.id.rb_feedback_3);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望多一些数码福利");
        // The first send goes out on a dropped network and must fail; the same content is then
        // sent again with the network back.
        network(false);
        click(feedback, R.id.btn_feedback_confirm);
        awaitNetworkFailShown("the failed feedback");
        network(true);
        click(feedback, R.id.btn_feedback_confirm);
        Host.await("the feedback", 10, () -> dialogText().contains("提交成功！"));
        pressDialogButton("我知道了");
        assertTrue(feedback.isFinishing());
        // The record is tab-separated: uid, the type 3, an empty field, then the text, so a uid of
        // 42 gives "42\t3\t\t希望多一些数码福利".
        String received = stub("feedback");
        assertTrue(received, received.contains(GlobalContent.userInfo.uid + "\t3\t\t希望多一些数码福利"));
    }
}
