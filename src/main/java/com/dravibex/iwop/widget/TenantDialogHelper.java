package com.dravibex.iwop.widget;

import android.app.Activity;

import com.dravibex.iwop.models.TenantBean;

public class TenantDialogHelper {
    private static final String ISSUE = "Home screen: tenant, apps, notice, opening an app";

    public void createDialog(Activity activity, String currentTenantName, OnTenantSelectedListener listener) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void dismiss() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public interface OnTenantSelectedListener {
        void onTenantSelected(TenantBean tenantBean);
    }
}
