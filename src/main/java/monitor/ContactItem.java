package monitor;

import com.fentalor.stock.module.quote.monitor.api.bean.MonitorBean;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorTab;

import provider.TabIndexProvider;

/**
 * The stock monitor's host screen as its pages see it: the tabs to open on (main tab and the
 * watch list/holdings sub-tab) and the selected sub-tab, kept in the host's MonitorBean.
 */
public interface ContactItem extends TabIndexProvider {
    int getDefaultTab();

    int getDefaultOptHoldSubTab();

    MonitorBean getMonitorBean();

    /** Remembers the selected sub-tab by name. */
    void setCode(String code);

    default int getDefaultTabIndex() {
        return getDefaultTab();
    }

    @Override
    default int getInitialTabIndex() {
        return getDefaultOptHoldSubTab();
    }

    default MonitorTab getSelectedTab() {
        return getMonitorBean();
    }

    default void setSelectedTabName(String tabName) {
        setCode(tabName);
    }
}
