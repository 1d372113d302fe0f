package strategy;

/**
 * Pankou panel of US stocks with an ADR listing: the same rows as the low-ratio ADR panel.
 */
public class AppConfigHolder extends ActionCallback {
}
