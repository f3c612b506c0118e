// Stand-in for the security SDK, written from its callers: static data encryption is AES of the
// content with a key derived (SHA-256) from the key id, Base64-encoded. There is no device-bound
// key store here.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {

    public static class StaticDataEncryptComponent {
        /** Encrypts the content under the key id; mode and authCode select nothing else here. */
        public String staticSafeEncrypt(int mode, String keyId, String content, String authCode) throws Exception {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyId.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
    }

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();
    private final StaticDataEncryptComponent staticDataEncryptComp = new StaticDataEncryptComponent();

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public StaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncryptComp;
    }
}
