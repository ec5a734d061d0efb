/*
 * Shows the personal-center screen: with GlobalContent.userInfo.bLogin set it shows the user name,
 * signature, avatar and logout row, otherwise only a login prompt and a default icon. The layout
 * is inflated once and kept, and onStart calls organizeView each time the fragment becomes
 * visible, so a login state changed while another screen was on top shows on return. Name and
 * signature edits, logout and the avatar upload call UserAction, and return to the UI thread
 * through runOnUiThread on an Activity taken before the work starts. The avatar path runs picker,
 * onActivityResult, uploadImage, then setAvatar and saveUserInfo, with a progress dialog open
 * until a callback stops it.
 */
package teldemex.app.foreground.fragment.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.mine.AboutUsActivity;
import teldemex.app.foreground.activity.mine.ContactUsActivity;
import teldemex.app.foreground.activity.mine.FeedbackActivity;
import teldemex.app.foreground.activity.mine.MyCodeActivity;
import teldemex.app.foreground.activity.mine.MyFriendActivity;
import teldemex.app.foreground.activity.mine.ProblemCenterActivity;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps only view references, the dialog helper and the resolver; every piece of user data it
 * shows or edits is read from the static GlobalContent.userInfo at the moment it is needed, so
 * other screens that change that object are reflected here.
 */
