/*
 * Extends the login data with the user's profile, display settings, trade-password state, fund
 * accounts and quote permissions, all read-only through getters. Fields without an initializer
 * stay null, false or 0 until the response fills them. The boxed Integer settings stay null when
 * absent, whereas the int fields fall back to 0, so the two kinds can't be told apart from a real
 * zero in the same way.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import com.yx.basic.model.http.api.user.QuotePermission;
import java.util.List;

/**
 * The full user info: login data plus profile, settings, quote permissions and fund accounts.
 */
@Keep
public class UserInfoResponse extends LoginResponse {
    private long xUid;
    private String nickname;
    private String avatar;
    private String profile;
    private String inviteCode;
    private String userAutograph;
    private int userRoleType;
    private int userType;
    private int extendStatus;
    /**
     * The boxed type lets an absent HK setting read as null rather than 0; assigning
     * getLanguageHk() to an int throws NullPointerException when it is null.
     */
    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;
    private boolean tradePassword;
    private boolean bindWeChat;
    private boolean financialProfessional;
    private String fundAccount;
    private String cryptoFundAccount;
    /**
     * Each entry reuses LoginResponse's FundAccount type.
     */
    private List<LoginResponse.FundAccount> accountStatusInfoList;
    private List<QuotePermission> userQuotationList;
    private UserQuotationVOList highestUserQuotationVOList;
    private String swToken;
    private String swTokenSecret;
    private String authMode;
    /**
     * These three are boxed like the HK settings, so they are null when absent; check them before
     * unboxing.
     */
    private Integer tradeUnlockTime;
    private Integer resetTradePasswordNotice;
    private Integer unlockTradePasswordNotice;
    /**
     * The field name is capitalised; its getter is isBCANStatementAgreed().
     */
    private boolean BCANStatementAgreed;

    /**
     * Returns the primitive, so a response without the value gives 0, not null.
     */
    public long getXUid() {
        return xUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProfile() {
        return profile;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /** The name the user signs with, as on the identity document. */
    public String getUserAutograph() {
        return userAutograph;
    }

    public int getUserRoleType() {
        return userRoleType;
    }

    public int getUserType() {
        return userType;
    }

    public int getExtendStatus() {
        return extendStatus;
    }

    /**
     * May return null; see the boxed settings above.
     */
    public Integer getLanguageHk() {
        return languageHk;
    }

    public Integer getLineColorHk() {
        return lineColorHk;
    }

    public Integer getQuoteChartHk() {
        return quoteChartHk;
    }

    public boolean isTradePassword() {
        return tradePassword;
    }

    public boolean isBindWeChat() {
        return bindWeChat;
    }

    public boolean isFinancialProfessional() {
        return financialProfessional;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public String getCryptoFundAccount() {
        return cryptoFundAccount;
    }

    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return accountStatusInfoList;
    }

    public List<QuotePermission> getUserQuotationList() {
        return userQuotationList;
    }

    public UserQuotationVOList getHighestUserQuotationVOList() {
        return highestUserQuotationVOList;
    }

    public String getSwToken() {
        return swToken;
    }

    public String getSwTokenSecret() {
        return swTokenSecret;
    }

    public String getAuthMode() {
        return authMode;
    }

    public boolean isBCANStatementAgreed() {
        return BCANStatementAgreed;
    }

    public Integer getTradeUnlockTime() {
        return tradeUnlockTime;
    }

    public Integer getResetTradePasswordNotice() {
        return resetTradePasswordNotice;
    }

    public Integer getUnlockTradePasswordNotice() {
        return unlockTradePasswordNotice;
    }
}
