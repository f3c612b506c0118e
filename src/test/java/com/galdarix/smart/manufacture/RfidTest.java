/*
 * Drives the RFID binding screen under Robolectric. openRfid logs in, dismisses the dialog left
 * after login and opens the RFID cell. presentTag plays an NFC tag through the PendingIntent that
 * foreground dispatch registered with the adapter. The tests then read the screen's fields, toasts
 * and history list. The NFC system feature is set before the runner is made, so each test picks a
 * device with or without NFC. The parser test uses NdefMessageParser alone and never opens the
 * screen.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.ScanActivity;
import com.galdarix.smart.manufacture.read.NdefMessageParser;
import com.galdarix.smart.manufacture.read.ParsedNdefRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RfidTest {
    /**
     * Set only by openRfid, so it stays null in the parser test; tearDown checks for null before
     * stopping it.
     */
    private AppRunner runner;

    @After
    public void tearDown() {
        if (runner != null) {
            runner.stop();
        }
    }

    /** Logs in as zhangwei and taps the RFID cell of the workbench, on a device with or without NFC. */
    private ScanNFCActivity openRfid(boolean nfc) {
        // The feature flag goes on the application's package manager before the runner starts, so
        // the app sees it from its first launch. The default adapter is fetched and enabled only
        // when NFC is on, because NfcAdapter.getDefaultAdapter gives null on a device without the
        // feature.
        shadowOf(AppRunner.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
        runner = new AppRunner();
        runner.launch();
        runner.login("zhangwei", "zw123456");
        ((AlertDialog) AppRunner.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        if (nfc) {
            shadowOf(NfcAdapter.getDefaultAdapter(AppRunner.app())).setEnabled(true);
        }
        // The cell is picked by its app id string. The cast fails with a ClassCastException if the
        // tap opens any other screen.
        return (ScanNFCActivity) runner.tapApp("2021031716540001");
    }

    /** Taps the start area, then presents a tag with one NDEF text record, as foreground dispatch delivers it. */
    private void presentTag(ScanNFCActivity scan, String text) throws Exception {
        // Tapping rlStart must come first: the adapter's shadow only holds the dispatch
        // PendingIntent once the screen has enabled foreground dispatch.
        click(scan, R.id.rlStart);
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(scan)).getIntent();
        // createTextRecord writes a status byte and the language code ahead of the text, and the
        // screen must strip both to show the plain tag id.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", text));
        // Sending the PendingIntent with a fill-in intent adds the action and the NDEF messages
        // extra, so the activity receives what a real tag read would deliver. settle then runs
        // that delivery.
        dispatch.send(scan, 0, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        runner.settle();
    }

    /** Taps a view, then lets the main looper run (ButterKnife takes no second tap before that). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRunner.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedCodeAndTwoTagsAreBoundAndListedInTheHistory() throws Exception {
        ScanNFCActivity scan = openRfid(true);
        // The scanner opened from ivScan is filled in and confirmed by hand, and its code lands in
        // etBarCode. The two tags then fill etRFIDOne and etRFIDTwo in the order they are
        // presented.
        click(scan, R.id.ivScan);
        ScanActivity scanner = (ScanActivity) runner.settle();
        scanner.getCodeView().setText("6901234500042");
        scanner.getOkButton().performClick();
        runner.settle();
        presentTag(scan, "E2000017221101441890D1");
        presentTag(scan, "E2000017221101441890D2");

        assertEquals("6901234500042", text(scan, R.id.etBarCode));
        assertEquals("E2000017221101441890D1", text(scan, R.id.etRFIDOne));
        assertEquals("E2000017221101441890D2", text(scan, R.id.etRFIDTwo));
        // The submit goes to the server, so the test waits for the reply before it reads the
        // result dialog.
        click(scan, R.id.flSubmit);
        AppRunner.waitFor(AppRunner::replied);
        AlertDialog done = (AlertDialog) AppRunner.shownDialog();
        assertEquals(scan.getString(R.string.submit_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Confirming the success dialog clears all three fields, and joining their texts checks
        // that all are empty in one assert.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("", text(scan, R.id.etBarCode) + text(scan, R.id.etRFIDOne) + text(scan, R.id.etRFIDTwo));

        // History loads from the server, so the test waits for the barcode to show before it
        // checks that both tag ids are listed.
        click(scan, R.id.flHistory);
        Activity history = runner.settle();
        AppRunner.waitFor(() -> AppRunner.visibleTexts(history).contains("6901234500042"));
        List<String> texts = AppRunner.visibleTexts(history);
        assertTrue(texts.contains("E2000017221101441890D1") && texts.contains("E2000017221101441890D2"));
    }

    @Test
    public void submitChecksBarcodeThenEachTagThenShowsTheServersRefusal() {
        ScanNFCActivity scan = openRfid(true);
        // fields and messages run in step. With nothing filled, submit toasts the barcode message,
        // and each fill moves the check to the next field: i=0 checks the barcode, i=1 the first
        // tag, i=2 the second. Tag values carry spaces on both sides, e.g. " E201 " for i=1, and
        // still pass the empty checks.
        int[] fields = {R.id.etBarCode, R.id.etRFIDOne, R.id.etRFIDTwo};
        int[] messages = {R.string.barcode_is_null, R.string.rfid_one_is_null, R.string.rfid_two_is_null};
        for (int i = 0; i < 3; i++) {
            click(scan, R.id.flSubmit);
            assertEquals(scan.getString(messages[i]), AppRunner.latestToast());
            ((TextView) scan.findViewById(fields[i])).setText(i == 0 ? "6901234500011" : " E20" + i + " ");
        }
        // With all three set, the submit reaches the server, which refuses it. The toast carries
        // the server's refusal, and the barcode stays in its field rather than being cleared.
        click(scan, R.id.flSubmit);
        AppRunner.waitFor(AppRunner::replied);

        assertEquals("提交失败：条码6901234500011已绑定", AppRunner.latestToast());
        assertEquals("6901234500011", text(scan, R.id.etBarCode));
    }

    @Test
    public void withoutNfcTheStartAreaSaysSo() {
        ScanNFCActivity scan = openRfid(false);
        // Without the NFC feature, tapping the start area ends at the has_no_nfc toast.
        click(scan, R.id.rlStart);

        assertEquals(scan.getString(R.string.has_no_nfc), AppRunner.latestToast());
    }

    @Test
    public void parserReadsTextUriAndOtherRecords() {
        // Builds a UTF-16 text record by hand. Status byte 0x82 sets bit 7 (UTF-16) and gives a
        // language-code length of 2 in its low bits, then come "zh" and the big-endian text. The
        // parser must honour the encoding bit to decode it.
        byte[] utf16 = "标签".getBytes(StandardCharsets.UTF_16BE);
        byte[] utf16Text = new byte[3 + utf16.length];
        utf16Text[0] = (byte) 0x82;
        utf16Text[1] = 'z';
        utf16Text[2] = 'h';
        System.arraycopy(utf16, 0, utf16Text, 3, utf16.length);
        // Seven records, one per kind the parser handles: UTF-8 text, UTF-16 text, two well-known
        // URI records whose common prefixes createUri abbreviates, an absolute URI whose URI sits
        // in the record type, a text/plain MIME record, and binary MIME data.
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createTextRecord("en", "E2000017"),
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, utf16Text),
                NdefRecord.createUri("https://www.example.org/a"),
                NdefRecord.createUri("urn:nfc:x"),
                new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "tag:example,1".getBytes(StandardCharsets.US_ASCII), null, new byte[0]),
                NdefRecord.createMime("text/plain", "plain".getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createMime("application/octet-stream", new byte[]{0x01, (byte) 0xAB}),
        });
        List<String> texts = new ArrayList<>();
        for (ParsedNdefRecord record : NdefMessageParser.parse(message)) {
            texts.add(record.getViewText());
        }

        // The expected values are: text as is, URIs with their abbreviated prefixes restored, the
        // absolute URI read from the type, text/plain decoded as text, and other MIME bytes as
        // upper-case hex, so {0x01, 0xAB} gives "01AB".
        assertEquals(Arrays.asList("E2000017", "标签", "https://www.example.org/a", "urn:nfc:x",
                "tag:example,1", "plain", "01AB"), texts);
    }
}
