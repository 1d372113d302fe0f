package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static stubserver.StubServer.on;

/**
 * The broker's web pages, which are not rebuilt: each .html path the app opens answers a plain
 * page titled by its name. The news and article pages show their item (newsId) from Content's
 * news, the course page its course (courseId); the US quote statement page offers Confirm and
 * Decline: its script sends the answer here with the user's token (asked of the app by
 * command_user_login), which keeps a confirm as bit 2 of the user's extendStatus, then tells the
 * app by command_confirm_us_quote_statement. The BCAN statement page offers Agree, which its script
 * sends the same way: the user's BCANStatementAgreed is then true; then it closes (command_close_webview).
 */
final class WebPages {

    static final String STATEMENT = "/webapp/statement/statement-example.html";
    static final String BCAN = "/webapp/hz-stock/bcan.html";

    private WebPages() {
    }

    static void routes() {
        on(STATEMENT, r -> "POST".equals(r.method) ? answer(r) : html("US quote statement", STATEMENT_BODY));
        on(BCAN, r -> "POST".equals(r.method) ? Accounts.of(r).config.put("BCANStatementAgreed", "agree") : html("BCAN statement", BCAN_BODY));
        for (String path : new String[]{"/*.html", "/*/*.html", "/*/*/*.html", "/*/*/*/*.html"}) {
            on(path, WebPages::page);
        }
    }

    private static Object page(StubServer.Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
        if (name.equals("news-detail") || name.equals("article-detail")) {
            for (Content.News n : Content.news()) {
                if (n.id.equals(r.s("newsId"))) {
                    String time = Instant.ofEpochMilli(n.time).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                    return html(n.title, "<p>Market desk · " + time + "</p><p>" + esc(n.body) + "</p><p>" + esc(n.stock.name) + " "
                            + esc(n.stock.symbol) + "</p>");
                }
            }
            return html("No such article", "<p>No article " + esc(r.s("newsId", "")) + ".</p>");
        }
        if (name.equals("course-details")) {
            for (String[] c : Content.COURSES) {
                if (c[0].equals(r.s("courseId"))) {
                    return html(c[3], "<p>" + c[4] + " learners · Free</p>");
                }
            }
            return html("No such course", "<p>No course " + esc(r.s("courseId", "")) + ".</p>");
        }
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('-', ' ');
        return html(title, "<p>" + esc(r.path) + (r.s("key") != null ? " · " + esc(r.s("key")) : "") + "</p>");
    }

    /** The statement page's answer: confirm sets bit 2 of the user's extendStatus, decline clears it. */
    private static Object answer(StubServer.Req r) {
        Accounts.Account a = Accounts.of(r);
        int status = Integer.parseInt(a.config.getOrDefault("extendStatus", "0"));
        a.config.put("extendStatus", String.valueOf("confirm".equals(r.s("status")) ? status | 2 : status & ~2));
        return null;
    }

    private static final String STATEMENT_BODY = "<p>US market data is for my own use, as a non-professional subscriber.</p>"
            + "<button onclick=\"send('confirm')\">Confirm</button> <button onclick=\"send('decline')\">Decline</button>"
            + "<script>function send(status) {"
            + " window.onJSActionResult = function (action, result) {"
            + "  if (action !== 'command_user_login' || result.code !== 0) return;"
            + "  fetch(location.pathname, {method: 'POST', headers: {'Authorization': JSON.parse(result.data).token,"
            + "   'Content-Type': 'application/x-www-form-urlencoded'}, body: 'status=' + status}).then(function () {"
            + "   JSActionBridge.invoke('command_confirm_us_quote_statement', JSON.stringify({status: status})); }); };"
            + " JSActionBridge.invoke('command_user_login', '{}'); }</script>";

    private static final String BCAN_BODY = "<p>I agree that my Broker-to-Client Assigned Number (BCAN) goes with my orders to the exchange.</p>"
            + "<button onclick=\"send()\">Agree</button>"
            + "<script>function send() {"
            + " window.onJSActionResult = function (action, result) {"
            + "  if (action !== 'command_user_login' || result.code !== 0) return;"
            + "  fetch(location.pathname, {method: 'POST', headers: {'Authorization': JSON.parse(result.data).token,"
            + "   'Content-Type': 'application/x-www-form-urlencoded'}, body: 'status=agree'}).then(function () {"
            + "   JSActionBridge.invoke('command_close_webview', '{}'); }); };"
            + " JSActionBridge.invoke('command_user_login', '{}'); }</script>";

    private static StubServer.Bytes html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
        return new StubServer.Bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
