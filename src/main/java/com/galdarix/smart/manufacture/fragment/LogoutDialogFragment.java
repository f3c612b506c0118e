/*
 * Confirmation dialog built in onCreateDialog. Only the positive button acts; the negative button
 * has no listener, so it just closes the dialog.
 */
package com.galdarix.smart.manufacture.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galdarix.smart.manufacture.LoginActivity;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.mpaas.mas.adapter.api.MPLogger;

/**
 * Asks before logging out; on OK clears the stored user, the tokens and the open micro-apps and
 * goes back to the login screen.
 */
public class LogoutDialogFragment extends DialogFragment {

    public static LogoutDialogFragment newInstance() {
        return new LogoutDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tip)
                .setMessage(R.string.logout_tip)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The local sign-out runs first. The open micro-apps are then closed and the
                    // analytics user reset to null, so nothing afterwards is tied to the old
                    // account.
                    LoginUserManager.getInstance().logout();
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().clearTopApps();
                    MPLogger.reportUserLogin(null);
                    Intent intent = new Intent(requireContext(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every screen of the old session,
                    // so Back cannot return behind the login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
