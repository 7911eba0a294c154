package com.soldenor.mlplayer.hudong;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soldenor.mlplayer.BaseFragment;

/**
 * A chat; its image listener is shared by the pages that show pictures in messages.
 */
public class CMChatFragment extends BaseFragment {

	/** Gives an image view the height that keeps the loaded picture's proportions. */
	public static class MyControllerListener extends BaseControllerListener<ImageInfo> {
		private final View mView;

		public MyControllerListener(View view) {
			mView = view;
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			if (imageInfo == null || imageInfo.getWidth() == 0) {
				return;
			}
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			int width = mView.getWidth() > 0 ? mView.getWidth() : lp.width;
			if (width > 0) {
				lp.height = width * imageInfo.getHeight() / imageInfo.getWidth();
				mView.setLayoutParams(lp);
			}
		}
	}
}
