/*
 * Shows the signed-in user's name, introduction, avatar and a QR code of
 * GlobalContent.QRCODE_PREFIX followed by the uid. The QR bitmap is rendered with ZXing directly
 * in initView. The avatar is fetched with Picasso on a separate thread and set back on the UI
 * thread. Both read GlobalContent.userInfo, which must already hold the user before this screen
 * opens.
 */
package teldemex.app.foreground.activity.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.shenmaapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class MyCodeActivity extends Activity {

    private CircleImageView ivHead;
    private ImageView ivQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_code);

        initView();
    }

    private void initView() {
        TextView tvReturn = (TextView) findViewById(R.id.tv_code_title_return);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivQrcode = (ImageView) findViewById(R.id.iv_mycode_qrcode);
        // If encoding fails, createQRCode returns null and the ImageView keeps whatever the layout
        // gave it.
        Bitmap qrcode = createQRCode(GlobalContent.QRCODE_PREFIX + GlobalContent.userInfo.uid);
        if (qrcode != null) {
            ivQrcode.setImageBitmap(qrcode);
            ivQrcode.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        TextView tvName = (TextView) findViewById(R.id.tv_qrcode_name);
        TextView tvMotto = (TextView) findViewById(R.id.tv_qrcode_motto);
        ivHead = (CircleImageView) findViewById(R.id.iv_mine_head);
        tvName.setText(GlobalContent.userInfo.uname);
        tvMotto.setText(GlobalContent.userInfo.introduce);
        setAvatar();
    }

    /**
     * Encodes the text as a 600x600 QR BitMatrix and copies it into an ARGB_8888 bitmap. It
     * returns null only when ZXing throws WriterException.
     */
    private Bitmap createQRCode(String qrcode) {
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bmp = null;
        try {
            BitMatrix bm = writer.encode(qrcode, BarcodeFormat.QR_CODE, 600, 600);
            // The size is read back from the matrix rather than assumed to be the requested 600.
            int w = bm.getWidth(), h = bm.getHeight();
            int[] pixels = new int[w * h];
            // Only dark modules are written, as opaque black. Every other pixel stays
            // 0, which is fully transparent in ARGB_8888.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bm.get(x, y)) {
                        // The index is row-major: with w = 600, module x = 5, y = 2 goes to 2 *
                        // 600 + 5 = 1205.
                        pixels[y * w + x] = Color.BLACK;
                    }
                }
            }

            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The stride w matches the row-major layout used to fill pixels.
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Picasso's get() blocks until the image is downloaded and decoded, so it runs off the UI
     * thread. Nothing is loaded when the avatar is null or empty, which leaves the layout's
     * default head image.
     */
    private void setAvatar() {
        new Thread() {
            @Override
            public void run() {
                if (GlobalContent.userInfo.avatar != null && !GlobalContent.userInfo.avatar.isEmpty()) {
                    try {
                        // The avatar field is a path appended to a fixed image host.
                        final Bitmap bmp = Picasso.with(MyCodeActivity.this).load("http://img1.images.example/" + GlobalContent.userInfo.avatar).get();
                        MyCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivHead.setImageBitmap(bmp);
                            }
                        });
                    } catch (IOException e) {
                        // On a load error the head image is simply left unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
