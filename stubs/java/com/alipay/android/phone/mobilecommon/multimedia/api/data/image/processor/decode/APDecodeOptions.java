// Stand-in for the mobile framework's image decode options (the defaults only).
package com.alipay.android.phone.mobilecommon.multimedia.api.data.image.processor.decode;

public class APDecodeOptions {
}
