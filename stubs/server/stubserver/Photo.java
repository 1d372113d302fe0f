package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Stocks from a photo (/user-server/api/get-stock-from-photo/v1). Reading a picture is a
 * recognition service that is not rebuilt here: the stand-in reads the uploaded file (part "file")
 * and, for a JPEG or PNG picture, answers the stocks of the asked market ("ALL": every market) as
 * the ones found in it; an empty upload or one that is no picture finds nothing (code 910001).
 */
final class Photo {

    /** The answer when nothing is recognised, one of the codes the app shows as "no stocks found". */
    static final int NOTHING_FOUND = 910001;

    private Photo() {
    }

    static void routes() {
        on("/user-server/api/get-stock-from-photo/v1", r -> {
            byte[] file = r.files.get("file");
            boolean jpeg = file != null && file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
            boolean png = file != null && file.length > 8 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
            if (!jpeg && !png) {
                throw new StubServer.Fail(NOTHING_FOUND, "no stock found in the picture");
            }
            String market = r.s("market", "ALL").toLowerCase();
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : Market.of("all".equals(market) ? null : "hs".equals(market) ? "sh,sz" : market)) {
                if (s.type == 1) {
                    list.add(m("market", s.market, "code", s.symbol, "name", s.name));
                }
            }
            return m("arr_list", list);
        });
    }
}
