package quote.actions;

/** Chart data of the balance statement. */
public class BalanceChartData extends FinanceChartData {
}
