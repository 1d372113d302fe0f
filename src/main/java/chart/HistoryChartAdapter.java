package chart;

import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.module.quote.view.economic.EconomicView;

import java.util.ArrayList;
import java.util.List;

/** Feeds a broker's holding history into its chart: each page (newest first) goes in front as older days. */
public class HistoryChartAdapter {
    private final EconomicView chart;

    public HistoryChartAdapter(EconomicView chart) {
        this.chart = chart;
    }

    public void setData(EconomicHistoryResponse data) {
        if (data == null || data.getList() == null || data.getList().isEmpty()) return;
        List<EconomicHistoryItem> older = new ArrayList<>();
        for (EconomicHistoryResponse.ListBean bean : data.getList()) {
            older.add(0, new EconomicHistoryItem(bean, data.getPriceBase()));
        }
        chart.addOlderItems(older);
    }
}
