/*
 * updateForRecyclerView measures the text with a StaticLayout at the row width to decide whether
 * it runs past three lines, and sets the state it is given. A tap flips the state of an expandable
 * text, and applyState turns the state into a line cap. The state a tap sets lives only in the
 * view, so the next call to updateForRecyclerView replaces it with the caller's value.
 */
package com.galdarix.smart.manufacture.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows its first lines and opens to the whole text on a tap when it is longer.
 */
public class ExpandableTextView extends AppCompatTextView {
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    private static final int COLLAPSED_LINES = 3;

    private boolean expandable;
    private int state = STATE_COLLAPSED;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Puts an ellipsis at the end of the third line while the text is collapsed.
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(v -> {
            if (expandable) {
                state = state == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED;
                applyState();
            }
        });
    }

    /**
     * Sets the text for a row of the given width in pixels, in the given state. Texts that fit in
     * the collapsed lines are shown whole and do not toggle.
     */
    public void updateForRecyclerView(CharSequence text, int width, int state) {
        CharSequence content = text == null ? "" : text;
        // The width is kept at 1 or more because a row not yet measured may pass 0. Four measured
        // lines make the text expandable; three do not.
        StaticLayout layout = new StaticLayout(content, getPaint(), Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        this.expandable = layout.getLineCount() > COLLAPSED_LINES;
        this.state = state;
        setText(content);
        applyState();
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the cap, so an expanded text or a short one shows all its lines.
        setMaxLines(expandable && state == STATE_COLLAPSED ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
