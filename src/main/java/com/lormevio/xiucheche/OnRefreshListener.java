/*
 * Callback that a tab fragment implements to reload its data when shown.
 */
package com.lormevio.xiucheche;

public interface OnRefreshListener {
    void onRefresh();
}
