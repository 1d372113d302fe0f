package stubserver;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/** The AI center: the summary of a news article, written from the article's own figures. */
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
    }
}
