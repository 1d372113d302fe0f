package quote.actions;

/** Chart data of the income statement. */
public class IncomeChartData extends FinanceChartData {
}
