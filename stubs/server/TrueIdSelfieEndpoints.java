/*
 * Stand-in for the servers of vng.com.vn.trueid's selfie step (SelfiePassiveFragment, SelfieActiveFragment):
 *  - POST /ekyc/v1.2/selfie/verify (ConfigEndPoint.selfie), {selfie: base64 picture, zsessionId}, in a request
 *    made by /request/create. Judging whether a live face is shown is what no served package can do: this
 *    stand-in decides from the picture alone. One that decodes and holds exactly one face, found as the ML Kit
 *    face stand-in finds faces (a group of touching 8x8 cells of skin luma 100..220 covering 1% of the picture),
 *    passes: result 1 and a new selfie_token, kept in the request's session under "selfie". Any other picture
 *    gets result 24 (an invalid selfie).
 *  - GET /facetec/production-key (ConfigInfo.zoomKeyURL): the FaceTec production key is a licence. This
 *    stand-in holds none and always refuses (403, no "data").
 *  - GET /facetec/session-token (ConfigInfo.zoomServerBaseURL + /session-token): a FaceTec session token for a
 *    caller that names its device key (X-Device-Key); the session keeps that key.
 */
package server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TrueIdSelfieEndpoints implements StubServer.Group {
    static final String ZOOM = "/facetec";

    @Override
    public void register(StubServer s) {
        s.route("POST", TrueIdEndpoints.EKYC + "/selfie/verify", r -> {
            if (s.bearerClient(r) == null)
                return StubServer.Response.json(401, StubServer.map("result", 401, "message", "invalid token"));
            JsonObject body = r.json();
            Map<String, Object> session = s.session(StubServer.text(body, "request_id"));
            if (session == null)
                return StubServer.Response.json(400, StubServer.map("result", -1, "message", "no request"));
            if (faces(StubServer.base64(StubServer.text(body, "selfie"))) != 1)
                return StubServer.Response.json(200, StubServer.map("result", 24, "message", "invalid selfie"));
            String token = UUID.randomUUID().toString();
            session.put("selfie", token);
            return StubServer.Response.json(200, StubServer.map("result", 1, "selfie_token", token));
        });
        s.route("GET", ZOOM + "/production-key", r ->
                StubServer.Response.json(403, StubServer.map("message", "no licence for this client")));
        s.route("GET", ZOOM + "/session-token", r -> {
            String deviceKey = r.header("X-Device-Key");
            if (StubServer.isBlank(deviceKey))
                return StubServer.Response.json(400, StubServer.map("errorMessage", "no device key"));
            String token = s.newSession();
            s.session(token).put("device_key", deviceKey);
            return StubServer.Response.json(200, StubServer.map("sessionToken", token));
        });
    }

    /** How many faces the picture shows (0 when it does not decode). */
    static int faces(byte[] picture) {
        BufferedImage image;
        try {
            image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) return 0;
        int gw = image.getWidth() / 8, gh = image.getHeight() / 8, faces = 0;
        boolean[][] skin = new boolean[gh][gw];
        for (int cy = 0; cy < gh; cy++) {
            for (int cx = 0; cx < gw; cx++) {
                int sum = 0;
                for (int y = cy * 8; y < cy * 8 + 8; y++) {
                    for (int x = cx * 8; x < cx * 8 + 8; x++) {
                        int rgb = image.getRGB(x, y);
                        sum += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                    }
                }
                skin[cy][cx] = sum / 64 >= 100 && sum / 64 <= 220;
            }
        }
        for (int cy = 0; cy < gh; cy++) {
            for (int cx = 0; cx < gw; cx++) {
                if (!skin[cy][cx]) continue;
                // take the group of touching skin cells off the grid, counting it
                int count = 0;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[]{cx, cy});
                skin[cy][cx] = false;
                while (!queue.isEmpty()) {
                    int[] c = queue.poll();
                    count++;
                    for (int[] n : new int[][]{{c[0] + 1, c[1]}, {c[0] - 1, c[1]}, {c[0], c[1] + 1}, {c[0], c[1] - 1}}) {
                        if (n[0] >= 0 && n[1] >= 0 && n[0] < gw && n[1] < gh && skin[n[1]][n[0]]) {
                            skin[n[1]][n[0]] = false;
                            queue.add(n);
                        }
                    }
                }
                if (count * 100 >= gw * gh) faces++;
            }
        }
        return faces;
    }
}
