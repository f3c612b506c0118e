package com.mpaas.cdp.biz.misc;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ActionExecutorUtils {

   public static Bundle getParams(Uri uri){
       Bundle bundle = new Bundle();
       // Stores one string per distinct name, as read back by Uri.getQueryParameter, so a name
       // that repeats in the query adds only one entry.
       for (String name : getQueryParameterNames(uri)) {
           String queryParameter = uri.getQueryParameter(name);
           bundle.putString(name, queryParameter);
       }


       return bundle;
   }

    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        } else {
            Set<String> names = new LinkedHashSet();
            int start = 0;

            // Each '&'-separated segment gives the text before its first '=', or the whole segment
            // if it has none. For "a=1&b&c=3" the names are a, b, c. An empty segment, as in
            // "a=1&&b", adds an empty name. The LinkedHashSet keeps the order of first appearance
            // and drops duplicates.
            do {
                int next = query.indexOf('&', start);
                int end = next == -1 ? query.length() : next;
                int separator = query.indexOf('=', start);
                if (separator > end || separator == -1) {
                    separator = end;
                }

                String name = query.substring(start, separator);
                names.add(Uri.decode(name));
                start = end + 1;
            } while(start < query.length());

            return Collections.unmodifiableSet(names);
        }
    }
   public static int executeAction(SpaceObjectInfo spaceObjectInfo, String behavor){
       Uri uri  = Uri.parse(behavor);
       if(!TextUtils.equals("mpaas", uri.getScheme())) return -1;
       if(!TextUtils.equals("open", uri.getHost())) return -1;

       Bundle bundle = getParams(uri);
       String h5appId = bundle.getString("h5AppId");
       if(StringUtils.isEmpty(h5appId)) return -1;

       // The whole parameter Bundle, including h5AppId itself, is handed to the started app, with
       // a null source app id.
       LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null,
                h5appId, bundle);
       return 1;

   }
}
