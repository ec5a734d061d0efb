/*
 * Implements the two-choice dialog with an AlertView and keeps the latest alert and listener in
 * fields. choice1 goes in the button slot just before the null argument, and choice2 is the only
 * entry of the extra-buttons array. Clicks are routed by position to the listener's two callbacks.
 */
package teldemex.app.foreground.dialog;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class TwoChoiceDialogImpl extends TwoChoiceDialog
{
    private AlertView alertView;

    private OnConfirmListener listener;

    @Override
    public void show(Context context, String title, String msg, String choice1, String choice2, OnConfirmListener lsn)
    {
        listener = lsn;
        alertView = new AlertView(title,
                msg,
                choice1,
                null,
                new String[]{choice2},
                context,
                AlertView.Style.Alert,
                new OnItemClickListener()
                {
                    // A negative position goes to onConfirm1, and any non-negative position goes
                    // to onConfirm2, for the lone extra button. The listener must be non-null,
                    // because it is called without a check.
                    @Override
                    public void onItemClick(Object o, int position)
                    {
                        if (position < 0)
                            listener.onConfirm1();
                        else
                            listener.onConfirm2();
                    }
                });
        alertView.show();
    }

    @Override
    public boolean isShowing()
    {
        return alertView != null && alertView.isShowing();
    }

    @Override
    public void dismiss()
    {
        if (isShowing())
            alertView.dismiss();
    }
}
