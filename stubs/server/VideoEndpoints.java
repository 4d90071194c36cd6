/*
 * Stand-in for the backend of the video eKYC SDK (com.dalvovo.ekycvideouploading), which can't be had here:
 * its level-1 and level-2 session endpoints. Each call names its session by the token header of its level
 * (LEVEL1_SESSION_TOKEN or VIDEO_SESSION_TOKEN) and PARTNER_CODE; a call without them answers 401.
 * Business errors answer HTTP 400 with {code, errorCode, errorMessage}, the form the SDK's ErrorHandler reads
 * (errorCode values are the SDK's BusinessError names). What is decided here is computed from the requests:
 *  - start makes the session and its video challenge (a random side to turn the head to, a random 4-digit
 *    PIN); a token whose session is still open gets CUSTOMER_HAS_SESSION_IN_PROCESS.
 *  - a check accepts a picture that decodes and shows something (not one flat colour, as with the lens
 *    covered); any other is IMAGE_UNREADABLE, and the third failure
 *    of a step is MAXIMUM_ATTEMPTS_EXCEEDED. The front's width/height tells a passport (1065x720) from an
 *    ID card (1150x720); a passport has no back.
 *  - check/info needs the selfie and every side of the document. No OCR is done here: the person's fields
 *    are the claims idNumber, fullName, dateOfBirth and address of the session token when it is a JWT.
 *  - submit needs an MP4 video (an ftyp box first) and the recorded steps TURN_HEAD then PIN with growing
 *    times; it closes the session, as quit does.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class VideoEndpoints implements StubServer.Group {
    static final String LV1 = "/api/partner/lv1/sdk/v1/session/";
    static final String LV2 = "/api/partner/lv2/sdk/v2/session/";
    static final String LV1_TOKEN = "LEVEL1_SESSION_TOKEN";
    static final String LV2_TOKEN = "VIDEO_SESSION_TOKEN";
    static final int MAX_ATTEMPTS = 3;
    static final String[] POSITIONS = {"LEFT", "RIGHT", "TOP", "BOTTOM"};
    static final String[] STEPS = {"TURN_HEAD", "PIN"};

    private final SecureRandom random = new SecureRandom();
    /** partner code + token → its latest session id */
    private final Map<String, String> sessionOfToken = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.route("POST", LV1 + "start", r -> start(r, LV1_TOKEN));
        s.route("POST", LV2 + "start", r -> start(r, LV2_TOKEN));
        s.route("POST", LV1 + "quit", r -> quit(r, LV1_TOKEN));
        s.route("POST", LV2 + "quit", r -> quit(r, LV2_TOKEN));
        s.route("POST", LV1 + "check/selfie", r -> check(r, "selfie"));
        s.route("POST", LV1 + "check/id-card-front", r -> check(r, "idCardFront"));
        s.route("POST", LV1 + "check/id-card-back", r -> check(r, "idCardBack"));
        s.route("GET", LV1 + "check/info", this::info);
        s.route("POST", LV1 + "submit", r -> submit(r, LV1_TOKEN));
        s.route("POST", LV2 + "submit", r -> submit(r, LV2_TOKEN));
    }

    static StubServer.Response error(int status, String errorCode, String message) {
        return StubServer.Response.json(status, StubServer.map("code", status, "errorCode", errorCode, "errorMessage", message));
    }

    static StubServer.Response ok(Object... fields) {
        Map<String, Object> body = StubServer.map(fields);
        body.put("code", 200);
        return StubServer.Response.json(200, body);
    }

    private static String key(StubServer.Request r, String tokenHeader) {
        String partner = r.header("PARTNER_CODE");
        String token = r.header(tokenHeader);
        return StubServer.isBlank(partner) || StubServer.isBlank(token) ? null : partner + " " + token;
    }

    /** The open session of the request's token, or null. */
    private Map<String, Object> open(StubServer.Request r, String tokenHeader) {
        String key = key(r, tokenHeader);
        Map<String, Object> session = key == null ? null : server.session(sessionOfToken.get(key));
        return session == null || session.containsKey("ended") ? null : session;
    }

    private StubServer.Response start(StubServer.Request r, String tokenHeader) {
        String key = key(r, tokenHeader);
        if (key == null) return error(401, "INVALID_PARAM", "PARTNER_CODE and " + tokenHeader + " are required");
        if (open(r, tokenHeader) != null) return error(400, "CUSTOMER_HAS_SESSION_IN_PROCESS", "This customer has a session in process");
        String id = server.newSession();
        Map<String, Object> session = server.session(id);
        session.put("token", r.header(tokenHeader));
        session.put("device", r.json().toString());
        String position = POSITIONS[random.nextInt(POSITIONS.length)];
        String pinCode = String.format("%04d", random.nextInt(10000));
        session.put("position", position);
        session.put("pinCode", pinCode);
        sessionOfToken.put(key, id);
        return ok("sessionId", id, "position", position, "pinCode", pinCode);
    }

    private StubServer.Response quit(StubServer.Request r, String tokenHeader) {
        Map<String, Object> session = open(r, tokenHeader);
        if (session == null) return error(400, "INVALID_PARAM", "No session in process");
        JsonElement step = r.json().get("quitStep");
        session.put("quitStep", step == null || step.isJsonNull() ? "" : step.getAsString());
        session.put("ended", true);
        return ok();
    }

    private StubServer.Response check(StubServer.Request r, String part) {
        Map<String, Object> session = open(r, LV1_TOKEN);
        if (session == null) return error(400, "INVALID_PARAM", "No level-1 session in process");
        StubServer.Part picture = r.parts().get(part);
        BufferedImage image = null;
        try {
            image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture.bytes));
        } catch (Exception e) {
            // not an image: refused below
        }
        if (image == null || blank(image)) {
            int failures = (Integer) session.merge(part + ".failures", 1, (a, b) -> (Integer) a + (Integer) b);
            return failures >= MAX_ATTEMPTS ? error(400, "MAXIMUM_ATTEMPTS_EXCEEDED", "Too many failed attempts")
                    : error(400, "IMAGE_UNREADABLE", "The picture could not be read, please take it again");
        }
        session.put(part, image.getWidth() + "x" + image.getHeight());
        if (part.equals("idCardFront")) {
            double ratio = (double) image.getWidth() / image.getHeight();
            session.put("passport", Math.abs(ratio - 1065.0 / 720) < Math.abs(ratio - 1150.0 / 720));
        }
        return ok("message", part + " accepted");
    }

    /** Whether every pixel has about the same brightness. */
    private static boolean blank(BufferedImage image) {
        int min = 255, max = 0;
        for (int y = 0; y < image.getHeight(); y += 4) {
            for (int x = 0; x < image.getWidth(); x += 4) {
                int rgb = image.getRGB(x, y);
                int luma = (((rgb >> 16) & 0xff) * 3 + ((rgb >> 8) & 0xff) * 6 + (rgb & 0xff)) / 10;
                min = Math.min(min, luma);
                max = Math.max(max, luma);
            }
        }
        return max - min < 16;
    }

    private StubServer.Response info(StubServer.Request r) {
        Map<String, Object> session = open(r, LV1_TOKEN);
        if (session == null) return error(400, "INVALID_PARAM", "No level-1 session in process");
        if (!session.containsKey("selfie") || !session.containsKey("idCardFront")
                || (!Boolean.TRUE.equals(session.get("passport")) && !session.containsKey("idCardBack"))) {
            return error(400, "INVALID_PARAM", "The selfie and the document are not all checked yet");
        }
        session.put("infoRead", true);
        JsonObject claims = claims((String) session.get("token"));
        return ok("idNumber", StubServer.text(claims, "idNumber"), "fullName", StubServer.text(claims, "fullName"),
                "dateOfBirth", StubServer.text(claims, "dateOfBirth"), "address", StubServer.text(claims, "address"));
    }

    private StubServer.Response submit(StubServer.Request r, String tokenHeader) {
        Map<String, Object> session = open(r, tokenHeader);
        if (session == null) return error(400, "INVALID_PARAM", "No session in process");
        if (tokenHeader.equals(LV1_TOKEN) && !session.containsKey("infoRead")) {
            return error(400, "INVALID_PARAM", "The document is not checked yet");
        }
        StubServer.Part video = r.parts().get("video");
        StubServer.Part data = r.parts().get("data");
        if (video == null || video.bytes.length < 8 || !new String(video.bytes, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            return error(400, "INVALID_PARAM", "The video is not an MP4 recording");
        }
        if (data == null || !stepsRecorded(data.text())) {
            return error(400, "INVALID_PARAM", "The recorded steps are missing");
        }
        session.put("video", video.bytes.length);
        session.put("recordStepTime", data.text());
        session.put("ended", true);
        return ok("message", "video accepted");
    }

    private static boolean stepsRecorded(String recordStepTime) {
        try {
            JsonArray steps = JsonParser.parseString(recordStepTime).getAsJsonArray();
            if (steps.size() != STEPS.length) return false;
            long last = -1;
            for (int i = 0; i < STEPS.length; i++) {
                JsonObject step = steps.get(i).getAsJsonObject();
                long start = step.get("startTime").getAsLong();
                long end = step.get("endTime").getAsLong();
                if (!STEPS[i].equals(step.get("step").getAsString()) || start < last || end <= start) return false;
                last = end;
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The claims of a JWT (header.payload.signature); empty for any other token. */
    private static JsonObject claims(String token) {
        String[] parts = token.split("\\.");
        byte[] payload = parts.length >= 2 ? StubServer.base64(parts[1]) : null;
        try {
            JsonElement e = payload == null ? null : JsonParser.parseString(new String(payload, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

}
