package stubserver;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/** The AI center: the summary of a news article, written from the article's own figures, and a stock's trading notes. */
final class Ai {

    static final int NO_SUCH_ARTICLE = 404100;

    private Ai() {
    }

    static void routes() {
        on("/datacenter-chatagent/admin-api/ai/manager/getInformationSummary", r -> {
            String id = r.s("artId", "");
            for (Content.News n : Content.news()) {
                if (n.id.equals(id)) {
                    Market.Stock s = n.stock;
                    return m("content", s.name + " " + (s.pct() >= 0 ? "gained " : "lost ") + Math.abs(s.pct()) + "% to close at " + s.last
                            + ". " + n.body);
                }
            }
            throw new StubServer.Fail(NO_SUCH_ARTICLE, "no article " + id);
        });
        // The stock analysis's trading notes on the first stock asked for (an id such as hk00700):
        // the day's and the week's moves from its quote and daily bars.
        on("/datacenter-chatagent/admin-api/ai/manager/getTrading", r -> {
            Market.Stock s = Market.byId(r.obj().getAsJsonArray("stockCodes").get(0).getAsString());
            java.util.List<double[]> week = Market.dailyBars(s, 6);
            double weekOpen = week.get(0)[3], weekHigh = week.stream().skip(1).mapToDouble(b -> b[1]).max().getAsDouble();
            String time = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return m("tradingDaily", m("news_title", s.name + " " + (s.pct() >= 0 ? "rises " : "falls ") + Math.abs(s.pct()) + "% today",
                            "news_content", "<p>" + s.name + " traded between " + s.low + " and " + s.high + " " + s.currency + ", closing at <b>" + s.last
                                    + "</b> on a volume of " + s.volume + " shares.</p>", "publish_time", time),
                    "tradingWeekly", m("news_title", s.name + " this week",
                            "news_content", "<p>Over five sessions " + s.name + " moved from " + weekOpen + " to <b>" + s.last + "</b> "
                                    + s.currency + " (" + Market.round((s.last - weekOpen) / weekOpen * 100) + "%), with a high of " + weekHigh + ".</p>",
                            "publish_time", time));
        });
    }
}
