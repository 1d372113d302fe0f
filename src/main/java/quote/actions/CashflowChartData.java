package quote.actions;

/** Chart data of the cashflow statement. */
public class CashflowChartData extends FinanceChartData {
}
