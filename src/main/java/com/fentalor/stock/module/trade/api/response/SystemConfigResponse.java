package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** A server setting: its key and content (text or JSON), and the password rule tips some settings carry. */
@Keep
public class SystemConfigResponse {
    private String configKey;
    private String content;
    private String pwdRuleTips;

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPwdRuleTips() {
        return pwdRuleTips;
    }

    public void setPwdRuleTips(String pwdRuleTips) {
        this.pwdRuleTips = pwdRuleTips;
    }
}
