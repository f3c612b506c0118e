package com.galdarix.smart.manufacture.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.smart.manufacture.R;

/**
 * Puts the screen's layout under a toolbar with a back arrow, the title and a right-hand image.
 */
public abstract class BaseAppToolbarActivity extends BaseActivity {

    protected ImageView rightImage;
    private View rlToolbar;
    private TextView tvToolbarTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.layout_base_toolbar);
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.flContent), true);
        rlToolbar = findViewById(R.id.rlToolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        rightImage = findViewById(R.id.rightImage);
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(isTaskRoot() ? View.GONE : View.VISIBLE);
        ivBack.setOnClickListener(v -> finish());
        tvToolbarTitle.setText(getTitle());
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
        }
    }

    public void hideToolbar() {
        rlToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        rlToolbar.setVisibility(View.VISIBLE);
    }
}
