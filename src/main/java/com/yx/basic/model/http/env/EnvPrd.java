/*
 * Production Environment held as a single shared instance; the private constructor passes null to
 * the base class. Each getter returns a fixed HTTPS base URL for one backend service, and the web
 * and broker web getters return the same host.
 */
package com.yx.basic.model.http.env;

/**
 * 正式环境
 */
public final class EnvPrd extends Environment {

    public static final EnvPrd INSTANCE = new EnvPrd();

    private EnvPrd(){
        super(null);
    }

    @Override
    public String getJyCenterDomain(){
        return "https://jy.service-a.example";
    }

    @Override
    public String getJyBrokerCenterDomain() {
        return "https://jy-broker.service-a.example";
    }

    @Override
    public String getQuoteInfoCenterDomain(){
        return "https://hz.service-a.example";
    }

    @Override
    public String getWjCenterDomain(){
        return "https://wj.service-a.example";
    }

    @Override
    public String getAiCenterDomain(){
        return "https://aigc-front.service-b.example";
    }

    @Override
    public String getWebCenterDomain() {
        return "https://m-broker.service-c.example";
    }

    @Override
    public String getBrokerWebCenterDomain() {
        return "https://m-broker.service-c.example";
    }
}
