/*
 * Stand-in for the TrueID backend's chip check, nfcqr/verify: v1.2 (ConfigEndPoint.nfcqrverify, for
 * TrueID.startNFC) and v2.0 (nfcrar, for the full flow), which can't be had here. The answer is computed
 * from the chip data the SDK read (nfc_data: sod, dg1, dg2, dg13, dg14 as Base64) and sent:
 *  - nfc_decoding_status 1 when the SOD or DG1 can't be parsed;
 *  - nfc_tampered_status 1 when a data group sent is not the one whose hash the SOD holds (passive
 *    authentication without the country's certificates);
 *  - otherwise the nfc_* person fields from DG1's MRZ (name, numbers, dates, gender, nationality), DG2's
 *    face (nfc_image) and DG13. The stand-in chip's DG13 holds the card's details as "key=value" lines,
 *    keyed by the answer's field names without "nfc_" (full_name, idnumber, address, given_date, ...).
 * The fields are those Helpers.parseAndSaveNfcInfo reads under "data". The answer also goes into the
 * session (key "chip", for OCR and complete) and the QR text sent (qrcode_info) under "qr".
 */
package server;

import com.google.gson.JsonObject;

import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;

public class TrueIdChipEndpoints implements StubServer.Group {

    @Override
    public void register(StubServer s) {
        for (String version : new String[]{"v1.2", "v2.0"}) {
            s.route("POST", "/ekyc/" + version + "/nfcqr/verify", r -> {
                if (s.bearerClient(r) == null)
                    return StubServer.Response.json(401, StubServer.map("result", 401, "message", "invalid token"));
                JsonObject body = r.json();
                Map<String, Object> session = s.session(StubServer.text(body, "request_id"));
                if (session == null)
                    return StubServer.Response.json(400, StubServer.map("result", -1, "message", "no request"));
                if (body.has("qrcode_info"))
                    session.put("qr", StubServer.text(body.getAsJsonObject("qrcode_info"), "raw_content"));
                Map<String, Object> data = verify(body.has("nfc_data") ? body.getAsJsonObject("nfc_data") : new JsonObject());
                session.put("chip", data);
                return StubServer.Response.json(200, StubServer.map("result", 1, "data", data));
            });
        }
    }

    /** The nfc_* answer for the chip's data groups. */
    static Map<String, Object> verify(JsonObject chip) {
        SODFile sod;
        MRZInfo mrz;
        try {
            sod = new SODFile(new ByteArrayInputStream(StubServer.base64(StubServer.text(chip, "sod"))));
            mrz = new DG1File(new ByteArrayInputStream(StubServer.base64(StubServer.text(chip, "dg1")))).getMRZInfo();
        } catch (Exception e) {
            return StubServer.map("nfc_decoding_status", 1, "nfc_tampered_status", 0);
        }
        if (!matchesSod(sod, chip)) return StubServer.map("nfc_decoding_status", 0, "nfc_tampered_status", 1);

        Map<String, Object> data = StubServer.map("nfc_decoding_status", 0, "nfc_tampered_status", 0,
                "nfc_full_name", (mrz.getPrimaryIdentifier() + " " + mrz.getSecondaryIdentifier()).replace('<', ' ').trim(),
                "nfc_idnumber", StubServer.isBlank(mrz.getPersonalNumber()) ? mrz.getDocumentNumber() : mrz.getPersonalNumber(),
                "nfc_date_of_birth", date(mrz.getDateOfBirth(), false), "nfc_duedate", date(mrz.getDateOfExpiry(), true),
                "nfc_gender", mrz.getGender().toString(), "nfc_nationality", mrz.getNationality(),
                "nfc_mrz", mrz.toString().trim());
        try {
            FaceImageInfo face = new DG2File(new ByteArrayInputStream(StubServer.base64(StubServer.text(chip, "dg2"))))
                    .getFaceInfos().get(0).getFaceImageInfos().get(0);
            byte[] image = new byte[face.getImageLength()];
            new DataInputStream(face.getImageInputStream()).readFully(image);
            data.put("nfc_image", Base64.getEncoder().encodeToString(image));
        } catch (Exception e) {
            // no face sent: the answer goes without it
        }
        byte[] dg13 = StubServer.base64(StubServer.text(chip, "dg13"));
        if (dg13 != null && dg13.length > 2) {
            int at = (dg13[1] & 0x80) == 0 ? 2 : 2 + (dg13[1] & 0x7F);
            for (String line : new String(dg13, at, dg13.length - at, StandardCharsets.UTF_8).split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) data.put("nfc_" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return data;
    }

    /** Whether the SOD holds the hash of every data group sent, each under its own number. */
    static boolean matchesSod(SODFile sod, JsonObject chip) {
        try {
            MessageDigest digest = MessageDigest.getInstance(sod.getDigestAlgorithm());
            for (String key : chip.keySet()) {
                String text = StubServer.text(chip, key);
                if (!key.matches("dg\\d+") || text == null || text.isEmpty()) continue;
                byte[] file = StubServer.base64(text);
                int group = LDSFileUtil.lookupDataGroupNumberByTag(file[0] & 0xFF);
                byte[] hash = sod.getDataGroupHashes().get(group);
                if (!key.equals("dg" + group) || hash == null || !Arrays.equals(hash, digest.digest(file))) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** yyMMdd as dd/MM/yyyy: an expiry is in this century, a birth date not after this year. */
    static String date(String yyMMdd, boolean expiry) {
        int yy = Integer.parseInt(yyMMdd.substring(0, 2));
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int year = 2000 + yy;
        if (!expiry && year > now) year -= 100;
        return yyMMdd.substring(4, 6) + "/" + yyMMdd.substring(2, 4) + "/" + year;
    }
}