public class UserFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only on the first call; later calls
     * hand back the same view tree.
     */
    private View view;
    /**
     * One TwoChoiceDialog instance serves both the logout confirmation and the login prompt from
     * pleaseLogin.
     */
    private TwoChoiceDialog tcdlg = new TwoChoiceDialogImpl();
    private CircleImageView ivHead;
    private TextView tvPhone, tvMotto, tvLogin;
    private Button btnExit;
    private ImageView ivExitDivider;
    /**
     * Set in initView from the host activity; onActivityResult reads a picked content URI through
     * it.
     */
    private ContentResolver resolver;
    /**
     * Sent with the image chooser; onActivityResult acts only on results carrying this code and
     * RESULT_OK.
     */
    private final int REQUEST_CODE_IMAGE = 1;



    /**
     * Reuses view when it already exists but still calls initView each time, so view fields and
     * click listeners are looked up and set again on every call; user data is filled in later by
     * onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(view == null) {
            view = inflater.inflate(R.layout.fragment_user, container, false);
        }
        initView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only after creation, so returning from LoginActivity or any
        // other screen redraws the header from the current login state.
        organizeView();
    }

    /**
     * Switches the header and exit row between the logged-in and logged-out layouts from
     * GlobalContent.userInfo. It touches views, so it has to run on the UI thread; the logout
     * success callback reaches it through runOnUiThread.
     */
    private void organizeView() {
        if(GlobalContent.userInfo.bLogin) {
            tvLogin.setVisibility(View.GONE);
            tvPhone.setVisibility(View.VISIBLE);
            tvMotto.setVisibility(View.VISIBLE);
            tvPhone.setText(GlobalContent.userInfo.uname);
            btnExit.setVisibility(View.VISIBLE);
            ivExitDivider.setVisibility(View.VISIBLE);
            // An empty signature shows an edit hint instead of an empty text, so the tappable
            // signature line still has something to tap.
            if(!GlobalContent.userInfo.introduce.isEmpty()) {
                tvMotto.setText(GlobalContent.userInfo.introduce);
            }
            else {
                tvMotto.setText("点击编辑签名");
            }

            // setAvatar does a synchronous network fetch, so it gets its own thread and posts the
            // bitmap back to the UI thread itself.
            new Thread() {
                public void run() {
                    setAvatar();
                }
            }.start();
        }
        else {
            tvLogin.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.GONE);
            tvMotto.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
            ivExitDivider.setVisibility(View.GONE);
            // Logged out, the avatar falls back to the bundled icon, so after a logout the
            // previous user's picture does not stay on screen.
            ivHead.setImageResource(R.mipmap.personal_center_icon);
        }
    }

    /**
     * Finds every view in the given layout and wires the click handlers; organizeView relies on
     * the fields set here, which holds because onCreateView runs before onStart.
     */
    private void initView(View view) {
        resolver = getActivity().getContentResolver();
        ivHead = (CircleImageView)view.findViewById(R.id.iv_mine_head);
        tvPhone = (TextView)view.findViewById(R.id.tv_mine_cellphone);
        tvMotto = (TextView)view.findViewById(R.id.tv_mine_motto);
        tvLogin = (TextView)view.findViewById(R.id.tv_mine_login);
        ivExitDivider = (ImageView)view.findViewById(R.id.iv_login_divider);
        btnExit = (Button)view.findViewById(R.id.btn_mine_listitem_exit);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // While logged out a tap on the avatar does nothing; logged in, it opens an action sheet
        // whose only item, at position 0, starts the image picker.
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalContent.userInfo.bLogin) {
                    //上传头像的选择Dialog
                    AlertView alertView = new AlertView(null, null, "取消", new String[]{"上传头像"}, null, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if(position == 0) {
                                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image that
                                // can be opened as a stream, which is how onActivityResult reads
                                // it through resolver.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_IMAGE);
                            }
                        }
                    });
                    alertView.setCancelable(true);
                    alertView.show();
                }
            }
        });

        // Edits the name held in uname: the dialog starts with the current name, and an empty
        // entry is refused with a toast before any request is made.
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                final EditText et = new EditText(getActivity());
                et.setText(GlobalContent.userInfo.uname);
                et.setTextColor(getResources().getColor(android.R.color.black));

                AlertDialog dlg = builder.setTitle("修改个人昵称")
                    .setView(et)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(et.getText().toString().isEmpty()) {
                                Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Kept for the callback, should the fragment be detached meanwhile.
                                final Activity activity = getActivity();
                                // Of the four values passed to saveUserInfo, this call fills only
                                // the first; the signature edit fills the fourth and the avatar
                                // upload the third, with the rest null or 0.
                                new Thread(){
                                    public void run() {
                                        UserAction.saveUserInfo(et.getText().toString(), 0, null, null, new UserAction.NormalResponse() {
                                            @Override
                                            public void onSucceed() {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Reads the name back from GlobalContent.userInfo
                                                        // rather than from the EditText, so the label shows
                                                        // whatever value saveUserInfo left there.
                                                        tvPhone.setText(GlobalContent.userInfo.uname);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {

                                            }

                                            @Override
                                            public void onNetworkFail() {

                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    }).setNegativeButton("取消", null).create();
                dlg.show();
            }
        });

        // Same flow as the name edit, for the signature held in introduce, with its own
        // empty-entry toast.
        tvMotto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                final EditText et = new EditText(getActivity());
                et.setText(GlobalContent.userInfo.introduce);
                et.setTextColor(getResources().getColor(android.R.color.black));

                AlertDialog dlg = builder.setTitle("修改个人签名")
                    .setView(et)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(et.getText().toString().isEmpty()) {
                                Toast.makeText(getActivity(), "签名不能为空", Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Kept for the callback, should the fragment be detached meanwhile.
                                final Activity activity = getActivity();
                                new Thread(){
                                    public void run() {
                                        // Only the fourth value, the signature, is filled here.
                                        UserAction.saveUserInfo(null, 0, null, et.getText().toString(), new UserAction.NormalResponse() {
                                            @Override
                                            public void onSucceed() {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // As with the name, the label is refreshed from
                                                        // GlobalContent.userInfo.introduce, not from the
                                                        // typed text.
                                                        tvMotto.setText(GlobalContent.userInfo.introduce);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {

                                            }

                                            @Override
                                            public void onNetworkFail() {

                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    }).setNegativeButton("取消", null).create();
                dlg.show();
            }
        });

        //初始化按钮事件
        Button btnCode = (Button)view.findViewById(R.id.btn_mine_listitem_code);
        // The code, friend and feedback rows need a logged-in user and send a guest to
        // pleaseLogin; the contact, about and problem rows open for anyone.
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalContent.userInfo.bLogin) {
                    Intent intent = new Intent(getActivity(), MyCodeActivity.class);
                    startActivity(intent);
                }
                else {
                    pleaseLogin();
                }
            }
        });

        Button btnFriend = (Button)view.findViewById(R.id.btn_mine_listitem_friend);
        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalContent.userInfo.bLogin) {
                    Intent intent = new Intent(getActivity(), MyFriendActivity.class);
                    startActivity(intent);
                }
                else {
                    pleaseLogin();
                }
            }
        });

        Button btnContact = (Button)view.findViewById(R.id.btn_mine_listitem_contact);
        // No bLogin check: this row and the two after it open for guests too.
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(intent);
            }
        });

        Button btnAbout = (Button)view.findViewById(R.id.btn_mine_listitem_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        Button btnProblem = (Button)view.findViewById(R.id.btn_mine_listitem_problem);
        btnProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProblemCenterActivity.class);
                startActivity(intent);
            }
        });

        Button btnFeedback = (Button)view.findViewById(R.id.btn_mine_listitem_suggest);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalContent.userInfo.bLogin) {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
                else {
                    pleaseLogin();
                }
            }
        });

        // Logout asks for confirmation first; the first choice runs the logout, the second leaves
        // everything as it is.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tcdlg.show(getActivity(), "提示", "确定要登出账号吗？", "是的", "不用了", new TwoChoiceDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm1() {

                        // Every callback below stops the progress dialog, on the activity that
                        // started it.
                        final Activity activity = getActivity();
                        // The dialog is started on the UI thread before the worker thread begins,
                        // and each of the three callbacks below stops it.
                        MyProgressDialog.start(activity, "正在登出...");
                        new Thread() {
                            public void run() {
                                UserAction.logout(activity, new UserAction.NormalResponse() {
                                    @Override
                                    public void onSucceed() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                // The next user starts as after a fresh start, without
                                                // this user's accounts and tickets.
                                                GlobalContent.lstAccount.clear();
                                                GlobalContent.isAccountFlush = false;
                                                GlobalContent.clearWelfare();
                                                // organizeView reads bLogin again, so the header
                                                // switches to whatever login state the logout left.
                                                organizeView();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                Toast.makeText(activity, "登出失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNetworkFail() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onConfirm2() {

                    }
                });

            }
        });
    }

    /**
     * Handles the picker's answer: turns the picked image into a file path, uploads it, then shows
     * the new avatar and writes its name into the profile. uploadImage and saveUserInfo each have
     * three outcomes; each of them stops the progress dialog once, and a failed upload never
     * reaches saveUserInfo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker skips the upload.
        if(requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            // Every outcome of the two calls below stops the dialog, on the activity that
            // started it, which the callbacks keep should the fragment be detached meanwhile.
            final Activity activity = getActivity();
            MyProgressDialog.start(activity, "正在上传...");
            // The picked image arrives as the intent's data URI.
            Uri uri = data.getData();

            // For a file URI the path is used as it stands; only content URIs take the copy below.
            String path = uri.getPath();
            // The picker answers with a content URI, which names no file: the picture is copied
            // into one for the upload.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                // One fixed name in the app's cache directory, so each pick overwrites the
                // previous copy instead of adding files.
                File copy = new File(activity.getCacheDir(), "picked_avatar");
                try {
                    InputStream in = resolver.openInputStream(uri);
                    OutputStream out = new FileOutputStream(copy);
                    // Copies in 8 KB chunks until read returns -1 at end of stream; a 20,000-byte
                    // image goes across as 8192, 8192 and 3616 bytes.
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // From here the upload reads the cached copy, not the picker's URI.
                path = copy.getPath();
            }
            Log.v("path", path);

            // Called directly from onActivityResult with no new thread; its callbacks reach the UI
            // through activity, the value taken above, rather than getActivity.
            UserAction.uploadImage(path, new UserAction.NormalResponse() {
                @Override
                public void onSucceed() {
                    // The fragment may be detached by the time the upload finishes, so this
                    // returns early.
                    if(getActivity() == null){
                        Log.v("UserFragment", "onSucceed");
                        return;
                    }
                    //加载并显示新的头像
                    setAvatar();

                    //更新服务器的头像url
                    UserAction.saveUserInfo(null, 0, GlobalContent.userInfo.avatar, null, new UserAction.NormalResponse() {
                        @Override
                        public void onSucceed() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyProgressDialog.stop();
                                    Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();

                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyProgressDialog.stop();
                                    Toast.makeText(activity, "上传失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onNetworkFail() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyProgressDialog.stop();
                                    Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFail() {
                    // On a failed upload saveUserInfo is never called, so the stored profile keeps
                    // its old avatar.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.stop();
                            Toast.makeText(activity, "上传失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onNetworkFail() {
                    // Network failure of the upload itself; it uses the same toast as a network
                    // failure of the later saveUserInfo.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.stop();
                            Toast.makeText(activity, "你的网络状态似乎不佳", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shown by the rows that need a login: the first choice closes the dialog and opens
     * LoginActivity, the second leaves the user on this screen.
     */
    private void pleaseLogin() {
        tcdlg.show(getActivity(), "提示", "您尚未登录", "现在登录", "稍后再说", new TwoChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm1() {
                tcdlg.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onConfirm2() {

            }
        });
    }

    /**
     * Downloads the avatar named in GlobalContent.userInfo.avatar with Picasso's blocking get,
     * which may not be called on the main thread, so callers run it on a worker thread; the bitmap
     * is then set on ivHead through runOnUiThread. It does nothing when detached or when the
     * avatar is null or empty, and a failed download is only printed, leaving the current image in
     * place.
     */
    private void setAvatar() {
        // Taken once: the fragment may be detached while the picture downloads.
        final Activity activity = getActivity();
        if(activity != null && GlobalContent.userInfo.avatar != null && !GlobalContent.userInfo.avatar.isEmpty()) {
            try {
                // The URL is a fixed image-host prefix followed by the stored avatar value, so a
                // value of a.jpg loads the prefix plus a.jpg.
                final Bitmap bmp = Picasso.with(activity).load("http://img1.photo-cdn.example/" + GlobalContent.userInfo.avatar).get();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivHead.setImageBitmap(bmp);
                    }
                });
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
