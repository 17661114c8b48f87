/*
 * Stand-in for the licence server, not the real service: it refuses every licence key, purchase and
 * sync (LicenseResult / PurchaseResult false). Its base URL reaches the app through the system
 * property shredder.licensing.url.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class LicenseServer extends StubHttps {
    public LicenseServer() {
        super("shredder.licensing.url");
    }

    @Override
    protected String answer(String method, String path, String body) {
        JsonObject reply = new JsonObject();
        if ("GET".equals(method) && path.matches("/api/licenses/v1/[^/]+/SyncLicense")) {
            reply.addProperty("LicenseResult", false);
            reply.addProperty("LicenseResponseType", 0);
        } else if ("POST".equals(method) && path.equals("/api/licenses/v1/CheckLicense")) {
            JsonObject request = new Gson().fromJson(body, JsonObject.class);
            reply.addProperty("LicenseResult", false);
            reply.add("LicenseKey", request.get("LicenseKey"));
            reply.addProperty("LicenseResponseType", 1);
        } else if ("POST".equals(method) && path.equals("/api/licenses/v1/CheckPurchase")) {
            reply.addProperty("PurchaseResult", false);
        } else {
            return null;
        }
        return reply.toString();
    }
}
