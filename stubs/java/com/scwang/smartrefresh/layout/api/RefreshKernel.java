/* Stand-in for SmartRefreshLayout 1.x (not served): the layout's side that headers and footers talk to. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
