/*
 * Checks MJWTVerifier, built with a shared HMAC secret and the expected audience "app". Tokens are
 * assembled here by hand: a base64url header and payload without padding, signed with HmacSHA256
 * over "header.payload", so each case changes a single part. verify returns the claims map on
 * success and throws a distinct exception type for each failure.
 */
package com.elrolor.hdbaselibrary.retrofit;

import com.auth0.jwt.JWTAudienceException;
import com.auth0.jwt.JWTExpiredException;

import org.junit.Test;

import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MJWTVerifierTest {
    /**
     * The current time in epoch seconds, the unit that exp claims use.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private final MJWTVerifier verifier = new MJWTVerifier("s3cret", "app");

    private static String enc(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes());
    }

    /**
     * The alg header is only a label: the signature is always HmacSHA256, so even an "none" token
     * carries a valid HS256 signature.
     */
    private static String token(String alg, String payload, String secret) throws Exception {
        String body = enc("{\"alg\":\"" + alg + "\",\"typ\":\"JWT\"}") + "." + enc(payload);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA256"));
        return body + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.getBytes()));
    }

    /**
     * Passes only when verify throws exactly the expected class. If verify returns, fail throws an
     * AssertionError, which is not an Exception, so the catch does not swallow it.
     */
    private void fails(String token, Class<? extends Exception> expected) {
        try {
            verifier.verify(token);
            fail(token);
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void tokenSignedWithTheSecretVerifiesAndReturnsItsClaims() throws Exception {
        // No issuer is set on the verifier, so the token's iss is not checked
        Map claims = verifier.verify(token("HS256", "{\"sub\":\"7\",\"iss\":\"any\",\"aud\":[\"web\",\"app\"],\"exp\":" + (NOW + 600) + "}", "s3cret"));
        // The aud array is accepted because it contains "app", and the claims keep it as a list.
        assertEquals("7", claims.get("sub"));
        assertEquals(Arrays.asList("web", "app"), claims.get("aud"));
    }

    @Test
    public void badTokensFail() throws Exception {
        // In order: wrong key, exp one second in the past, an audience without "app", alg none
        // despite its signature, and only two segments with no signature.
        fails(token("HS256", "{\"sub\":\"7\"}", "other"), SignatureException.class);
        fails(token("HS256", "{\"exp\":" + (NOW - 1) + "}", "s3cret"), JWTExpiredException.class);
        fails(token("HS256", "{\"aud\":\"web\"}", "s3cret"), JWTAudienceException.class);
        fails(token("none", "{\"sub\":\"7\"}", "s3cret"), IllegalStateException.class);
        fails(enc("{\"alg\":\"HS256\"}") + "." + enc("{}"), IllegalStateException.class);
    }
}
