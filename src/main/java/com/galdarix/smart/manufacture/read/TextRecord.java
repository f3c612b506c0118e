/*
 * isText screens a record and parse decodes it. parse relies on isText having passed, because it
 * reads payload[0] and the language length without checking them.
 */
package com.galdarix.smart.manufacture.read;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * NFC Forum 文本记录（RTD Text）
 */
public class TextRecord implements ParsedNdefRecord {

    private final String text;

    private TextRecord(String text) {
        this.text = text;
    }

    @Override
    public String getViewText() {
        return text;
    }

    /**
     * A well-known Text record whose status byte fits its payload.
     */
    static boolean isText(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return false;
        }
        byte[] payload = record.getPayload();
        // Checks that the language code fits in the payload: a status of 0x02 needs at least 3
        // bytes, and the text itself may be empty.
        return payload.length > 0 && 1 + (payload[0] & 0x3F) <= payload.length;
    }

    /**
     * Status byte: bit 7 set = UTF-16, else UTF-8; bits 5..0 = length of the language code that
     * follows it. The rest is the text.
     */
    static TextRecord parse(NdefRecord record) {
        byte[] payload = record.getPayload();
        // Bit 6 is ignored. For example, 0x02 'e' 'n' 'H' 'i' is UTF-8 with a 2-byte language
        // code, so start is 3 and the text is Hi.
        Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        int languageLength = payload[0] & 0x3F;
        int start = 1 + languageLength;
        return new TextRecord(new String(payload, start, payload.length - start, charset));
    }
}
