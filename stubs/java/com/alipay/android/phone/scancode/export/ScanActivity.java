// Stand-in for the camera scanner's screen: there is no camera here, so the code is typed into an
// EditText. OK answers the scan with the code as the result's data Uri; back cancels it.
package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ScanActivity extends Activity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_VIEW_TEXT = "viewText";

    private EditText mCodeView;
    private Button mOkButton;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String viewText = getIntent().getStringExtra(EXTRA_VIEW_TEXT);
        setTitle(title);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setText(title);
        layout.addView(tvTitle);
        if (!TextUtils.isEmpty(viewText)) {
            TextView tvViewText = new TextView(this);
            tvViewText.setText(viewText);
            layout.addView(tvViewText);
        }
        mCodeView = new EditText(this);
        mCodeView.setSingleLine();
        mCodeView.setHint("code");
        layout.addView(mCodeView);
        mOkButton = new Button(this);
        mOkButton.setText("OK");
        mOkButton.setOnClickListener(v -> {
            answer(true, new Intent().setData(Uri.parse(mCodeView.getText().toString())));
            finish();
        });
        layout.addView(mOkButton);
        setContentView(layout);
    }

    /** The field the code is typed into. */
    public EditText getCodeView() {
        return mCodeView;
    }

    /** The OK button (performClick() confirms the typed code). */
    public Button getOkButton() {
        return mOkButton;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // leaving without OK (back) cancels the scan
        answer(false, null);
        super.finish();
    }

    private void answer(boolean isProcessed, Intent result) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        ScanService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ScanService.class.getName());
        service.answer(isProcessed, result);
    }
}
