/*
 * Shows a single-choice dialog of the tenant names from AppSettingManager, pre-checking the one
 * equal to the current name. It reports the picked TenantBean, or null on cancel, to the listener.
 * The dialog is kept in mDialog so dismiss can close it later.
 */
package com.dravibex.iwop.widget;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.models.TenantBean;

import java.util.ArrayList;
import java.util.List;

public class TenantDialogHelper {
    private AlertDialog mDialog;

    public void createDialog(Activity activity, String currentTenantName, final OnTenantSelectedListener listener) {
        final List<TenantBean> tenants = new ArrayList<>();
        List<?> list = AppSettingManager.getInstance().getTenantList(activity);
        // A null list iterates the empty tenants list instead. Entries that are not TenantBean are
        // dropped, so index i in names matches tenants.get(i).
        for (Object obj : list == null ? tenants : list) {
            if (obj instanceof TenantBean) {
                tenants.add((TenantBean) obj);
            }
        }
        String[] names = new String[tenants.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = tenants.get(i).name;
            // If names repeat, the last match wins; no match leaves -1, so no row is pre-checked.
            if (TextUtils.equals(names[i], currentTenantName)) {
                checked = i;
            }
        }
        // Picking a row reports its bean but does not close the dialog, so the caller closes it
        // with dismiss; cancelling reports null.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle("切换租户")
                .setSingleChoiceItems(names, checked, (dialog, which) -> listener.onTenantSelected(tenants.get(which)))
                .setOnCancelListener(dialog -> listener.onTenantSelected(null))
                .show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnTenantSelectedListener {
        void onTenantSelected(TenantBean tenantBean);
    }
}
