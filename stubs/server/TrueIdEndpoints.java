/*
 * Stand-in for the TrueID eKYC backend that vng.com.vn.trueid's TrueIdApi calls, at the paths
 * ConfigEndPoint gives by default (/v1/oauth/accessToken, /ekyc/v1.2/...): the client-credentials
 * token and the request that each session creates. Each answer is computed from the request:
 * a token only for a client that gives its id and secret, a request only for a call with a
 * token issued here (and, when sent, the ClientID header of that same client).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public class TrueIdEndpoints implements StubServer.Group {
    static final String AUTH = "/v1/oauth";
    static final String EKYC = "/ekyc/v1.2";

    @Override
    public void register(StubServer s) {
        s.route("POST", AUTH + "/accessToken", r -> {
            JsonObject body = r.json();
            if (!"client_credentials".equals(text(body, "grant_type")))
                return StubServer.Response.json(400, StubServer.map("error", "unsupported_grant_type"));
            String token = s.issueToken(text(body, "client_id"), text(body, "client_secret"));
            if (token == null) return StubServer.Response.json(401, StubServer.map("error", "invalid_client"));
            return StubServer.Response.json(200, StubServer.map("access_token", token,
                    "refresh_token", UUID.randomUUID().toString(), "expires_in", 3600));
        });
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
                if (text(body, key) != null) session.put(key, text(body, key));
            return StubServer.Response.json(200, StubServer.map("result", 1, "request_id", requestId));
        });
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }
}
