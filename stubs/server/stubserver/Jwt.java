// Stand-in for the company's server (tests and the start run it on 127.0.0.1): issues and checks its JWT-shaped tokens.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HS256 tokens: base64url(header).base64url(payload).base64url(HMAC-SHA256(header.payload)).
 * The payload names the company, the user, the scope, the issue and expiry times (seconds) and a
 * token id, so a logout can revoke one token.
 */
final class Jwt {
    private final byte[] secret;

    Jwt() {
        secret = new byte[32];
        new SecureRandom().nextBytes(secret);
    }

    String issue(String company, String user, int userId, String scope, long nowMillis, long lifetimeSeconds) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("company", company);
        payload.addProperty("sub", user);
        payload.addProperty("uid", userId);
        if (scope != null) payload.addProperty("scope", scope);
        long now = nowMillis / 1000;
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + lifetimeSeconds);
        payload.addProperty("jti", UUID.randomUUID().toString());
        String signingInput = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + b64(hmac(signingInput));
    }

    /**
     * Returns the payload of a well-formed, correctly signed, unexpired token, or null.
     */
    JsonObject verify(String token, long nowMillis) {
        if (token == null) return null;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = hmac(parts[0] + "." + parts[1]);
        byte[] given;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(expected, given)) return null;
        try {
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!payload.has("exp") || payload.get("exp").getAsLong() * 1000 <= nowMillis) return null;
            return payload;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] hmac(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(input.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
