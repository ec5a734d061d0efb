/*
 * Holds one app-wide progress dialog in a static field. start creates and shows a new dialog only
 * when none exists or the stored one is not showing; touching outside this dialog does not cancel
 * it. setMessage updates the stored dialog, and stop dismisses it and clears the field.
 */
package teldemex.app.foreground.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class MyProgressDialog
{
    private static ProgressDialog pDlg = null;

    /**
     * If a dialog is already showing, this call changes nothing, not even the message. Use
     * setMessage to change its text.
     */
    public static void start(Activity context, String msg)
    {
        if (pDlg == null)
        {
            pDlg = new ProgressDialog(context);
            pDlg.setMessage(msg);
            pDlg.setCanceledOnTouchOutside(false);
            pDlg.show();
        }
        else if (!pDlg.isShowing())
        {
            pDlg = new ProgressDialog(context);
            pDlg.setMessage(msg);
            pDlg.setCanceledOnTouchOutside(false);
            pDlg.show();
        }
    }

    public static void setMessage(String msg)
    {
        if (pDlg != null)
            pDlg.setMessage(msg);
    }

    /**
     * The reference is dropped after dismiss, so the static field does not keep the dialog and
     * its activity.
     */
    public static void stop()
    {
        if (pDlg != null)
        {
            if (pDlg.isShowing())
                pDlg.dismiss();
            pDlg = null;
        }
    }
}
