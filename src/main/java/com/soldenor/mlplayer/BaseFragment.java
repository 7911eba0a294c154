package com.soldenor.mlplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;

/**
 * Base of the app's pages: the toolbar (title, back arrow), toasts, the wait dialog, the messages
 * of result codes and finishing a page.
 */
public class BaseFragment extends Fragment {

	/** The kinds of empty page a list or web page shows. */
	public enum EmptyType {
		Empty, Search, Train, Web
	}

	protected Toolbar mToolbar = null;
	private Dialog mWaitDialog = null;

	/** A message that the next showCallbackMsg shows in place of the result code's own. */
	protected String toastStr = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		// A page shown over another one hides it and takes its touches.
		if (view.getBackground() == null) {
			view.setBackgroundColor(Color.WHITE);
		}
		view.setClickable(true);
	}

	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public void setTitle(String title) {
		if (mToolbar != null) {
			mToolbar.setTitle(title);
		}
	}

	public void setLeftNaviImg(int resId) {
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(resId);
		}
	}

	/** The user's head image, made round, as the toolbar's left button; a placeholder till it loads. */
	public void setLeftNaviImg(Uri uri) {
		if (mToolbar == null) {
			return;
		}
		mToolbar.setNavigationIcon(R.drawable.head_default);
		if (uri == null || uri.toString().length() == 0) {
			return;
		}
		Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null).subscribe(
				new BaseBitmapDataSubscriber() {
					@Override
					protected void onNewResultImpl(Bitmap bitmap) {
						if (bitmap != null && mToolbar != null && getActivity() != null) {
							mToolbar.setNavigationIcon(new BitmapDrawable(getResources(),
									Utils.getRoundedBitmap(bitmap, getActivity())));
						}
					}

					@Override
					protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
					}
				}, UiThreadImmediateExecutorService.getInstance());
	}

	public void setLeftOnClick(View.OnClickListener listener) {
		if (mToolbar != null) {
			mToolbar.setNavigationOnClickListener(listener);
		}
	}

	/** The toolbar's menu; 0 for none. */
	public void setMenu(int menuRes) {
		if (mToolbar != null) {
			mToolbar.getMenu().clear();
			if (menuRes != 0) {
				mToolbar.inflateMenu(menuRes);
			}
		}
	}

	public void setMenuOnClick(Toolbar.OnMenuItemClickListener listener) {
		if (mToolbar != null) {
			mToolbar.setOnMenuItemClickListener(listener);
		}
	}

	/** Scrolls the page's list to its first row; pages with a list do it. */
	public void selectFirstOfList() {
	}

	/** Back on this page; true when the page handled it. */
	public boolean onBackPressed() {
		return false;
	}

	/** A tap on the empty view: the page loads again. */
	protected void emptyRefresh() {
	}

	/** The page's empty view, set up for the kind of page; a tap on it loads again. */
	public View getEmptyLayout(EmptyType type) {
		View empty = getView().findViewById(R.id.emptyLayout);
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyRefresh();
			}
		});
		TextView text = (TextView) empty.findViewById(R.id.emptyText);
		if (text != null) {
			text.setText(type == EmptyType.Web ? R.string.justempty_network
					: type == EmptyType.Search ? R.string.empty_search : R.string.contacts_search_fail);
		}
		return empty;
	}

	/** No left button. */
	public void setLeftNavNone() {
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(null);
		}
	}

	public void setLeftBack() {
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(R.drawable.back);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void toastShow(int resId) {
		toastShow(getString(resId));
	}

	public void toastShow(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void startWait() {
		cancelWait();
		mWaitDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.waiting), false, null);
	}

	/** The wait dialog with its message; cancelling it calls onCancel. */
	public void startWait(String msg, DialogInterface.OnCancelListener onCancel) {
		cancelWait();
		mWaitDialog = DialogUtils.showProgressDialog(getActivity(), msg, true, onCancel);
	}

	public void cancelWait() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Shows the message of a native result code: toastStr when a page set one (then cleared),
	 * else the code's own message; 0 shows nothing of its own.
	 */
	public void showCallbackMsg(int result) {
		if (toastStr != null) {
			toastShow(toastStr);
			toastStr = null;
			return;
		}
		int msg;
		switch (result) {
		case -1:
			msg = R.string.netdisconnect;
			break;
		case 1:
			msg = R.string.networkerr;
			break;
		case 2:
			msg = R.string.nettimeout;
			break;
		case -3:
			msg = R.string.versionerror;
			break;
		case -5:
			msg = R.string.smscode_error;
			break;
		case -6:
			msg = R.string.cer_error;
			break;
		case -7:
			msg = R.string.prize_list_error_full;
			break;
		case -10:
			msg = R.string.userorpasserror;
			break;
		case -12:
			msg = R.string.userusing;
			break;
		case -13:
			msg = R.string.userdisabled;
			break;
		case -15:
			msg = R.string.prize_list_error_disgree;
			break;
		case -17:
			msg = R.string.nopowercourse;
			break;
		case -28:
			msg = R.string.nobingingphone;
			break;
		case -35:
			msg = R.string.userorphonewrong;
			break;
		case -39:
			msg = R.string.prize_list_error_notenough;
			break;
		case 8:
			toastShow(String.format(getString(R.string.notsupportoffline), ""));
			return;
		default:
			return;
		}
		toastShow(msg);
	}

	/** Ends this page: a page shown for a result returns it, a detail page closes its activity. */
	public void finish() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity == null) {
			return;
		}
		if (activity.isShownForResult(this)) {
			getFragmentManager().popBackStack();
		} else {
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		cancelWait();
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).onFragmentEnded(this);
		}
		super.onDestroy();
	}
}
