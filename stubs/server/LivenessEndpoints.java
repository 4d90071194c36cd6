/*
 * Stand-in for the face liveness backend that vn.ai.trueid.sdk calls (the token and liveness URLs
 * its host configures; the token is StubServer's):
 *  - POST /face/v1.0/liveness: needs "Authorization: Bearer <a token issued here>", and a ClientID
 *    header, when sent, naming that token's client; 401 otherwise. Body {faceImages: [Base64 JPEG,
 *    ...], + the host's body entries}. Judging faces can't be done here; the answer {result, message}
 *    is decided from the images alone: 1 (passed) for two images that decode and differ (a live face
 *    moves between the near and the far photo), 0 for two identical images (a still picture shown
 *    twice), -1 when there aren't two images or one doesn't decode.
 * Other SDKs' groups may route their own liveness paths to liveness().
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class LivenessEndpoints implements StubServer.Group {

    @Override
    public void register(StubServer s) {
        s.route("POST", "/face/v1.0/liveness", request -> liveness(s, request));
    }


    public static StubServer.Response liveness(StubServer s, StubServer.Request request) {
        String client = s.bearerClient(request);
        String clientId = request.header("ClientID");
        if (client == null || (clientId != null && !clientId.equals(client))) {
            return StubServer.Response.json(401, StubServer.map("message", "no valid token for this client"));
        }
        JsonElement images = request.json().get("faceImages");
        JsonArray list = images != null && images.isJsonArray() ? images.getAsJsonArray() : new JsonArray();
        byte[][] decoded = new byte[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            byte[] bytes = list.get(i).isJsonPrimitive() ? StubServer.base64(list.get(i).getAsString()) : null;
            if (!StubServer.decodes(bytes)) return answer(-1, "image " + (i + 1) + " does not decode");
            decoded[i] = bytes;
        }
        if (decoded.length != 2) return answer(-1, "two face images needed, got " + decoded.length);
        if (Arrays.equals(decoded[0], decoded[1])) return answer(0, "the two images are the same picture");
        return answer(1, "live face");
    }

    private static StubServer.Response answer(int result, String message) {
        return StubServer.Response.json(200, StubServer.map("result", result, "message", message));
    }
}
