/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ARouter {

    /**
     * Opens the page at url (the device-config page) for a result with an ACTION_VIEW intent.
     */
    public static void navigateForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivityForResult(intent, requestCode);
    }
}
