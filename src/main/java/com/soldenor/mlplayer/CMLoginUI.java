/*
 * Runs the login screen, which takes an enterprise id, user name and password, sends them through
 * a CMLogin that reports back through OnLogin and OnSMSCode, and then opens the loading fragment.
 * onCreate fills the form from saved settings and a configured enterpriseId, and skips straight to
 * loading when a saved session exists. StartLoading copies the form into CMGlobal's login data
 * before it logs in or loads, and gotoLoading ends both the manual and the automatic paths. When a
 * login reports a new version, the bound CMDownload service fetches the package, and onSuccess
 * opens it only if its signers match this app's.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMEnterpriseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TADImages;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileOpenUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class CMLoginUI extends BaseActivity implements IMCommon.IMLoginListener {
	public static final int REQUEST_CODE_LOADING = 10;

	static final int mTimeout = 60;

	private EditText mEditEid = null;
	private EditText mEditUsername = null;
	private EditText mEditPassword = null;

	LinearLayout mainLayout = null;
	ScrollView scrollView = null;

	private Button mBtnLogin = null;

	private boolean isWeAuth = false;

	private CMLogin mLogin = null;
	private String mType = "loginbind";
	
	private CMGeneral general;

	private int usableHeightPrevious;
	private int statusHeight = 0;

	CMDownload cmDownload;

	/**
	 * Checks the fields in order, so an empty eid gets its own message before the user name and
	 * password are checked. Only this path shows a progress dialog, kept in mDialog so OnLogin can
	 * dismiss it; cancelling the dialog cancels the running login.
	 */
	private View.OnClickListener mLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEditEid.getText().toString().length() == 0) {
				Toast.makeText(CMLoginUI.this, getText(R.string.eidempty).toString(),
						Toast.LENGTH_SHORT).show();
			} else if (mEditUsername.getText().toString().length() == 0
					|| mEditPassword.getText().toString().length() == 0) {
				Toast.makeText(CMLoginUI.this,
						getText(R.string.userorpassempty).toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				mDialog = DialogUtils.showProgressDialog(CMLoginUI.this,
						getString(R.string.logining), true,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								mLogin.CancelLogin();
							}
						});
				StartLoading(true);

			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// An intent carrying this flag finishes the new instance at once, without building any UI.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {

			setContentView(R.layout.ui_login);
			createShortcut();
			if (general == null) {
				general = new CMGeneral();
			}
			Bundle bd = getIntent().getExtras();
			if (bd != null) {
				// An "exitflag" extra closes the screen before the login object or any view is set
				// up.
				if (bd.getBoolean("exitflag", false)) {
					finish();
					return;
				}

				// When set, gotoLoading returns RESULT_OK to the caller instead of opening the
				// loading fragment.
				isWeAuth = bd.getBoolean("we_login", false);
			}

			if (mLogin == null) {
				mLogin = new CMLogin(this);
			}

			mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			// Resizes the scroll view to the visible window height when the soft keyboard opens or
			// closes. The callback runs on a later layout pass, after scrollView is assigned
			// below.
			mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							Rect r = new Rect();

							mainLayout.getWindowVisibleDisplayFrame(r);

							// The visible frame shrinks while the keyboard is up, so a change in
							// this height marks the keyboard opening or closing.
							int usableHeightNow = r.bottom - r.top;

							if (usableHeightNow != usableHeightPrevious) {

								int usableHeightSansKeyboard = mainLayout
										.getRootView().getHeight();

								int heightDifference = usableHeightSansKeyboard
										- usableHeightNow;

								// The first gap under 200 px is kept as the status bar height. For
								// example, a 1920 px root with 1845 px visible gives 75. When the
								// keyboard later leaves 1100 px visible, the 820 px gap leaves
								// statusHeight at 75, so on Lollipop and later the scroll view
								// becomes 75 + 1100 = 1175 px high.
								if (heightDifference < 200
										&& statusHeight == 0) {
									statusHeight = heightDifference;
								}

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									scrollView.getLayoutParams().height = statusHeight
											+ usableHeightNow;
								} else {
									scrollView.getLayoutParams().height = usableHeightNow;
								}
								// Consumes every touch, so the user can't scroll this view; only
								// the programmatic scroll below moves it.
								scrollView.setOnTouchListener(new View.OnTouchListener() {

									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										return true;
									}
								});
								mainLayout.requestLayout();

								usableHeightPrevious = usableHeightNow;

								// Posted so that it runs after the relayout that was just
								// requested, when the child's measured height is current. It
								// scrolls to the bottom so the fields and the login button stay
								// above the keyboard.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView
												.smoothScrollTo(
														0,
														scrollView
																.getChildAt(0)
																.getMeasuredHeight());
									}
								});
							}
						}
					});
			scrollView = (ScrollView) findViewById(R.id.scrollView);

			Button passButton = (Button) findViewById(R.id.password);
			Button serviceButton = (Button) findViewById(R.id.service);

			passButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(CMLoginUI.this, DetailActivity.class);
					// Uses the SMS recovery fragment when CMGeneral enables it, otherwise the
					// plain find-password fragment.
					BaseFragment fragment = null;
					if (general.SmsFindPasswordEnabled()) {
						fragment = CMSMSRetrievePasswordFragment.newInstance();
					} else {
						fragment = CMFindPasswordFragment.newInstance();
					}
					// Both password and service screens hand their fragment to DetailActivity
					// through CMGlobal.mDetailFragment and pass its hashCode as "hash" in the
					// intent.
					intent.putExtra(
							"hash",
							fragment.hashCode());
					CMGlobal.getInstance().mDetailFragment = fragment;
					startActivity(intent);

				}
			});

			serviceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CMServiceAndSupportFragment fragment = CMServiceAndSupportFragment
							.newInstance();
					Intent intent = new Intent();
					intent.setClass(CMLoginUI.this, DetailActivity.class);
					intent.putExtra(
							"hash",
							fragment.hashCode());
					CMGlobal.getInstance().mDetailFragment = fragment;
					startActivity(intent);
				}
			});

			CMGlobal gl = CMGlobal.getInstance();

			mEditEid = (EditText) findViewById(R.id.EditEid);
			mEditUsername = (EditText) findViewById(R.id.EditUsername);
			mEditPassword = (EditText) findViewById(R.id.EditPassword);

			mEditPassword
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Fires on the IME send or done action, or on an Enter key-down;
							// returning true consumes the event. Unlike the login button, this
							// path shows no progress dialog, and any empty field shows the
							// user/password message, even when only the eid is empty.
							if (actionId == EditorInfo.IME_ACTION_SEND
									|| actionId == EditorInfo.IME_ACTION_DONE
									|| ((null != event)
											&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event
											.getAction() == KeyEvent.ACTION_DOWN))) {
								if (mEditEid.getText().toString().length() > 0
										&& mEditUsername.getText().toString()
												.length() > 0
										&& mEditPassword.getText().toString()
												.length() > 0) {
									StartLoading(true);
								} else
									Toast.makeText(
											CMLoginUI.this,
											getText(R.string.userorpassempty)
													.toString(),
											Toast.LENGTH_SHORT).show();
								return true;
							}
							return false;
						}
					});

			mBtnLogin = (Button) findViewById(R.id.BtnLogin);
			mBtnLogin.setOnClickListener(mLoginListener);

			gl.CopyRawFile();

			CMFavorites.GetInstance();// 初始化用户收藏
			// Unless the user logged out, all three saved credentials are restored; after a logout
			// the password field is left empty.
			if (!gl.mLoginUIData.mLogout) {
				mEditEid.setText(CMSettings.GetInstance().GetCustomer());
				mEditUsername.setText(CMSettings.GetInstance().GetUserName());
				mEditPassword.setText(CMSettings.GetInstance().GetUserPass());

				// With a saved session id the form is hidden and loading starts without a network
				// login. The call is posted so it runs after onCreate has finished, when
				// cmDownload is already bound.
				if (general.IsSidExist()) {
					mainLayout.setVisibility(View.GONE);
					mainLayout.post(new Runnable() {
						@Override
						public void run() {
							StartLoading(false);
						}
					});
				}
			} else {
				mEditEid.setText(CMSettings.GetInstance().GetCustomer());
				mEditUsername.setText(CMSettings.GetInstance().GetUserName());
				mEditPassword.setText("");
			}

			if (mLogin == null) {
				mLogin = new CMLogin(this);
			}

			String enterpriseId = CMGlobal.getInstance().readPropertiesURL(
					"enterpriseId");
			// A configured enterprise id overrides the restored one and hides the eid field.
			if (enterpriseId != null && enterpriseId.length() > 0) {
				mEditEid.setText(enterpriseId);
				mEditEid.setVisibility(View.GONE);
			}

			CMEnterpriseInfo item = new CMEnterpriseInfo();
			item.SetID(mEditEid.getText().toString());
			// Requested with the enterprise that the login uses: the configured enterpriseId when
			// there is one, else the eid restored from settings.
			mLogin.GetEnterpriseInfo(item);

			// Binds the download service now, so that an update offered after login can be
			// fetched; onDestroy unbinds it.
			cmDownload = new CMDownload(CMLoginUI.this, onDownloadListener);
			cmDownload.bindService();

		}
	}

	@Override
	protected void onDestroy() {
		// Makes the next gotoLoading call skip opening the loading fragment; a login callback that
		// is still running is also cancelled.
		isCancel = true;
		if (mLogin != null && mLogin.IsRunning()) {
			mLogin.CancelLogin();
		}
		if (cmDownload != null) {
			cmDownload.unBindService();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the keyboard and saves the form into the global login data before either branch runs.
	 * With isLogin true the credentials are sent to CMLogin and OnLogin handles the result; with
	 * false the network is skipped and loading starts at once.
	 */
	private void StartLoading(boolean isLogin) {
		CMGlobal.HideIME(this, mEditEid);
		CMGlobal.HideIME(this, mEditUsername);
		CMGlobal.HideIME(this, mEditPassword);
		CMGlobal gl = CMGlobal.getInstance();
		gl.mLoginUIData.mEid = mEditEid.getText().toString();
		gl.mLoginUIData.mUserName = mEditUsername.getText().toString();
		gl.mLoginUIData.mPassWord = mEditPassword.getText().toString();

		if (isLogin) {
			mLogin.Login(mEditEid.getText().toString(), mEditUsername.getText()
					.toString(), mEditPassword.getText().toString(), "", false,
					"");
		} else {
			gotoLoading(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOADING:
			// Shows the form again, since it was hidden when a saved session started loading
			// automatically.
			mainLayout.setVisibility(View.VISIBLE);
			if (resultCode == RESULT_OK) {

			} else {
				if (general.SmsFindPasswordEnabled()
						&& mLogin.isFirstLogin(mEditUsername.getText()
								.toString())) {

				}
			}
			break;
		}

	}

	/**
	 * isCancel works once: when onDestroy has set it, this call clears it and opens nothing.
	 * Otherwise the data is loaded from the databases and the loading fragment is opened for
	 * REQUEST_CODE_LOADING, whose result arrives in onActivityResult. retLogin is true after a
	 * network login and false for a saved session.
	 */
	private void gotoLoading(boolean retLogin) {
		if (isWeAuth) {
			setResult(RESULT_OK);
			finish();
		} else {
			if (isCancel) {
				isCancel = false;
			} else {
				mLogin.LoadFromDbs();
				CMLoadingFragment fragment = CMLoadingFragment
						.newInstance(retLogin);
				startDialogFragmentForResult(fragment, REQUEST_CODE_LOADING,
						null);
			}

		}

	}

	private Dialog mDialog = null;

	/**
	 * Dismisses the progress dialog if the login button opened one, then handles the result code.
	 */
	@Override
	public void OnLogin(int Result, int HasNewVersion) {

		if (mDialog != null) {
			mDialog.dismiss();
		}
		LoginResult(Result, HasNewVersion);

	}

	/**
	 * Starts the install intent only when isSignedLikeThisApp accepts the file; otherwise it
	 * returns without a message.
	 */
	public void openApkfile(File file) {
		if (!isSignedLikeThisApp(file)) {
			return;
		}
		Intent installIntent = FileOpenUtils.openFileIntent(file, CMLoginUI.this);
		startActivity(installIntent);
	}

	/**
	 * Accepts the archive only when it can be parsed, has signatures and has this app's package
	 * name. Its signer set must then equal the installed app's signer set. The comparison uses
	 * HashSets, so the order of signatures doesn't matter, but an added or missing signer fails.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return own != null
					&& new HashSet<Signature>(Arrays.asList(own))
							.equals(new HashSet<Signature>(Arrays
									.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only onSuccess acts: it passes the finished file to openApkfile. Every other download event
	 * is ignored here.
	 */
	private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int progress, long speed, long completedSize,
				long totalSize) {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onFail() {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onDowning() {

		}

		@Override
		public void onSuccess(String filePath) {
			File file = new File(filePath);
			openApkfile(file);
		}

		@Override
		public void onServiceConnected() {
		}

		@Override
		public void onServiceDisconnected() {
		}

	};

	/**
	 * Result 0 means success. With no new version it goes straight to the advert and loading. With
	 * a new version it clears the stored SID, flags mHasNewVersion and asks about the update. Both
	 * dialog buttons still continue to the advert and loading, and OK first starts the download
	 * when the URL is not empty. Other listed codes map to toasts, -5 and -6 also clear the stored
	 * cer value, and unlisted codes show nothing.
	 */
	private void LoginResult(int Result, int HasNewVersion) {
		String sInfo = null;
		switch (Result) {
		case 0:
			if (HasNewVersion == 0) {
				showAdertAfterLogin();
			} else {
				CMSettings.GetInstance().SetSID("");
				CMGlobal gl = CMGlobal.getInstance();
				gl.mLoginUIData.mHasNewVersion = true;
				AlertDialog LDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(getString(R.string.up_title))
						.setMessage(getString(R.string.up_askupdate))
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (!TextUtils.isEmpty(mLogin
												.GetDownloadUrl())) {
											Downloader downloader = cmDownload
													.getDownload(mLogin
															.GetDownloadUrl());
											downloader.listener = onDownloadListener;
											Log.e("111111111",
													"url:"
															+ mLogin.GetDownloadUrl());
											cmDownload
													.getDownloadService()
													.startDownload(
															mLogin.GetDownloadUrl(),
															onDownloadListener);
										}
										showAdertAfterLogin();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										showAdertAfterLogin();
									}
								}).create();

				LDialog.show();
			}
			break;
		case -1:
			sInfo = getText(R.string.netdisconnect).toString();
			break;
		case 1:
			sInfo = getText(R.string.networkerr).toString();
			break;
		case 2:
			sInfo = getText(R.string.nettimeout).toString();
			break;
		case -3:
			sInfo = getText(R.string.versionerror).toString();
			break;
		case -5:
			sInfo = getText(R.string.smscode_error).toString();
			CMSettings.GetInstance().setCer("");
			break;

		case -6:
			sInfo = getString(R.string.cer_error);
			CMSettings.GetInstance().setCer("");
			break;

		case -10:
			sInfo = getText(R.string.userorpasserror).toString();
			break;

		case -12:
			sInfo = getText(R.string.userusing).toString();
			break;

		case -13:
			sInfo = getText(R.string.userdisabled).toString();
			break;

		}
		if (sInfo != null)
			Toast.makeText(CMLoginUI.this, sInfo, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Takes image item 0 from the login response as the advert URL for the loading screen. If
	 * mLogin is null, the URL comes from an empty TADImages. It always continues to
	 * gotoLoading(true).
	 */
	public void showAdertAfterLogin() {
		TADImages mImages = new TADImages();
		if (mLogin != null) {
			mLogin.GetImagesItem(0, mImages);
		}
		CMGlobal.getInstance().mLoginUIData.mAdertUrl = mImages.GetImage();
		gotoLoading(true);
	}

	@Override
	public void OnSMSCode(int Result) {
		// A result of 0 does nothing here. Any other result re-enables the SMS code input and
		// shows -35 as a user/password error, -28 as no bound phone, and everything else as a
		// generic auth error.
		if (Result != 0) {
			EnableSMSCode(true);
			if (Result == -35) {
				Toast.makeText(this, getString(R.string.userorpasserror),
						Toast.LENGTH_SHORT).show();
			} else if (Result == -28) {
				Toast.makeText(this, getString(R.string.nobingingphone),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.authwrong),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void EnableSMSCode(boolean b) {

	}

	boolean isCancel = false;

	private int mCurrent = 0;
	private Timer mTimer = new Timer();
	private TimerTask mTaskCount = null;
	private Handler mHandler = new Handler();

	/**
	 * Back exits the whole app through CMGlobal.Exit instead of just finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		CMGlobal.getInstance().Exit(this);
	}

	/**
	 * The "shortcut_first" flag in the "cat_info" preferences defaults to true. After the first
	 * broadcast it is set to false, so the shortcut is requested only once while these preferences
	 * exist.
	 */
	private void createShortcut() {

		SharedPreferences setting = getSharedPreferences("cat_info", 0);
		boolean firstStart = setting.getBoolean("shortcut_first", true);
		if (firstStart) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷名字
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			// 是否不允许重复创建
			shortcut.putExtra("duplicate", false);

			// 点击快捷的intent
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClass(this, CMLoginUI.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			// 快捷显示的图标
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
					.fromContext(this, R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			sendBroadcast(shortcut);
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("shortcut_first", false);
			editor.apply();
		}

	}

}
