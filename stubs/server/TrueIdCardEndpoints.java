/*
 * Stand-in for the TrueID eKYC backend's card endpoints that vng.com.vn.trueid calls at ConfigEndPoint's
 * id/verify/front, id/verify/back, id/ocr and complete (under /ekyc/v1.2). Each call belongs to the session of
 * its request_id (made by request/create, TrueIdEndpoints) and needs a token issued here to that session's
 * client, else 401. A refusal answers HTTP 200 with {"result": code}, which the SDK turns into TrueError(code).
 * What is decided here is computed from the requests and the session:
 *  - a card picture (id_card, Base64 JPEG) that does not decode is refused with 3 (the SDK's "image is not
 *    valid"); one whose mean brightness is under 40 of 255 with 28 (too dark), over 230 with 23 (overexposed).
 *  - the front's card type: a QR code in the picture (read with ZXing) makes it the chip ID card (type 5, CCCD),
 *    and its text becomes the session's "qr"; a front without one is the older card (type 1, CMND).
 *  - reading text off a card photo is what no served package here can do, so OCR answers the card's fields from
 *    what the session already holds: the chip's person (the chip check's answer, "chip"), else
 *    the CCCD QR text (id|old id|name|birth ddMMyyyy|sex|address|issue ddMMyyyy); with neither it refuses with
 *    43 (the card's text fields could not be read).
 *  - complete refuses with 2 before a front was verified, and with 43 when the id number (9 or 12 digits), full
 *    name or birth date (dd/MM/yyyy) sent is malformed. Otherwise its decision is ACCEPT (code 1) when the id
 *    number, name and birth date sent are the card's own (chip, else QR), else REVIEW (code 0), also when the
 *    card gave none; complete.liveness_status holds when the session holds a passed selfie ("selfie") and,
 *    unless the selfie was the passive one (liveness_strategy 2) that was judged here, the SDK reports it live;
 *    kyc_result.front is the chip check's nfc_* answer for this request once the chip was read. No face
 *    comparison is made ("compare" is left out): no served package matches faces.
 * Session keys kept here: "front", "back" (the decoded picture's facts), "qr", "ocr", "complete".
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TrueIdCardEndpoints implements StubServer.Group {
    static final String EKYC = TrueIdEndpoints.EKYC;

    @Override
    public void register(StubServer s) {
        s.route("POST", EKYC + "/id/verify/front", r -> card(s, r, "front"));
        s.route("POST", EKYC + "/id/verify/back", r -> card(s, r, "back"));
        s.route("POST", EKYC + "/id/ocr", r -> ocr(s, r));
        s.route("POST", EKYC + "/complete", r -> complete(s, r));
    }

    static StubServer.Response result(int code, Object... fields) {
        Map<String, Object> body = StubServer.map(fields);
        body.put("result", code);
        return StubServer.Response.json(200, body);
    }

    /** The session of the body's request_id, when the call's token was issued to its client; else null. */
    static Map<String, Object> session(StubServer s, StubServer.Request r, JsonObject body) {
        Map<String, Object> session = s.session(StubServer.text(body, "request_id"));
        String client = s.bearerClient(r);
        return session != null && client != null && client.equals(session.get("client_id")) ? session : null;
    }

    static StubServer.Response unauthorized() {
        return StubServer.Response.json(401, StubServer.map("result", 401, "message", "invalid token"));
    }

    private static StubServer.Response card(StubServer s, StubServer.Request r, String side) {
        JsonObject body = r.json();
        Map<String, Object> session = session(s, r, body);
        if (session == null) return unauthorized();
        byte[] bytes = StubServer.base64(StubServer.text(body, "id_card"));
        BufferedImage image;
        try {
            image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            image = null;
        }
        if (image == null) return result(3);
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        long sum = 0;
        for (int p : rgb) sum += (((p >> 16) & 0xff) * 3 + ((p >> 8) & 0xff) * 6 + (p & 0xff)) / 10;
        long brightness = sum / rgb.length;
        if (brightness < 40) return result(28);
        if (brightness > 230) return result(23);
        String token = UUID.randomUUID().toString();
        Map<String, Object> facts = StubServer.map("width", w, "height", h, "brightness", brightness, "id_card_token", token);
        session.put(side, facts);
        if (side.equals("back")) return result(1, "id_card_token", token);
        String qr = qr(w, h, rgb);
        facts.put("qr", qr != null);
        if (qr != null) session.put("qr", qr);
        return result(1, "id_card_token", token, "attributes", StubServer.map("id_type",
                qr != null ? StubServer.map("type", 5, "name", "CCCD") : StubServer.map("type", 1, "name", "CMND")));
    }

    /** The text of the QR code in the picture, or null. */
    static String qr(int w, int h, int[] rgb) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, rgb)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static StubServer.Response ocr(StubServer s, StubServer.Request r) {
        Map<String, Object> session = session(s, r, r.json());
        if (session == null) return unauthorized();
        Map<String, Object> person = cardPerson(session);
        if (person == null) return result(43);
        session.put("ocr", person);
        Map<String, Object> fields = new LinkedHashMap<>();
        person.forEach((k, v) -> fields.put(k, StubServer.map("value", v)));
        return result(1, "data_fields", fields);
    }

    /** The chip check's answer names (nfc_*) of the OCR answer's fields. */
    static final String[][] NFC_NAMES = {{"id_number", "nfc_idnumber"}, {"name", "nfc_full_name"}, {"dob", "nfc_date_of_birth"},
            {"gender", "nfc_gender"}, {"id_address", "nfc_address"}, {"given_date", "nfc_given_date"},
            {"due_date", "nfc_duedate"}, {"id_origin", "nfc_origin"}};

    /** The card's own fields under OCR's names (dates dd/MM/yyyy): from the chip, else the QR text; null with neither. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> cardPerson(Map<String, Object> session) {
        if (session.get("chip") instanceof Map && ((Map<String, Object>) session.get("chip")).containsKey("nfc_full_name")) {
            Map<String, Object> chip = (Map<String, Object>) session.get("chip");
            Map<String, Object> person = new LinkedHashMap<>();
            for (String[] n : NFC_NAMES) {
                String v = chip.get(n[1]) == null ? "" : String.valueOf(chip.get(n[1]));
                person.put(n[0], n[0].equals("gender") ? sex(v) : n[0].endsWith("date") || n[0].equals("dob") ? date(v) : v);
            }
            return person;
        }
        if (!(session.get("qr") instanceof String)) return null;
        String[] f = ((String) session.get("qr")).split("\\|", -1);
        if (f.length < 7) return null;
        return StubServer.map("id_number", f[0], "name", f[2], "dob", date(f[3]), "gender", sex(f[4]),
                "id_address", f[5], "given_date", date(f[6]));
    }

    static String date(String d) {
        return d.matches("\\d{8}") ? d.substring(0, 2) + "/" + d.substring(2, 4) + "/" + d.substring(4) : d;
    }

    static String sex(String s) {
        String v = s.trim().toLowerCase();
        return v.equals("nam") || v.startsWith("m") ? "MALE" : v.equals("nữ") || v.equals("nu") || v.startsWith("f") ? "FEMALE" : "UNKNOWN";
    }

    private static StubServer.Response complete(StubServer s, StubServer.Request r) {
        JsonObject body = r.json();
        Map<String, Object> session = session(s, r, body);
        if (session == null) return unauthorized();
        if (!session.containsKey("front")) return result(2);
        String id = StubServer.text(body, "id_number"), name = StubServer.text(body, "full_name");
        String dob = StubServer.text(body, "dob");
        if (id == null || !id.matches("\\d{9}(\\d{3})?") || StubServer.isBlank(name) || dob == null || !dob.matches("\\d{2}/\\d{2}/\\d{4}"))
            return result(43);
        session.put("complete", StubServer.GSON.fromJson(body, Map.class));
        Map<String, Object> card = cardPerson(session);
        boolean own = card != null && id.equals(card.get("id_number")) && dob.equals(card.get("dob"))
                && name.trim().equalsIgnoreCase(String.valueOf(card.get("name")).trim());
        JsonElement live = body.get("liveness_status");
        // a passive selfie's liveness was judged here, by selfie/verify; an active one's is the SDK's flag
        boolean passive = "2".equals(StubServer.text(body, "liveness_strategy"));
        boolean alive = session.containsKey("selfie") && (passive || live != null && live.isJsonPrimitive() && live.getAsBoolean());
        return result(1, "kyc_result", StubServer.map(
                "front", session.getOrDefault("chip", StubServer.map()),
                "decision", own ? StubServer.map("code", 1, "decision", "ACCEPT") : StubServer.map("code", 0, "decision", "REVIEW"),
                "complete", StubServer.map("liveness_status", alive)));
    }
}
