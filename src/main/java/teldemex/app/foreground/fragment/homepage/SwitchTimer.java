package teldemex.app.foreground.fragment.homepage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls OnTimeListener.onTime once every period, on a timer thread, from start until stop.
 */
public class SwitchTimer
{
    public interface OnTimeListener
    {
        void onTime();
    }

    private final long period;
    private final OnTimeListener listener;
    private Timer timer;

    public SwitchTimer(long period, OnTimeListener listener)
    {
        this.period = period;
        this.listener = listener;
    }

    public synchronized void start()
    {
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                listener.onTime();
            }
        }, period, period);
    }

    public synchronized void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts the countdown, so the next onTime comes a full period from now.
     */
    public void reset()
    {
        start();
    }
}
