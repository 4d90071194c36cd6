/*
 * Collects shared static state: JSON and String callback interfaces that report either a result or
 * an EkycError, a Lock instance, a systemParams map that stays null until assigned, and a Client.
 */
package unnamed;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ai.trueid.ekyc.AuthenticationID;
import vn.ai.trueid.ekyc.models.EkycError;
import vn.ai.trueid.ekyc.networks.Client;

public final class EkycHelper {

    public interface JsonCallback {
        public void onSuccess(JSONObject jsonObject) throws JSONException;
        public void onError(EkycError ekycError);
    }

    public interface StringCallback {
        public void onSuccess(String string) throws JSONException;
        public void onError(EkycError ekycError);
    }

    public static final Lock lock = new Lock();

    public static final class  Lock {}

    public static Map<String, String> systemParams;

    /**
     * The domain is read once, at class initialization, when this Client is built.
     */
    public static Client client = new Client(AuthenticationID.Companion.getConfigInfo$authenid_release().getDomain(),
            new ClientConfigurator());
}
