package com.fentalor.stock.module.trade;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.TextViewKt;
import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.databinding.FragmentTradeOrderBinding;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.fentalor.stock.module.trade.order.ITradeOrderPresenter;
import com.fentalor.stock.module.trade.order.StallFragment;
import com.fentalor.stock.module.trade.order.TradeOrderHost;
import com.fentalor.stock.module.trade.order.TradeViewCallback;
import com.fentalor.stock.module.trade.views.ExpiryAdapter;
import com.fentalor.stock.module.trade.views.ExtraPanel;
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView;
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView;
import com.fentalor.stock.module.trade.views.OrderTypeBottomDialog;
import com.fentalor.stock.module.trade.views.OrderTypeDescBottomDialog;
import com.fentalor.stock.module.trade.views.OrderTypePopup;
import com.fentalor.stock.module.trade.views.OrderTypeProvider;
import com.fentalor.stock.module.trade.views.PriceTypeHelper;
import com.fentalor.stock.module.trade.views.StockOrderTypeProvider;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import mod.TradeSettings;
import tradeconfig.TradeConfig;

/**
 * The order form of the order entry screen: stock, order type, price and quantity, buy and sell.
 * TradeOrderActivity forwards its presenter's callbacks here. The simple and pro forms differ only
 * in the pro rows (session, good-till date). An order goes through the steps in
 * TradeSettings: the trade login (again after the unlock interval), BCAN, the best-price tip and
 * the confirm sheet (when its switch is on).
 */
