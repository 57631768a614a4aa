// Stand-in for the QR scanner library lib_zxing (com.uuzuche.lib_zxing), written for this project from its callers.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scanner screen. It has no camera: each frame is a Bitmap handed to onFrame, which decodes it
 * with zxing and reports the text (or the failure) to the AnalyzeCallback.
 */
public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback mCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    /** One camera frame. */
    public void onFrame(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            mCallback.onAnalyzeSuccess(frame, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
        } catch (NotFoundException e) {
            mCallback.onAnalyzeFailed();
        }
    }
}
