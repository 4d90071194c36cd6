/*
 * Stand-in for the backend of the AuthenticationID SDK (vn.ai.trueid.ekyc), which can't be had here: the
 * enrolment (the chip's data imported, or sent with the face photos when liveness follows) and the face
 * authentication, at the paths below (the config's enrollEndPoint, authenEndPoint); the access token is
 * StubServer's (accesstokenEndPoint). A call without a Bearer token issued here answers 401. What is
 * decided here is computed from the requests:
 *  - the chip data (sod, dg1, dg2, ... as Base64, flat or under nfcData) must be an LDS whose SOD holds the
 *    hash of every data group sent (passive authentication without the country's certificates); the person
 *    is then the MRZ of DG1. Anything else answers 400.
 *  - face photos are judged as the liveness group judges them (LivenessEndpoints.liveness).
 *  - the enrolment is kept under the request's personId; authentication needs a person enrolled here.
 * The answers' field names are not fixed by the SDK (it hands the JSON on): result, message and the MRZ's.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenEndpoints implements StubServer.Group {
    public static final String TOKEN = "/v1/oauth/accessToken"; // StubServer's token
    public static final String ENROLL = "/face/v1.0/enroll";
    public static final String AUTHEN = "/face/v1.0/authen";

    /** personId → the document number it was enrolled with */
    private final Map<String, String> enrolled = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.route("POST", ENROLL, this::enroll);
        s.route("POST", AUTHEN, this::authen);
    }

    /** The liveness group's answer to the request's face photos when it is not a pass, else null. */
    private StubServer.Response notLive(StubServer.Request r) {
        StubServer.Response live = LivenessEndpoints.liveness(server, r);
        return live.status == 200 && JsonParser.parseString(live.body).getAsJsonObject().get("result").getAsInt() == 1 ? null : live;
    }

    private StubServer.Response authen(StubServer.Request r) {
        StubServer.Response failed = notLive(r);
        if (failed != null) return failed;
        String personId = StubServer.text(r.json(), "personId");
        return personId != null && enrolled.containsKey(personId)
                ? StubServer.Response.json(200, StubServer.map("result", 1, "message", "authenticated", "personId", personId))
                : StubServer.Response.json(200, StubServer.map("result", 0, "message", "person not enrolled"));
    }

    private StubServer.Response enroll(StubServer.Request r) throws Exception {
        if (server.bearerClient(r) == null) return StubServer.Response.json(401, StubServer.map("message", "invalid token"));
        JsonObject body = r.json();
        JsonObject chip = body.has("nfcData") && body.get("nfcData").isJsonObject() ? body.getAsJsonObject("nfcData") : body;
        MRZInfo mrz = verifiedMrz(chip);
        if (mrz == null) return StubServer.Response.json(400, StubServer.map("result", 0, "message", "chip data not authentic"));
        StubServer.Response failed = body.has("faceImages") ? notLive(r) : null;
        if (failed != null) return failed;
        String personId = StubServer.text(body, "personId");
        enrolled.put(personId == null ? mrz.getDocumentNumber() : personId, mrz.getDocumentNumber());
        return StubServer.Response.json(200, StubServer.map("result", 1, "message", "enrolled",
                "personId", personId, "documentNumber", mrz.getDocumentNumber(), "name", mrz.getSecondaryIdentifier()
                        + " " + mrz.getPrimaryIdentifier(), "dateOfBirth", mrz.getDateOfBirth(), "dateOfExpiry", mrz.getDateOfExpiry()));
    }

    /** DG1's MRZ when the SOD holds the hash of each data group sent, else null. */
    static MRZInfo verifiedMrz(JsonObject chip) {
        try {
            SODFile sod = new SODFile(new ByteArrayInputStream(StubServer.base64(StubServer.text(chip, "sod"))));
            return TrueIdChipEndpoints.matchesSod(sod, chip)
                    ? new DG1File(new ByteArrayInputStream(StubServer.base64(StubServer.text(chip, "dg1")))).getMRZInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

}
