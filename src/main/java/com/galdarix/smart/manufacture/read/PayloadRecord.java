/*
 * The constructor chooses the display form once and keeps it as text.
 */
package com.galdarix.smart.manufacture.read;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * 其他记录：负载是可打印的 UTF-8 文本时显示文本，否则显示十六进制
 */
public class PayloadRecord implements ParsedNdefRecord {

    private final String text;

    PayloadRecord(byte[] payload) {
        this.text = isPrintableText(payload) ? new String(payload, StandardCharsets.UTF_8) : toHex(payload);
    }

    @Override
    public String getViewText() {
        return text;
    }

    /**
     * An empty payload counts as not text, so it takes the hex path and shows nothing.
     */
    private static boolean isPrintableText(byte[] payload) {
        if (payload.length == 0) {
            return false;
        }
        String decoded;
        try {
            // A fresh decoder throws on malformed input, unlike new String, so invalid UTF-8 falls
            // back to hex instead of showing replacement characters.
            decoded = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(payload)).toString();
        } catch (CharacterCodingException e) {
            return false;
        }
        for (int i = 0; i < decoded.length(); i++) {
            char c = decoded.charAt(i);
            // Line breaks and tabs are allowed. Any other control character, such as 0x01, sends
            // the whole payload to hex.
            if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
                return false;
            }
        }
        return true;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes positive, so (byte) 0xA5 prints as A5 rather than a
            // sign-extended value.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
