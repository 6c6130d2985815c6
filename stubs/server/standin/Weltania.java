/*
 * STAND-IN for the WeltaNia platform's backend (part of the stand-in server, see StandInServer).
 */
package standin;

import java.util.Map;

public class Weltania implements StandInServer.Backend {

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, String body) {
        return StandInServer.Reply.notFound();
    }
}
