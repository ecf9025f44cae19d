/*
 * Contract for main-screen fragments that must reload after a re-login, given the tenant name and
 * whether the app is now offline.
 */
package com.dravibex.iwop.fragment;

public interface IMainFragment {
    void onReLogin(String tenantName, boolean isOffLineNow);
}
