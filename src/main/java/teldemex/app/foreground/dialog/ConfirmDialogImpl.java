/*
 * Implements the confirmation dialog with an AlertView that has a single button labelled with the
 * confirm text. show replaces any earlier alert and listener held in the fields, and isShowing and
 * dismiss act only on the latest alert.
 */
package teldemex.app.foreground.dialog;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class ConfirmDialogImpl extends ConfirmDialog
{
    /**
     * Null until the first show, which is why isShowing checks it before asking the view.
     */
    private AlertView alertView;

    private OnConfirmListener listener;

    @Override
    public void show(Context context, String title, String msg, String confirm, OnConfirmListener lsn)
    {
        listener = lsn;
        alertView = new AlertView(title,
                msg,
                confirm,
                null,
                null,
                context,
                AlertView.Style.Alert,
                new OnItemClickListener()
                {
                    // Every click counts as confirmation, whatever its position. A null listener
                    // is allowed, and the click then calls nothing.
                    @Override
                    public void onItemClick(Object o, int position)
                    {
                        if (listener != null)
                            listener.onConfirm();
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
