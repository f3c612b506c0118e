// Stand-in for the vendor UI library's notice dialog: a title, a message and up to two buttons,
// built on the platform's AlertDialog; the buttons call the listeners set.
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class AUNoticeDialog extends AlertDialog {

    private OnClickPositiveListener positiveListener;
    private OnClickNegativeListener negativeListener;

    /** isCanceledOnTouchOutside: whether a tap outside the dialog closes it. */
    public AUNoticeDialog(Context context, CharSequence title, CharSequence message, String positiveText, String negativeText,
                          boolean isCanceledOnTouchOutside) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        if (!TextUtils.isEmpty(positiveText)) {
            setButton(BUTTON_POSITIVE, positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            setButton(BUTTON_NEGATIVE, negativeText, (dialog, which) -> {
                if (negativeListener != null) {
                    negativeListener.onClick();
                }
            });
        }
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(OnClickNegativeListener listener) {
        negativeListener = listener;
    }

    public interface OnClickPositiveListener {
        void onClick();
    }

    public interface OnClickNegativeListener {
        void onClick();
    }
}
