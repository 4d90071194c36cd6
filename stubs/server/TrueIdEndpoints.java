/*
 * Stand-in for the TrueID eKYC backend that vng.com.vn.trueid's TrueIdApi calls, at the paths
 * ConfigEndPoint gives by default (/ekyc/v1.2/...; the token, /v1/oauth/accessToken, is StubServer's):
 * the request that each session creates, only for a call with a token issued here (and, when sent,
 * the ClientID header of that same client).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class TrueIdEndpoints implements StubServer.Group {
    static final String EKYC = "/ekyc/v1.2";

    @Override
    public void register(StubServer s) {
        // the session is the eKYC request: later calls carry its request_id
        s.route("POST", EKYC + "/request/create", r -> {
            String client = s.bearerClient(r);
            String clientHeader = r.header("ClientID");
            if (client == null || (clientHeader != null && !clientHeader.equals(client)))
                return StubServer.Response.json(401, StubServer.map("result", 401, "message", "invalid token"));
            String requestId = s.newSession();
            Map<String, Object> session = s.session(requestId);
            session.put("client_id", client);
            JsonObject body = r.json();
            for (String key : new String[]{"platform", "os_version", "device_id", "app_version", "user_id"})
                if (StubServer.text(body, key) != null) session.put(key, StubServer.text(body, key));
            return StubServer.Response.json(200, StubServer.map("result", 1, "request_id", requestId));
        });
    }
}
