/* Stand-in for SmartRefreshLayout 1.x (not served): both refresh and load-more listeners. */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
