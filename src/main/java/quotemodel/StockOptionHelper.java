package quotemodel;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.Stock;

/** Which optional tips the quote page shows for one stock, worked out from its market and flags. */
public class StockOptionHelper {
    private final Stock stock;

    public StockOptionHelper(Stock stock) {
        this.stock = stock;
    }

    /** HK stocks with a US ADR show the ADR price tip. */
    public boolean isAdrVisible() {
        return stock != null && stock.isHKStock() && stock.hasAdrStock();
    }

    /** US ADRs with an HK listing show the H share price tip. */
    public boolean isAdrHVisible() {
        return stock != null && stock.isUSStock() && stock.hasAdrStock();
    }

    /** A and H pairs: HK stocks open to the southbound connect and A shares show the pair's premium. */
    public boolean isAhVisible() {
        return stock != null && ((stock.isHKStock() && (stock.isGGT_SH() || stock.isGGT_SZ())) || stock.isHSStock())
                && !stock.isIndexStock() && !stock.isPlate();
    }

    public String getAhTypeText() {
        return ResUtils.getString(stock != null && stock.isHKStock() ? R.string.ah_type_a : R.string.ah_type_h);
    }

    /** Registration-system A shares trade at a fixed price after the close. */
    public boolean isPostFixed() {
        return stock != null && stock.isHSStock() && stock.isRegisterSystem();
    }

    /** Indices and plates have no order book; they show the simple handicap chart instead. */
    public boolean isSimpleHandicap() {
        return stock != null && (stock.isIndexStock() || stock.isPlate());
    }
}
