/*
 * Stand-in for SmartRefreshLayout 1.x: the refresh container as the app's screens see it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Starts a refresh at once, calling onRefresh. */
    void autoRefresh();

    void finishRefresh();

    void finishLoadmore();
}
