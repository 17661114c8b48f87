/*
 * Stand-in for the account (sign-in) server, not the real service: answers
 * POST /api/accounts/v2/loginMobileDevice by checking the posted Email and Password against
 * stubs/accounts.txt. Its base URL reaches the app through the system property shredder.accounts.url.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class AccountServer extends StubHttps {
    public AccountServer() {
        super("shredder.accounts.url");
    }

    @Override
    protected String answer(String method, String path, String body) {
        if (!"POST".equals(method) || !path.equals("/api/accounts/v2/loginMobileDevice")) return null;
        JsonObject request = new Gson().fromJson(body, JsonObject.class);
        String email = request.get("Email").getAsString();
        String password = request.get("Password").getAsString();
        boolean known = false, approved = false;
        for (String line : accounts()) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equalsIgnoreCase(email) && fields[1].equals(password)) {
                known = true;
                approved = fields[2].equals("yes");
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("IsReturnValid", known && approved);
        reply.addProperty("IsValuesNotCorrect", !known);
        reply.addProperty("NeedApproveAccount", known && !approved);
        return reply.toString();
    }

    private static List<String> accounts() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("basedir", "."), "stubs/accounts.txt"), StandardCharsets.UTF_8)
                    .stream().filter(l -> !l.startsWith("#")).toList();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
