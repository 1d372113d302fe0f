package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.bean.ISortIconLabel;

import java.util.List;

/** A server setting whose content is JSON (e.g. the more-functions sections). */
@Keep
public class SystemConfigOtherResponse {
    private String configKey;
    private String content;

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

    /** The shortcuts of the more-functions page. */
    @Keep
    public static class MoreFunctionSection {
        private List<MoreFunction> functions;

        public List<MoreFunction> getFunctions() {
            return functions;
        }

        public void setFunctions(List<MoreFunction> functions) {
            this.functions = functions;
        }
    }

    /** A shortcut: name, logos, the link it opens (in the browser, in the app, or in the web view) and its section (100s, 200s, ...). */
    @Keep
    public static class MoreFunction implements ISortIconLabel {
        private String name;
        private String logo;
        private String logoDarkMode;
        private String link;
        private boolean isJumpBrowser;
        private boolean isJumpNative;
        private int sectionCode;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogoDarkMode() {
            return logoDarkMode;
        }

        public void setLogoDarkMode(String logoDarkMode) {
            this.logoDarkMode = logoDarkMode;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public boolean isJumpBrowser() {
            return isJumpBrowser;
        }

        public void setJumpBrowser(boolean isJumpBrowser) {
            this.isJumpBrowser = isJumpBrowser;
        }

        public boolean isJumpNative() {
            return isJumpNative;
        }

        public void setJumpNative(boolean isJumpNative) {
            this.isJumpNative = isJumpNative;
        }

        public int getSectionCode() {
            return sectionCode;
        }

        public void setSectionCode(int sectionCode) {
            this.sectionCode = sectionCode;
        }

        /** A configured function is told apart by its link (its name when it has none). */
        @Override
        public String getItemId() {
            return link != null ? link : name;
        }
    }
}
