/*
 * Creates, shows and dismisses progress dialogs and alert dialogs from any Context. The public
 * showProgressDialog overloads route into one of two private builders. Each builder configures a
 * ProgressDialog, attaches a key listener that swallows the Search key, and calls show() inside a
 * catch-all. It then returns the dialog even if showing failed. The showDialog overloads funnel
 * into the ten-argument version, which sets only the non-null parts on a
 * CompatAlertDialog.Builder. isActivityFinished is the shared guard: it makes showDialog return
 * null and makes dismissProgressDialog skip dismissal when the Context is a finishing Activity.
 * The class keeps no state.
 */
package com.norbelor.multiaccount.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norbelor.multiaccount.component.dialog.CompatAlertDialog;

public class DialogUtils {

    /**
     * 显示进度对话框，需要指定是否支持back键取消
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence message,
                                                    boolean indeterminate, boolean cancelable) {
        // No cancel listener is passed, so a back-key cancel (when cancelable is true) closes the
        // dialog without any callback.
        return createProgressDialog(context, message, indeterminate, cancelable, null);
    }

    /**
     * 显示进度对话框，需要指定是否支持back键取消
     *
     * @param indeterminateDrawable the drawable used in the indeterminate situation
     */
    public static ProgressDialog showProgressDialog(
            Context context, CharSequence message, boolean cancelable,
            Drawable indeterminateDrawable, Drawable indeterminateBackgroundDrawable) {
        // The dialog is always indeterminate here, and no cancel listener is attached.
        return createIndeterminateDrawableProgressDialog(context, message, cancelable,
                null, indeterminateDrawable, indeterminateBackgroundDrawable);
    }

    /**
     * 显示进度对话框，并指定back键操作，back键会自动取消对话框
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence message,
                                                    boolean indeterminate,
                                                    OnCancelListener onCencelDialogListener) {
        // Cancelable is forced to true, so the back key always cancels and then invokes
        // onCencelDialogListener if it is non-null.
        return createProgressDialog(
                context, message, indeterminate, true, onCencelDialogListener);
    }

    /**
     * Builds and shows a plain ProgressDialog; the returned dialog is the same instance whether or
     * not show() succeeded.
     */
    private static ProgressDialog createProgressDialog(Context context, 
            CharSequence message, boolean indeterminate, boolean cancelable, 
            OnCancelListener onCencelListner) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCencelListner);
        dialog.setIndeterminate(indeterminate);
        // Only the Search key is consumed; back still reaches the dialog and cancels it when
        // cancelable is true.
        dialog.setOnKeyListener(new ProgressDialogKeyListener());
        // Any Throwable from show() is swallowed, so the caller always gets a configured dialog
        // object that may not be on screen.
        try {
            dialog.show();
        } catch (Throwable e) {
        }
        return dialog;
    }

    private static ProgressDialog createIndeterminateDrawableProgressDialog(Context context,
            CharSequence message, boolean cancelable, OnCancelListener onCancelListener,
            Drawable indeterminateDrawable, Drawable indeterminateBackgroundDrawable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        // Indeterminate is set unconditionally, so the drawable always applies regardless of
        // caller input.
        dialog.setIndeterminate(true);
        dialog.setIndeterminateDrawable(indeterminateDrawable);
        dialog.setOnKeyListener(new IndeterminateProgressKeyListener());
        try {
            dialog.show();
        } catch (Throwable e) {
        }
        return dialog;
    }

    /**
     * Dismisses only when the dialog is non-null and showing, and when the Context is not a
     * finishing Activity; in the finishing case it only logs.
     */
    public static void dismissProgressDialog(ProgressDialog dlg, Context context) {
        if (isActivityFinished(context)) {
            // Reached only when context is an Activity, so context is non-null here.
            Log.e("DialogUtils", "[Silent Exception] Activity [" + context.getClass().getName() + "]finished. No need to Dismiss progress dialog ");
        } else if (dlg != null && dlg.isShowing()) {
            // A RuntimeException from dismiss() is swallowed, so this method never throws for a
            // showing dialog.
            try {
                dlg.dismiss();
            } catch (RuntimeException e) {
            }
        }
    }
    
    /**
     * 显示一般对话框
     *
     * @see #showDialog(Context, CharSequence, CharSequence, CharSequence,
     *      OnClickListener, CharSequence, OnClickListener, CharSequence,
     *      OnClickListener, OnCancelListener)
     */
    public static CompatAlertDialog showDialog(Context context, CharSequence title,
                                         CharSequence message, CharSequence positiveButton,
                                         OnClickListener positiveButtonOnClickListener,
                                         CharSequence negativeButton,
                                         OnClickListener negativeButtonOnClickListener,
                                         OnCancelListener onCancelListener) {
        return showDialog(context, title, message, positiveButton,
                positiveButtonOnClickListener, negativeButton,
                negativeButtonOnClickListener, null, null, onCancelListener);
    }

    /**
     * 显示一般对话框
     *
     * @see #showDialog(Context, CharSequence, CharSequence, CharSequence,
     *      OnClickListener, CharSequence, OnClickListener, CharSequence,
     *      OnClickListener, OnCancelListener)
     */
    public static CompatAlertDialog showDialog(Context context, CharSequence title,
                                         CharSequence message, CharSequence positiveButton,
                                         OnClickListener positiveButtonOnClickListener,
                                         CharSequence negativeButton,
                                         OnClickListener negativeButtonOnClickListener,
                                         CharSequence neutralButton,
                                         OnClickListener neutralButtonOnClickListener,
                                         OnCancelListener onCancelListener) {
        // Returns null for a finishing Activity; callers must null-check the result.
        if (isActivityFinished(context)) {
            return null;
        }
        // Stays null if show() throws below, so null is also returned on a failed show.
        CompatAlertDialog alertDialog = null;
        // Each part is added only when its label or text is non-null. A button whose label is
        // given but whose listener is null is still added.
        CompatAlertDialog.Builder builder = new CompatAlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, positiveButtonOnClickListener);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, negativeButtonOnClickListener);
        }
        if (neutralButton != null) {
            builder.setNeutralButton(neutralButton, neutralButtonOnClickListener);
        }
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }
        // Attaches the listener that consumes the Search key, as the progress dialogs do.
        builder.setOnKeyListener(new AlertDialogKeyListener());
        try {
            alertDialog = builder.show();
        } catch (Throwable e) {
        }
        return alertDialog;
    }

    /**
     * A non-Activity Context, or a null one (instanceof is false), is never treated as finished.
     */
    private static boolean isActivityFinished(Context context) {
        return context instanceof Activity && ((Activity)context).isFinishing();
    }

}
