/*
 * Tracks which broker jy host and web host the app talks to, saves the chosen ones in shared
 * preferences and keeps in-memory fallback lists built from a remote config. proxySetting reads
 * the configured URLs, records them as source hosts and points the settings at the saved hosts.
 * fetchConfig asks a fixed set of hosts for the config and rebuilds both lists with the source
 * host first. proxySetting sets the source hosts that fetchConfig, checkDomain and proxyDns read,
 * so it is expected to run before them. resetDomain reloads settings and announces the change.
 */
package com.yx.basic

import com.google.gson.JsonParser
import com.yx.basic.base.BaseActivity
import com.yx.basic.bean.DomainChangeEvent
import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.engine.HttpEngine
import com.yx.basic.model.http.engine.base.BaseLoader
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.model.setting.api.entity.GlobalSetting
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.core.Observable
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.ResponseBody
import java.net.InetAddress
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

object DomainManager {

    /**
     * Host:port taken from the configured jy URL by proxySetting; it is volatile because proxyDns
     * reads it on OkHttp's threads.
     */
    @Volatile
    private var sourceBrokerJyDomain: String = ""

    @Volatile
    private var sourceBrokerWebDomain: String = ""


    /**
     * Rebuilt in place by fetchConfig; readers get a copy through brokerJyDomainList.
     */
    private val _brokerJyDomainList = mutableListOf<String>()

    private val _webDomainList = mutableListOf<String>()

    private const val KEY_BROKER_JY_DOMAIN = "KEY_BROKER_JY_DOMAIN"

    private const val KEY_BROKER_WEB_DOMAIN = "KEY_BROKER_WEB_DOMAIN"

    /**
     * broker jy 域名
     */
    var brokerJyDomain: String
        get() = SharedPrefsUtils.getTools().getString(KEY_BROKER_JY_DOMAIN)
        set(value) {
            SharedPrefsUtils.getTools().saveString(KEY_BROKER_JY_DOMAIN, value)
        }

    /**
     * broker jy 域名列表
     */
    val brokerJyDomainList: List<String>
        get() = _brokerJyDomainList.toList()

    /**
     * 代理开关
     */
    var switch: Boolean = false
        /**
         * Becomes true only when the config's switch-dns value is on. A failed parse or wrong
         * rstcode sets it false, while a missing field leaves it unchanged.
         */
        private set
    /**
     *
     * 基础域名
     */
    var webDomain: String
        get() = SharedPrefsUtils.getTools().getString(KEY_BROKER_WEB_DOMAIN)
        set(value) {
            SharedPrefsUtils.getTools().saveString(KEY_BROKER_WEB_DOMAIN, value)
        }


    /**
     * web 域名列表
     */
    val webDomainList: List<String>
        get() = _webDomainList.toList()

    private val domainLoader by lazy {
        DomainLoader()
    }

    /**
     * Builds its service through HttpEngine.createNoDns and wraps each call with observe from
     * BaseLoader.
     */
    internal class DomainLoader : BaseLoader<DomainService>() {

        init {
            mBaseServices = HttpEngine.get().createNoDns(serviceClass)
        }


        fun fetchConfig(host:String):Observable<Response<ResponseBody>> {
            val appType = Global.getAppType().toString()
            return  observe(mBaseServices.requestHostConfig(host, appType))
        }

        fun checkDomain(host:String):Observable<Response<ResponseBody>> {
            // For an IP target, the Host header carries the source jy host without its port, so
            // source a.example:443 sends Host a.example. For a name, no header is added.
            return if (Utils.isIp(host)) {
                observe(
                    mBaseServices.checkDomain(
                        host = host,
                        hostHeader = sourceBrokerJyDomain.split(":")[0]
                    )
                )
            } else {
                observe(
                    mBaseServices.checkDomain(
                        hostHeader = null,
                        host = host
                    )
                )
            }
        }
    }

    /**
     * Resets the saved hosts and the switch; both lists keep their contents.
     */
    fun clear() {
        brokerJyDomain = ""
        webDomain = ""
        switch = false
    }


