/*
 * Runs a QR code scanner and turns each scanned code into one server action. Text that starts with
 * the friend prefix from GlobalContent adds a friend; any other text is looked up as a benefit
 * code that may hold a red packet or a benefit ticket. handleResult stops the camera, shows a
 * progress dialog and sends the request on a new thread, and the callbacks hop back with
 * runOnUiThread to close that dialog and show the outcome. Outcomes either restart the camera for
 * the next scan, or open RedMoneyActivity or VoucherActivity and finish the scanner.
 */
package teldemex.app.foreground.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.background.welfare.RedMoney;
import teldemex.app.foreground.activity.welfare.VoucherActivity;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SweepActivity extends Activity implements ZXingScannerView.ResultHandler {

    /**
     * Bound in initView and used by onResume, onPause and every callback that resumes scanning, so
     * initView must run in onCreate before the first onResume.
     */
    private ZXingScannerView mScannerView;
    private ConfirmDialog cdlg;
    private TwoChoiceDialog tcdlg;

    /**
     * Both dialog helpers are built with the activity object, before onCreate, and are reused for
     * every message the scanner shows.
     */
    public SweepActivity() {
        cdlg  = new ConfirmDialogImpl();
        tcdlg = new TwoChoiceDialogImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sweep);

        initView();
    }

    private void initView() {
        //返回按钮
        TextView tvRet = (TextView) findViewById(R.id.tv_sweep_title_return);
        tvRet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //扫描二维码
        mScannerView = (ZXingScannerView) findViewById(R.id.zsv_code);
        // Only QR codes are decoded. The check in handleResult compares against this same format
        // by its name.
        List<BarcodeFormat> lstFormat = new ArrayList<>();
        lstFormat.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(lstFormat);
        // Turns the camera's flash on while scanning.
        mScannerView.setFlash(true);

    }


    @Override
    public void handleResult(final Result result) {
        // The view drops its handler when it hands on a result; register again so that the camera
        // restarted after each dialog scans the next code. The view keeps the camera open, so it
        // is released here and each startCamera() below opens it afresh.
        mScannerView.setResultHandler(this);
        mScannerView.stopCamera();
        // Compares the format's enum name as text. Any other format gets the "not a QR code"
        // dialog, and scanning resumes once the user confirms it.
        if (result.getBarcodeFormat().toString().equals("QR_CODE")) {
            // Logs the raw decoded text at verbose level under the "qrcode" tag.
            Log.v("qrcode", result.getText());

            //如果是二维码，则发起网络请求
            MyProgressDialog.start(this, "请稍等...");

            // The request runs off the UI thread. The progress dialog started above stays up until
            // a callback stops it on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    String qrcode = result.getText();
                    if (qrcode.startsWith(GlobalContent.QRCODE_PREFIX)) {//说明是好友二维码
                        // replace drops every occurrence of the prefix, so for a code that is the
                        // prefix followed by 42, the uid sent is 42.
                        String uid = qrcode.replace(GlobalContent.QRCODE_PREFIX, "");
                        // Each friend outcome closes the progress dialog. Success and an existing
                        // friend show a dialog whose confirm restarts the camera; a network
                        // failure toasts and restarts it at once.
                        UserAction.addFriend(uid, new UserAction.NormalResponse() {
                            @Override
                            public void onSucceed() {
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       MyProgressDialog.stop();
                                       cdlg.show(SweepActivity.this, "提示", "添加好友成功！", "好的", new ConfirmDialog.OnConfirmListener() {
                                           @Override
                                           public void onConfirm() {
                                               mScannerView.startCamera();
                                           }
                                       });
                                   }
                               });
                            }

                            @Override
                            public void onFail() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        cdlg.show(SweepActivity.this, "提示", "该好友已存在", "好的", new ConfirmDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                mScannerView.startCamera();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        Toast.makeText(SweepActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                        mScannerView.startCamera();
                                    }
                                });
                            }
                        });
                    } else {
                        // Codes without the friend prefix go to the benefit lookup with their full
                        // text, and the callback that fires tells which kind of benefit was found.
                        UserAction.scanBenefits(result.getText(), new UserAction.ScanQrcodeResponse() {
                            @Override
                            public void onRedMoney(final RedMoney redMoney, final String qrcode) {
                                //扫到了一个红包
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        // Built with no cancel button. Position 0 is the first
                                        // button given here, the open-it-now choice, which claims
                                        // the packet using the qrcode passed to this callback. Any
                                        // other position resumes scanning.
                                        AlertView alertView = new AlertView("恭喜", "你扫到了一份红包！", null,
                                                new String[]{"拆开看看"}, new String[]{"稍后再说"}, SweepActivity.this,
                                                AlertView.Style.Alert, new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(Object o, int position) {
                                                if (position == 0) {
                                                    //立刻去开红包
                                                    openRedMoney(qrcode, redMoney);
                                                } else {
                                                    //再扫一遍
                                                    mScannerView.startCamera();
                                                }
                                            }
                                        });
                                        alertView.show();
                                    }
                                });
                            }

                            @Override
                            public void onRedMoneyTaken(RedMoney redMoney) {
                                //提示已经被领取了
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        // A packet that is already taken only informs the user;
                                        // confirming resumes scanning.
                                        cdlg.show(SweepActivity.this, "抱歉", "该红包已经被领取了:(", "好吧", new ConfirmDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                mScannerView.startCamera();
                                            }
                                        });
                                    }
                                });

                            }

                            @Override
                            public void onBenefitTicketSucceed(final BenefitTicket ticket) {
                                //提示去我的福利页面 领取该新券
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        // The first choice resumes scanning. The second opens
                                        // VoucherActivity with the ticket as the "ticket" extra
                                        // and finishes the scanner, so the camera is not restarted
                                        // on that path.
                                        tcdlg.show(SweepActivity.this, "恭喜", "你扫到了一张福利券！", "我知道了", "现在看看",
                                                new TwoChoiceDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm1() {
                                                        mScannerView.startCamera();
                                                    }

                                                    @Override
                                                    public void onConfirm2() {
                                                        Intent intent = new Intent(SweepActivity.this, VoucherActivity.class);
                                                        intent.putExtra("ticket", ticket);
                                                        SweepActivity.this.startActivity(intent);
                                                        SweepActivity.this.finish();
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onBenefitTicketAlreadyHave(final BenefitTicket ticket) {
                                //提示去我的福利页面 查看该券
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        // Same two choices as for a new ticket; only the title and
                                        // message differ.
                                        tcdlg.show(SweepActivity.this, "扫到了！", "然而你已经有该福利券了╮(╯▽╰)╭", "好吧", "现在看看",
                                                new TwoChoiceDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm1() {
                                                        mScannerView.startCamera();
                                                    }

                                                    @Override
                                                    public void onConfirm2() {
                                                        Intent intent = new Intent(SweepActivity.this, VoucherActivity.class);
                                                        intent.putExtra("ticket", ticket);
                                                        SweepActivity.this.startActivity(intent);
                                                        SweepActivity.this.finish();
                                                    }
                                                });
                                    }
                                });

                            }


                            @Override
                            public void onAddFriend() {
                                //添加朋友成功，暂时还没实现
                            }

                            @Override
                            public void onFail() {
                                //提示无法识别的二维码
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        // Reached when the lookup does not recognise the code;
                                        // confirming resumes scanning.
                                        cdlg.show(SweepActivity.this, "提示", "无法识别的二维码", "我知道了", new ConfirmDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                mScannerView.startCamera();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onNetworkFail() {
                                // Network failures toast and restart the camera straight away,
                                // without waiting for a confirm.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.stop();
                                        Toast.makeText(SweepActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                        mScannerView.startCamera();
                                    }
                                });
                            }
                        });
                    }
                }
            }.start();


        } else {
            // Runs on the thread that called handleResult, with no progress dialog, since no
            // request is sent for a code that is not a QR code.
            cdlg.show(this, "提示", "这并不是二维码...", "我知道了", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // 如果不是二维码，继续扫描
                    mScannerView.startCamera();
                }
            });
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        //扫描二维码
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        //扫描二维码
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Claims the red packet for this code on a background thread. On success it shows the amount
     * carried in the scan result and closes the scanner. A failure is told, and scanning goes on.
     */
    private void openRedMoney(final String qrcode, final RedMoney redMoney) {
        //拆红包
        new Thread() {
            @Override
            public void run() {
                // Claims the packet by its scanned code. The amount shown afterwards is the
                // RedMoney already received from the scan, not a value from this claim.
                UserAction.openRedMoney(qrcode, new UserAction.NormalResponse() {
                    @Override
                    public void onSucceed() {
                        //打开红包界面
                        Intent intent = new Intent(SweepActivity.this, RedMoneyActivity.class);
                        // The key must match the "redmoney" extra that RedMoneyActivity reads with
                        // getSerializableExtra.
                        intent.putExtra("redmoney", redMoney);
                        SweepActivity.this.startActivity(intent);
                        // Finishing removes the scanner, so going back from the amount screen does
                        // not return to it.
                        SweepActivity.this.finish();
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every claim failure is shown as the packet already being taken,
                                // and confirming resumes scanning.
                                cdlg.show(SweepActivity.this, "抱歉", "该红包已经被领取了:(", "好吧", new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        mScannerView.startCamera();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onNetworkFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed claim over the network toasts and resumes scanning at
                                // once.
                                Toast.makeText(SweepActivity.this, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                mScannerView.startCamera();
                            }
                        });
                    }
                });
            }
        }.start();
    }


}
