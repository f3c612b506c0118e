/*
 * Builds the Weibo edit screen from a layout. The screen has a title bar whose button sends the
 * text, a counter of characters left, an image preview and a mention link, all reporting to one
 * OnShareListener. setShareData sets the length budget, prefills the text after a "//" marker and
 * caps input with a length filter. After that, each text change recolors the counter and enables
 * or disables the send button. The "//" marker is removed before the text reaches the listener,
 * and insertText splices picked mentions in at the cursor.
 */
package com.alipay.android.shareassist.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.shareassist.ui.widget.APTitleBar;
import com.alipay.android.shareassist.utils.ImageLoader;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.share.ui.R;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboEditView extends LinearLayout {
	/**
	 * The length budget is 140 characters, less 20 reserved when a share URL is present.
	 */
	private static int WEIBO_MAX_LENGTH = 140;
	private static int EXPECT_URL_LENGTH = 20;
	/**
	 * Prefix placed before the prefilled text and stripped from the front when sending.
	 */
	private static String USER_CONTENT_GAP = "//";
	
	private APTitleBar titleBar;
	private TextView notifyTextView;
	private EditText editText;	
	private ImageView shareImg;
	private TextView atFrindTextView;
	/**
	 * Characters left for the text; zero until setShareData sets it.
	 */
	private int availableLength = 0;
	
	private OnShareListener shareListener;
	
	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
	public static interface OnShareListener {
		public void onShare(final String shareContent);
		public void onAtFrind();
	}
	
	public WeiboEditView(Context context){
		super(context);
		// init view
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ap_layout_weibo_edit, this, true);
		
		titleBar = (APTitleBar) findViewById(R.id.titleBar);		
		notifyTextView = (TextView) findViewById(R.id.edit_text_box_notify_view);
		shareImg = (ImageView) findViewById(R.id.share_img);		
		editText = (EditText) findViewById(R.id.share_content);		
		atFrindTextView = (TextView) findViewById(R.id.at_frind_view);
		
		titleBar.setGenericButtonListener(new OnClickListener() {          
            @Override  
            public void onClick(View v) { 
            	if(shareListener != null) {
            		String shareContent = editText.getText().toString();
            		// Only a leading "//" is removed: "//hello" sends "hello", and text without
            		// the prefix is sent as typed.
            		if(shareContent != null && shareContent.startsWith(USER_CONTENT_GAP)) {
            			shareContent = shareContent.substring(USER_CONTENT_GAP.length());
            		}
            		shareListener.onShare(shareContent);
            	}
               
            }
        });
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs for every edit, including the prefill from setShareData, so the counter is
				// current as soon as data is set.
				setNotifyText(s.length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		atFrindTextView.setOnClickListener(new OnClickListener() {  	
			@Override
			public void onClick(View v) {
				if(shareListener != null) {
					shareListener.onAtFrind();
            	}
			}
		});
	}
	
	public void setOnShareListener(OnShareListener listener) {
		shareListener = listener;
	}
	
	/**
	 * With a share URL the budget is 140 - 20 = 120 characters, otherwise 140. Prefilled text
	 * updates the counter through the text watcher; with no text, the counter is set to the full
	 * budget directly. A non-empty image URL takes precedence over image bytes. The length filter
	 * is installed after the prefill, so it limits only later edits.
	 */
	public void setShareData(String content, String shareUrl, String imgUrl, byte[] imgData) {
		int shareUrlLength = shareUrl!= null ? EXPECT_URL_LENGTH : 0;
		availableLength = WEIBO_MAX_LENGTH - shareUrlLength;
		if(content != null) {
			editText.setText(USER_CONTENT_GAP + content);
		} else {
			setNotifyText(0);
		}
		
		if(!TextUtils.isEmpty(imgUrl)) {
			shareImg.setVisibility(View.VISIBLE);
			ImageLoader imager = new ImageLoader(imgUrl,shareImg,shareImg.getWidth(),shareImg.getHeight());
			imager.loadImage();
		} else if(imgData != null) {
			shareImg.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imgData,0,imgData.length);
			shareImg.setImageBitmap(bitmap);
		}
		
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(availableLength);
		editText.setFilters(filters);
		
	}
	
	private void setNotifyText(int length) {		
		// Going over the budget turns the counter red and disables the send button; for example, a
		// budget of 120 with 125 characters shows -5.
		if(availableLength - length < 0 ) {
			notifyTextView.setTextColor(Color.parseColor("#FFFF0000"));
			titleBar.getGenericButton().setEnabled(false);
		} else {
			notifyTextView.setTextColor(Color.parseColor("#FF999999"));
			titleBar.getGenericButton().setEnabled(true);
		}
		notifyTextView.setText(String.valueOf(availableLength - length));
	}
	
	public void insertText(String text) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();

		// Negative selection values are clamped to 0, and the range is ordered so that a backwards
		// selection is also replaced; with no selection, start equals end and the text is simply
		// inserted.
		start = Math.max(start, 0);
		end = Math.max(end, 0);
		
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
                text, 0, text.length());
	}
}
