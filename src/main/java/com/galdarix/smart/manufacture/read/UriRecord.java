/*
 * isUri accepts a record and parse rebuilds the full URI. Absolute-URI records carry the URI in
 * their type field; well-known URI records carry it in the payload, after a prefix code byte that
 * selects an entry of URI_PREFIXES.
 */
package com.galdarix.smart.manufacture.read;

import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * NFC Forum URI 记录（RTD URI，首字节为前缀码），以及绝对 URI 记录
 */
public class UriRecord implements ParsedNdefRecord {

    // URI identifier codes 0x00..0x23 of the NFC Forum URI RTD; later codes are reserved (no prefix)
    private static final String[] URI_PREFIXES = {
            "",
            "http://www.",
            "https://www.",
            "http://",
            "https://",
            "tel:",
            "mailto:",
            "ftp://anonymous:anonymous@",
            "ftp://ftp.",
            "ftps://",
            "sftp://",
            "smb://",
            "nfs://",
            "ftp://",
            "dav://",
            "news:",
            "telnet://",
            "imap:",
            "rtsp://",
            "urn:",
            "pop:",
            "sip:",
            "sips:",
            "tftp:",
            "btspp://",
            "btl2cap://",
            "btgoep://",
            "tcpobex://",
            "irdaobex://",
            "file://",
            "urn:epc:id:",
            "urn:epc:tag:",
            "urn:epc:pat:",
            "urn:epc:raw:",
            "urn:epc:",
            "urn:nfc:",
    };

    private final String uri;

    private UriRecord(String uri) {
        this.uri = uri;
    }

    @Override
    public String getViewText() {
        return uri;
    }

    /**
     * Absolute-URI records are accepted without looking at the payload. A well-known URI record
     * needs at least the code byte, which parse reads without a check.
     */
    static boolean isUri(NdefRecord record) {
        if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
            return true;
        }
        return record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_URI)
                && record.getPayload().length > 0;
    }

    static UriRecord parse(NdefRecord record) {
        if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
            // For this kind of record the type bytes, not the payload, hold the URI.
            return new UriRecord(new String(record.getType(), StandardCharsets.UTF_8));
        }
        byte[] payload = record.getPayload();
        // Masking to 0..255 makes codes above 0x7F index as positive numbers.
        int code = payload[0] & 0xFF;
        // Code 5 followed by the bytes 123 gives tel:123. Codes past the table, 36 and up, add no
        // prefix.
        String prefix = code < URI_PREFIXES.length ? URI_PREFIXES[code] : "";
        return new UriRecord(prefix + new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
    }
}
