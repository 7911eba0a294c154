/*
 * Keeps the camera open only while the page is in front and decodes each preview frame with ZXing.
 * The first frame whose text begins with "signin:" ends the page with RESULT_OK and the rest of
 * the text under "signId". Frames with no code, or with any other text, are ignored and scanning
 * goes on. onPause releases the camera, so each onResume opens it again.
 */
package com.soldenor.mlplayer.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;

/**
 * Scans a QR code: each camera preview frame is decoded; a sign-in code ("signin:" and its id)
 * ends the scan with the id as "signId".
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {

	private static final String SIGN_PREFIX = "signin:";
	private Camera mCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// On a RuntimeException from opening or starting the camera, mCamera stays null, so no
			// frames arrive and onPause skips it.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (RuntimeException e) {
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before the stop and release so that no further frame reaches
			// onPreviewFrame.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		// For example, "signin:42" gives signId "42".
		if (text != null && text.startsWith(SIGN_PREFIX)) {
			Intent result = new Intent();
			result.putExtra("signId", text.substring(SIGN_PREFIX.length()));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** The text of the QR code in a YUV frame, or null. */
	static String decode(byte[] yuv, int width, int height) {
		// The crop spans the whole frame from 0,0, and false leaves it unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		try {
			Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return r.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
