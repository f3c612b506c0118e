package com.galdarix.smart.manufacture.zfbshare;

import com.alipay.android.shareassist.DefaultAlipayCallbackActivity;

/** The entry the Alipay app calls back into with its reply to a share; the share module reports it. */
public class ZFBShareEntryActivity extends DefaultAlipayCallbackActivity {
}
