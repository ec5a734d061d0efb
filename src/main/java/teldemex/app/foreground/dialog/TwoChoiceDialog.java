/*
 * Abstract contract for a two-button dialog. show displays it with two labelled choices and
 * reports which one was picked through onConfirm1 or onConfirm2.
 */
package teldemex.app.foreground.dialog;

import android.content.Context;

public abstract class TwoChoiceDialog
{
    public interface OnConfirmListener
    {
        void onConfirm1();
        void onConfirm2();
    }

    public abstract void show(Context context, String title, String msg, String choice1, String choice2, OnConfirmListener listener);

    public abstract boolean isShowing();

    public abstract void dismiss();
}
