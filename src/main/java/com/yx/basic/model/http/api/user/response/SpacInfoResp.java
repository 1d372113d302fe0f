/*
 * Read-only SPAC eligibility state: a licence flag, risk-assessment pass, expiry and level-5
 * flags, a numeric answer status, and PI pass and expiry flags.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The user's eligibility for SPAC trading.
 */
@Keep
public class SpacInfoResp {
    private boolean noLicensed;
    private boolean riskAssessPass;
    private boolean riskAssessExpired;
    private boolean riskAssessLv5;
    /**
     * The only non-boolean value here; its codes are not interpreted here, so callers compare it
     * with the server's values.
     */
    private int answerStatus;
    private boolean piPassed;
    private boolean piExpired;

    /**
     * Boolean getters in this class use a get prefix, not is.
     */
    public boolean getNoLicensed() {
        return noLicensed;
    }

    public boolean getRiskAssessPass() {
        return riskAssessPass;
    }

    public boolean getRiskAssessExpired() {
        return riskAssessExpired;
    }

    public boolean getRiskAssessLv5() {
        return riskAssessLv5;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public boolean getPiPassed() {
        return piPassed;
    }

    public boolean getPiExpired() {
        return piExpired;
    }
}
