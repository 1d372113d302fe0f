/*
 * Holds the current user's session and profile, restored from and written back to the preferences
 * as Gson JSON. Login data enters through setLogin, which also copies profile fields when given a
 * UserInfoResponse. saveUserInfo merges a later server reply, and notifyChange saves the record
 * and posts a change event. Most setters write the whole record back at once, while token,
 * expiration, area code and the trade-login and token-check flags change only in memory until the
 * next save. The account and quote queries read the kept fund-account and quotation lists, leaving
 * out closed accounts and matching markets by account type or business type.
 */
package com.yx.basic.common;

import android.text.TextUtils;

import com.yx.basic.model.http.api.user.QuotePermission;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user: login token, profile, settings, fund accounts and quote levels. Kept as JSON
 * in the preferences; changes are told on the RxBus as {@link UserManager.UserChangeEvent}.
 */
public class UserInfo {

    /**
     * The whole record lives under this one key; restore and save both use it.
     */
    static final String KEY_USER_INFO = "key_current_user_info";
    /**
     * getXUid reads the long stored under this key whenever xUid is 0.
     */
    private static final String KEY_GUEST_X_UID = "key_user_x_uid";

    private String token;
    private long expiration;
    private long uuid;
    private long xUid;
    private String areaCode;
    private String phoneNumber;
    private String email;
    private String clientId;
    private String loginInputAccount;
    private String loginUserId;
    private List<LoginResponse.Client> userClientInfolist;
    private String nickname;
    private String avatar;
    private String profile;
    private String inviteCode;
    private String parentInvitationCode;
    private String userAutograph;
    private String userQuotaInfo;
    private int userRoleType;
    private int userType;
    private int extendStatus;
    /**
     * This initializer also applies when Gson restores a record without this field, because the
     * class has a no-argument constructor.
     */
    private int languageHk = 2;
    private int lineColorHk;
    private int chartType;
    private boolean tradePassword;
    private boolean loginPassword;
    private boolean bindWeChat;
    private boolean financialProfessional;
    private boolean tradeLogin;
    private boolean notCheckToken;
    private boolean firstLoginDevice;
    private boolean authStatus;
    private boolean BCANStatementAgreed;
    private boolean confirmQuoteStatement;
    private boolean jumpOpenAccount;
    private int loginBind;
    private int bindLoginToken;
    private String fundAccount;
    private String cryptoFundAccount;
    private List<LoginResponse.FundAccount> accountStatusInfoList;
    private List<QuotePermission> userQuotationList;
    private LoginResponse.UserQuotationVOList highestUserQuotationVOList;
    private String swToken;
    private String swTokenSecret;
    private String authMode;
    private int tradeUnlockTime;
    private int resetTradePasswordNotice;
    private int unlockTradePasswordNotice;

    /** The user kept in the preferences, or a visitor. */
    static UserInfo restore() {
        String json = SharedPrefsUtils.getTools().getString(KEY_USER_INFO);
        if (!TextUtils.isEmpty(json)) {
            try {
                // Gson fills fields by name, so fields absent from older JSON keep their Java
                // defaults.
                UserInfo info = SingleManager.getGson().fromJson(json, UserInfo.class);
                // fromJson returns null for a JSON null, which is treated like an empty record.
                if (info != null) {
                    return info;
                }
            } catch (RuntimeException ignored) {
                // a broken record counts as no user
            }
        }
        // An empty or unreadable record gives a new object whose token is null, so isLogin is
        // false.
        return new UserInfo();
    }

    /** Writes this user to the preferences. */
    public void save() {
        // Every field is serialized, token and the sw token pair included, so each call rewrites
        // the whole record.
        SharedPrefsUtils.getTools().saveString(KEY_USER_INFO, SingleManager.getGson().toJson(this));
    }

    /** Saves and tells the RxBus that the user changed. */
    public void notifyChange() {
        // Saving before posting keeps the stored record in step with the state the event carries;
        // the event's login flag is read after the change.
        save();
        SingleManager.getRxBus().post(new UserManager.UserChangeEvent(this, isLogin()));
    }

    /** Takes the login data (token, ids, contact, clients). */
    void setLogin(LoginResponse login) {
        // Each field is overwritten as given, so a null in the response clears the kept value.
        // This differs from the null checks in saveUserInfo's merge branch.
        token = login.getToken();
        expiration = login.getExpiration();
        uuid = login.getUuid();
        areaCode = login.getAreaCode();
        phoneNumber = login.getPhoneNumber();
        email = login.getEmail();
        clientId = login.getClientId();
        loginInputAccount = login.getLoginInputAccount();
        userClientInfolist = login.getUserClientInfolist();
        loginPassword = login.isLoginPassword();
        // A UserInfoResponse also carries profile data, so it is copied too, and loginPassword is
        // read from the same object again.
        if (login instanceof UserInfoResponse) {
            copyInfo((UserInfoResponse) login);
        }
    }

