// Stand-in for the security SDK, written from its callers: static data encryption is AES of the
// content with a key derived (SHA-256) from the key id, Base64-encoded. There is no device-bound
// key store here. The hidden mark (ISecurityMarkComponent) is written into the lowest bit of each
// pixel's blue: a 16-bit sign and the 16-bit length, then the mark's bytes, repeated over the image;
// reading takes the majority of the copies. The config (the algorithm's settings) selects nothing
// here.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.wireless.security.open.misc.ISecurityMarkComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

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

    static class SecurityMarkComponent implements ISecurityMarkComponent {
        private static final int SIGN = 0x5A3C;
        /** The image has fewer pixels than the mark has bits. */
        static final int ERROR_IMAGE_TOO_SMALL = 1201;

        private static int[] pixels(Bitmap bitmap) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return pixels;
        }

        /** The marked copy, and its quality: the peak signal-to-noise ratio in dB (100 when unchanged). */
        @Override
        public HashMap encrypt(HashMap data) throws SecException {
            Bitmap bitmap = (Bitmap) data.get("Bitmap");
            byte[] id = (byte[]) data.get("id");
            int[] pixels = pixels(bitmap);
            int bits = 32 + 8 * id.length;
            if (pixels.length < bits) {
                throw new SecException("the image is too small for the mark", ERROR_IMAGE_TOO_SMALL);
            }
            long changed = 0;
            for (int i = 0; i < pixels.length; i++) {
                int n = i % bits;
                int bit = n < 16 ? SIGN >> (15 - n) : n < 32 ? id.length >> (31 - n) : id[(n - 32) / 8] >> (7 - (n - 32) % 8);
                int marked = (pixels[i] & ~1) | (bit & 1);
                changed += marked != pixels[i] ? 1 : 0;
                pixels[i] = marked;
            }
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            HashMap<String, Object> answer = new HashMap<>();
            answer.put("Bitmap", result);
            answer.put("quality", changed == 0 ? 100 : (int) Math.min(100, 10 * Math.log10(255.0 * 255 * 3 * pixels.length / changed)));
            return answer;
        }

        /** The mark, and its threshold: the share of the copies that agree with it (1.0 when untouched). */
        @Override
        public HashMap decrypt(HashMap data) throws SecException {
            int[] pixels = pixels((Bitmap) data.get("Bitmap"));
            HashMap<String, Object> answer = new HashMap<>();
            int sign = 0;
            int length = 0;
            for (int n = 0; n < 32 && n < pixels.length; n++) {
                if (n < 16) {
                    sign = sign << 1 | pixels[n] & 1;
                } else {
                    length = length << 1 | pixels[n] & 1;
                }
            }
            int bits = 32 + 8 * length;
            if (sign != SIGN || pixels.length < bits) {
                return answer;
            }
            byte[] id = new byte[length];
            float agreement = 0;
            for (int n = 0; n < bits; n++) {
                int ones = 0;
                int copies = 0;
                for (int i = n; i < pixels.length; i += bits) {
                    ones += pixels[i] & 1;
                    copies++;
                }
                agreement += Math.max(ones, copies - ones) / (float) copies;
                if (n >= 32 && ones * 2 > copies) {
                    id[(n - 32) / 8] |= 1 << (7 - (n - 32) % 8);
                }
            }
            answer.put("id", id);
            answer.put("threshold", agreement / bits);
            return answer;
        }
    }

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();
    private final SecurityMarkComponent securityMarkComp = new SecurityMarkComponent();
    private final StaticDataEncryptComponent staticDataEncryptComp = new StaticDataEncryptComponent();

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public StaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncryptComp;
    }

    /** The component of that interface (the hidden mark's), or null. */
    public <T> T getInterface(Class<T> clazz) {
        return clazz == ISecurityMarkComponent.class ? clazz.cast(securityMarkComp) : null;
    }
}
