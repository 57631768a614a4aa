/*
 * Dialog button click that also carries an extra info string.
 */
package com.fenlevia.fmartandroid.listener;

import android.content.DialogInterface;

public interface OnButtonClickListener {
    void onClick(DialogInterface dialog, int which, String info);
}
