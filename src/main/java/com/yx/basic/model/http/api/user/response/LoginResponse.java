/*
 * Holds what a login returns: the session token, the user's contact details, the current client,
 * OTP needs and a list of Client entries. The nested FundAccount class classifies a fund account
 * from its assetProp, its accountType and its comma-separated business types, while
 * UserQuotationVOList holds one QuotePermission per market. Most values are read-only, but
 * loginInputAccount, loginMode and a Client's select flag can be changed after the object is
 * built.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import com.yx.basic.model.http.api.user.QuotePermission;
import java.util.List;

/**
 * A logged-in session: its token and the user, clients and fund accounts it gives access to.
 */
@Keep
public class LoginResponse {
    /**
     * token, expiration and uuid are returned unchanged, and nothing here checks expiry.
     */
    private String token;
    private long expiration;
    private long uuid;
    private String areaCode;
    private String phoneNumber;
    private String email;
    private String clientId;
    /**
     * Together with loginMode, one of the only two top-level fields with setters, so both can be
     * filled in after the rest of the object is built.
     */
    private String loginInputAccount;
    private int loginMode;
    private boolean needOtpAuth;
    /**
     * Returned as stored and may be null, so check it before use.
     */
    private List<String> otpTypes;
    /**
     * Returned as stored and may be null or empty; within each Client, only select can be changed.
     */
    private List<Client> userClientInfolist;
    private boolean loginPassword;

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getUuid() {
        return uuid;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLoginInputAccount() {
        return loginInputAccount;
    }

    public void setLoginInputAccount(String loginInputAccount) {
        this.loginInputAccount = loginInputAccount;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public boolean isNeedOtpAuth() {
        return needOtpAuth;
    }

    public List<String> getOtpTypes() {
        return otpTypes;
    }

    public List<Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    /** Whether the user has a login password set. */
    public boolean isLoginPassword() {
        return loginPassword;
    }

    /**
     * One client (trading customer) the login user may act as.
     */
    @Keep
    public static class Client {
        private String clientId;
        private String clientName;
        private String clientAccCode;
        private String email;
        private String jumpSecretKey;
        private String jumpSite;
        private String swToken;
        private boolean select;

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public String getClientAccCode() {
            return clientAccCode;
        }

        public String getEmail() {
            return email;
        }

        public String getJumpSecretKey() {
            return jumpSecretKey;
        }

        public String getJumpSite() {
            return jumpSite;
        }

        public String getSwToken() {
            return swToken;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * A fund account; accountBusinessType lists its business types, comma separated (302 US option, 600 US short, 700 daily margin).
     */
    @Keep
    public static class FundAccount {
        /**
         * fundAccount, assetProp and accountBusinessType have setters, so the inputs to the checks
         * below can change after parsing, and each check reads the current value.
         */
        private String fundAccount;
        private String accountType;
        private String assetProp;
        private String accountBusinessType;
        private String fundAccountStatus;
        private boolean authStatus;

        public String getFundAccount() {
            return fundAccount;
        }

        public void setFundAccount(String fundAccount) {
            this.fundAccount = fundAccount;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getAssetProp() {
            return assetProp;
        }

        public void setAssetProp(String assetProp) {
            this.assetProp = assetProp;
        }

        public String getAccountBusinessType() {
            return accountBusinessType;
        }

        public void setAccountBusinessType(String accountBusinessType) {
            this.accountBusinessType = accountBusinessType;
        }

        public String getFundAccountStatus() {
            return fundAccountStatus;
        }

        public boolean isAuthStatus() {
            return authStatus;
        }

        /**
         * Splits on commas and trims each part before an exact, case-sensitive comparison, and
         * returns false when either string is null. For example, "302, 700" splits to "302" and "
         * 700", which trims to "700" and so matches "700", while "70" matches nothing.
         */
        public boolean containBusinessType(String type) {
            if (accountBusinessType == null || type == null) {
                return false;
            }
            // An empty accountBusinessType splits to a single empty part, which only an empty type
            // would match.
            for (String t : accountBusinessType.split(",")) {
                if (type.equals(t.trim())) {
                    return true;
                }
            }
            return false;
        }
        
        public boolean isMargin() {
            // Calling equalsIgnoreCase on the literal makes a null assetProp give false instead of
            // throwing, and a lowercase "m" also counts.
            return "M".equalsIgnoreCase(assetProp);
        }
        
        public boolean isDailyMargin() {
            // Needs both checks, so assetProp "M" with "302,700" gives true, while "C" with "700"
            // gives false.
            return isMargin() && containBusinessType("700");
        }
        
        public boolean isOption() {
            // Depends only on the business types, not on assetProp or accountType.
            return containBusinessType("302");
        }
        
        public boolean isCrypto() {
            // Like isMargin, this check handles null and ignores case.
            return "CRYPTO".equalsIgnoreCase(accountType);
        }
        
        public boolean isFuture() {
            // An account cannot pass both this check and isCrypto, since accountType holds a
            // single value.
            return "FUTURE".equalsIgnoreCase(accountType);
        }
    }

    /**
     * The user's quote levels per market.
     */
    @Keep
    public static class UserQuotationVOList {
        /**
         * Each permission may be null, and the getters return them as stored.
         */
        private QuotePermission hkQuotePermission;
        private QuotePermission usQuotePermission;
        private QuotePermission usdaQuotePermission;
        private QuotePermission usaNationQuotePermission;

        public QuotePermission getHkQuotePermission() {
            return hkQuotePermission;
        }

        public QuotePermission getUsQuotePermission() {
            return usQuotePermission;
        }

        public QuotePermission getUsdaQuotePermission() {
            return usdaQuotePermission;
        }

        public QuotePermission getUsaNationQuotePermission() {
            return usaNationQuotePermission;
        }
    }
}
