/*
 * Abstract contract for a one-button confirmation dialog. show displays it and reports
 * confirmation to the listener, while isShowing and dismiss control how long it stays up.
 */
package teldemex.app.foreground.dialog;

import android.content.Context;

public abstract class ConfirmDialog
{
    public interface OnConfirmListener
    {
        void onConfirm();
    }

    public abstract void show(Context context, String title, String msg, String confirm, OnConfirmListener listener);

    public abstract boolean isShowing();

    public abstract void dismiss();
}