public abstract class BaseTradeOrderFragment extends BaseBindFragment<FragmentTradeOrderBinding>
        implements TradeOrderHost, TradeViewCallback {
    protected static final String ARG_STOCK = "DATA_STOCK";
    protected static final String ARG_ACTION_TYPE = "DATA_ACTION_TYPE";
    protected static final String ARG_TRADE_CONFIG = "DATA_TRADE_CONFIG";
    /** How many days ahead a good-till date may be picked. */
    private static final int GTD_DAYS = 30;

    private Stock stock;
    private int actionType;
    private TradeConfig tradeConfig;
    private QuoteInfo quoteInfo;
    private StockTradeInfo stockTradeInfo;
    private OrderTypePopup.OrderType orderType;
    private ExtraPanel.ExtraPanelState extraPanelState;
    /** "B" buy or "S" sell; the side the action button submits. */
    private String side = "B";
    private String gtdDate;
    private OrderTypeBottomDialog orderTypeDialog;
    /** The side orderTypeDialog lists the types of. */
    private int orderTypeSide;
    private OrderTypeDescBottomDialog orderTypeDescDialog;
    /** The price strips shown while the price input has focus: follow bid / ask / last, or a snapshot user's last price. */
    private KeyboardPriceTypeView followStrip;
    private KeyboardBmpQuoteView bmpStrip;

    protected static Bundle buildArgs(Stock stock, int actionType, TradeConfig config) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_STOCK, stock);
        args.putInt(ARG_ACTION_TYPE, actionType);
        args.putParcelable(ARG_TRADE_CONFIG, config);
        return args;
    }

    /** Whether the pro rows are shown. */
    protected abstract boolean isProMode();

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        if (args != null) {
            stock = args.getParcelable(ARG_STOCK);
            actionType = args.getInt(ARG_ACTION_TYPE, 0);
            tradeConfig = args.getParcelable(ARG_TRADE_CONFIG);
        }
        if (stock == null) {
            stock = Stock.newStock("hk", "");
        }
        // Action type 2 opens on the sell side, as does a modify of a sell order.
        if (actionType == 2 || (tradeConfig != null && tradeConfig.getAccountRuleSide() != null
                && "S".equalsIgnoreCase(tradeConfig.getAccountRuleSide().getEntrustSide()))) {
            side = "S";
        }
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        FragmentTradeOrderBinding b = mViewBinding;
        String code = tradeConfig == null ? null : tradeConfig.getOrderType();
        // A condition rule (a holding's take profit / stop loss) opens on its type, one naming only its kind (parentDivide: the
        // detail's Condition order) on that kind's first type; a two-way limit is a sell.
        TradeConfig.AccountRuleInfo rule = tradeConfig == null ? null : tradeConfig.getAccountRuleInfo();
        String condition = rule == null ? null : TextUtils.isEmpty(rule.getConditionType()) ? rule.getParentDivide() : rule.getConditionType();
        orderType = !TextUtils.isEmpty(condition) ? OrderTypePopup.OrderType.fromConditionCode(condition)
                : !TextUtils.isEmpty(code) ? OrderTypePopup.OrderType.fromCode(code)
                : OrderTypePopup.getDefaultOrderType(stock.getMarket(), false, false, false);
        if (orderType.isTwoWayLimitCondition()) {
            side = "S";
        }
        if (tradeConfig != null && tradeConfig.getAccountRuleSide() != null) {
            Double price = tradeConfig.getAccountRuleSide().getEntrustPrice();
            if (price != null) {
                b.inputPrice.getInput().setText(BigDecimal.valueOf(price).toPlainString());
            }
        }
        if (tradeConfig != null && tradeConfig.getEntrustQty() != null) {
            b.inputQty.getInput().setText(BigDecimal.valueOf(tradeConfig.getEntrustQty()).stripTrailingZeros().toPlainString());
        }
        String session = tradeConfig == null || tradeConfig.getSessionInfo() == null ? null : tradeConfig.getSessionInfo().getSession();
        extraPanelState = sessionState(!TextUtils.isEmpty(session) ? session : stock.isGrey_flag() ? "G" : "N");
        b.layoutPro.setVisibility(isProMode() ? View.VISIBLE : View.GONE);
        b.tvExtraPanel.setOnClickListener(v -> showSessions());
        b.tvGtdDate.setOnClickListener(v -> TradeSettings.TradeDialogHelper.showValidDateSelector(requireActivity(), getLastGtdDate(), GTD_DAYS, new OrderTextHandler(this)));
        followStrip = new KeyboardPriceTypeView(requireContext(), new FollowTypeHandler(b.inputPrice, this));
        bmpStrip = new KeyboardBmpQuoteView(requireContext(), new QuoteActionHandler(b.inputPrice, this));
        b.layoutPriceStrip.addView(followStrip);
        b.layoutPriceStrip.addView(bmpStrip);
        b.inputPrice.getInput().setOnFocusChangeListener((v, focused) -> refreshUi());
        TextViewKt.doAfterTextChanged(b.inputPrice.getInput(), text -> { updatePriceStep(); return Unit.INSTANCE; }); // the -/+ step follows the typed price
        b.tvOrderType.setOnClickListener(v -> showOrderTypes());
        b.tvOrderTypeDesc.setOnClickListener(v -> showOrderTypeDesc());
        b.btnBuy.setOnClickListener(v -> selectSide("B"));
        b.btnSell.setOnClickListener(v -> selectSide("S"));
        b.actionView.setOnClickListener(v -> {
            Function0<Unit> action = "B".equals(side) ? new BuyAction(this) : new SellAction(this);
            action.invoke();
        });
        // The order book of the stock sits under the form; its taps reach the form through the activity.
        if (!TextUtils.isEmpty(stock.getCode()) && getChildFragmentManager().findFragmentById(R.id.layout_stall) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.layout_stall, StallFragment.newInstance(stock)).commitAllowingStateLoss();
        }
        refreshUi();
    }

    public FragmentTradeOrderBinding getTradeOrderBinding() {
        return mViewBinding;
    }

    public Stock getStock() {
        return stock;
    }

    public ITradeOrderPresenter getOrderController() {
        return getActivity() instanceof TradeOrderActivity ? ((TradeOrderActivity) getActivity()).getTradePresenter() : null;
    }

    private void selectSide(String newSide) {
        side = newSide;
        refreshUi();
    }

    private void showOrderTypes() {
        if (getActivity() == null || tradeConfig != null && tradeConfig.isModifyOrder()) {
            return;
        }
        int orderSide = "B".equals(side) ? 1 : 2;
        // Each side gets a sheet of its own.
        if (orderTypeDialog == null || orderTypeSide != orderSide) {
            orderTypeSide = orderSide;
            orderTypeDialog = OrderTypeDialogFactory.INSTANCE.invoke();
            orderTypeDialog.setSelectCallback(new ValueSetter(this));
            orderTypeDialog.setCancelCallback(() -> {
                orderTypeDialog.dismiss();
                return Unit.INSTANCE;
            });
        }
        StockOrderTypeProvider.setOrderSide(orderSide);
        orderTypeDialog.updateItems(stock.getMarket(), orderSide, false, false, false, stock.getCode());
        orderTypeDialog.setSelectedType(orderType);
        if (!orderTypeDialog.isAdded()) {
            orderTypeDialog.show(getChildFragmentManager(), "order_type");
        }
    }

    /** The sessions of the stock, as OrderPresenter's quantity request picks them: G for a grey-market stock, N (and AB for a US stock). */
    private void showSessions() {
        List<String> codes = stock.isGrey_flag() ? Arrays.asList("G") : stock.isUSStock() ? Arrays.asList("N", "AB") : Arrays.asList("N");
        String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = sessionState(codes.get(i)).getLabel();
        }
        new AlertDialog.Builder(requireActivity()).setItems(labels, (d, i) -> new ItemSelectedHandler(this).invoke(sessionState(codes.get(i)))).show();
    }

    private static ExtraPanel.ExtraPanelState sessionState(String code) {
        int text = "AB".equals(code) ? R.string.pre_after_stall : "G".equals(code) ? R.string.trade_session_grey : R.string.trade_session_regular;
        return new ExtraPanel.ExtraPanelState(code, ResourceUtil.getStringFromTop(text));
    }

    private void showOrderTypeDesc() {
        if (orderTypeDescDialog == null) {
            orderTypeDescDialog = OrderTypeDescDialogFactory.INSTANCE.invoke();
        }
        if (!orderTypeDescDialog.isAdded()) {
            orderTypeDescDialog.show(getChildFragmentManager(), "order_type_desc");
        }
    }

    /** Rebuilds the form from the current stock, quote, side and order type. */
    public void refreshUi() {
        if (mViewBinding == null) {
            return;
        }
        FragmentTradeOrderBinding b = mViewBinding;
        String name = stock.getName();
        b.tvStockName.setText(TextUtils.isEmpty(stock.getCode()) ? ""
                : (TextUtils.isEmpty(name) ? "" : name + " ") + stock.getCode() + "." + stock.getMarket().toUpperCase());
        Double now = quoteInfo == null || quoteInfo.getQuote_data() == null ? null : quoteInfo.getQuote_data().getNow();
        b.tvStockPrice.setText(now == null ? "--" : BigDecimal.valueOf(now).toPlainString());
        b.tvOrderType.setText(orderType == null ? "" : orderType.getText2());
        b.inputPrice.setEnabled(orderType == null || !orderType.isCompeteOrMarket());
        b.inputTriggerPrice.setVisibility(orderType != null && orderType.isConditionOrder() ? View.VISIBLE : View.GONE);
        b.btnBuy.setSelected("B".equals(side));
        b.btnSell.setSelected("S".equals(side));
        b.actionView.setText("B".equals(side) ? R.string.trade_order_buy : R.string.trade_order_sell);
        b.tvExtraPanel.setText(extraPanelState == null ? "" : extraPanelState.getLabel());
        b.tvGtdDate.setText(getLastGtdDate());
        boolean focused = b.inputPrice.getInput().hasFocus();
        followStrip.setData(focused ? TradeSettings.TradeDialogHelper.buildFollowPriceItems(stock, quoteInfo) : null);
        bmpStrip.setVisibility(focused && SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) == 1 ? View.VISIBLE : View.GONE);
        bmpStrip.setData(b.tvStockPrice.getText().toString(), "");
        updatePriceStep();
    }

    /** After a limit (e.g. expired biometric unlock) the trade password is asked for again. */
    public void refreshAfterLimit() {
        verifyTradePassword();
    }

    /** Asks for the trade password; a successful trade login rebuilds the form, a failure tells why. */
    public void verifyTradePassword() {
        if (getActivity() == null) {
            return;
        }
        TradeAuthCallback loggedIn = new TradeAuthCallback(this);
        TradeResultHandler failed = new TradeResultHandler(this);
        UserUtil.showTradePasswordDialog(getActivity(), new UserUtil.TradePwdCallback() {
            @Override
            public void onTradeLoginSuccess() {
                loggedIn.onTradeLoginSuccess();
                refreshTradeInfo();
            }

            @Override
            public void onFailed(int code, String msg) {
                failed.invoke(false, code, msg);
            }
        });
    }

    /** Starts an order on a side: without a trade login, or after the trade unlock interval, the password comes first. */
    public void startOrder(String newSide) {
        side = newSide;
        refreshUi();
        if (!SingleManager.getUserInfo().isTradeLogin() || SecureManager.INSTANCE.needsTradeLogin()) {
            verifyTradePassword();
            return;
        }
        openOrderDialog();
    }

    /** Checks the form; an HK order needs the BCAN agreement, a price worse than the last its tip; then confirms and sends it. */
    public void openOrderDialog() {
        if (getActivity() == null || TextUtils.isEmpty(stock.getCode())) {
            return;
        }
        double price = parse(getEnteredPrice());
        double trigger = parse(mViewBinding.inputTriggerPrice.getInput().getText().toString());
        double qty = parse(mViewBinding.inputQty.getInput().getText().toString());
        boolean needsPrice = orderType == null || !orderType.isCompeteOrMarket();
        if ((needsPrice && price <= 0) || qty <= 0 || (orderType != null && orderType.isConditionOrder() && trigger <= 0)) {
            Tip.showToastRes(R.string.trade_order_input_invalid);
            return;
        }
        TradeSettings.TradeDialogHelper.checkBcanThenInvoke(getActivity(), stock.getMarket(), () -> {
            if (TradeSettings.TradeDialogHelper.shouldShowBestPriceTip(side, getEnteredPrice().trim(), quoteInfo)) {
                TradeSettings.TradeDialogHelper.showBestPriceTip(getActivity(), side, () -> confirm(price, trigger, qty));
                return Unit.INSTANCE;
            }
            return confirm(price, trigger, qty);
        });
    }

    /** Sends the order at once, or with its switch on (Trade settings) after the confirm sheet. */
    private Unit confirm(double price, double trigger, double qty) {
        ITradeOrderPresenter presenter = getOrderController();
        if (getActivity() == null || presenter == null) {
            return Unit.INSTANCE;
        }
        boolean modify = tradeConfig != null && tradeConfig.isModifyOrder();
        if (modify ? !TradeSettings.TradeDialogHelper.isModifyDoubleCheck() : !TradeSettings.TradeDialogHelper.isOrderDoubleCheck()) {
            submit(SingleManager.getSnowflakeIdTools().nextId(), price, trigger, qty);
            return Unit.INSTANCE;
        }
        boolean gtd = !TextUtils.isEmpty(gtdDate);
        ExpiryAdapter.ExpiryOption expiry = new ExpiryAdapter.ExpiryOption(gtd ? "GTD" : "DAY", getString(gtd ? R.string.trade_order_gtd : R.string.trade_order_day));
        TradeSettings.TradeDialogHelper.showOrderConfirmDialog(getActivity(), side, stock, stock.isUSStock(), "AB".equals(extraPanelState.getCode()),
                orderType, new OrderTypeProvider.OrderType("6", ""), extraPanelState, plain(price), plain(trigger), "", "", "", "", plain(qty),
                BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(qty)).stripTrailingZeros().toPlainString(), presenter.buildHintText(0, stock.getMarket()),
                false, false, expiry, getLastGtdDate(), false, "", "", (id, checked, dialog) -> {
                    // "Don't ask again" turns this confirmation off in Trade settings, as the cancel dialog's box does.
                    if (modify) {
                        TradeSettings.TradeDialogHelper.setModifyDoubleCheck(!checked);
                    } else {
                        TradeSettings.TradeDialogHelper.setOrderDoubleCheck(!checked);
                    }
                    submit(id, price, trigger, qty);
                    return Unit.INSTANCE;
                });
        return Unit.INSTANCE;
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private void submit(long orderId, double price, double trigger, double qty) {
        ITradeOrderPresenter presenter = getOrderController();
        if (presenter == null) {
            return;
        }
        if (tradeConfig != null && tradeConfig.isModifyOrder()) {
            ModifyOrderRequest request = new ModifyOrderRequest();
            request.setOrderId(tradeConfig.getAccountRuleSide().getOrderId());
            request.setEntrustPrice(price);
            request.setEntrustQty(qty);
            presenter.modifyOrder(orderId, stock, request, null);
            return;
        }
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.setMarket(stock.getMarket().toUpperCase());
        request.setSymbol(stock.getCode());
        request.setEntrustSide(side);
        request.setEntrustPrice(price);
        request.setEntrustQty(qty);
        request.setEntrustProp(orderType == null ? "LMT" : orderType.getCode());
        // A condition order is sent as one (OrderPresenter reads conditionType), with its own trigger price.
        if (orderType != null && orderType.isConditionOrder()) {
            request.setConditionType(orderType.getConditionCode());
            request.setTriggerPrice(trigger);
        }
        request.setTradePeriod(extraPanelState.getCode());
        if (!TextUtils.isEmpty(gtdDate)) {
            request.setExpiryDate(gtdDate);
        }
        presenter.submitEntrustOrder(stock.getMarket(), orderId, request, null);
    }

    /** Back from the BCAN page (opened by checkBcanThenInvoke): the user is asked again and an agreed order goes on. */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            TradeSettings.TradeDialogHelper.checkUserBeforeTrade(getActivity(), new RefreshAction(this));
        }
    }

    public void setGtdDate(String text) {
        gtdDate = text;
    }

    /** The good-till date chosen, or empty for a day order. */
    public String getLastGtdDate() {
        return gtdDate == null ? "" : gtdDate;
    }

    public void updateOrderState(OrderTypePopup.OrderType type) {
        if (type == null) {
            return;
        }
        orderType = type;
        refreshUi();
        refreshTradeInfo();
    }

    /** A newly picked order type; a market-like type drops the typed price. */
    public void onOrderTypePicked(OrderTypePopup.OrderType type) {
        if (type != null && type.isCompeteOrMarket() && mViewBinding != null) {
            mViewBinding.inputPrice.getInput().setText("");
        }
        updateOrderState(type);
    }

    public void setExtraPanelState(ExtraPanel.ExtraPanelState state) {
        extraPanelState = state;
    }

    public ExtraPanel.ExtraPanelState getExtraPanelState() {
        return extraPanelState;
    }

    /** Fills the price from the quote: bid or ask of the first level, else the latest price. */
    public void fillPriceFromQuote(PriceTypeHelper.PriceType type) {
        if (quoteInfo == null || mViewBinding == null) {
            return;
        }
        Double price = null;
        PositionQuoteData position = quoteInfo.getPosition_quote();
        PositionQuoteData.PositionItem first = position == null || position.getPosition_list() == null
                || position.getPosition_list().isEmpty() ? null : position.getPosition_list().get(0);
        if (type == PriceTypeHelper.PriceType.BID && first != null) {
            price = first.getBid_price();
        } else if (type == PriceTypeHelper.PriceType.ASK && first != null) {
            price = first.getAsk_price();
        } else if (quoteInfo.getQuote_data() != null) {
            price = quoteInfo.getQuote_data().getNow();
        }
        if (price != null && price > 0) {
            setPriceText(BigDecimal.valueOf(price).toPlainString());
        }
    }

    private void updatePriceStep() {
        ITradeOrderPresenter presenter = getOrderController();
        if (presenter == null || mViewBinding == null) {
            return;
        }
        double[] steps = presenter.calculateQuantities(parse(getEnteredPrice()), stock.getStc(), stock.getMarket(), stock);
        mViewBinding.inputPrice.setStep(BigDecimal.valueOf(steps[0]), BigDecimal.valueOf(steps[1]));
    }

    private static double parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // TradeOrderHost

    /** A quantity handed over (e.g. a size tapped in the order book). */
    @Override
    public void setQuantityText(CharSequence quantity) {
        if (mViewBinding != null && quantity != null) {
            mViewBinding.inputQty.getInput().setText(quantity.toString().replace(",", ""));
        }
    }

    /** A price handed over (e.g. a price tapped in the order book). */
    @Override
    public void setPriceText(CharSequence price) {
        if (mViewBinding != null && price != null) {
            mViewBinding.inputPrice.getInput().setText(price);
            refreshTradeInfo();
        }
    }

    /** The typed price. */
    @Override
    public String getEnteredPrice() {
        return mViewBinding == null ? "" : mViewBinding.inputPrice.getInput().getText().toString();
    }

    @Override
    public void onDialogDismiss() {
        ITradeOrderPresenter presenter = getOrderController();
        if (presenter != null) {
            presenter.dismissDialog();
        }
    }

    /** The tick table changed: the price step follows it. */
    @Override
    public void onOrderReset() {
        updatePriceStep();
    }

    @Override
    public void clearInput() {
        if (mViewBinding != null) {
            mViewBinding.inputPrice.getInput().setText("");
            mViewBinding.inputQty.getInput().setText("");
        }
        ITradeOrderPresenter presenter = getOrderController();
        if (presenter != null) {
            presenter.clearInput();
        }
    }

    /** Orders changed, so the buying power did too. */
    @Override
    public void refreshOrderList() {
        refreshTradeInfo();
    }

    // TradeViewCallback

    @Override
    public void onModifyRangeLoaded(ModifyRangeResponse response) {
        if (mViewBinding == null || response == null || response.getEntrustQty() < 0) {
            return;
        }
        mViewBinding.tvTradeInfo.setText(getString(R.string.trade_order_modify_range,
                response.getModifiedLowerQty(), response.getModifiedUpperQty()));
    }

    @Override
    public void onTradeQuantityLoaded(TradeQuantityResponse response) {
        if (mViewBinding == null) {
            return;
        }
        if (response == null) {
            mViewBinding.tvTradeInfo.setText("");
            return;
        }
        String text = getString(R.string.trade_order_max_qty, response.getMaxBuyQty(), response.getMaxSellQty());
        if (stockTradeInfo != null && stockTradeInfo.getMarginFlag()) {
            text += "  " + getString(R.string.trade_order_margin_ratio, BigDecimal.valueOf(stockTradeInfo.getMarginRatio()).toPlainString());
        }
        mViewBinding.tvTradeInfo.setText(text);
    }

    @Override
    public void onStockTradeInfoLoaded(StockTradeInfo info) {
        stockTradeInfo = info;
    }

    /** A main-stream quote; the first one fills an empty price with the latest price. */
    @Override
    public void onQuoteChanged(QuoteInfo info, boolean included) {
        if (info == null) {
            return;
        }
        quoteInfo = info;
        Fragment stall = getChildFragmentManager().findFragmentById(R.id.layout_stall);
        if (stall instanceof StallFragment) {
            ((StallFragment) stall).updateBroker(info);
        }
        if (info.getStock() != null && TextUtils.isEmpty(stock.getName())) {
            stock.setName(info.getStock().getName());
        }
        if (info.getStock() != null && stock.getStc() == 0) {
            stock.setStc(info.getStock().getStc()); // refreshUi sets the price step again
        }
        if (TextUtils.isEmpty(getEnteredPrice()) && (orderType == null || !orderType.isCompeteOrMarket())) {
            fillPriceFromQuote(PriceTypeHelper.PriceType.LATEST);
        }
        refreshUi();
    }

    @Override
    public void onQuoteCleared() {
        quoteInfo = null;
        refreshUi();
    }

    /** Asks for the quantities the current price allows. */
    @Override
    public void refreshTradeInfo() {
        ITradeOrderPresenter presenter = getOrderController();
        if (presenter == null || TextUtils.isEmpty(stock.getCode()) || !SingleManager.getUserInfo().isTradeLogin()) {
            return;
        }
        presenter.showConfirmDialog(getEnteredPrice(), orderType == null ? "LMT" : orderType.getCode(), stock, quoteInfo);
        if (tradeConfig != null && tradeConfig.isModifyOrder()) {
            presenter.submitOrder(stock, tradeConfig.getAccountRuleSide().getOrderId(), 0, parse(getEnteredPrice()), false);
        }
    }

    @Override
    public void onTradeLoginCheck() {
        refreshUi();
        refreshTradeInfo();
    }

    /** An order was placed; from is the order list it went to. The form starts over. */
    @Override
    public void updateFrom(int from) {
        if (mViewBinding != null) {
            mViewBinding.inputQty.getInput().setText("");
        }
        refreshTradeInfo();
    }
}
