/*
 * Checks an HMAC-signed JWT against a shared secret and returns its claims as a Map. verify splits
 * the token into three dot-separated segments and reads the header's alg through the algorithms
 * table to pick a JCA Mac name. It then checks the signature over the first two segments and only
 * afterwards reads the payload's exp, iss and aud. Every constructor ends in the byte[] one, which
 * rejects a null or empty secret; String secrets are encoded as UTF-8. Each failed check throws,
 * so a returned Map means every check passed.
 */
package com.elrolor.hdbaselibrary.retrofit;

import com.auth0.jwt.JWTAudienceException;
import com.auth0.jwt.JWTExpiredException;
import com.auth0.jwt.JWTIssuerException;
import com.auth0.jwt.JWTVerifyException;
import com.auth0.jwt.internal.com.fasterxml.jackson.databind.JsonNode;
import com.auth0.jwt.internal.com.fasterxml.jackson.databind.ObjectMapper;
import com.auth0.jwt.internal.org.apache.commons.codec.binary.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class MJWTVerifier {
    private final byte[] secret;
    private final ObjectMapper mapper;
    /**
     * Maps JWT alg values to JCA Mac names; any alg outside these three HS entries is rejected by
     * getAlgorithm.
     */
    private Map<String, String> algorithms;
    private final String audience;
    private final String issuer;
    private final Base64 decoder = new Base64(true);

    private MJWTVerifier(byte[] secret, String audience, String issuer) {
        if (secret == null || secret.length == 0)
            throw new IllegalArgumentException("Secret cannot be null or empty");
        this.mapper = new ObjectMapper();
        algorithms = new HashMap<>();
        algorithms.put("HS256", "HmacSHA256");
        algorithms.put("HS384", "HmacSHA384");
        algorithms.put("HS512", "HmacSHA512");
        this.secret = secret;
        this.audience = audience;
        this.issuer = issuer;
    }

    /**
     * A null String secret fails on getBytes with a NullPointerException before the emptiness
     * check is reached.
     */
    private MJWTVerifier(String secret, String audience, String issuer) {
        this(secret.getBytes(Charset.forName("UTF-8")), audience, issuer);
    }

    public MJWTVerifier(String secret, String audience) {
        this(secret, audience, null);
    }

    public MJWTVerifier(String secret) {
        this(secret, null, null);
    }

    MJWTVerifier(byte[] secret, String audience) {
        this(secret, audience, null);
    }

    public MJWTVerifier(byte[] secret) {
        this(secret, null, null);
    }

    /**
     * The signature is checked before the payload is parsed, so no claim is read from a token
     * whose signature does not match.
     */
    Map verify(String token) throws NoSuchAlgorithmException, InvalidKeyException, IllegalStateException, IOException, SignatureException, JWTVerifyException {

        if (token == null || "".equals(token)) {
            throw new IllegalStateException("token not set");
        }
        // String.split drops trailing empty strings, so "a.b." gives 2 pieces and is rejected
        // here, just like "a.b".
        String[] pieces = token.split("\\.");
        if (pieces.length != 3) {
            throw new IllegalStateException("Wrong number of segments: " + pieces.length);
        }
        // The header names the algorithm used to check the signature
        JsonNode header = decodeAndParse(pieces[0]);
        String algorithm = getAlgorithm(header);
        verifySignature(pieces, algorithm);

        JsonNode payload = decodeAndParse(pieces[1]);
        verifyExpiration(payload);
        verifyIssuer(payload);
        verifyAudience(payload);

        // Converts the already parsed tree, so the payload is not decoded twice; claim values keep
        // Jackson's default Java types.
        return mapper.treeToValue(payload, Map.class);
    }

    /**
     * The MAC covers the first two segments still in their encoded form, joined by a dot exactly
     * as received; the third segment is Base64-decoded, and a length or byte mismatch throws
     * SignatureException.
     */
    void verifySignature(String[] pieces, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Mac sha = Mac.getInstance(algorithm);
        SecretKeySpec keySpec = new SecretKeySpec(secret, algorithm);
        sha.init(keySpec);
        byte[] sig = sha.doFinal((pieces[0] + "." + pieces[1]).getBytes());
        byte[] sig2 = Base64.decodeBase64(pieces[2]);
        if(!MessageDigest.isEqual(sig ,sig2)) {
            throw new SignatureException("signature verification failed");
        }
    }

    private void verifyExpiration(JsonNode payload) throws JWTExpiredException {
        // exp is in seconds since the epoch; a missing, non-numeric (asLong gives 0) or zero exp
        // skips the check. With exp=1000 and the clock at 1000 s, 1000 >= 1000, so the token
        // counts as expired.
        long exp = 0 ;
        if (payload.has("exp")) {
            exp = payload.get("exp").asLong(0);
        }
        if (exp != 0 && System.currentTimeMillis() / 1000 >= exp) {
            throw new JWTExpiredException("jwt expired",exp);
        }
    }

    private void verifyIssuer(JsonNode payload) throws JWTIssuerException {
        String iss = null;
        if (payload.has("iss")) {
            iss = payload.get("iss").asText();
        }
        if (iss != null && issuer != null && !issuer.equals(iss)) {
            throw new JWTIssuerException("jwt issuer invalid",iss);
        }
    }

    /**
     * Passes when no audience is configured, the token has no aud, or aud is a matching string or
     * an array containing one; aud "app" or ["web","app"] pass for audience "app", while a numeric
     * aud throws.
     */
    private void verifyAudience(JsonNode payload) throws JWTAudienceException {
        if (audience == null) {
            return;
        }
        JsonNode audNode = payload.get("aud");
        if (audNode == null) {
            return;
        }
        if (audNode.isArray()) {
            for (JsonNode jsonNode : audNode) {
                if (audience.equals(jsonNode.textValue())) {
                    return;
                }
            }
        } else if (audNode.isTextual() && audience.equals(audNode.textValue())) {
            return;
        }
        throw new JWTAudienceException("jwt audience invalid",audNode);
    }

    /**
     * A missing alg throws "algorithm not set"; a present but unlisted value such as "RS256"
     * throws "unsupported algorithm".
     */
    String getAlgorithm(JsonNode node) {
        String algorithm = null;
        if (node.has("alg")) {
            algorithm = node.get("alg").asText();
        }
        if (node.get("alg") == null) throw new IllegalStateException("algorithm not set");

        if (algorithms.get(algorithm) == null) throw new IllegalStateException("unsupported algorithm");
        return algorithms.get(algorithm);
    }

    /**
     * Decodes a Base64 segment to UTF-8 text and parses it as a JSON tree; malformed JSON surfaces
     * as an IOException from Jackson.
     */
    private JsonNode decodeAndParse(String input) throws IOException {
        return mapper.readValue(new String(Base64.decodeBase64(input), "UTF-8"), JsonNode.class);
    }
}
