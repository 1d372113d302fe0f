/*
 * UAT Environment held as a single shared instance that returns fixed HTTPS base URLs, mostly on
 * port 6443, for each backend service. The quote info domain is the exception: it checks the
 * STOCK_QUOTE_UAT feature on every call and returns the production host unless that feature is
 * enabled.
 */
package com.yx.basic.model.http.env;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

/**
 * uat环境
 */
public final class EnvUat extends Environment {

    public static final EnvUat INSTANCE = new EnvUat();

    private EnvUat(){
        super(null);
    }

    @Override
    public String getJyCenterDomain() {
        return "https://jy-uat.service-a.example:6443";
    }

    @Override
    public String getJyBrokerCenterDomain() {
        return "https://jy-broker-uat.service-a.example:6443";
    }

    @Override
    public String getQuoteInfoCenterDomain() {
        // 未开启行情uat特性时使用正式地址
        if(!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_QUOTE_UAT)){
            return "https://hz.service-a.example";
        }
        return "https://hz-uat.service-a.example:6443";
    }

    @Override
    public String getWjCenterDomain() {
        return "https://wj-uat.service-a.example:6443";
    }

    @Override
    public String getAiCenterDomain(){
        return "https://aigc-front-uat.service-b.example";
    }

    @Override
    public String getWebCenterDomain() {
        return "https://m-broker-uat.service-a.example:6443";
    }

    @Override
    public String getBrokerWebCenterDomain() {
        return "https://m-broker-uat.service-a.example:6443";
    }
}
