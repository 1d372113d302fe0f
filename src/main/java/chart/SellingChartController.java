package chart;

import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.module.quote.view.economic.EconomicView;

import java.util.ArrayList;
import java.util.List;

/** Feeds the pages of SellingRatio into its chart: each page (newest first) goes in front as older items. */
public class SellingChartController {
    private final EconomicView chart;

    public SellingChartController(EconomicView chart) {
        this.chart = chart;
    }

    public void setData(SellingRatioResponse data) {
        if (data == null || data.getList() == null || data.getList().isEmpty()) return;
        List<EconomicHistoryItem> older = new ArrayList<>();
        for (SellingRatioResponse.ListBean bean : data.getList()) {
            older.add(0, new EconomicHistoryItem(bean, data.getPriceBase()));
        }
        chart.addOlderItems(older);
    }
}
