/*
 * Shows the WE tool's version and size and one button that either opens the installed tool or
 * drives the download of its APK. On activity creation it reads the tool's package and launch
 * action from properties, asks CMWetools for the tool info and binds the download service. The
 * result comes back in OnUpdateDataFinish, which stores the download URL and calls initView.
 * initView sets the button's label and enabled state from whether the package is installed and
 * from the Downloader status. Each download listener callback that reports a state change, and
 * onResume, calls initView again, and the click handler uses the same status to start, resume or
 * open the download.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMWetools;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class CMWeToolsFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener {
	public static final String WE_TOOL_FILENAME = "wetools";
	CMDownload cmDownload ;
	/**
	 * Built with this fragment as its update listener, so the result of GetWetool arrives through
	 * OnUpdateDataFinish.
	 */
	private CMWetools wetools = new CMWetools(this);
	private TextView wesize = null;
	private Button downbutton = null;
	private TextView weversion = null;
	private String strurl = null; // wetool下载地址
	String strpackgagename = null; // webox的packgage
	String toWE = null; // 跳转的Action

	/**
	 * Fetched from cmDownload by strurl on the first initView, then refreshed in place; its status
	 * field picks both the button label and what a click does.
	 */
	Downloader downloader = null;
	
	
	public static CMWeToolsFragment newInstance(Bundle bd) {
		CMWeToolsFragment f = new CMWeToolsFragment();
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.we_coure_tools, container, false);

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String mTitle = null;
		if (getArguments() != null) {
			mTitle = getArguments().getString("title");
		}
		if (mTitle == null || mTitle.length() == 0) {
			setTitle(R.string.course_we);
		} else {
			setTitle(mTitle);
		}

		setLeftBack();
		setMenu(0);

		strpackgagename = CMGlobal.getInstance().readPropertiesURL("wePackage");
		toWE = CMGlobal.getInstance().readPropertiesURL("weAction");

		weversion = (TextView) (getView().findViewById(R.id.version));
		wesize = (TextView) (getView().findViewById(R.id.wesize));
		downbutton = (Button) (getView().findViewById(R.id.down_button));
		// The button stays hidden until a successful info request supplies the URL and initView
		// runs.
		downbutton.setVisibility(View.GONE);

		downbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An installed package always wins over any download state. The session map goes
				// under "message", only to the WE tool's package, and "hasAuth" is always true.
				if (checkApkExist(strpackgagename)) {
					Intent intent = new Intent(toWE);
					intent.setPackage(strpackgagename);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Map<String, String> map = CMGlobal.getInstance()
							.createMapForWE();
					
					
					  Bundle bundle = new Bundle();  
		                bundle.putSerializable("message", (Serializable)map);  
		                intent.putExtras(bundle);

					intent.putExtra("hasAuth", true);
					startActivity(intent);
				} else {
					// Statuses -1, 2 and 3 all start the download again from strurl and 1 resumes
					// it; 4 has no case here, and initView disables the button in that state.
					switch (downloader.status) {
					case -1:
						cmDownload.getDownloadService().startDownload(strurl,
								onDownloadListener);
						break;
					case 2:
						cmDownload.getDownloadService().startDownload(strurl,
								onDownloadListener);
						break;
					case 3:
						cmDownload.getDownloadService().startDownload(strurl,
								onDownloadListener);
						break;
					case 1:
						cmDownload.getDownloadService().resumeDown(strurl,
								onDownloadListener);
						break;
					case 0:

						// The finished APK is looked up in the app update directory as
						// filename.suffix; if that file is not there, the click does nothing.
						final File newFile = new File(FileUtils.getAppUpdateDir(), downloader.filename + "." + downloader.suffix);
						if (newFile.exists()) {
							Utils.openApkfile(newFile, getActivity());
						}
						break;

					default:
						break;
					}

				}
			}
		});

		// The info request is sent before the service is bound; the order does not matter because
		// initView returns while strurl is null, and onServiceConnected calls it again.
		wetools.GetWetool();
		cmDownload = new CMDownload(getActivity(),onDownloadListener);
		cmDownload.bindService();

	}

	public void initView() {
		if (getView() == null) {
			return;
		}
		// strurl is null until OnUpdateDataFinish gets result 0, so until then the button stays
		// hidden.
		if (strurl == null) {
			return;
		}
		downbutton.setVisibility(View.VISIBLE);

		// If cmDownload has no record for this URL, the method returns with the button visible but
		// its label unchanged.
		if (downloader == null) {
			downloader = cmDownload.getDownload(strurl);
		} else {
			Downloader.refresh(downloader);
		}
		
		if (downloader == null) {
			return;
		}
		// Points the record's callbacks at this fragment's listener, so state changes come back
		// here and refresh the button.
		downloader.listener = onDownloadListener;

		// As in the click handler, an installed package takes precedence over whatever the
		// download status is.
		if (checkApkExist(strpackgagename)) {
			downbutton.setText(getString(R.string.we_open));
			downbutton.setEnabled(true);
		} else {
			switch (downloader.status) {
			case -1:
				downbutton.setText(getString(R.string.btn_downfix));
				downbutton.setEnabled(true);
				break;
			case 2:
				downbutton.setText(getString(R.string.btn_downcancel));
				downbutton.setEnabled(true);
				break;
			case 3:
				downbutton.setText(getString(R.string.btn_downfail));
				downbutton.setEnabled(true);
				break;
			case 1:
				downbutton.setText(getString(R.string.btn_downpause));
				downbutton.setEnabled(true);
				break;
			// In status 4 the button is disabled, so a tap cannot start the download again.
			case 4:
				downbutton.setText(getString(R.string.btn_downing));
				downbutton.setEnabled(false);
				break;
			case 0:
				downbutton.setText(getString(R.string.btn_downcomplete));
				downbutton.setEnabled(true);
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		// Unbinds the service here and drops both references, so late callbacks are not tied to
		// this fragment.
		cmDownload.unBindService();
		cmDownload  = null;
		downloader = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		initView();
		super.onResume();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A result that arrives after the view is gone is ignored, since the views below would not
		// exist.
		if (getView() == null) {
			return;
		}

		// Only 0 counts as success; any other code hides the button, shows the callback message
		// and a network error toast.
		if (Result == 0) {
			strurl = wetools.GetWeUrl();

			weversion.setText(getString(R.string.course_we)
					+ wetools.GetWeversion());
			wesize.setText(getString(R.string.we_size, wetools.GetWesize()));

			initView();
		} else {
			downbutton.setVisibility(View.GONE);
			showCallbackMsg(Result);
			toastShow(R.string.networkerr);
		}
	}

	/**
	 * 检查相应的apk是否存在
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean checkApkExist(String packageName) {
		// A null or empty name counts as not installed, and so does a package that was removed
		// but kept its data.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getActivity().getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Progress updates and service disconnection are ignored; every other event re-runs initView
	 * to redraw the button.
	 */
	private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {

		@Override
		public void onProgress(final int progress,final long speed,final long completedSize,final long totalSize) {
			
		}

		@Override
		public void onSuccess(final String filePath) {
			initView();
		}

		@Override
		public void onFail() {
			initView();

		}

		@Override
		public void onPause() {
			initView();
		}

		@Override
		public void onStart() {
			initView();
		}

		@Override
		public void onCancel() {
			initView();
		}

		@Override
		public void onDowning() {
			initView();
		}

		@Override
		public void onServiceConnected() {
			initView();
		}

		@Override
		public void onServiceDisconnected() {
		}

	};
}
