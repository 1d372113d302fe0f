package strategy;

/**
 * Pankou panel of ChiNext (growth enterprise) stocks: the same rows as the main-board panel.
 */
public class ContactItem extends DefaultQuoteStrategy {
}
