/*
 * Builds and refreshes the account ("mine") screen: the user's avatar, nickname, quote permission
 * rows and menu entries, plus login and logout. initBaseView binds the views once, wires the click
 * handlers and hides entries whose features are off. updateViews then redraws everything that
 * depends on login state and the cached user info. It runs whenever the screen becomes visible,
 * after a user-info or invite-config response, after switching account and after logout.
 * loadUserInfo fetches fresh user data, saves it into the shared user info and ends the
 * pull-to-refresh. Most menu taps go through the single onClick dispatcher, which opens web pages
 * or activities by view id.
 */
package com.fentalor.stock.module.user;

import com.yx.basic.BuildConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.banner.BannersFragment;
import com.fentalor.stock.module.user.wiget.FlowSecurityCodeDialog;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.WeixinOpener;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.QuotePermission;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ai.AiViewHelper;
import app.fcm.MessageBadgeManager;
import binding.ViewClicks;
import app.ui.event.AbstractEntry;
import app.ui.event.AbstractRecord;
import observer.ResponseObserver;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import theme.ThemeManager;
import kotlin.Unit;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View logoutView;

    /**
     * Each load path ends with finishRefresh, passing true on success and false on error or on an
     * unsuccessful response, so the refresh header never stays open.
     */
    private SmartRefreshLayout refreshLayout;
    private ImageView avatarImage;
    private TextView nicknameText;
    private ImageView messageIcon;
    private ConstraintLayout nicknameLayout;
    private LinearLayout quoteLayout;
    private View divider;
    private LinearLayout usQuoteVoLayout;
    private TextView usQuoteText;
    private LinearLayout hkQuoteVoLayout;
    private TextView hkQuoteText;
    private TextView hkNoLoginQuoteText;
    private View noLoginQuoteLayout;
    private LinearLayout clickLoginLayout;
    private View switchAccountView;
    private View usQuotaLayout;
    private View hkQuotaLayout;
    private View questionnaireView;//风险问卷评测，打开H5页面
    private TextView aboutText;
    private View w8ConfirmView;//W8 重签，打开H5页面
    private View inviteFriendView;//邀请好友
    /**
     * Set only by a successful invite-config response. While it is empty, updateViews keeps the
     * invite row hidden, and a tap on that row opens whatever value it holds.
     */
    private String inviteUrl;
    private View securityCodeView;//安全码
    /**
     * Created once in initSecurityCodeDialog and reused on every tap. showSecurityCodeDialog
     * checks isAdded so the same instance is not shown twice.
     */
    private FlowSecurityCodeDialog securityCodeDialog;//安全码

    /**
     * The back arrow is only made visible when the "key_intent_activity" argument is true, so this
     * only runs when the fragment fills its own activity.
     */
    private void onBackClick(View view) {
        mActivity.finish();
    }

    private void onHkQuotesClick(View view) {
        // The query is appended after the "#/index" route, so it lands inside the hash part that
        // the web page reads, e.g. ".../quotes.html#/index?market=hk".
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=hk";
        CommonWebViewActivity.start(mActivity, "", url);
    }

    /**
     * The four quote handlers differ only in their query string. updateViews chooses which one is
     * attached to the US row from the permissions the user holds.
     */
    private void onUsQuotesClick(View view) {
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=us&levelType=0";
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void onUsaQuotesClick(View view) {
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=us";
        CommonWebViewActivity.start(mActivity, "", url);
    }

    /**
     * levelType=1 marks the national-quote variant, while onUsQuotesClick passes levelType=0 for
     * the same market.
     */
    private void onUsNationalQuotesClick(View view) {
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=us&levelType=1";
        CommonWebViewActivity.start(mActivity, "", url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initBaseView(View view) {
        // All fields used by updateViews are assigned here, so this must run before any redraw
        // that touches them.
        super.initBaseView(view);

        View titleBar = view.findViewById(R.id.title_bar);
        View back_iv = view.findViewById(R.id.back_iv);
        View tv_title = view.findViewById(R.id.tv_title);
        back_iv.setOnClickListener(this::onBackClick);
        // With the flag set, the fragment acts as a standalone page (back arrow, no title,
        // title-bar colour). Otherwise it acts as an embedded tab with a title and the foreground
        // colour.
        if(getArguments() != null && getArguments().getBoolean("key_intent_activity")) {
            back_iv.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            titleBar.setBackgroundResource(R.color.titleBarBackground);
        } else {
            back_iv.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            titleBar.setBackgroundResource(R.color.colorForeground);
        }
        AiViewHelper.setup(view.findViewById(R.id.aiView));

        view.findViewById(R.id.user_info_layout).setOnClickListener(this);
        quoteLayout = view.findViewById(R.id.quote_layout);
        hkQuoteVoLayout = view.findViewById(R.id.hk_quote_vo_layout);
        hkQuoteText = view.findViewById(R.id.hk_quote_vo_tv);
        hkNoLoginQuoteText = view.findViewById(R.id.tv_hk_no_login_quote_permission);
        usQuoteVoLayout = view.findViewById(R.id.us_quote_vo_layout);
        usQuoteText = view.findViewById(R.id.us_quote_vo_tv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setBackgroundColor(ResUtils.getColorFromTop(R.color.grayBackground));
        noLoginQuoteLayout = view.findViewById(R.id.nologin_quote_layout);
        usQuotaLayout = view.findViewById(R.id.layout_quota_us);
        hkQuotaLayout = view.findViewById(R.id.layout_quota_hk);
        nicknameLayout = view.findViewById(R.id.nickname_layout);
        nicknameText = view.findViewById(R.id.nickname_tv);
        avatarImage = view.findViewById(R.id.avatar_iv);
        aboutText = view.findViewById(R.id.about);

        messageIcon = view.findViewById(R.id.message_iv);
        // The badge is attached to the message icon here and detached in onDestroyView, so each
        // view instance is registered exactly once.
        MessageBadgeManager.getInstance().attach(messageIcon, 0, 2);

        securityCodeView = view.findViewById(R.id.getSecurityCode);

        inviteFriendView = view.findViewById(R.id.inviteFriend);
        w8ConfirmView = view.findViewById(R.id.mine_w8Confirm);
        // The online-service row, and its click listener, exist only when the organization config
        // supplies a service URL. onClick checks the URL again before using it.
        if (!TextUtils.isEmpty(ConfigRepository.INSTANCE.getOrganizationInfo().getOnlineServiceUrl())) {
            view.findViewById(R.id.online_service_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.online_service_tv).setOnClickListener(this);
        } else {
            view.findViewById(R.id.online_service_tv).setVisibility(View.GONE);
        }

        divider = view.findViewById(R.id.divider);

        questionnaireView = view.findViewById(R.id.mine_questionnaire);
        questionnaireView.setOnClickListener(this);

        String aboutName = ConfigRepository.INSTANCE.getOrganizationInfo().getAboutNameForLang();
        // The organization's about-name for the current language is placed into the localized
        // about_pattern string.
        String formatText = String.format(getString(R.string.about_pattern), aboutName);
        aboutText.setText(formatText);

        // throttleFirst drops every tap that comes within 500 ms of the last accepted one, so a
        // double tap opens the message center once. The cast requires the host activity to be a
        // BaseActivity.
        ViewClicks.clicks(messageIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        MessageCenterActivity.openMessageCenter((BaseActivity) mActivity);
                    }
                });

        ViewClicks.clicks(view.findViewById(R.id.theme_view))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit value) {
                        SkinSettingActivity.start(mActivity);
                    }
                });
        clickLoginLayout = view.findViewById(R.id.click_login_layout);
        clickLoginLayout.setOnClickListener(this);

        // The banner is a child fragment placed only when the marketing-banner feature is on.
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // instead of throwing.
        if(SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_BANNER)) {
            BannersFragment bannersFragment = BannersFragment.newInstance(5, "4:1", 4000L);
            getChildFragmentManager().beginTransaction().replace(R.id.bannerContainer, bannersFragment)
                    .commitAllowingStateLoss();
        }

        switchAccountView = view.findViewById(R.id.tv_switch_account);
        switchAccountView.setOnClickListener(this);
        logoutView = view.findViewById(R.id.tv_logout);
        logoutView.setOnClickListener(this);
        view.findViewById(R.id.help_center).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.mine_quote).setOnClickListener(this);
        view.findViewById(R.id.activityCenter).setOnClickListener(this);
        view.findViewById(R.id.couponCenter).setOnClickListener(this);
        view.findViewById(R.id.inviteFriend).setOnClickListener(this);
        view.findViewById(R.id.account_security).setOnClickListener(this);
        view.findViewById(R.id.mine_w8Confirm).setOnClickListener(this);
        // Pull-to-refresh reloads user info when logged in, and otherwise simply closes the header
        // (see onRefresh).
        refreshLayout.setOnRefreshListener(this::onRefresh);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AbstractEntry.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        // 此事件未处理，收到即抛出异常
                        throw null;
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, AbstractRecord.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        //作用将刷新框隐藏
                        refreshLayout.finishRefresh(false);
                    }
                });
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        // INVISIBLE rather than GONE keeps the theme entry's space in the layout when the feature
        // is off.
        if (strategy.isSupportFeature(Feature.SETTING_THEME)) {
            view.findViewById(R.id.theme_view).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.theme_view).setVisibility(View.INVISIBLE);
        }

        // The quote entry is shown if either the HK or the US quote feature is supported.
        boolean accountService = strategy.isSupportFeaturesOr(Feature.MY_QUOTE_HK, Feature.MY_QUOTE_US);
        view.findViewById(R.id.mine_quote).setVisibility(accountService ? View.VISIBLE : View.GONE);
        boolean marketTools = strategy.isSupportFeature(Feature.MARKETING_OTHER);
        view.findViewById(R.id.activityCenter).setVisibility(marketTools ? View.VISIBLE : View.GONE);
        boolean coupon = strategy.isSupportFeature(Feature.COUPON_CENTER);
        view.findViewById(R.id.couponCenter).setVisibility(coupon ? View.VISIBLE : View.GONE);
        boolean helpCenter = strategy.isSupportFeature(Feature.HELP_CENTER);
        view.findViewById(R.id.help_center).setVisibility(helpCenter ? View.VISIBLE : View.GONE);
        // The flag is inverted: feedback is shown unless the suggestion-hidden feature is on.
        boolean suggestionFeature = !strategy.isSupportFeature(Feature.FEATURE_SUGGESTION_HIDDEN);
        view.findViewById(R.id.feedback).setVisibility(suggestionFeature ? View.VISIBLE : View.GONE);

        // Must follow the lookup of securityCodeView above, because it attaches the click listener
        // to that view.
        initSecurityCodeDialog();
    }
    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * Only a RESULT_OK from the account switcher triggers a redraw from the now-current user info.
     * Cancelling leaves the screen unchanged.
     */
    private void onSwitchAccountResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        //切换账号
        if (resultCode == Activity.RESULT_OK) {
            updateViews();
        }
    }

    private void onAccountSecurityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Besides RESULT_OK, the custom result code -100 also triggers a reload. Either way the
        // user must still be logged in.
        if(resultCode == -100 || resultCode == Activity.RESULT_OK) {
            if(SingleManager.getUserInfo().isLogin()) {
                loadUserInfo();
            }
        }
    }

    /**
     * Reached after the login opened from the account-security entry. Like onMineQuoteLoginResult,
     * it only reloads user info and does not go on to the originally tapped page.
     */
    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if(SingleManager.getUserInfo().isLogin()) {
                loadUserInfo();
            }
        }
    }

    private void onMineQuoteLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if(SingleManager.getUserInfo().isLogin()) {
                loadUserInfo();
            }
        }
    }

    /**
     * When logged out there is nothing to fetch, so the header is closed straight away with the
     * default finishRefresh.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (SingleManager.getUserInfo().isLogin()) {
            loadUserInfo();
        } else {
            this.refreshLayout.finishRefresh();
        }
    }

    /**
     * Starts two independent requests: the user-info aggregation always, and the invite config
     * only when its feature is on. Each response calls finishRefresh and updateViews on its own,
     * so with invites enabled both run twice in total.
     */
    private void loadUserInfo() {
        if (!SingleManager.getUserInfo().isLogin()) {
            return;
        }
        UserLoader userLoader = new UserLoader();
        userLoader.getUserInfoAggregation().compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onError(Throwable trItem) {
                        super.onError(trItem);
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            UserInfoResponse userInfoVO = baseResponse.getData();
                            // The role type is compared before saveUserInfo overwrites the stored
                            // user info. Swapping these two lines would always compare the new
                            // value with itself and find no change.
                            boolean hasRoleTypeChanged = userInfoVO.getUserRoleType() != SingleManager.getUserInfo().getUserRoleType();
                            SingleManager.getUserInfo().saveUserInfo(baseResponse.getData());
                            refreshLayout.finishRefresh(true);
                            if(hasRoleTypeChanged) {
                                MineFragment.this.buildRoleTagList();
                            }

                            // Redraws even when the role type is unchanged, because nickname,
                            // avatar and quote permissions may still differ.
                            updateViews();
                        } else {
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });

        // Without the invitation feature, inviteUrl keeps its previous value and the invite row
        // stays hidden in updateViews.
        if (isInviteFeatureEnabled()) {
            userLoader.getUserInviteConfig().compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<String>>() {
                @Override
                public void onError(Throwable trItem) {
                    super.onError(trItem);
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onNext(BaseResponse<String> response) {
                    if (response.isSuccess()) {
                        // Stored before updateViews, so the redraw can show the invite row once
                        // the URL is non-empty.
                        inviteUrl = response.getData();
                        refreshLayout.finishRefresh(true);
                        updateViews();
                    } else {
                        refreshLayout.finishRefresh(false);
                    }
                }
            });
        }
    }

    private boolean isInviteFeatureEnabled() {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_INVITATION);
    }

    private void updateViews() {
        // The security-code row is updated first, in both login states.
        updateSecurityCodeVisibility();
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        boolean usQuoteSupport = strategy.isSupportFeature(Feature.OPTIONAL_US);
        boolean hkQuoteSupport = strategy.isSupportFeature(Feature.OPTIONAL_HK);
        // Logged in: the login prompt and divider are hidden, and the quote, nickname,
        // switch-account and logout rows are filled in from the shared user info.
        if (SingleManager.getUserInfo().isLogin()) {
            noLoginQuoteLayout.setVisibility(View.GONE);
            quoteLayout.setVisibility(View.VISIBLE);
            quoteLayout.setVisibility(View.VISIBLE);
            nicknameLayout.setVisibility(View.VISIBLE);

            clickLoginLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // Inverted flag: the switch-account entry is hidden when the
            // SETTING_HIDE_SWITCH_ACCOUNT feature is on.
            switchAccountView.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_HIDE_SWITCH_ACCOUNT)?View.GONE:View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            boolean inviteFeatureEnabled = isInviteFeatureEnabled();
            boolean isOpenAccount = SingleManager.getUserInfo().isOpenedAccount();
            // The invite row needs all three: a fetched non-empty URL, the invitation feature and
            // an opened account. Missing any one keeps it GONE.
            inviteFriendView.setVisibility((!TextUtils.isEmpty(inviteUrl) && inviteFeatureEnabled && isOpenAccount) ? View.VISIBLE : View.GONE);
            boolean w8HK = strategy.isSupportFeature(Feature.W8_CONFIRM);
            w8ConfirmView.setVisibility((w8HK && isOpenAccount) ? View.VISIBLE : View.GONE);
            boolean riskSurvey = strategy.isSupportFeature(Feature.RISK_ASSESSMENT);
            int fuchangAppType = Organization.FUCHANG.getAppType();
            int fuchangHsAppType = Organization.FUCHANG_HS.getAppType();
            // True when this build's APP_TYPE equals either of the two organization app types. The
            // risk questionnaire is then hidden even if the feature is on.
            boolean atFC = fuchangAppType == BuildConfig.APP_TYPE || fuchangHsAppType == BuildConfig.APP_TYPE;

            questionnaireView.setVisibility(riskSurvey && !atFC ? View.VISIBLE : View.GONE);
            UserInfo userInfo = SingleManager.getUserInfo();
            String userName = userInfo.getNickname();
            if (TextUtils.isEmpty(userName)) {
                // Empty or null nicknames are shown as "--".
                userName = "--";
            }
            nicknameText.setText(userName);
            String avatarUrl = userInfo.getAvatar();
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarImage.setImageResource(R.drawable.ic_mine_avatar_default);
            } else {
                // The default avatar serves as the placeholder while the remote image loads, and
                // is used directly when there is no URL.
                GlideUtil.loadWithPlaceholder(mActivity, avatarUrl, avatarImage, R.drawable.ic_mine_avatar_default);
            }
            buildRoleTagList();
            LoginResponse.UserQuotationVOList userQuotationVOList = SingleManager.getUserInfo().getHighestUserQuotationVOList();
            if(userQuotationVOList == null) {
                hkQuoteVoLayout.setVisibility(View.GONE);
            } else  {
                // The HK row appears only when the user holds an HK permission and the HK quote
                // feature is on. Its text is the permission's short name.
                QuotePermission hkQuotePermission = userQuotationVOList.getHkQuotePermission();
                if(hkQuotePermission != null && hkQuoteSupport) {
                    hkQuoteVoLayout.setVisibility(View.VISIBLE);
                    hkQuoteText.setText(hkQuotePermission.getShorterName());
                    hkQuoteVoLayout.setOnClickListener(v -> onHkQuotesClick(v));
                } else {
                    hkQuoteVoLayout.setVisibility(View.GONE);
                }
                // The US row is decided in three steps, and later ones override earlier ones. With
                // a basic, a USDA and a national permission all present, the row ends up with the
                // national name and onUsNationalQuotesClick.
                QuotePermission usQuotePermission = userQuotationVOList.getUsQuotePermission();
                if(usQuotePermission != null && usQuoteSupport) {
                    usQuoteVoLayout.setVisibility(View.VISIBLE);
                    usQuoteText.setText(usQuotePermission.getShorterName());
                    usQuoteVoLayout .setOnClickListener(MineFragment.this::onUsQuotesClick);
                } else {
                    // Only this branch hides the US row. A USDA or national permission checked
                    // below can still show it when the basic US permission is absent.
                    usQuoteVoLayout.setVisibility(View.GONE);
                }

                QuotePermission usaUsStocksCenterQuotation = userQuotationVOList.getUsdaQuotePermission();
                if(usaUsStocksCenterQuotation != null && usQuoteSupport) {
                    usQuoteVoLayout.setVisibility(View.VISIBLE);
                    // Falls back to "LV2" when the permission has no short name.
                    usQuoteText.setText(TextUtils.isEmpty(usaUsStocksCenterQuotation.getShorterName()) ? "LV2" :usaUsStocksCenterQuotation.getShorterName());
                    usQuoteVoLayout .setOnClickListener(MineFragment.this::onUsaQuotesClick);
                }

                QuotePermission usaNationQuote = userQuotationVOList.getUsaNationQuotePermission();
                if(usaNationQuote != null && usQuoteSupport) {
                    usQuoteVoLayout.setVisibility(View.VISIBLE);
                    // Falls back to "National" when the permission has no short name.
                    usQuoteText.setText(TextUtils.isEmpty(usaNationQuote.getShorterName()) ? "National" : usaNationQuote.getShorterName());
                    usQuoteVoLayout .setOnClickListener(MineFragment.this::onUsNationalQuotesClick);
                }
            }
        } else {
            // Logged out: the no-login quote layout shows the stored quote levels for "hk" and
            // "us". Each row and quota block follows only its market's feature flag, and all
            // account-only entries are hidden.
            quoteLayout.setVisibility(View.GONE);
            noLoginQuoteLayout.setVisibility(View.VISIBLE);
            nicknameLayout.setVisibility(View.GONE);
            clickLoginLayout.setVisibility(View.VISIBLE);
            avatarImage.setImageResource(R.drawable.ic_mine_avatar_default);
            divider.setVisibility(View.VISIBLE);
            hkQuoteText.setText(getQuotePermissionText("hk"));
            usQuoteText.setText(getQuotePermissionText("us"));
            usQuoteVoLayout.setVisibility(usQuoteSupport ? View.VISIBLE : View.GONE);
            hkQuoteVoLayout.setVisibility(hkQuoteSupport ? View.VISIBLE : View.GONE);
            usQuotaLayout.setVisibility(usQuoteSupport ? View.VISIBLE : View.GONE);
            hkQuotaLayout.setVisibility(hkQuoteSupport ? View.VISIBLE : View.GONE);
            questionnaireView.setVisibility(View.GONE);
            inviteFriendView.setVisibility(View.GONE);
            w8ConfirmView.setVisibility(View.GONE);
            switchAccountView.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
            // Chooses the HK text for logged-out users: quote_bmp when BMP_QUOTE_HK is supported,
            // otherwise quote_delay.
            if (strategy.isSupportFeature(Feature.BMP_QUOTE_HK)) {
                hkNoLoginQuoteText.setText(R.string.quote_bmp);
            } else {
                hkNoLoginQuoteText.setText(R.string.quote_delay);
            }
        }
    }

    /**
     * Maps the stored permission level for a market to a label. 0 gives the localized delay text,
     * 1 "BMP", 2 "LV1", 3 "LV2" and 6 the localized reference text. Any other value, such as 4 or
     * 5, gives an empty string.
     */
    private String getQuotePermissionText(String quotationCode) {
        switch (SingleManager.getUserInfo().getQuotePermission(quotationCode)) {
            case 0:
                return ResUtils.getStringFromTop(R.string.quote_delay);
            case 1:
                return "BMP";
            case 2:
                return "LV1";
            case 3:
                return "LV2";
            case 6:
                return ResUtils.getStringFromTop(R.string.reference);
            default:
                return "";
        }
    }

    /**
     * 构建身份标识数据
     */
    private void buildRoleTagList() {
        // Role type 5 maps to "PRO3-GAC", 2 to "PRO2-GAC", 4 to "PRO1-GAC", and any other value to
        // "PRO0-GAC". The else-if chain adds exactly one entry.
        List<String> datas = new ArrayList<>();
        if (SingleManager.getUserInfo().getUserRoleType() == 5) {
            datas.add("PRO3-GAC");
        }
        else if (SingleManager.getUserInfo().getUserRoleType() == 2) {
            datas.add("PRO2-GAC");
        }
        else if (SingleManager.getUserInfo().getUserRoleType() == 4) {
            datas.add("PRO1-GAC");
        }
        else {
            datas.add("PRO0-GAC");
        }
    }

    @Override
    public void onClick(View v) {
        int viewInfoId = v.getId();
        // The user-info header opens the profile when logged in and the login page otherwise.
        if (viewInfoId == R.id.user_info_layout) {
            if(SingleManager.getUserInfo().isLogin()) {
                UserInfoActivity.launch(mActivity);
            } else {
                LoginActivity.start(mActivity);
            }
        } else if (viewInfoId == R.id.click_login_layout) {
            LoginActivity.start(mActivity);
        } else if (viewInfoId == R.id.feedback) {
            if (SingleManager.getUserInfo().isLogin()) {
                FeedbackActivity.start(mActivity);
            } else {
                LoginActivity.start(mActivity);
            }
        } else if (viewInfoId == R.id.about) {
            AboutActivity.launchDefault(mActivity);
            // Resets the about entry's left icon to ic_mine_about after opening the about page.
            aboutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mine_about, 0, 0, 0);
        } else if(viewInfoId == R.id.account_security) {
            if(SingleManager.getUserInfo().isLogin()) {
                // Uses BaseActivity's callback form of startActivityForResult, so the result comes
                // back to onAccountSecurityResult instead of onActivityResult.
                Intent intent = new Intent(getContext(), AccountSafeActivity.class);
                ((BaseActivity) mActivity).startActivityForResult(intent, this::onAccountSecurityResult);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                ((BaseActivity) mActivity).startActivityForResult(intent, this::onLoginResult);
            }
        } else if (viewInfoId == R.id.getSecurityCode) {
            showSecurityCodeDialog();
        } else if(viewInfoId == R.id.mine_quote) {
            // Logged-in users go straight to the quotes page. Others log in first, and
            // onMineQuoteLoginResult then only reloads user info rather than opening the page.
            if(SingleManager.getUserInfo().isLogin()) {
                String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index");
                CommonWebViewActivity.start(getContext(), "", url);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                ((BaseActivity) mActivity).startActivityForResult(intent, this::onMineQuoteLoginResult);
            }
        } else if(viewInfoId == R.id.activityCenter) {
            CommonWebViewActivity.start(getContext(), "",
                    HttpDomainPath.buildWebUrl("/webapp/market/other-ad.html#/ad-list"));
        } else if(viewInfoId == R.id.couponCenter) {
            CommonWebViewActivity.start(getContext(), "",
                    HttpDomainPath.buildWebUrl("/webapp/market/reward-center.html#/"));
        } else if(viewInfoId == R.id.inviteFriend) {
            // Only reachable when updateViews has shown the row, which requires a non-empty
            // inviteUrl.
            CommonWebViewActivity.start(getContext(), "", inviteUrl);
        } else if(viewInfoId == R.id.setting) {
            SettingsActivity.launch(mActivity);
        } else if (viewInfoId == R.id.help_center) {
            CommonWebViewActivity.start(requireContext(), "", HttpDomainPath.buildWebUrl("/webapp/market/help.html"));
        } else if (viewInfoId == R.id.mine_questionnaire) {
            CommonWebViewActivity.start(requireContext(), "", HttpDomainPath.buildWebUrl("/hqzx/market/risk-assessment.html"));
        } else if (viewInfoId == R.id.mine_w8Confirm) {
            String w8Url = HttpDomainPath.buildWebUrl("/acct/open-account-hk/re-sign-w8.html ");
            CommonWebViewActivity.start(getContext(), "", w8Url);
        } else if (viewInfoId == R.id.online_service_tv) {
            // Picks one of three routes by substring. The first marker plus a non-empty IM key
            // opens the in-app service screen, the second marker opens the link externally, and
            // anything else goes to the common web view.
            String onlineUrl = ConfigRepository.INSTANCE.getOrganizationInfo().getOnlineServiceUrl();
            if (!TextUtils.isEmpty(onlineUrl)) {
                String imKey = ConfigRepository.INSTANCE.getOrganizationInfo().getImUserKey();
                if (onlineUrl.contains(".udesk") && !TextUtils.isEmpty(imKey)) {
                    OnlineServiceActivity.start(requireContext(), onlineUrl, imKey);
                } else if (onlineUrl.contains("weixin")) {
                    WeixinOpener.openInExplorer(requireActivity(), onlineUrl);
                } else {
                    CommonWebViewActivity.start(requireContext(), "", onlineUrl);
                }
            }
        } else if (viewInfoId == R.id.tv_switch_account) {
            // The instanceof check is needed because the result-callback API exists only on
            // BaseActivity. For any other host the tap does nothing.
            if (requireActivity() instanceof BaseActivity) {
                SwitchAccountActivity.startForResult((BaseActivity) requireActivity(), this::onSwitchAccountResult);
            }
        } else if (viewInfoId == R.id.tv_logout) {
            // Logout runs only from the confirm button. Cancel passes a null action, so the dialog
            // just closes.
            Tip.showBasicDialog(requireActivity(), "", getString(R.string.exit), getString(R.string.confirm), this::logout, getString(R.string.cancel), null, true);
        }
    }

    /**
     * After logging out, a guest login is started. refreshFromCallback is handed to logout so the
     * screen redraws in its logged-out state once logout reports back.
     */
    private void logout() {
        UserUtil.logout(true, this::refreshFromCallback);
        UserUtil.guestLogin();
    }

    /**
     * Returns null as the Kotlin Unit value so this method can be passed where a Unit-returning
     * function is expected.
     */
    private Unit refreshFromCallback() {
        updateViews();
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, SafetyUtil.rsaEncrypt(TAG));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in initBaseView, so the badge manager does not keep the destroyed
        // view's icon.
        MessageBadgeManager.getInstance().detach(messageIcon);
    }

    @Override
    protected void onSkinChanged(boolean dark) {
        super.onSkinChanged(dark);
        // The background was set in code from the current theme, so it has to be reapplied when
        // the skin changes.
        refreshLayout.setBackgroundColor(ResUtils.getColorFromTop(R.color.grayBackground));
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if(isVisible && SingleManager.getUserInfo().isLogin()) {
            loadUserInfo();
        }
        if (isVisible) {
            if (ThemeManager.getInstance().isLightTheme()) {
                UIUtil.lightMode(mActivity);
            } else {
                UIUtil.darkMode(mActivity);
            }
            updateViews();
        }
    }

    /**
     * A single dialog instance is made here. This method also registers the click listener for the
     * security-code row.
     */
    private void initSecurityCodeDialog() {
        securityCodeDialog = new FlowSecurityCodeDialog();
        securityCodeView.setOnClickListener(this);
    }

    private void showSecurityCodeDialog() {
        // Without a stored token there is nothing to show, and the tap is ignored.
        if(TextUtils.isEmpty(SingleManager.getUserInfo().getSwToken())) {
            return;
        }
        if (securityCodeDialog.isAdded()) {
            return;
        }
        securityCodeDialog.show(getChildFragmentManager(), "flowSecurityCodeDialog");
        // Runs the pending show immediately, so a rapid second tap already sees isAdded as true.
        getChildFragmentManager().executePendingTransactions();
    }

    private void updateSecurityCodeVisibility() {
        // Returns early when the row view was never bound, because updateViews can be reached from
        // result and logout callbacks.
        if(securityCodeView == null) {
            return;
        }
        boolean supportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_EMBEDDED_OLDTOKEN);
        boolean isValidToken = !TextUtils.isEmpty(SingleManager.getUserInfo().getSwToken());
        boolean isLogin = SingleManager.getUserInfo().isLogin();
        // The row appears only when all three conditions hold: logged in, the embedded old-token
        // feature on, and a non-empty token.
        securityCodeView.setVisibility((isLogin && supportFeature && isValidToken) ? View.VISIBLE : View.GONE);
    }
}
