/*
 * Plain record with getters and setters; ElkLogDao stores it as Gson JSON and reads it back the
 * same way.
 */
package com.yx.basic.utils.log;

/**
 * One error record for the log server (API errors, upgrade errors, pages' reports).
 */
public class ElkLog {

    /**
     * Row id in ElkLogDao's table. Only the package-private setId sets it, when query reads a row,
     * so a newly built record has 0.
     */
    private long id;
    /**
     * Creation time in epoch milliseconds. It has no setter, so it stays the construction time,
     * and insert also copies it into the table's time column.
     */
    private long time = System.currentTimeMillis();
    private String type;
    private String code;
    private String desc;
    private String url;
    private String platform_version;
    private String net_type;
    private int lang_type;
    private String uuid;

    public long getId() { return id; }
    void setId(long id) { this.id = id; }
    public long getTime() { return time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPlatform_version() { return platform_version; }
    public void setPlatform_version(String platformVersion) { this.platform_version = platformVersion; }
    public String getNet_type() { return net_type; }
    public void setNet_type(String netType) { this.net_type = netType; }
    public int getLang_type() { return lang_type; }
    public void setLang_type(int langType) { this.lang_type = langType; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
