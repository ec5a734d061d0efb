/*
 * Runs a shake game. After the user starts it, accelerometer x/y readings set an icon's velocity
 * every 50 ms on a Timer thread, and the icon bounces inside bounds taken from the layout. A
 * progress bar rises while either speed is at least 5 and falls otherwise. When the bar reaches
 * 6000, the timer is cancelled and the shake stops on the UI thread. A background thread then
 * calls UserAction.rockWelfare, whose callbacks show a dialog and lower and refresh the remaining
 * count. openSensor and closeSensor start and stop the sensor listener and the timer together, and
 * btnStart being unclickable marks a shake in progress.
 */
package teldemex.app.foreground.fragment.rock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.background.welfare.ShakeTimes;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.activity.welfare.VoucherActivity;
import teldemex.app.foreground.dialog.ConfirmDialog;
import teldemex.app.foreground.dialog.ConfirmDialogImpl;
import teldemex.app.foreground.dialog.MyProgressDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialog;
import teldemex.app.foreground.dialog.TwoChoiceDialogImpl;
import teldemex.app.shenmaapp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 【摇一摇领福利】模块的Fragment类
 */

public class RockFragment extends Fragment implements
        SensorEventListener {

    /**
     * Inflated root kept across onCreateView calls, so a recreated fragment view reuses the same
     * views instead of inflating again.
     */
    private View view;
    private LinearLayout llTitle;
    private LinearLayout llStart;
    private LinearLayout llMain;
    private LinearLayout llFrag;
    private ProgressBar pbMove;//显示摇动能量的进度条
    private ImageView ivMoveIcon;//上方用于显示的福利图标
    private TextView tvReturn;//标题中的“返回”键
    private Button btnStart;//用于开始游戏的大按钮
    private TextView tvTimes;//显示剩余摇动次数的文本框

    /**
     * True from openSensor until closeSensor. Both methods check it, so listener registration and
     * timer cancellation happen at most once per start/stop pair.
     */
    private boolean bSensorStart = false;

    /**
     * Dialog helpers reused for the reward result and for the no-shakes-left notice.
     */
    private TwoChoiceDialog tcdlg = new TwoChoiceDialogImpl();
    private ConfirmDialog cdlg = new ConfirmDialogImpl();

    /**
     * Icon scale during a shake; animationOfStartMove also uses it to shrink the movement bounds
     * to the scaled icon's edges.
     */
    private final float SCALE_ICON = 0.7f;

    //【声音】
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);

    //【物理系统】
    private SensorManager sensorMgr;//SensorManger实例获取重力加速度
    /**
     * Translation in pixels from the icon's laid-out position, clamped between the bounds each
     * tick and reset to 0 when the shake stops.
     */
    private float xMove = 0;//图标位移量
    private float yMove = 0;//图标位移量
    /**
     * Rotation in degrees, accumulated only from single-wall bounces.
     */
    private float rotateMove = 0;//图标的旋转量
    /**
     * Velocity in pixels per tick: gravity scaled by the ratios below is added, then friction is
     * taken off.
     */
    private float xRate = 0;//图标的X轴运动速度值
    private float yRate = 0;//图标的Y轴运动速度值
    /**
     * Latest accelerometer readings, written by onSensorChanged and read by moveIt on the Timer
     * thread.
     */
    private float xAccel = 0;//X轴重力加速度值
    private float yAccel = 0;//Y轴重力加速度值
    /**
     * Example: xAccel 1 changes xRate by -6 per tick before friction 5 pulls it back toward zero.
     */
    final float RATIO_ACCEL_X = 6f;//重力加速度影响X轴速度值的系数
    final float RATIO_ACCEL_Y = 3f;//重力加速度影响Y轴速度值的系数
    final float RATIO_FRICTION_X = 5f;//阻力影响X轴速度值的系数(绝对值)
    final float RATIO_FRICTION_Y = 2f;//阻力影响Y轴速度值的系数(绝对值)
    /**
     * Added to yAccel before scaling, so with yAccel 0 yRate gains -9 per tick, -7 after friction,
     * and the icon drifts to the top bound.
     */
    final float ADDITIONAL_Y = -3f;//额外影响Y轴速度值的值
    /**
     * Serves as both the timer period and each step's animation duration, so each animation spans
     * about one tick.
     */
    final int DURATION_MOVE = 50;//移动效果的间隔毫秒数
    final float RATIO_RATE_ROTATION = 0.5f;//旋转的效果系数
    /**
     * A tick counts as shaking when |xRate| >= 5 or |yRate| >= 5.
     */
    final float VALVE_X = 5f;//减慢或加速X轴运动的临界值
    final float VALVE_Y = 5f;//减慢或加速Y轴运动的临界值

    //【关于系统的运动边界】
    private float leftMove;//图标可以运动的最左边系统坐标
    /**
     * All four bounds are translation values, not positions, and are computed in
     * animationOfStartMove.
     */
    private float rightMove;//图标可以运动的最右边系统坐标
    private float topMove;//图标可以运动的最上边系统坐标
    private float bottomMove;//图标可以运动的最下边系统坐标
    /**
     * Wall-contact state from the previous tick, so the sound plays only when contact begins, not
     * while the icon stays pressed to a wall.
     */
    private boolean bLastCrashX;//上次X轴是否有碰撞
    private boolean bLastCrashY;//上次Y轴是否有碰撞

    //【自动减少显示长度】
    private int progressValue;//当前的进度条长度
    /**
     * From empty, filling takes 6000/20 = 300 shaking ticks, at least 15 seconds at 50 ms. Each
     * idle tick removes 50.
     */
    final int PROGRESS_VALUE_UP_UNIT = 20;//进度条增长的效果数值
    final int PROGRESS_VALUE_DOWN_UNIT = 50;//进度条减少的效果数值
    final int PROGRESS_VALUE_MAX = 6000;//进度条的最大值
    /**
     * Non-null only while a move task is scheduled; closeSensor cancels it and sets it to null.
     */
    private Timer timerMove;//计时器

    //======================================================
    //各种生命周期的执行处理
    //[create]
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 缓存view避免重复创建
        if (view == null) {
            // The sound is loaded only with the first inflation, so a reused view does not load it
            // again.
            view = inflater.inflate(R.layout.fragment_rock, container, false);
            //【声音】 loaded once, with the view
            soundPool.load(getActivity(), R.raw.tock, 1);
        }
        // Runs on every call, looking the child views up again and resetting the return button and
        // progress bar.
        initView(view);
        return view;
    }

    //[start]
    @Override
    public void onStart() {
        // Button label, listener and remaining count are refreshed on each start, so they pick up
        // a login or count change made in another activity.
        super.onStart();
        // Calls setMoveButton again after initView; the later call replaces the earlier listener.
        setMoveButton();
        setTimeShow();
    }

    //[destroy]
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This stops the sensor and the timer so that moveIt no longer updates views after the
        // view is gone. A shake going on ends too, so the kept view comes back ready to start.
        if (!btnStart.isClickable())
            animationOfStopMove();
        // closeSensor does nothing when no shake is running.
        closeSensor();
    }

    //======================================================
    //初始化
    private void initView(View view) {
        //获取对象
        llTitle = (LinearLayout) view.findViewById(R.id.ll_rock_title);
        llStart = (LinearLayout) view.findViewById(R.id.ll_rock_start);
        llMain = (LinearLayout) view.findViewById(R.id.ll_rock_main);
        llFrag = (LinearLayout) view.findViewById(R.id.ll_frag_rock);
        pbMove = (ProgressBar) view.findViewById(R.id.pb_rock);
        ivMoveIcon = (ImageView) view.findViewById(R.id.iv_rock_icon);
        tvReturn = (TextView) view.findViewById(R.id.tv_rock_title_return);
        btnStart = (Button) view.findViewById(R.id.btn_rock_start);
        tvTimes = (TextView) view.findViewById(R.id.tv_rock_maintain);

        //设置事件
        setMoveButton();

        //【标题】
        //初始化返回按钮状态
        tvReturn.setAlpha(0f);
        // Hidden and disabled until animationOfStartMove reveals it for the length of a shake.
        tvReturn.setEnabled(false);
        // Return ends the shake with no reward call; the progress is dropped because
        // animationOfStartMove resets it to 0 next time.
        tvReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                animationOfStopMove();
                closeSensor();
            }
        });

        //【图标】
        //初始化进度条状态
        pbMove.setAlpha(0f);
        // The max equals moveIt's clamp value, so a finished shake shows a full bar.
        pbMove.setMax(PROGRESS_VALUE_MAX);
    }

    //用于设置开始摇动按钮的临时状态显示
    private void setMoveButton() {
        // Label depends only on bLogin at the time of the call, which is why onStart calls this
        // method again.
        if (!GlobalContent.userInfo.bLogin)
            btnStart.setText("\u70b9\u51fb\u767b\u5f55");
        else
            btnStart.setText("\u70b9\u51fb\u5f00\u59cb");
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //如果未登录
                if (!GlobalContent.userInfo.bLogin) {
                    // Not logged in: the press opens LoginActivity instead of starting a shake.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                //如果已经登陆
                else {
                    //如果留有剩余摇动次数，点击时开始摇动
                    if (ShakeTimes.getShakeTimes(getActivity()) > 0) {
                        // Needs at least one shake left. The count is not lowered here, only after
                        // the server answers with a ticket.
                        animationOfStartMove();
                        openSensor();
                    }
                    //如果次数为0，则提示不可摇动
                    else {
                        // Count at zero: a notice with an empty confirm handler, and nothing else
                        // changes.
                        cdlg.show(getActivity(), "\u63d0\u793a", "\u60a8\u5f53\u65e5\u7684\u6447\u798f\u5229\u6b21\u6570\u5df2\u7528\u5b8c\uff0c\r\n\u8bf7\u660e\u65e5\u518d\u8bd5!", "\u6211\u77e5\u9053\u4e86", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                }
            }
        });
    }

    //用于设置用户剩余摇动次数的显示（在onStart和摇动成功后被调用）
    private void setTimeShow() {
        //如果未登录
        if (!GlobalContent.userInfo.bLogin) {
            // Blank when not logged in, because ShakeTimes is read only for a logged-in user.
            tvTimes.setText("");
        }
        //如果已经登录
        else {
            // The count is read from ShakeTimes on every call, so this also refreshes the label
            // after a decrease.
            tvTimes.setText("\u4eca\u65e5\u5269\u4f59\u6b21\u6570:" + ShakeTimes.getShakeTimes(tvTimes.getContext()));
        }
    }

    //======================================================
    //用于摇动的方法集

    //【摇动Sensor事件】用于Sensor事件运作时的执行
    @Override
    public void onSensorChanged(SensorEvent event) {
        //【重力加速度值提取】
        //获取Sensor对象的值并解析
        int sensorType = event.sensor.getType();
        // Only x and y are used; the z value is ignored.
        float[] values = event.values;

        // openSensor registers only the accelerometer; this check still ignores any other sensor
        // type.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            xAccel = values[0];
            yAccel = values[1];
        }
    }

    //【移动图标】
    private void moveIt() {
        //【检测图标速度】
        //X轴与Y轴同时设定
        //任一轴速度绝对值达到临界值时，能量增加
        if (!(Math.abs(xRate) >= VALVE_X) && !(Math.abs(yRate) >= VALVE_Y)) {
            //否则，能量逐渐减少
            progressValue -= PROGRESS_VALUE_DOWN_UNIT;
            // Floor at 0, so idle ticks never drive the bar negative.
            if (progressValue < 0)
                progressValue = 0;
        } else {
            //增加进度条数值
            progressValue += PROGRESS_VALUE_UP_UNIT;
            // Example: 5980 plus 20 reaches 6000 and triggers the reward request.
            if (progressValue >= PROGRESS_VALUE_MAX) {
                progressValue = PROGRESS_VALUE_MAX;
                // This tick is the timer's last, so no later tick posts the stop again before it
                // runs.
                Timer timer = timerMove;
                // The field is read once into a local, since closeSensor on the UI thread can set
                // it to null meanwhile.
                if (timer != null)
                    timer.cancel();
                // moveIt runs on the Timer thread, so stopping the sensor and showing the progress
                // dialog are posted to the UI thread.
                // The reward's callbacks keep the activity: the fragment may be detached before
                // they come.
                final Activity activity = getActivity();
                // The rest of this tick still computes physics and posts one more icon update
                // after this runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //调用【停止摇动】方法,停止服务
                        animationOfStopMove();
                        closeSensor();

                        // The progress dialog stays up until one of the callbacks below stops it.
                        MyProgressDialog.start(activity, "\u52a0\u8f7d\u4e2d...");
                        // rockWelfare runs on a separate thread, keeping the network wait off both
                        // the UI and Timer threads.
                        new Thread() {
                            public void run() {
                                UserAction.rockWelfare(new UserAction.UserShakeResponse() {
                                    // A new ticket; the second choice opens VoucherActivity with
                                    // the ticket as the "ticket" extra.
                                    public void onShakeSucceed(final BenefitTicket ticket) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                tcdlg.show(activity, "\u606d\u559c", "\u4f60\u6447\u5230\u4e86\u4e00\u5f20\u798f\u5229\u5238\uff01", "\u6211\u77e5\u9053\u4e86", "\u73b0\u5728\u770b\u770b", new TwoChoiceDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm1() {

                                                    }

                                                    @Override
                                                    public void onConfirm2() {
                                                        //跳转至福利券界面
                                                        Intent intent = new Intent(activity, VoucherActivity.class);
                                                        //传递参数并启动
                                                        intent.putExtra("ticket", ticket);
                                                        activity.startActivity(intent);
                                                    }
                                                });
                                                // A shake is spent only once the server has answered
                                                // with a ticket, in this callback and in
                                                // onAlreadyExist.
                                                ShakeTimes.decreaseShakeTimes(activity);//次数-1
                                                setTimeShow();//重新设置次数显示
                                            }
                                        });
                                    }

                                    // A ticket the user already holds still uses up one shake, and
                                    // the same viewing option is offered.
                                    public void onAlreadyExist(final BenefitTicket ticket) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                tcdlg.show(activity, "\u6447\u5230\u4e86\uff01", "\u4e0d\u8fc7\u4f60\u5df2\u7ecf\u6709\u4e86\u8be5\u798f\u5229\u5238...", "\u597d\u5427", "\u73b0\u5728\u770b\u770b", new TwoChoiceDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm1() {

                                                    }

                                                    @Override
                                                    public void onConfirm2() {
                                                        //跳转至福利券界面
                                                        Intent intent = new Intent(activity, VoucherActivity.class);
                                                        //传递参数并启动
                                                        intent.putExtra("ticket", ticket);
                                                        activity.startActivity(intent);
                                                    }
                                                });
                                                ShakeTimes.decreaseShakeTimes(activity);//次数-1
                                                setTimeShow();//重新设置次数显示
                                            }
                                        });
                                    }

                                    // On network failure the count is left as it was, so the shake
                                    // can be tried again.
                                    public void onNetworkFail() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyProgressDialog.stop();
                                                Toast.makeText(activity, "\u4f60\u7684\u7f51\u7edc\u72b6\u6001\u4f3c\u4e4e\u4e0d\u4f73", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                    }
                });
            }
        }

        //摇动运算——X轴
        xRate += -xAccel * RATIO_ACCEL_X;//速度值累积重力加速度
        //阻力减慢速度
        if (xRate > 0) {
            // Friction of 5 per tick. A speed below that becomes 0 rather than changing sign: 3
            // becomes 0, 12 becomes 7.
            if (xRate < RATIO_FRICTION_X)
                xRate = 0;
            else
                xRate -= RATIO_FRICTION_X;
        } else {
            // Mirror case for negative speeds; a speed of exactly 0 comes here and stays 0.
            if (xRate > -RATIO_FRICTION_X)
                xRate = 0;
            else
                xRate += RATIO_FRICTION_X;
        }

        //摇动运算——Y轴
        yRate += (yAccel + ADDITIONAL_Y) * RATIO_ACCEL_Y;
        //阻力减慢速度
        if (yRate > 0) {
            // Same friction rule on Y with 2 per tick: 1.5 becomes 0, 6 becomes 4.
            if (yRate < RATIO_FRICTION_Y)
                yRate = 0;
            else
                yRate -= RATIO_FRICTION_Y;
        } else {
            if (yRate > -RATIO_FRICTION_Y)
                yRate = 0;
            else
                yRate += RATIO_FRICTION_Y;
        }

        //【移动】
        //当图标接近边界时，产生碰撞并回弹
        xMove += xRate;
        // Position adds one tick's velocity; the bounds checks below then clamp it.
        yMove += yRate;

        //配合图标旋转，要记录碰撞次数和碰撞时的旋转效果量
        int count = 0;
        // Counts how many walls were hit this tick; two means a corner.
        boolean bCurrentCrashX = false;
        boolean bCurrentCrashY = false;
        float rotate = 0;

        //水平方向撞壁时，根据Y轴速度改变旋转量，并反弹
        if (xMove >= rightMove) {
            // Bounce: velocity is reversed and the position clamped to the wall. The spin comes
            // from the velocity along the wall, so moving down at yRate 4 into the right wall
            // gives a rotation step of -4 * 0.5 = -2 degrees.
            xRate = -xRate;
            xMove = rightMove;
            rotate += -yRate;
            ++count;
            bCurrentCrashX = true;
        } else if (xMove <= leftMove) {
            xRate = -xRate;
            xMove = leftMove;
            rotate += yRate;
            ++count;
            bCurrentCrashX = true;
        }

        //垂直方向撞壁时，根据X轴速度改变旋转量，并反弹
        if (yMove >= bottomMove) {
            // When both axes hit in one tick, xRate is already reversed here, but count is then 2
            // and this rotation is discarded.
            yRate = -yRate;
            yMove = bottomMove;
            rotate += xRate;
            ++count;
            bCurrentCrashY = true;
        } else if (yMove <= topMove) {
            yRate = -yRate;
            yMove = topMove;
            ++count;
            rotate += -xRate;
            bCurrentCrashY = true;
        }

        //根据角速度换算转动量（撞到角落时不旋转）
        if (count < 2)
            rotateMove += rotate * RATIO_RATE_ROTATION;


        //刚发生碰撞时播放声音
        if ((!bLastCrashX && bCurrentCrashX) || (!bLastCrashY && bCurrentCrashY)) {
            // Plays when a wall contact begins on either axis; continued contact stays silent.
            playSound();
        }
        // Saved for the next tick's contact-start check.
        bLastCrashX = bCurrentCrashX;
        bLastCrashY = bCurrentCrashY;

        //【更新UI】
        getActivity().runOnUiThread(new Runnable() {
            // Views are only touched on the UI thread. The fields are read when this runs, so they
            // may already hold a later tick's values.
            @Override
            public void run() {
                //更新图标显示
                ivMoveIcon.animate().translationX(xMove).translationY(yMove).rotation(rotateMove).setDuration(DURATION_MOVE).start();
                //更新进度条长度
                pbMove.setProgress(progressValue);
            }
        });
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }

    // A shake going on (its start button is then unclickable) pauses with the screen: the sensor
    // and the timer stop, and start again on resume.
    @Override
    public void onPause() {
        super.onPause();
        closeSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A button that is not clickable means a shake was running. openSensor keeps progress and
        // speeds, so the shake resumes where it paused.
        if (!btnStart.isClickable())
            openSensor();
    }

    //******************************************************
    //【针对摇动的检测】
    //【开启摇动】得到Sensor对象，并注册事件，为其移动行为开启线程
    private void openSensor() {
        //闭锁，防止重复打开
        if (!bSensorStart) {
            //得到Sensor对象
            sensorMgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            //注册事件
            sensorMgr.registerListener(this,
                    sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            // Set before the timer is created, so a second call skips both registration and
            // scheduling.
            bSensorStart = true;
            //重置碰撞状态
            bLastCrashX = false;
            // Cleared so the first wall contact after a start or resume plays the sound.
            bLastCrashY = false;

            //开启图标移动的线程
            if (timerMove == null) {
                // First run comes immediately, then with a 50 ms fixed delay between the ends and
                // starts of runs on the Timer's own thread.
                timerMove = new Timer();
                timerMove.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        moveIt();
                    }
                }, 0, DURATION_MOVE);//每隔50ms移动一次图标
            }
        }
    }

    //【关闭摇动】注销事件，取消线程
    private void closeSensor() {
        if (bSensorStart) {
            // Removes this listener from every sensor it was registered for.
            sensorMgr.unregisterListener(this);
            bSensorStart = false;
            //停止摇动的线程
            if (timerMove != null) {
                // Stops further runs; a run already in progress still finishes.
                timerMove.cancel();
                timerMove = null;
            }
        }
    }

    //******************************************************
    //【声音】播放碰撞声音
    private void playSound() {
        // Full volume on both channels, priority 0, no loop, normal playback rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    //******************************************************
    //【动画效果】摇动开始和摇动结束所带来的动画效果
    //【开始摇动】
    private void animationOfStartMove() {
        //标题
        tvReturn.animate().alpha(1f).setDuration(300).start();
        // Return is enabled at once, while its fade-in takes 300 ms.
        tvReturn.setEnabled(true);
        // The title slides right by its own width.
        llTitle.animate().translationX(llTitle.getWidth()).setDuration(300).start();
        //按钮
        llStart.animate().alpha(0f).setDuration(300).start();
        // Unclickable doubles as the shake-in-progress flag read by onResume and onDestroyView.
        btnStart.setClickable(false);//防止被干扰事件
        //图标的大小
        ivMoveIcon.animate().scaleX(SCALE_ICON).scaleY(SCALE_ICON).setDuration(300).start();

        //底部导航栏
        MainContentActivity activity = (MainContentActivity) getActivity();
        // The cast requires the host to be a MainContentActivity.
        activity.hideOptionBlank();
        //布局大小（注意，摇动中的布局整体高度应加上底部导航栏的高度）
        llFrag.setBottom(llFrag.getBottom() + (int) activity.getOptionHeight());
        // Both layouts grow by the bar height, and animationOfStopMove subtracts the same amount.
        llMain.setBottom(llMain.getBottom() + (int) activity.getOptionHeight());

        //【移动参数】
        //边界——缩放后的图标边缘贴合布局边缘
        leftMove = -ivMoveIcon.getX() - ivMoveIcon.getWidth() * (1.00f - SCALE_ICON) * 0.5f;
        topMove = -ivMoveIcon.getY() - ivMoveIcon.getHeight() * (1.00f - SCALE_ICON) * 0.5f;
        // Example: llMain width 1000, icon x 400 and width 200 give leftMove -430 and rightMove
        // 430. The 140-pixel scaled icon then reaches exactly 0 and 1000.
        rightMove = llMain.getWidth() - ivMoveIcon.getX() - ivMoveIcon.getWidth() * (1.00f + SCALE_ICON) * 0.5f;
        bottomMove = llMain.getHeight() - ivMoveIcon.getY() - ivMoveIcon.getHeight() * (1.00f + SCALE_ICON) * 0.5f;

        //进度条
        progressValue = 0;
        // Every shake starts with an empty bar.
        pbMove.setProgress(progressValue);
        pbMove.setAlpha(1f);
    }

    //【停止摇动】
    private void animationOfStopMove() {
        //标题
        tvReturn.animate().alpha(0f).setDuration(300).start();
        tvReturn.setEnabled(false);
        llTitle.animate().translationX(0f).setDuration(300).start();
        //按钮
        llStart.animate().alpha(1f).setDuration(300).start();
        // Clickable again, which marks that no shake is running.
        btnStart.setClickable(true);

        //图标的大小，位置和方向
        ivMoveIcon.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).rotation(0f).setDuration(300).start();

        //底部导航栏
        MainContentActivity activity = (MainContentActivity) getActivity();
        activity.showOptionBlank();
        //同样，要减去底部导航栏的高度
        llFrag.setBottom(llFrag.getBottom() - (int) activity.getOptionHeight());
        // Undoes the growth from animationOfStartMove. Callers run this only during a shake
        // (button unclickable, return enabled), so additions and subtractions stay paired.
        llMain.setBottom(llMain.getBottom() - (int) activity.getOptionHeight());

        //【停止参数设置】
        //重力
        yAccel = 0;
        // Gravity is zeroed so a stale reading does not move the icon at the next start before a
        // new sensor event arrives.
        xAccel = 0;
        //速度与旋转
        yRate = 0;
        xRate = 0;
        // Speed and rotation are reset so the next shake starts at rest and unrotated.
        rotateMove = 0;
        //图标位置
        yMove = 0;
        // Position reset matches the icon animating back to translation 0.
        xMove = 0;

        //进度条
        pbMove.animate().alpha(0f).setDuration(300).start();

    }

}
