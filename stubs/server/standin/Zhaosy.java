/*
 * STAND-IN for the zhaosy SDK's backend (part of the stand-in server, see StandInServer).
 */
package standin;

import java.util.Map;

public class Zhaosy implements StandInServer.Backend {
    final String base;

    Zhaosy(String base) {
        this.base = base;
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, String body) {
        return StandInServer.Reply.notFound();
    }
}