    fun fetchConfig(activity: BaseActivity? = null, withLoading: Boolean = false, callback: (() -> Unit)? = null) {
        val env = AppConnEnvMgr.getCurrEnvValue()
        val list = if (env == "prd") {
            arrayOf(
                "203.0.113.1",
                "203.0.113.2",
                "jy.broker.example"
            )
        } else {
            arrayOf(
                "203.0.113.3:6443",
                "10.200.50.135:6443",
                "jy-uat.broker.example:6443"
            )
        }
        // concatDelayError subscribes to each host only after the previous one finishes and holds
        // errors until the end, so a failing host moves on to the next. The filter drops non-2xx
        // responses.
        var concatenate: Observable<Response<ResponseBody>> =Observable.concatDelayError(list.map { domainLoader.fetchConfig(it) })
            .filter { it.isSuccessful }
        // The loading indicator also needs an activity, so without one it is skipped.
        if (activity != null) {
            concatenate = concatenate.compose(activity.bindToLifecycle())
        }
        if (withLoading && activity != null) {
            concatenate = concatenate.compose(WithLoading(activity))
        }
        // firstElement stops at the first successful response, so later hosts are not queried. If
        // every host errors, the error is logged. If all answer non-2xx, nothing runs and the
        // callback is not called.
        concatenate.firstElement()
            .subscribe({ resp ->
                val json = runCatching {
                    // Any body that fails to parse as a JSON object yields null json and is
                    // rejected below.
                    val response: String = resp.body()?.string() ?: ""
                    JsonParser.parseString(response).asJsonObject
                }.getOrNull()
                val rstcode = runCatching { json?.get("rstcode")?.asString }.getOrNull()
                // The config is accepted only when rstcode equals RST_CODE_CHECK. Otherwise the
                // lists keep their previous contents and the callback is skipped.
                if (json == null || rstcode != RST_CODE_CHECK) {
                    switch = false
                    return@subscribe
                }
                // jy 域名配置
                _brokerJyDomainList.clear()
                _webDomainList.clear()
                // Each field is read in its own runCatching, so a missing or malformed one is
                // skipped without losing the others. jy-ip entries follow jy-dm ones.
                runCatching {
                    _brokerJyDomainList.addAll(json["jy-dm"].asJsonArray.map { it.asString })
                }
                runCatching {
                    _brokerJyDomainList.addAll(json["jy-ip"].asJsonArray.map { it.asString })
                }
                runCatching {
                    _webDomainList.addAll(json["m-dm"].asJsonArray.map { it.asString })
                }
                runCatching {
                    switch = json["switch-dns"].asString == "on"
                }
                // The source host is moved to the front. It is removed both as host:port and with
                // :443 stripped, so source a.example:443 removes a.example:443 and a.example, then
                // reinserts a.example:443 at index 0.
                _brokerJyDomainList.remove(sourceBrokerJyDomain)
                _brokerJyDomainList.remove(sourceBrokerJyDomain.replace(":443", ""))
                _brokerJyDomainList.add(0, sourceBrokerJyDomain)
                // If the saved domain matches no entry by host and port, it goes second, right
                // after the source host.
                if (_brokerJyDomainList.none { isSameDomain(it, brokerJyDomain) }) {
                    _brokerJyDomainList.add(1, brokerJyDomain)
                }

                // Same ordering as the jy list.
                _webDomainList.remove(sourceBrokerWebDomain)
                _webDomainList.remove(sourceBrokerWebDomain.replace(":443", ""))
                _webDomainList.add(0, sourceBrokerWebDomain)
                if (_webDomainList.none { isSameDomain(it, webDomain) }) {
                    _webDomainList.add(1, webDomain)
                }
                if (callback != null) {
                    callback()
                }
            }, { YXLog.e("DomainManager", it) })
    }


    /**
     * Mutates and returns the same settings object. The saved hosts are seeded from the source
     * hosts only while they are empty.
     */
    fun proxySetting(sourceSetting: GlobalSetting): GlobalSetting {
        val serverUrls = sourceSetting.serverUrls
        val jyCenter = serverUrls.jyCenter
        val httpUrl = jyCenter.url.toHttpUrl()
        sourceBrokerJyDomain = "${httpUrl.host}:${httpUrl.port}"
        val webCenter = serverUrls.webCenter
        val httpUrlWeb = webCenter.url.toHttpUrl()
        sourceBrokerWebDomain = "${httpUrlWeb.host}:${httpUrlWeb.port}"
        if (brokerJyDomain.isEmpty()) {
            brokerJyDomain = sourceBrokerJyDomain
        }
        if (webDomain.isEmpty()) {
            webDomain = sourceBrokerWebDomain
        }
        // For an IP, the source URL is kept and proxyDns resolves its host to that IP instead.
        if(!Utils.isIp(brokerJyDomain)) {
            serverUrls.jyCenter = GlobalSetting.UrlBean("https://$brokerJyDomain")
        }
        if(!Utils.isIp(webDomain)) {
            serverUrls.webCenter = GlobalSetting.UrlBean("https://$webDomain")
            serverUrls.webCenterInner = GlobalSetting.UrlBean("https://$webDomain")
        }
        return sourceSetting
    }


    /**
     * Compares host and port after parsing both as https URLs, so a missing port counts as 443 and
     * a.example matches a.example:443.
     */
    fun isSameDomain(domain1: String, domain2: String): Boolean {
        return runCatching {
            val url1 = "https://$domain1".toHttpUrlOrNull()
            val url2 = "https://$domain2".toHttpUrlOrNull()
            url1?.host == url2?.host && url1?.port == url2?.port
        }.getOrElse { false }
    }



    /**
     * Both endpoints use a full URL template, so the host comes from the path argument rather than
     * a base URL.
     */
    internal interface DomainService {

        @GET("https://{host}/2f303d8a0b9e840c85834a259feed7c6/hai-check")
        fun checkDomain(
            @Header("Host") hostHeader :String?,
            @Path("host") host :String,
        ): Observable<Response<ResponseBody>>

        @GET("https://{host}/2f303d8a0b9e840c85834a259feed7c6/{appType}/dnlst.json")
        fun requestHostConfig(@Path("host") host: String, @Path("appType") appType: String): Observable<Response<ResponseBody>>
    }

    /**
     * Value the config's rstcode must equal for fetchConfig to accept it.
     */
    const val RST_CODE_CHECK = "4912c803196616d04bfc945ccbb6eb79"

    val proxyDns = object : Dns {

        override fun lookup(hostname: String): List<InetAddress> {
            val ip = brokerJyDomain.split(":")[0]
            val sourceIp = sourceBrokerJyDomain.split(":")[0]
            return if (hostname == sourceIp && Utils.isIp(ip)) {
                return listOf(InetAddress.getByName(ip))
            } else {
                Dns.SYSTEM.lookup(hostname)
            }
        }
    }

    /**
     * Drops HttpEngine's cached state and reloads the default settings, then posts
     * DomainChangeEvent last so listeners react after the reload.
     */
    fun resetDomain() {
        HttpEngine.evictAll()
        GlobalSettingManager.get().loadSettingDefault()
        SingleManager.getRxBus().post(DomainChangeEvent())
    }

}
