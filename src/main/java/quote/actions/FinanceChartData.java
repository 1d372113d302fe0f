package quote.actions;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue;
import com.fentalor.stock.module.quote.view.finance.IndicatorSeries;

import java.util.ArrayList;
import java.util.List;

/** What a finance statement chart shows: three series over the report dates, oldest first, and the latest figures. */
public class FinanceChartData {
    public boolean hasData;
    public List dates = new ArrayList<String>();
    public IndicatorSeries firstSeries = new IndicatorSeries();
    public IndicatorSeries secondSeries = new IndicatorSeries();
    public IndicatorSeries thirdSeries = new IndicatorSeries();
    public String firstValue = "--";
    public String secondValue = "--";
    public String thirdValue = "--";
    /** The latest report's first figure, labelled with its date. */
    public FinanceValue latestValue;
    public String unit = "--";
}