    private void copyInfo(UserInfoResponse r) {
        // List and string fields are taken as references and overwritten even when null.
        xUid = r.getXUid();
        nickname = r.getNickname();
        avatar = r.getAvatar();
        profile = r.getProfile();
        inviteCode = r.getInviteCode();
        userAutograph = r.getUserAutograph();
        userRoleType = r.getUserRoleType();
        userType = r.getUserType();
        extendStatus = r.getExtendStatus();
        // Boxed settings keep the current value when the server sends none; e.g. a null
        // getLanguageHk leaves a fresh object's languageHk at 2.
        if (r.getLanguageHk() != null) languageHk = r.getLanguageHk();
        if (r.getLineColorHk() != null) lineColorHk = r.getLineColorHk();
        if (r.getQuoteChartHk() != null) chartType = r.getQuoteChartHk();
        tradePassword = r.isTradePassword();
        loginPassword = r.isLoginPassword();
        bindWeChat = r.isBindWeChat();
        financialProfessional = r.isFinancialProfessional();
        fundAccount = r.getFundAccount();
        cryptoFundAccount = r.getCryptoFundAccount();
        accountStatusInfoList = r.getAccountStatusInfoList();
        userQuotationList = r.getUserQuotationList();
        highestUserQuotationVOList = r.getHighestUserQuotationVOList();
        swToken = r.getSwToken();
        swTokenSecret = r.getSwTokenSecret();
        authMode = r.getAuthMode();
        // This must follow the fundAccount and accountStatusInfoList assignments above, since
        // currentFundAccount reads both. With no matching account the result is false.
        authStatus = currentFundAccount() != null && currentFundAccount().isAuthStatus();
        BCANStatementAgreed = r.isBCANStatementAgreed();
        if (r.getTradeUnlockTime() != null) tradeUnlockTime = r.getTradeUnlockTime();
        if (r.getResetTradePasswordNotice() != null) resetTradePasswordNotice = r.getResetTradePasswordNotice();
        if (r.getUnlockTradePasswordNotice() != null) unlockTradePasswordNotice = r.getUnlockTradePasswordNotice();
    }

    /** Takes the full user info from the server and tells the change. */
    public void saveUserInfo(UserInfoResponse response) {
        // A null reply changes nothing and posts no event.
        if (response == null) {
            return;
        }
        // With a token the reply counts as a new login and every login field is replaced. Without
        // one, only profile data is merged, and the ids and contact fields change only when the
        // reply has a value: uuid 0 and null strings count as absent.
        if (!TextUtils.isEmpty(response.getToken())) {
            setLogin(response);
        } else {
            copyInfo(response);
            if (response.getUuid() != 0) uuid = response.getUuid();
            if (response.getAreaCode() != null) areaCode = response.getAreaCode();
            if (response.getPhoneNumber() != null) phoneNumber = response.getPhoneNumber();
            if (response.getEmail() != null) email = response.getEmail();
        }
        // Both branches end here, so each non-null reply is saved and announced.
        notifyChange();
    }

    /** Logs the user out: everything but the language and colour settings is dropped. */
    public void clearUserInfo() {
        // A new object is built instead of clearing this one, and only the three display settings
        // carry over. E.g. a languageHk of 1 stays 1 after logout, while the token, accounts and
        // quote levels fall back to defaults.
        UserInfo empty = new UserInfo();
        empty.languageHk = languageHk;
        empty.lineColorHk = lineColorHk;
        empty.chartType = chartType;
        // The visitor is handed to SingleManager before notifyChange, so the saved record and the
        // event both describe it; this old object is left as it was.
        SingleManager.setUserInfo(empty);
        empty.notifyChange();
    }

    /** True when this user matches the login in the settings the server keeps per user (a login without them matches). */
    public boolean compareSetting(LoginResponse login) {
        // A plain LoginResponse carries no settings, so it counts as matching.
        if (!(login instanceof UserInfoResponse)) {
            return true;
        }
        UserInfoResponse r = (UserInfoResponse) login;
        // Only values the server sent are compared. E.g. a server languageHk of 1 against a local
        // 2 gives false, while a null line colour is skipped.
        return !((r.getLanguageHk() != null && r.getLanguageHk() != languageHk)
                || (r.getLineColorHk() != null && r.getLineColorHk() != lineColorHk)
                || (r.getQuoteChartHk() != null && r.getQuoteChartHk() != chartType));
    }

