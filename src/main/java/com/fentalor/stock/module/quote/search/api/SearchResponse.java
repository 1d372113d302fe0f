/*
 * Holds the combined search result as one Section per result kind, each a total plus a page of
 * beans, with AI questions as a bare string list. Nothing here fills the sections, so any section,
 * its list or the question list may be null and callers must check. All bean classes implement
 * ListItem so mixed rows can share one list. SymbolBean and OtcFundBean share SecurityBean, which
 * turns market, symbol and name into a Stock for watch-list ids and checks. Only the opt flags and
 * the question list have setters.
 */
package com.fentalor.stock.module.quote.search.api;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import listitem.ListItem;

/** Search results, one section per kind; AI questions come as plain strings. */
public class SearchResponse {
    private Section<SymbolBean> symbol;
    private Section<OtcFundBean> otcFund;
    private Section<StrategyBean> strategy;
    private Section<NewsBean> news;
    private Section<PostBean> post;
    private Section<LiveBean> live;
    private Section<UserBean> user;
    private Section<HelpBean> help;
    /**
     * The only top-level value with a setter, so callers can replace the questions after the
     * response is built.
     */
    private List<String> questions;

    public static class Section<T> {
        /**
         * A count kept apart from list, so it need not equal list.size(); use it for totals, not
         * for indexing.
         */
        private int total;
        private List<T> list;

        public int getTotal() {
            return total;
        }

        public List<T> getList() {
            return list;
        }
    }

    public Section<SymbolBean> getSymbol() {
        return symbol;
    }

    public Section<OtcFundBean> getOtcFund() {
        return otcFund;
    }

    public Section<StrategyBean> getStrategy() {
        return strategy;
    }

    public Section<NewsBean> getNews() {
        return news;
    }

    public Section<PostBean> getPost() {
        return post;
    }

    public Section<LiveBean> getLive() {
        return live;
    }

    public Section<UserBean> getUser() {
        return user;
    }

    public Section<HelpBean> getHelp() {
        return help;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    /** A security row; it is in the watch list when isOpt. */
    public abstract static class SecurityBean implements ListItem {
        private String market;
        private String symbol;
        private String name;
        /**
         * Mutable so a row can flip its watch state after a toggle without a new search.
         */
        private boolean opt;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public boolean isOpt() {
            return opt;
        }

        public void setOpt(boolean opt) {
            this.opt = opt;
        }

        public Stock stock() {
            // Builds a fresh Stock on every call from the three fields; nothing is cached, so each
            // call reflects the current field values.
            return Stock.newStock(market, symbol, name);
        }

        /** The watch-list id, as Stock ids are formed. */
        public String getOptId() {
            Stock stock = stock();
            // Yields null when Stock.newStock gives null, instead of throwing.
            return stock == null ? null : stock.getId();
        }

        public boolean isUSStockOpt() {
            Stock stock = stock();
            // Returns false, not an error, when no Stock could be built.
            return stock != null && stock.isUSStockOpt();
        }
    }

    /** A listed security. */
    public static class SymbolBean extends SecurityBean {
    }

    /** An over-the-counter fund. */
    public static class OtcFundBean extends SecurityBean {
        /**
         * Kept beside the inherited name; this class uses neither to fill in the other.
         */
        private String otcFundName;

        public String getOtcFundName() {
            return otcFundName;
        }
    }

    public static class StrategyBean implements ListItem {
        private long strategyId;
        private int type;
        private String name;
        private String brief;
        private boolean etfStrategy;
        /**
         * Watch state of the strategy, settable in the same way as the security flag.
         */
        private boolean opt;

        public long getStrategyId() {
            return strategyId;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getBrief() {
            return brief;
        }

        public boolean isEtfStrategy() {
            return etfStrategy;
        }

        public boolean isOpt() {
            return opt;
        }

        public void setOpt(boolean opt) {
            this.opt = opt;
        }
    }

    public static class NewsBean implements ListItem {
        private long newsId;
        private String title;
        private String source;
        private long timestamp;

        public long getNewsId() {
            return newsId;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public static class PostBean implements ListItem {
        private int postType;
        private String title;
        private String content;
        private String dataStr;
        private String creatorNick;
        private String creatorAvatar;

        public int getPostType() {
            return postType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDataStr() {
            return dataStr;
        }

        public String getCreatorNick() {
            return creatorNick;
        }

        public String getCreatorAvatar() {
            return creatorAvatar;
        }
    }

    /** liveStatus: 1 preview, 2 and 3 playing, 4 finished, 5 playback. */
    public static class LiveBean implements ListItem {
        private String title;
        private String speakerName;
        private String speakerAvatar;
        private boolean authUser;
        private String dataStr;
        private String coverImg;
        /**
         * Values follow the class comment; any other value has no meaning defined here.
         */
        private int liveStatus;
        private String durationText;

        public String getTitle() {
            return title;
        }

        public String getSpeakerName() {
            return speakerName;
        }

        public String getSpeakerAvatar() {
            return speakerAvatar;
        }

        public boolean getAuthUser() {
            return authUser;
        }

        public String getDataStr() {
            return dataStr;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public int getLiveStatus() {
            return liveStatus;
        }

        public String getDurationText() {
            return durationText;
        }
    }

    public static class UserBean implements ListItem {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class HelpBean implements ListItem {
        private String id;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /** An AI question row. */
    public static class Question implements ListItem {
        /**
         * Final and set only by the constructor, so a question row never changes once built; it
         * holds one question string as a list row.
         */
        private final String content;

        public Question(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
