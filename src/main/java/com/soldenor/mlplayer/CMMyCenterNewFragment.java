/*
 * Shows the signed-in user's profile: a head image, the full name and a four-row list of gender,
 * position with department, title and credit. Every value comes from the shared CMMyInfo instance,
 * and this fragment registers as its listener once the activity exists. Tapping the head image
 * opens a bottom dialog for album or camera. The chosen picture comes back through selectPicFinish
 * and is uploaded. When the upload ends, OnRequestFinish asks for fresh profile data, and
 * OnUpdateDataFinish redraws the screen. Only the title row takes taps, and it opens a detail page
 * built from URLs formatted with the session id.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CMMyCenterNewFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
		GetPictureUtils.OnSelectPicFinishListener {

	/**
	 * Shared singleton that holds the profile; the same object serves the upload and the data
	 * refresh.
	 */
	private CMMyInfo myInfo = CMMyInfo.GetInstance();
	private SimpleDraweeView headImg;
	private RecyclerView listview;
	private MyCenterAdapter mAdapter = null;
	TextView textFullName = null;
	private DialogBotttomUtils popUplodImageSelect = null;
	private GetPictureUtils mGetPic = null;
	/**
	 * Kept so that OnRequestFinish can delete the picked file once the upload request ends.
	 */
	private File photo = null;

	public static CMMyCenterNewFragment newInstance() {
		CMMyCenterNewFragment fragment = new CMMyCenterNewFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_myinfo_center, container,
				false);
		return view;
	}

	/**
	 * Calls Cancel on the shared profile object and detaches the adapter before the view goes
	 * away.
	 */
	@Override
	public void onDestroyView() {
		if (mGetPic != null) {
			mGetPic = null;
		}
		if (myInfo != null) {
			myInfo.Cancel();
		}
		if (listview != null) {
			listview.setAdapter(null);
			listview = null;
		}
		super.onDestroyView();
	}

	/**
	 * Order matters: listview and mAdapter must exist before loadList adds the four rows and
	 * attaches the adapter, and updateView indexes rows 0 to 3, so it must run after loadList.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(getString(R.string.mycenter1));
		textFullName = (TextView) getView().findViewById(R.id.fullName);
		myInfo.SetListener(this, this);
		headImg = (SimpleDraweeView) getView().findViewById(R.id.headimage);
		listview = (RecyclerView) getView().findViewById(R.id.list);
		mAdapter = new MyCenterAdapter();
		loadList();
		updateView();
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSelect();
			}
		});
	}

	/**
	 * Rebinds the rows on return so the list shows the values they now hold.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The picture helper and the dialog are built on the first tap only and reused on later taps,
	 * so each button listener is attached once.
	 */
	@SuppressLint("InflateParams")
	public void imageSelect() {
		if (mGetPic == null) {
			mGetPic = new GetPictureUtils(getActivity(), this);
		}
		if (popUplodImageSelect == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_uplod_select, null);
			popUplodImageSelect = new DialogBotttomUtils(getActivity(), view);
			Button buttonAlbum = (Button) view
					.findViewById(R.id.button_album);
			buttonAlbum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mGetPic.getPicWithAlbum(true);
					popUplodImageSelect.dismiss();
				}
			});
			Button buttonPhotograph = (Button) view
					.findViewById(R.id.button_photograph);
			buttonPhotograph.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mGetPic.getPicWithPhotograph(true);
					popUplodImageSelect.dismiss();
				}
			});
			Button buttonCancel = (Button) view
					.findViewById(R.id.button_cancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popUplodImageSelect.isShowing()) {
						popUplodImageSelect.dismiss();
					}
				}
			});
		}
		popUplodImageSelect.show();
	}

	// 上传小头像
	public void imageUpload(String imgPath) {
		// A null or empty path is ignored, so no upload starts and no wait indicator appears.
		if (imgPath != null && imgPath.length() > 0) {
			photo = new File(imgPath);
			myInfo.UpheadPhoto(imgPath);
			// The wait indicator stays up until OnRequestFinish calls cancelWait.
			startWait();
		}
	}

	public void updateView() {

		// The head image is set only after the profile has been fetched, but the name and the rows
		// are set either way.
		if (myInfo.isFetched() && headImg != null) {
			headImg.setImageURI(Uri.parse(myInfo.GetHeadimage()));
		}
		textFullName.setText(CMMyInfo.GetInstance().GetFullName());
		// The rows take the profile as fetched last, in the order that loadList adds them.
		mAdapter.getItem(0).value = myInfo.GetSex();
		// With an empty position and a department of Sales, this row reads the workname string
		// followed by "(Sales)".
		mAdapter.getItem(1).value = (TextUtils.isEmpty(myInfo.GetPosition()) ? getString(R.string.workname)
				: myInfo.GetPosition()) + "(" + myInfo.GetDep() + ")";
		mAdapter.getItem(2).value = myInfo.GetTitle();
		mAdapter.getItem(3).value = String.valueOf(myInfo.GetCredit());
		mAdapter.notifyDataSetChanged();
	}

	// 资料list
	private void loadList() {

		CMMyCenterItem Item = new CMMyCenterItem();
		Item.title = R.string.gender;
		Item.value = myInfo.GetSex();
		mAdapter.add(Item);

		Item = new CMMyCenterItem();
		Item.title = R.string.jobnum;
		Item.value = (TextUtils.isEmpty(myInfo.GetPosition()) ? this
				.getString(R.string.workname) : myInfo.GetPosition())
				+ "(" + myInfo.GetDep() + ")";
		mAdapter.add(Item);

		Item = new CMMyCenterItem();
		Item.title = R.string.mtitle;
		Item.value = myInfo.GetTitle();
		mAdapter.add(Item);

		Item = new CMMyCenterItem();
		Item.title = R.string.credit_d;
		Item.value = String.valueOf(myInfo.GetCredit());
		mAdapter.add(Item);

		listview.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		listview.addItemDecoration(new DividerItemDecoration(getActivity(),
				1, true, true));
		listview.setAdapter(mAdapter);
	}

	/**
	 * One list row: title is a string resource id and value is the text shown beside it.
	 */
	public static class CMMyCenterItem {
		public int title;
		public String value;
	}

	/**
	 * Rows whose title is R.string.mtitle get the clickable view type, and their holders receive
	 * this adapter as click listener; all other rows get none, so they ignore taps.
	 */
	public class MyCenterAdapter extends
			RecyclerView.Adapter<ViewApp> implements
			XRecyclerView.OnItemClickListener {

		private static final int VIEW_TYPE_ENABLE_CLICK = 1;
		private static final int VIEW_TYPE_DISABLE_CLICK = 2;

		private List<CMMyCenterItem> mList = null;

		public MyCenterAdapter() {
			mList = new ArrayList<CMMyCenterNewFragment.CMMyCenterItem>();
		}

		public void add(CMMyCenterItem item) {
			mList.add(item);
		}

		@Override
		public ViewApp onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.li_center, parent, false);
			return new ViewApp(v, viewType == VIEW_TYPE_ENABLE_CLICK ? this
					: null);
		}

		@Override
		public void onBindViewHolder(ViewApp holder, int position) {
			final CMMyCenterItem pItem = getItem(position);
			holder.txt.setText(pItem.title);
			// An empty value shows the workname string as a placeholder.
			if (TextUtils.isEmpty(pItem.value)) {
				holder.value.setText(getString(R.string.workname));
			} else {
				holder.value.setText(pItem.value);
			}
			// The arrow appears only on the clickable title row; INVISIBLE keeps its space so all
			// rows line up.
			if (pItem.title == R.string.mtitle) {
				holder.right.setVisibility(View.VISIBLE);
			} else {
				holder.right.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).title == R.string.mtitle ? VIEW_TYPE_ENABLE_CLICK
					: VIEW_TYPE_DISABLE_CLICK;
		}

		public CMMyCenterItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		/**
		 * Opens the detail page only when the detail URL is not empty. Both the detail URL and the
		 * rank URL pass through FormatUrlBySID first.
		 */
		@Override
		public void onItemClick(View v, int position) {
			CMMyCenterItem pItem = mAdapter.getItem(position);
			if (pItem.title == R.string.mtitle) {
				String strUrl = myInfo.GetDetailUrl();
				String strUrlp = myInfo.GetRankUrl();
				if (!strUrl.equals("")) {
					CMGeneral wml = new CMGeneral();
					strUrl = wml.FormatUrlBySID(strUrl);
					strUrlp = wml.FormatUrlBySID(strUrlp);

					CMWmlMycenterFragment fragment = CMWmlMycenterFragment
							.newInstance(strUrl, strUrlp);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
				}
			}
		}
	}

	/**
	 * Holds one row's views; a click listener is attached only when one is passed in.
	 */
	public static class ViewApp extends XRecyclerView.ViewHolder {

		TextView txt;
		TextView value;
		ImageView right;

		public ViewApp(View itemView,
				XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			txt = (TextView) itemView.findViewById(R.id.text);
			value = (TextView) itemView.findViewById(R.id.value);
			right = (ImageView) itemView.findViewById(R.id.rightimage);

			if (onItemClickListener != null) {
				setOnItemClickListener(onItemClickListener);
			}

		}
	}

	/**
	 * Does nothing once the view is gone. The picked file is deleted whatever the result. A result
	 * of 0 shows the success toast, resets the menu and requests fresh profile data, which comes
	 * back in OnUpdateDataFinish. showCallbackMsg runs for every result.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		if (getView() != null) {
			cancelWait();
			if (photo != null && photo.exists()) {
				photo.delete();
			}
			if (Result == 0) {
				toastShow(R.string.uploadheadsuccess);
				setMenu(0);
				myInfo.UpdateData();
			}
			showCallbackMsg(Result);
		}
	}

	/**
	 * Progress is not shown.
	 */
	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	/**
	 * Rows are rebound even on failure. On success the new head image is passed to the chat list
	 * before updateView refreshes the screen.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			mAdapter.notifyDataSetChanged();
			if (Result == 0) {
				CMChatList.getInstance().updateMeIcon(
						myInfo.GetHeadimage());
				updateView();
			}
			showCallbackMsg(Result);
		}
	}

	/**
	 * The result code is ignored; only the file path is used, and imageUpload skips it if it is
	 * empty.
	 */
	@Override
	public void selectPicFinish(int code, String file) {
		imageUpload(file);
	}
}
