/*
 * Turns every record of an NDEF message into a display object, one per record and in the same
 * order.
 */
package com.galdarix.smart.manufacture.read;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 NdefMessage 的每条记录解析成可显示的 ParsedNdefRecord
 */
public class NdefMessageParser {

    public static List<ParsedNdefRecord> parse(NdefMessage message) {
        List<ParsedNdefRecord> records = new ArrayList<>();
        for (NdefRecord record : message.getRecords()) {
            // Text is tried before URI. Anything neither accepts, including a Text record whose
            // status byte does not fit, falls back to PayloadRecord, so no record is dropped.
            if (TextRecord.isText(record)) {
                records.add(TextRecord.parse(record));
            } else if (UriRecord.isUri(record)) {
                records.add(UriRecord.parse(record));
            } else {
                records.add(new PayloadRecord(record.getPayload()));
            }
        }
        return records;
    }
}
