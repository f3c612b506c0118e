// Stand-in for the mobile framework's multimedia task: the download a callback hears about.
package com.alipay.android.phone.mobilecommon.multimedia.api.data;

public class APMultimediaTaskModel {
}
