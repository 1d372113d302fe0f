package app.update;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;

/** Shows the result of an update check (for example the update dialog). */
public interface UpdateHandler {

    void handle(CheckUpdateResponse response);

    void cancel();
}
