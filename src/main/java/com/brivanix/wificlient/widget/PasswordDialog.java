/*
 * Builds a password dialog for an access point and hands a non-empty password to the listener once
 * the user confirms. The message line shows the crack text when crack is set, otherwise the
 * wrong-password text when error is set, and otherwise it is hidden. The static isShowing flag is
 * set after show and cleared by every dismissal, including a cancel. Cancelling goes only to the
 * caller's cancel listener and never reaches onPassword.
 */
package com.brivanix.wificlient.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.util.ToastUtil;

/**
 * Asks the password of a network. The error case says the last password was wrong, the crack case
 * that the shared password was.
 */
public final class PasswordDialog {
    /** True while a password dialog is shown. */
    public static boolean isShowing = false;

    /** Receives the password typed for the network. */
    public interface OnPasswordListener {
        void onPassword(AccessPoint ap, String password);
    }

    /** Shows the dialog and returns its password box. */
    public static EditText show(Activity activity, final AccessPoint ap,
            final OnPasswordListener listener, DialogInterface.OnCancelListener cancelListener,
            boolean error, boolean crack) {
        final Dialog dialog = new Dialog(activity, R.style.dm_alert_dialog);
        View view = View.inflate(activity, R.layout.dialog_password, null);
        ((TextView) view.findViewById(R.id.pwd_title)).setText(ap.getSsid());
        TextView message = (TextView) view.findViewById(R.id.pwd_message);
        // crack takes precedence, so error is ignored when both flags are true.
        if (crack) {
            message.setText(R.string.wifi_pwd_crack_wrong);
        } else if (error) {
            message.setText(R.string.wifi_pwd_wrong);
        } else {
            message.setVisibility(View.GONE);
        }
        final EditText edit = (EditText) view.findViewById(R.id.pwd_edit);
        view.findViewById(R.id.pwd_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edit.getText().toString();
                // An empty box keeps the dialog open and shows a toast instead of passing "" on.
                if (password.length() == 0) {
                    ToastUtil.show(v.getContext(), R.string.wifi_connect_needpwd);
                    return;
                }
                // dismiss is not a cancel, so the caller's cancel listener does not run on this
                // path.
                dialog.dismiss();
                listener.onPassword(ap, password);
            }
        });
        view.findViewById(R.id.pwd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel reaches cancelListener and also the dismiss listener, which clears
                // isShowing.
                dialog.cancel();
            }
        });
        // A back press cancels the dialog as well, and it reaches the same listener.
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isShowing = false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
        isShowing = true;
        // The box is returned so that the caller can reach the typed text or adjust the box.
        return edit;
    }
}
