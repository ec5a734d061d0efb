/*
 * Drives the QR scanner screen end to end. Each test registers a back camera, logs in a new user
 * and opens SweepActivity, then feeds the scanner a built preview frame holding a QR code. It
 * checks the dialog the app shows and what follows a press of its buttons. Friend, product and
 * red-envelope codes are resolved by the server, so repeat scans show already-added or
 * already-taken results, while unknown text and barcodes that are not QR get messages of their
 * own.
 */
package teldemex.app.foreground.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.GlobalContent;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.foreground.activity.welfare.VoucherActivity;
import teldemex.app.shenmaapp.R;

/** Scanning QR codes with the camera, logged in. */
public class SweepTest extends AppTest {
    private Activity sweep;
    private String phone;

    @Before
    public void openScanner() throws Exception {
        // Registering a back-facing camera at id 0 gives the scanner a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        phone = loggedInUser();
        sweep = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SweepActivity.class));
    }

    /** Shows the scanner's camera a frame with the QR code of the text, dark on light. */
    private void scan(String text) throws Exception {
        ZXingScannerView view = sweep.findViewById(R.id.zsv_code);
        Field field = BarcodeScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        // The scanner fills its private mCamera field some time after launch, so the test polls it
        // by reflection before sending a frame.
        Host.await("the camera", 10, () -> {
            try {
                return field.get(view) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        int width = 640, height = 480, size = 300;
        // A YUV 4:2:0 frame holds width*height luma bytes followed by half as many chroma bytes:
        // 640*480*3/2 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Chroma is set to a neutral 128 and luma to a light 230, so only the code's dark modules,
        // written as 20, carry contrast.
        Arrays.fill(frame, 0, width * height, (byte) 230);
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    // Centres the 300x300 code: (480-300)/2 = 90 rows and (640-300)/2 = 170
                    // columns down and across, so module (0,0) lands at byte 90*640+170 = 57770.
                    frame[(y + (height - size) / 2) * width + x + (width - size) / 2] = 20;
                }
            }
        }
        Camera camera = (Camera) field.get(view);
        // Hands the frame to the scanner as the camera would. A decoded result lets the camera go,
        // which the assertion checks.
        view.onPreviewFrame(frame, camera);
        Host.settle();
        assertTrue("the camera is let go with the result", shadowOf(camera).isReleased());
    }

    @Test
    public void aFriendsCodeAddsTheFriendOnce() throws Exception {
        newUser(newPhone(), "secret1");
        String friend = lastUid;
        // A friend code is the prefix DZUser followed by the other user's uid, which newUser left
        // in lastUid.
        scan("DZUser" + friend);
        assertTrue(dialogText().contains("添加好友成功！"));
        pressDialogButton("好的");
        // Scanning the same friend again, after the first dialog is dismissed, gives the
        // already-exists message.
        scan("DZUser" + friend);
        assertTrue(dialogText().contains("该好友已存在"));
    }

    @Test
    public void aProductCodeGivesItsTicketWhichOpensInTheVoucherPage() throws Exception {
        scan("P10002");
        assertTrue(dialogText().contains("你扫到了一张福利券！"));
        pressDialogButton("现在看看");
        Intent voucher = nextStarted();
        assertEquals(VoucherActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("蓝牙耳机", ((BenefitTicket) voucher.getSerializableExtra("ticket")).name);
        // Choosing to look now starts VoucherActivity with the ticket as a serializable extra and
        // finishes the scanner.
        assertTrue(sweep.isFinishing());
    }

    @Test
    public void aRedEnvelopeOpensOnceAndShowsItsAmount() throws Exception {
        scan("RED2003");
        assertTrue(dialogText().contains("你扫到了一份红包！"));
        pressDialogButton("拆开看看");
        Host.await("the red envelope page", 10, sweep::isFinishing);
        Activity red = Host.launch(nextStarted());
        assertEquals("¥4.50", ((TextView) red.findViewById(R.id.tv_redmoney_money)).getText().toString());

        // A new scanner is launched because the first one finished when the envelope page opened.
        sweep = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SweepActivity.class));
        scan("RED2003");
        assertTrue(dialogText().contains("该红包已经被领取了:("));
    }

    @Test
    public void aRedEnvelopeLeftForLaterIsCreditedOnceAndTakenWhenScannedAgain() throws Exception {
        scan("RED2004");
        // An envelope left for later is still credited. The second scan reports it taken, and the
        // balance of 6.00 shows both locally and in a fresh login answer from the server.
        pressDialogButton("稍后再说");
        scan("RED2004");
        assertTrue(dialogText().contains("该红包已经被领取了:("));
        assertEquals(6.0f, GlobalContent.userInfo.balance, 0.001f);
        String server = post("Api/Oauth/localLogin", null, "cellphone", phone, "password", "secret1");
        assertTrue(server, server.contains("\"balance\":\"6.00\""));
    }

    @Test
    public void aRedEnvelopeThatCannotBeOpenedIsToldAndScanningGoesOn() throws Exception {
        scan("RED2005");
        // The network goes down after the dialog appears but before the opening, so that request
        // fails. The scanner must stay open and keep scanning once the network is back.
        network(false);
        pressDialogButton("拆开看看");
        awaitNetworkFailShown("the failed opening");
        assertFalse(sweep.isFinishing());
        network(true);
        scan("NOT-A-CODE");
        assertTrue(dialogText().contains("无法识别的二维码"));
    }

    @Test
    public void unknownCodesAndOtherBarcodesGetTheirMessages() throws Exception {
        scan("NOT-A-CODE");
        assertTrue(dialogText().contains("无法识别的二维码"));
        pressDialogButton("我知道了");
        ((ZXingScannerView.ResultHandler) sweep).handleResult(new Result("12345670", null, null, BarcodeFormat.EAN_8));
        assertTrue(dialogText().contains("这并不是二维码..."));
    }
}
