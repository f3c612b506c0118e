/*
 * Pulls the NDEF messages out of an intent that the NFC system delivers, and returns null rather
 * than an empty array in every case that has none.
 */
package com.galdarix.smart.manufacture.utils;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

/**
 * NFC 工具类
 */
public class NFCUtils {

    /**
     * The NDEF messages of a tag intent, or null when the intent is not an NFC one or its tag holds
     * no NDEF message.
     */
    public static NdefMessage[] getNdefMsg(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        // Only the three tag-discovery actions are accepted.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return null;
        }
        // The extra is absent when the tag holds no NDEF data.
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs == null) {
            return null;
        }
        // A new typed array is built because the extra comes as Parcelable[], which can't be cast
        // to NdefMessage[] as a whole.
        NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
        for (int i = 0; i < rawMsgs.length; i++) {
            msgs[i] = (NdefMessage) rawMsgs[i];
        }
        return msgs;
    }
}
