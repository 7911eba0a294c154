package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the album or the camera. It receives the activity result itself, through
 * a page-less fragment it adds to the activity, and hands the picture's file to its listener.
 */
public class GetPictureUtils {

	public interface OnSelectPicFinishListener {
		/** code is Activity.RESULT_OK with the picture's file, else the result without one. */
		void selectPicFinish(int code, String file);
	}

	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final String TAG = "GetPictureUtils";

	private final FragmentActivity mActivity;
	private final OnSelectPicFinishListener mListener;
	private File mCameraFile = null;

	public GetPictureUtils(Activity activity, OnSelectPicFinishListener listener) {
		mActivity = (FragmentActivity) activity;
		mListener = listener;
	}

	/** The picture's file is a copy of the album's one; a crop is not offered, whatever bCrop asks. */
	public void getPicWithAlbum(boolean bCrop) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		resultFragment().startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void getPicWithPhotograph(boolean bCrop) {
		mCameraFile = new File(mActivity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		resultFragment().startActivityForResult(intent, REQUEST_CAMERA);
	}

	private ResultFragment resultFragment() {
		ResultFragment f = (ResultFragment) mActivity.getSupportFragmentManager().findFragmentByTag(TAG);
		if (f == null) {
			f = new ResultFragment();
			mActivity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNow();
		}
		f.mOwner = this;
		return f;
	}

	void onResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			mListener.selectPicFinish(resultCode, null);
		} else if (requestCode == REQUEST_CAMERA) {
			mListener.selectPicFinish(resultCode, mCameraFile.getPath());
		} else {
			mListener.selectPicFinish(resultCode, fileOf(data == null ? null : data.getData()));
		}
	}

	/** A copy in the cache of a picked picture, so that the album's own file is never touched. */
	private String fileOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		File copy = new File(mActivity.getExternalCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return copy.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	/** Receives the result of the album or camera. */
	public static class ResultFragment extends Fragment {
		GetPictureUtils mOwner;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (mOwner != null) {
				mOwner.onResult(requestCode, resultCode, data);
			}
		}
	}
}
