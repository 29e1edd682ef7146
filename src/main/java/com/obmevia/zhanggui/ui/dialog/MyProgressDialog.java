/*
 * Shows a spinner progress dialog that the back key cannot close by default. A caller can opt in
 * through setCancelable(boolean, listener). After that, releasing back either notifies the
 * listener or dismisses the dialog.
 */
package com.obmevia.zhanggui.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class MyProgressDialog extends ProgressDialog
{
    public static final String TAG = "MyProgressDialog";

    public interface OnCancelableListener {
        void onCancelable();
    }

    /**
     * This is separate from the platform's cancelable flag, which initDialog turns off. Only this
     * flag is read by dispatchKeyEvent.
     */
    private boolean             mCancelable   = false;
    private OnCancelableListener mCancelableLsn = null;

    public static MyProgressDialog newInstance(Context cxt)
    {
        return new MyProgressDialog(cxt);
    }

    public MyProgressDialog(Context context)
    {
        super(context);
        initDialog();
    }

    private void initDialog()
    {
        this.setProgressStyle(STYLE_SPINNER);
        this.setMessage("");
        this.setIndeterminate(false);
        this.setCancelable(false);
    }

    public void setCancelable(boolean cancelable, OnCancelableListener l) {
        mCancelable = cancelable;
        mCancelableLsn = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Acting only on ACTION_UP keeps one press from firing on both down and up. A
            // registered listener takes over, and the dialog is then not dismissed here.
            if (event.getAction() == KeyEvent.ACTION_UP && mCancelable) {
                if (mCancelableLsn != null) {
                    mCancelableLsn.onCancelable();
                } else {
                    dismiss();
                }
            }

            // Back events are reported as handled whether or not anything ran, so the platform's
            // own cancel on back is never reached.
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }
    }
}