    public boolean isLogin() {
        // Login state rests on the token alone; expiration is not checked here.
        return !TextUtils.isEmpty(token);
    }

    public boolean isVisitor() {
        return !isLogin();
    }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getExpiration() { return expiration; }
    public void setExpiration(long expiration) { this.expiration = expiration; }
    public long getUuid() { return uuid; }
    /**
     * setUuid saves at once, while setToken and setExpiration above do not.
     */
    public void setUuid(long uuid) { this.uuid = uuid; save(); }

    /** The user's id; a visitor's is the guest id of the guest login. */
    public long getXUid() {
        // An xUid of 0 means none came from the server, so the guest id under KEY_GUEST_X_UID is
        // used.
        return xUid != 0 ? xUid : SharedPrefsUtils.getTools().getLong(KEY_GUEST_X_UID);
    }

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; save(); }

    /** The phone number with its middle digits masked. */
    public String getEncryptPhoneNumber() {
        String p = phoneNumber;
        // Strings shorter than 7 characters, and null, come back unmasked.
        if (p == null || p.length() < 7) {
            return p;
        }
        // The first 3 characters stay, then stars, then the last 4 when longer than 8 or the last
        // 3 otherwise. E.g. 12345678901 gives 123****8901, and 1234567 gives 123*567.
        int keep = p.length() > 8 ? 4 : 3;
        StringBuilder sb = new StringBuilder(p.substring(0, 3));
        for (int i = 3; i < p.length() - keep; i++) sb.append('*');
        return sb.append(p.substring(p.length() - keep)).toString();
    }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; save(); }
    public String getClientId() { return clientId; }
    public String getLoginInputAccount() { return loginInputAccount; }
    public String getLoginUserId() { return loginUserId; }
    public List<LoginResponse.Client> getUserClientInfolist() { return userClientInfolist; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getProfile() { return profile; }
    public String getInviteCode() { return inviteCode; }
    public String getParentInvitationCode() { return parentInvitationCode; }
    public void setParentInvitationCode(String code) { parentInvitationCode = code; save(); }
    public String getUserAutograph() { return userAutograph; }
    public String getUserQuotaInfo() { return userQuotaInfo; }
    public void setUserQuotaInfo(String info) { userQuotaInfo = info; save(); }
    public int getUserRoleType() { return userRoleType; }

    /** Organisation (institution) account. */
    public boolean isOrg() { return userType == 2; }

    /** Professional investor. */
    public boolean isProUser() { return financialProfessional; }

    public int getExtendStatus() { return extendStatus; }
    public void setExtendStatus(int extendStatus) { this.extendStatus = extendStatus; save(); }
    public int getLanguageHk() { return languageHk; }
    public void setLanguageHk(int languageHk) { this.languageHk = languageHk; save(); }
    public int getLineColorHk() { return lineColorHk; }
    public void setLineColorHk(int lineColorHk) { this.lineColorHk = lineColorHk; save(); }
    public int getChartType() { return chartType; }
    public boolean isTradePassword() { return tradePassword; }
    public void setTradePassword(boolean tradePassword) { this.tradePassword = tradePassword; save(); }
    /**
     * Also true when bit 0 of extendStatus is set, e.g. extendStatus 3 counts even when
     * loginPassword is false.
     */
    public boolean isSetLoginPwd() { return loginPassword || (extendStatus & 0x0001) != 0; }
    public boolean isBindWeChat() { return bindWeChat; }
    public boolean isBindPhone() { return !TextUtils.isEmpty(phoneNumber); }
    public boolean isFinancialProfessional() { return financialProfessional; }
    public boolean isTradeLogin() { return tradeLogin; }
    public void setTradeLogin(boolean tradeLogin) { this.tradeLogin = tradeLogin; }
    public void setNotCheckToken(boolean notCheckToken) { this.notCheckToken = notCheckToken; }
    public boolean isNotCheckToken() { return notCheckToken; }
    public boolean isFirstLoginDevice() { return firstLoginDevice; }
    public boolean isAuthStatus() { return authStatus; }
    public boolean isBCANStatementAgreed() { return BCANStatementAgreed; }
    public boolean isConfirmQuoteStatement() { return confirmQuoteStatement; }
    public boolean isJumpOpenAccount() { return jumpOpenAccount; }
    public int getLoginBind() { return loginBind; }
    public void setLoginBind(int loginBind) { this.loginBind = loginBind; save(); }
    public int getBindLoginToken() { return bindLoginToken; }
    public void setBindLoginToken(int bindLoginToken) { this.bindLoginToken = bindLoginToken; save(); }
    public String getFundAccount() { return fundAccount; }
    public String getCryptoFundAccount() { return cryptoFundAccount; }
    public String getSwToken() { return swToken; }
    public void setSwToken(String swToken) { this.swToken = swToken; save(); }
    public String getSwTokenSecret() { return swTokenSecret; }
    public void setSwTokenSecret(String swTokenSecret) { this.swTokenSecret = swTokenSecret; save(); }
    public String getAuthMode() { return authMode; }
    public int getTradeUnlockTime() { return tradeUnlockTime; }
    public void setTradeUnlockTime(int minutes) { tradeUnlockTime = minutes; save(); }
    public int getResetTradePasswordNotice() { return resetTradePasswordNotice; }
    public void setResetTradePasswordNotice(int v) { resetTradePasswordNotice = v; save(); }
    public int getUnlockTradePasswordNotice() { return unlockTradePasswordNotice; }
    public void setUnlockTradePasswordNotice(int v) { unlockTradePasswordNotice = v; save(); }

    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        // Never null: an empty new list is returned when none is kept, so the loops below need no
        // null check. Otherwise the kept list itself is returned.
        return accountStatusInfoList == null ? new ArrayList<>() : accountStatusInfoList;
    }

    /** Securities accounts that are not closed. */
    public List<LoginResponse.FundAccount> getAvailableFundAccountList() {
        List<LoginResponse.FundAccount> list = new ArrayList<>();
        for (LoginResponse.FundAccount a : getAccountStatusInfoList()) {
            // Crypto accounts and any account whose status equals "D", ignoring case, are left
            // out.
            if (!a.isCrypto() && !"D".equalsIgnoreCase(a.getFundAccountStatus())) list.add(a);
        }
        return list;
    }

    /** Crypto accounts that are not closed. */
    public List<LoginResponse.FundAccount> getAvailableCryptosFundAccountList() {
        List<LoginResponse.FundAccount> list = new ArrayList<>();
        for (LoginResponse.FundAccount a : getAccountStatusInfoList()) {
            if (a.isCrypto() && !"D".equalsIgnoreCase(a.getFundAccountStatus())) list.add(a);
        }
        return list;
    }

    public boolean isOpenedAccount() {
        // Either a bound fundAccount or any open securities account is enough.
        return !TextUtils.isEmpty(fundAccount) || !getAvailableFundAccountList().isEmpty();
    }

    public boolean isHasBindFundAccount() {
        return !TextUtils.isEmpty(fundAccount);
    }

    public boolean isOpenedCryptosAccount() {
        return !TextUtils.isEmpty(cryptoFundAccount) || !getAvailableCryptosFundAccountList().isEmpty();
    }

    /** The account in use, or null. */
    public LoginResponse.FundAccount currentFundAccount() {
        // Matched by number with TextUtils.equals, so a null fundAccount matches an entry whose
        // number is also null. The first match wins, and closed accounts are not filtered out.
        for (LoginResponse.FundAccount a : getAccountStatusInfoList()) {
            if (TextUtils.equals(a.getFundAccount(), fundAccount)) return a;
        }
        return null;
    }

    private static boolean ofMarket(LoginResponse.FundAccount a, String market) {
        // A null market matches every account. Otherwise the account type is compared ignoring
        // case, or the upper-cased market is looked up in the business types; e.g. "hk" matches
        // type hk or HK, or business type HK.
        return market == null || market.equalsIgnoreCase(a.getAccountType()) || a.containBusinessType(market.toUpperCase());
    }

    public boolean currentIsDailyMarginAccount() {
        LoginResponse.FundAccount a = currentFundAccount();
        return a != null && a.isDailyMargin();
    }

    public boolean currentIsHKDailyMarginAccount() {
        LoginResponse.FundAccount a = currentFundAccount();
        return a != null && a.isDailyMargin() && ofMarket(a, "hk");
    }

    public boolean currentIsUSDailyMarginAccount() {
        LoginResponse.FundAccount a = currentFundAccount();
        return a != null && a.isDailyMargin() && ofMarket(a, "us");
    }

    public boolean currentIsUSOptionAccount() {
        LoginResponse.FundAccount a = currentFundAccount();
        return a != null && a.isOption() && ofMarket(a, "us");
    }

    public boolean currentIsUSShortAccount() {
        LoginResponse.FundAccount a = currentFundAccount();
        // A short-selling account is a margin account whose business types include SHORT.
        return a != null && a.isMargin() && a.containBusinessType("SHORT") && ofMarket(a, "us");
    }

    /** Whether the user has a day-margin account for the market. */
    public boolean isIntradayAccount(String market) {
        // Unlike the currentIs checks, this scans every open securities account, not only the one
        // in use.
        for (LoginResponse.FundAccount a : getAvailableFundAccountList()) {
            if (a.isDailyMargin() && ofMarket(a, market)) return true;
        }
        return false;
    }

    public boolean isOpenedDailyMarginAccount() {
        return isIntradayAccount(null);
    }

    public boolean isOpenedHKDailyMarginAccount() {
        return isIntradayAccount("hk");
    }

    private String accountOf(String market, int kind) {
        for (LoginResponse.FundAccount a : getAvailableFundAccountList()) {
            // kind picks the test: 0 day-margin, 1 option, and any other value a margin account
            // with business type SHORT. The first open securities account that passes and matches
            // the market gives the number.
            boolean match = kind == 0 ? a.isDailyMargin() : kind == 1 ? a.isOption() : a.isMargin() && a.containBusinessType("SHORT");
            if (match && ofMarket(a, market)) return a.getFundAccount();
        }
        return null;
    }

    /** Number of the HK day-margin account, or null. */
    public String getHkDailyMarginFundAccount() {
        return accountOf("hk", 0);
    }

    /** Number of the US option account, or null. */
    public String getUsOptionFundAccount() {
        return accountOf("us", 1);
    }

    /** Number of the US short-selling account, or null. */
    public String getUsShortFundAccount() {
        return accountOf("us", 2);
    }

    public boolean isOpenedUSOption() {
        return getUsOptionFundAccount() != null;
    }

    public boolean isOpenedUSShortAccount() {
        return getUsShortFundAccount() != null;
    }

    /** Whether the user has an option account for the market. */
    public boolean isOptionAccount(String market) {
        for (LoginResponse.FundAccount a : getAvailableFundAccountList()) {
            if (a.isOption() && ofMarket(a, market)) return true;
        }
        return false;
    }

    private static int level(QuotePermission p) {
        // A missing permission counts as level 0.
        return p == null ? 0 : p.getLevel();
    }

    /** The quote level now granted for the market (0 when none). */
    public int getQuotePermission(String market) {
        if (userQuotationList != null && market != null) {
            for (QuotePermission p : userQuotationList) {
                // The first entry whose market matches, ignoring case, gives the level; later
                // duplicates are not read.
                if (market.equalsIgnoreCase(p.getMarket())) return p.getLevel();
            }
        }
        return 0;
    }

    /** The highest quote level the user has bought for the market. */
    public int getHighestQuotePermission(String market) {
        LoginResponse.UserQuotationVOList h = highestUserQuotationVOList;
        if (h != null && market != null) {
            // Only these four markets have a highest-level slot. For any other market, or when the
            // highest list is missing, the current level from getQuotePermission is returned.
            switch (market.toLowerCase()) {
                case "hk": return level(h.getHkQuotePermission());
                case "us": return level(h.getUsQuotePermission());
                case "usda": return level(h.getUsdaQuotePermission());
                case "usnation": return level(h.getUsaNationQuotePermission());
                default: break;
            }
        }
        return getQuotePermission(market);
    }

    public LoginResponse.UserQuotationVOList getHighestUserQuotationVOList() { return highestUserQuotationVOList; }
    public int getHKQuotePermission() { return getQuotePermission("hk"); }
    public int getUSQuotePermission() { return getQuotePermission("us"); }
    public int getHSQuotePermission() { return getQuotePermission("hs"); }
    public int getUSDAQuotePermission() { return getQuotePermission("usda"); }
    public int getUSOQuotePermission() { return getQuotePermission("usoption"); }
    public int getUSIndexQuotePermission() { return getQuotePermission("usindex"); }
    public int getHighestUSIndexQuotePermission() { return getHighestQuotePermission("usindex"); }

    /** The market's level was taken away (used on another device): now below the bought level. */
    public boolean isPermissionKickOut(String market) {
        // E.g. a bought level of 2 with a current level of 1 gives true; equal levels give false.
        return getQuotePermission(market) < getHighestQuotePermission(market);
    }

    public boolean isUsIndexPermissionKickOut() {
        return isPermissionKickOut("usindex");
    }

    public boolean hasUsNationPermission() {
        return getQuotePermission("usnation") > 0;
    }

    public boolean hasUsNasdaqPermission() {
        // A US level of 2 or more counts here.
        return getUSQuotePermission() >= 2;
    }

    /** Both the Nasdaq and the national US quotes. */
    public boolean isAllUSQuoteAccess() {
        return hasUsNasdaqPermission() && hasUsNationPermission();
    }
}
