/*
 * Runs the logged-in main screen. A bottom radio menu built from the CMCategory list swaps content
 * fragments in R.id.content, a drawer holds MainMenuFragment, and a shake on the course tab opens
 * a shake-course page. onCreate sends users who are not logged in back to login. Otherwise it
 * starts an update check, builds the menu and fetches profile data, and the unread, chat and
 * push-alias work all start from that fetch's completion. mCurrentFragment is shared state: it
 * decides where shake listens, whose list a double tap resets and which fragment shows the head
 * image.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TUnDoneItem;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.CMDownloadService;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.ui.RadioButtonCustom;
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackAndroid;

public class CMMainUI extends BaseActivity implements IMCommon.IMUpdateDataListener, TagAliasCallback {
	
	/**
	 * One radio button per category except mycenter; each button's tag holds its category index,
	 * which the check listener passes to UISwitch.
	 */
	private RadioGroup rbgMenu = null;
	private CompoundButton butSetting = null;

	/**
	 * The fragment attached to R.id.content, set by UISwitch and read by the shake, double-tap,
	 * bubble and head-image code.
	 */
	private BaseFragment mCurrentFragment = null;
	/**
	 * Per-type caches filled lazily by getItem, so each type's fragment object is built once per
	 * activity; this field holds the news fragment and mFragmentNews holds the course fragment.
	 */
	private Fragment mFragmentCourse = null;
	private Fragment mFragmentNews = null;
	private Fragment mFragmentSec = null;
	private Fragment mFragmentExam = null;
	private Fragment mFragmentQa = null;
	private Fragment mFragmentTrain = null;
	private Fragment mFragmentInteration = null;
	private Fragment mFragmentHome = null;
	private Fragment mFragmentApplication = null;
	private Fragment mFragmentSetting = null;
	/**
	 * Radio id last handled by mMenuCheckedChangeListener; a repeated check event for the same id
	 * does not switch again.
	 */
	private int lastId = 0;
	/**
	 * True for 2 seconds after the first back press; a second press inside that window exits.
	 */
	private Boolean isExit = false;
	
	//摇一摇图片动画
	private Animation mAnimation_down;
	private Animation mAnimation_up;
	private Animation mAnimation_one;
	private Animation mAnimation_two;
	
	private LinearLayout animone;//入门问答部分
	private LinearLayout animtwo;//课程榜单部分
	private LinearLayout vibrater;//手机图片部分
	
	MainMenuFragment mMenuFragment = null;
	CMMyInfoBroadcasetReceiver receiver = null;
	CMUnDone unDone = null;
	private DrawerLayout mDrawerLayout;
	private NavigationView drawer_view;
	
	// 摇一摇
	ShakeListener mShakeListerner;
	Shake mShake;
	
	// 应用中的项目index
	int interIndex = -1;
	/**
	 * appIndex and interIndex are child positions in rbgMenu, while centerIndex is a category
	 * position; -1 means absent. They differ because mycenter gets no button: for categories
	 * [home, mycenter, app] the app button's tag is 2 but appIndex is 1.
	 */
	int appIndex = -1;
	int centerIndex = -1;
	
	//动画监听
	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			// Only mAnimation_one carries this listener, so the end of the second shake stage
			// hides both panels.
			animone.setVisibility(View.GONE);
			animtwo.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.ui_main);
		
		SmackAndroid.init(this);
		
		// Without a login nothing below runs, so most fields stay null; the lifecycle methods
		// null-check the shake listener for this reason.
		if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
			CMGlobal.getInstance().BackToLogin(this);
		} else {

		    // 启动检查是否需要更新
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// Auto popup is off so that only the dialog built in the listener below is shown.
			UmengUpdateAgent.setUpdateAutoPopup(false);

            // 增加更新监听
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
                    switch (updateStatus) {
                        case 0: // has update
                            CMGlobal.getInstance().cmUmengUpdateData.newVerion = true;
                            CMGlobal.getInstance().cmUmengUpdateData.updateResponse = updateInfo;

                            // The ignore button stores the offered build's md5 here, so the same
                            // build is not offered again, while a build with a different md5 is
                            // still shown.
                            SharedPreferences sharedPreferences = getSharedPreferences("ignore_update", 0);
                            String ignore_update_md5 = sharedPreferences.getString("ignore_md5", null);
                            if (updateInfo.new_md5.equals(ignore_update_md5)) {
                                return;
                            }

                            DialogUtils.createAlertDialog(CMMainUI.this).setTitle(R.string.has_update)
                                    .setMessage(getString(R.string.we_version, updateInfo.version)
                                            + "\n" + getString(R.string.we_size, FileUtils.FormetFileSize(Long.valueOf(updateInfo.target_size)))
                                            + "\n\n" + getString(R.string.version_desc) + "\n" + updateInfo.updateLog)
                                    .setNegativeButton(R.string.cancel_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // getDownload looks up the package by path and md5;
                                            // status 0 is taken as already downloaded, and
                                            // onSuccess installs straight away. onSuccess ignores
                                            // its argument and rebuilds the file from mDownloader.
                                            mDownloader = cmDownload.getDownload(updateInfo.path, updateInfo.new_md5);
                                            mDownloader.listener = onDownloadListener;
                                            // 已下载完成则直接安装
                                            if (mDownloader.status == 0) {
                                                mDownloader.listener.onSuccess("11");
                                            } else {
                                                // Otherwise the service downloads with the same
                                                // listener, whose onSuccess installs once the file
                                                // is complete.
                                                cmDownload.getDownloadService().startDownload(updateInfo.path, onDownloadListener);
                                            }
                                        }
                                    }).setNeutralButton(R.string.ignore_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sharedPreferences = getSharedPreferences("ignore_update", 0);
                                            sharedPreferences.edit().putString("ignore_md5", updateInfo.new_md5).apply();
                                        }
                                    }).create().show();

                            break;
                        default:
                            break;
                    }
                }
            });
            // The check runs after the listener above is set, and the result arrives through
            // onUpdateReturned.
            UmengUpdateAgent.update(getApplicationContext());
			
			rbgMenu = (RadioGroup) findViewById(R.id.menu);
			rbgMenu.setOnCheckedChangeListener(mMenuCheckedChangeListener);
			
			CMCategory pCategory;
			mAnimation_down = AnimationUtils.loadAnimation(this, R.anim.y_translate_down);
			mAnimation_down.setFillAfter(false);
			mAnimation_up = AnimationUtils.loadAnimation(this, R.anim.y_translate_up);
			mAnimation_up.setFillAfter(false);
			mAnimation_one = AnimationUtils.loadAnimation(this, R.anim.y_translate_one);
			mAnimation_one.setAnimationListener(animListener);
			mAnimation_one.setFillAfter(false);
			mAnimation_two = AnimationUtils.loadAnimation(this, R.anim.y_translate_two);
			mAnimation_two.setFillAfter(false);
			animone = (LinearLayout)findViewById(R.id.animation_one);
			animtwo = (LinearLayout)findViewById(R.id.animation_two);
			vibrater = (LinearLayout)findViewById(R.id.vibrater);
			
			mShakeListerner = new ShakeListener(this);
			mShakeListerner.setOnShakeListener(mShake = new Shake());
			
			pCategory = CMCategory.GetInstance();
			// With no category list the menu is hidden and no fragment, drawer, receiver or
			// download binding is set up.
			if (pCategory == null) {
				rbgMenu.setVisibility(View.GONE);
			} else {
				int count = pCategory.size();
				for (int i = 0;i < count;i++) {
					int resId = 0;
					CMCategoryItem pItem = pCategory.get(i);
					if (pItem != null) {
						String sType = pItem.GetType();
						// Maps the category type to an icon; an unlisted type still gets a button,
						// but without an icon because resId stays 0.
						if (sType.equals("course")) {
							resId = R.drawable.bot_menu_course;
						} else if (sType.equals("news")) {
							resId = R.drawable.bot_menu_news;
						} else if (sType.equals("app")) {
							resId = R.drawable.bot_menu_app;
						} else if (sType.equals("mycenter")) {
							resId = 0;
							// mycenter gets no bottom button; its category index goes to the
							// drawer menu through MainMenuFragment.newInstance.
							centerIndex = i;
							continue;
						} else if (sType.equals("interaction")) {
							resId = R.drawable.bot_menu_interaction;
						} else if (sType.equals("exam")) {
							resId = R.drawable.bot_menu_exam;
						} else if (sType.equals("train")) {
							resId = R.drawable.bot_menu_train;
						} else if (sType.equals("home")) {
							resId = R.drawable.bot_menu_home;
						} else if (sType.equals("seccourse")) {
							resId = R.drawable.bot_menu_sec;
						}
						
						RadioButtonCustom rb = (RadioButtonCustom) LayoutInflater.from(this).inflate(R.layout.ui_main_radio, rbgMenu, false);
						// A weight of 1 on every button splits the bar into equal widths.
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
						rb.setLayoutParams(params);
						rb.setTag(i);
						if (resId != 0) {
							rb.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
						}
						
						rb.setText(pItem.GetTitle());
						rbgMenu.addView(rb);
						

						// Read right after addView, so child count minus 1 is this button's
						// position in rbgMenu.
						if (sType.contains("app")) {
							appIndex = rbgMenu.getChildCount() - 1;
						}
						else if (sType.contains("interaction")) {
							interIndex = rbgMenu.getChildCount() - 1;
						}
					}
				}
				
				// Clicking the first button checks it, which fires mMenuCheckedChangeListener and
				// shows the first tab. This runs before setDoubleClickListener, so the first
				// selection does not arm the double-tap window.
				rbgMenu.getChildAt(0).performClick();
				// 获取未完成
				unDone = CMUnDone.GetInstance();
				// This activity receives the unfinished-item result in OnUpdateDataFinish, which
				// sets the app button's bubble.
				unDone.SetListener(CMMainUI.this);
				
				CMMyInfo mInfo = CMMyInfo.GetInstance();
				mInfo.SetListener(new IMCommon.IMUpdateDataListener() {
					
					@Override
					public void OnUpdateDataProgress(int nPercent) {
						
					}
					
					@Override
					public void OnUpdateDataFinish(int Result) {
						// Only a successful profile fetch starts the unfinished-item fetch,
						// chat-listener registration and chat-list load.
						if (Result == 0) {
							unDone.GetUnDone();
							setInfoListener();
							CMChatList.getInstance().Load();
						}
						updateleftImage();
						
						// CMMyInfoBroadcasetReceiver picks up this broadcast and refreshes the
						// drawer menu.
						Intent intent = new Intent();
						intent.setAction(getString(R.string.info_broad_action));
						sendBroadcast(intent);
						
						//设置别名和标签
						String strAlias = CMMyInfo.GetInstance().GetUid();
						String strTags = CMMyInfo.GetInstance().GetTags();
						CMChatList.getInstance().updateMeIcon(CMMyInfo.GetInstance().GetHeadimage());
						// Stops when CompareAlias reports true or the alias is empty; tags are
						// only sent after an alias has been sent.
						if (CMMyInfo.GetInstance().CompareAlias() || strAlias == null || strAlias.length() == 0) {
							return;
						}
						if (strAlias.equals("") || isValidTagAndAlias(strAlias)) {
							//调用JPush API设置Alias
							JPushInterface.setAliasAndTags(getApplicationContext(),strAlias,null,CMMainUI.this);
							
							if (CMMyInfo.GetInstance().CompareTags() || strTags == null || strTags.length() == 0) {
								return;
							}
							// Tags are split on "|". A single invalid tag drops the whole set: for
							// "sales|north east" the space fails isValidTagAndAlias, so no tags
							// are sent. LinkedHashSet keeps their order and drops duplicates.
							String[] sArray = strTags.split("\\|");
							Set<String> tagSet = new LinkedHashSet<String>();
							for (String sTagItme : sArray) {
								if (isValidTagAndAlias(sTagItme)) {
									tagSet.add(sTagItme);
								} else {
									return;
								}
							}
							//调用JPush API设置Tag
							JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, CMMainUI.this);
						}
						
					}
				},null);
				// Starts the fetch; the listener above runs when it finishes.
				mInfo.UpdateData();
				initView();
				initEvents();
				setDoubleClickListener();

				// The download helper is used by the update dialog's confirm button and is unbound
				// in onDestroy.
				cmDownload = new CMDownload(this, onDownloadListener);
				cmDownload.bindService();
			}
		}
	}

	public void OpenLeftMenu() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {		
			@Override
			public void onDrawerStateChanged(int arg0) {}				
			@Override
			public void onDrawerSlide(View arg0, float arg1) {}			
			@Override
			public void onDrawerOpened(View arg0) {
				// Opening the drawer refreshes unfinished counts and stops shake detection, so a
				// shake with the drawer open does nothing.
				if (mMenuFragment != null) {
					mMenuFragment.updateUndo();
				}
				mShakeListerner.stop();
			}
			
			@Override
			public void onDrawerClosed(View arg0) {
				// Shake resumes only with the setting on and the course browser showing, the same
				// rule onResume applies.
				if (((CMSettings.GetInstance().GetShake()) && (mCurrentFragment instanceof CMBrowserCourseFragment))) {
					mShakeListerner.start();
				}
				
				if (mMenuFragment != null) {
					mMenuFragment.saveSign();
				}
			}
		});
	}
	
	private void initView() {
		drawer_view = (NavigationView) findViewById(R.id.drawer_view);
		// centerIndex is -1 when the category list has no mycenter entry.
		mMenuFragment = MainMenuFragment.newInstance(centerIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_view, mMenuFragment).commit();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		
		// Listens for the info broadcast sent after each profile fetch; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter(	getString(R.string.info_broad_action));
		receiver = new CMMyInfoBroadcasetReceiver();
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onPause() {
        super.onPause();
        
        if (mShakeListerner != null) {
        	mShakeListerner.stop();
        }
	}
	
	@Override
	public void onResume() {
        super.onResume();
        
        // The drawer and head image are refreshed only once profile data has been fetched.
        if (CMMyInfo.GetInstance().isFetched()) {
        	mMenuFragment.updateView();
        	updateleftImage();
        }
        
        if (mCurrentFragment != null) {
	        // Shake listens only on the course browser tab with the shake setting enabled.
	        if ((mCurrentFragment instanceof CMBrowserCourseFragment && CMSettings.GetInstance().GetShake())) {
		        if (mShakeListerner != null) {
		        	mShakeListerner.start();
		        }
	        }
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart checks for a pending notification tap, so returning to the screen can still
		// open its target.
		this.isPush();
	}
	@Override
	public void onStop() {
        super.onStop();
        if (mShakeListerner != null) {
        	mShakeListerner.stop();
        }
	}
	/**
	 * 主页面更新
	 * @param index 对应category的坐标
	 * @return 是否已切换
	 */
	boolean UISwitch(int index) {
		boolean result = false;
		PopFragments();

		CMCategory pCategory = CMCategory.GetInstance();
		CMCategoryItem pItem = pCategory.get(index);

		// An item without an ID is not switched to, and false is returned.
		if (pItem == null || pItem.GetID() == null || pItem.GetID().length() == 0) {
			return result;
		}

		if (butSetting != null && butSetting.isChecked()) {
			butSetting.setChecked(false);
		}
		
		CMGlobal gl = CMGlobal.getInstance();
		String sType = "setting";
		String title = "";
		if (pItem != null) {
			sType = pItem.GetType();
			title = pItem.GetTitle();
		}
		// Records the shown type in global browser state.
		gl.mBrowserUIData.sFlag = sType;
		
		FragmentManager fg = getSupportFragmentManager();
		FragmentTransaction ft = fg.beginTransaction();
		// For example, viewId 42 and "news" give "main:content:42:news"; the tag lets a detached
		// fragment be found again.
		String sTag = makeFragmentName(R.id.content, sType);
		Fragment frag = fg.findFragmentByTag(sTag);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Detaching keeps the fragment in the manager, so a later findFragmentByTag finds it and
		// attach restores it without recreating it.
		if (frag != mCurrentFragment && mCurrentFragment != null) {
			ft.detach(mCurrentFragment);
		}
		
		if (frag != null) {
			ft.attach(frag);
		} else {
			// For a type getItem does not map, frag stays null, nothing is added and
			// mCurrentFragment becomes null.
			frag = getItem(index,sType,title);
			if (frag != null) {
				ft.add(R.id.content, frag, sTag);
			}
		}
		
		mCurrentFragment = (BaseFragment) frag;

		// Every switch stops shake detection; only onResume or closing the drawer starts it again.
		mShakeListerner.stop();
		// commitAllowingStateLoss lets a switch go through even after state is saved, but the
		// switch is then not kept on restore.
		ft.commitAllowingStateLoss();
		logHeap(this.getClass());
		result = true;
		return result;
	}

	private RadioGroup.OnCheckedChangeListener mMenuCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (lastId != checkedId) {
				lastId = checkedId;
				int index = (Integer) ((RadioButtonCustom) group.findViewById(checkedId)).getTag();
				UISwitch(index);
			}
		}
	};

	/**
	 * 点击两次退出
	 */
	private void exitClickAgain() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.backpressagain), Toast.LENGTH_SHORT).show();// 两次返回键提示

			// A Timer thread clears the flag after 2000 ms, ending the exit window.
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			CMGlobal.getInstance().Exit(this);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager mgr = getSupportFragmentManager();
		int nCount = mgr.getBackStackEntryCount();

		// Back first pops fragment back-stack entries, then closes an open drawer, and only then
		// goes to the double-press exit.
		if (nCount > 0) {
			super.onBackPressed();
		} else {
			if (mDrawerLayout.isDrawerOpen(drawer_view)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				exitClickAgain();
			}
		}
	}

	// 提示退出
	void DoExit() {
		// Asks for confirmation; OK exits through CMGlobal and cancel only closes the dialog.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.exitapp))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						CMGlobal.getInstance().Exit(CMMainUI.this);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	public Fragment getItem(int index,String sType,String title) {
		Fragment fg = null;
		// Index -1 selects the settings fragment whatever sType is.
		if (index == -1) {
			if (mFragmentSetting == null) {
				mFragmentSetting = CMSettingFragment.newInstance(getString(R.string.setting));
			}
			fg = mFragmentSetting;
		} else {
			if (sType.equals("app")) {
				// Opening the app tab clears its unfinished-item bubble.
				if (appIndex >= 0) {
					RadioButtonCustom rb = (RadioButtonCustom) rbgMenu.getChildAt(appIndex);
					rb.setBubbleGone();
				}
				if (mFragmentApplication == null) {
					mFragmentApplication = CMApplicationFragment.newInstance(index);
				}
				fg = mFragmentApplication;
			} else if (sType.equals("im")) {
				if (mFragmentQa == null) {
					mFragmentQa = CMQAListFragment.newInstance(1,null,null);
				}
				fg = mFragmentQa;

			} else if (sType.equals("news")) {
				if (mFragmentCourse == null) {
					mFragmentCourse = CMBrowserNewFragment.newInstance(index, "news");
				}
				fg = mFragmentCourse;
			} else if (sType.equals("course")) {
				if (mFragmentNews == null) {
					mFragmentNews = CMBrowserCourseFragment.newInstance(index, "course");
				}
				fg = mFragmentNews;
			} else if (sType.equals("seccourse")) {
				if (mFragmentSec == null) {
					mFragmentSec = CMBrowserCulDetailFragment.newInstance(index, -1);
				}
				fg = mFragmentSec;
			} else if (sType.equals("exam")) {
				if (mFragmentExam == null) {
					mFragmentExam = CMExamCenterFragment.newInstance(index, new Bundle());
				}
				fg = mFragmentExam;
			} else if (sType.equals("qa")) {
				if (mFragmentQa == null) {
					mFragmentQa = CMQAListFragment.newInstance(1, null, null);
				}
				fg = mFragmentQa;

			} else if (sType.equals("interaction")) {
				if (mFragmentInteration == null) {
					mFragmentInteration = CMInteractiveFragment.newInstance(0,null);
				}
				fg = mFragmentInteration;
			} else if (sType.equals("train")) {
				if (mFragmentTrain == null) {
					mFragmentTrain = CMMyTrainListFragment.newInstance();
				}
				fg = mFragmentTrain;
			} else if (sType.equals("home")) {
				if (mFragmentHome == null) {
					mFragmentHome = CMHomePageFragment.newInstance(title);
				}
				fg = mFragmentHome;
			}
		}

		return fg;
	}

	private static String makeFragmentName(int viewId, String sType) {
		return "main:" + "content" + ":" + viewId + ":" + sType;
	}

	public static void logHeap(Class clazz) {
		// Only requests garbage collection; the class argument is not read.
		System.gc();
	}
	CMDownload cmDownload;
	@Override
	protected void onDestroy() {
		// receiver and cmDownload are null when onCreate took an early path.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (cmDownload != null) {
			cmDownload.unBindService();
			cmDownload = null;
		}

		mDownloader = null;
		// Stops the download service explicitly as well as unbinding from it.
		stopService(new Intent(this, CMDownloadService.class));
		CMChatList.getInstance().removeListener(infoListener);
		if (mShake != null) {
			mShake.pool.release();
		}

		super.onDestroy();
	}
	
	public boolean isValidTagAndAlias(String s) {
		// Accepts CJK ideographs, ASCII letters, digits, underscore and hyphen, with zero or more
		// characters. For example "user_01" matches and "a.b" does not.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	//判断是否进入详情页面
	public  void isPush() { 
				// Acts only when a notification tap was recorded; the stored command type and keys
				// go to PushMessageUtils.HandleCommand.
				if (CMGetNewContent.GetInstance().Get_isPush()) {
					Bundle bundle = new Bundle();
					bundle.putString("cmdtype", CMGetNewContent.GetInstance().Get_cmdtype());
					bundle.putString("cmdkeys", CMGetNewContent.GetInstance().Get_cmdID());
					PushMessageUtils.HandleCommand(bundle,this);
					
					// Clears the values and saves the flag as false, so the next onStart does not
					// handle the same tap again.
					bundle.putString("cmdtype", "");
					bundle.putString("cmdkeys", "");
					/**
					 * 将点击推送是否进入详情的状态改为false
					 */
					PushMessageUtils.saveIsPush(false, bundle);
				}
			}

	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
		// A registration the push service took is kept, so that only a change is sent again.
		if (arg0 == 0) {
			CMMyInfo.GetInstance().UpdatePushInfo(arg1, TextUtils.join("|", arg2));
		}
	}
	
	public void updateInfoCount() {
		// Over 99 shows "99+": 150 gives "99+", 7 gives "7", and 0 hides the bubble.
		int count = CMChatList.getInstance().getUnreadCount();
		if (interIndex >= 0) {
			RadioButtonCustom rb = (RadioButtonCustom) rbgMenu.getChildAt(interIndex);
			if (count > 0) {
				String text;
				if (count > 99) {
					text = "99+";
				} else {
					text = "" + count;
				}
				rb.setBubbleNumber(text);
			} else {
				rb.setBubbleGone();
			}
		}
		
		// The app fragment's lists are also refreshed, so their counts follow the unread total.
		if (mCurrentFragment instanceof CMApplicationFragment) {
			CMApplicationFragment fragment = (CMApplicationFragment)mCurrentFragment;
			fragment.notifyDataSetChangedAll();
		}
	}
	
	public void setInfoListener() {
		// Registered only after a successful profile fetch; onDestroy removes it.
		CMChatList.getInstance().addListener(infoListener);
	}
	
	private CMChatList.IMChatListListener infoListener = new CMChatList.IMChatListListener() {

		@Override
		public void onMessageChanged(int Result) {
			updateInfoCount();
		}

		@Override
		public void onLoaded(int Result) {
			// After a successful load, the group list is requested only when none is cached.
			if (Result == 0) {
				if (CMMyGroup.getInstance().size() == 0) {
					CMMyGroup.getInstance().requestGroupList();
				}
			}
			updateInfoCount();
		}
	};
	
	
	/**
	 * lastViewId, selectFirstItem and mTimer hold the double-tap state shared by every bottom
	 * button.
	 */
	int lastViewId = -1;
	boolean selectFirstItem = false;
	Timer mTimer = new Timer();
	private void setDoubleClickListener() {
		int childCount = rbgMenu.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = rbgMenu.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 两秒内再次点击同一项时，列表回到第一项
					if (selectFirstItem == false) {
						// The first tap only arms a 2-second window that mTimer's thread closes.
						selectFirstItem = true;
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								selectFirstItem = false;
							}
						}, 2000);
					}
					else if (v.getId() == lastViewId) {
						BaseFragment mInnerFragment = null;
						if (mCurrentFragment instanceof CMBrowserNewFragment) {
							mInnerFragment = ((CMBrowserNewFragment)mCurrentFragment).currentInnerFragment;
						} else if (mCurrentFragment instanceof CMInteractiveFragment) {
							mInnerFragment = ((CMInteractiveFragment)mCurrentFragment).currentInnerFragment;
						}
						if (mInnerFragment != null) {
							mInnerFragment.selectFirstOfList();
						}
					}
					lastViewId = v.getId();
				}
			});
		}
	}
	
	class CMMyInfoBroadcasetReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Refreshes the drawer menu on each info broadcast.
			mMenuFragment.updateView();
		}
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	
	@Override
	public void OnUpdateDataFinish(int Result) {
		// Sums counts of unfinished items whose type contains train_signin, exam or survey. For
		// example exam 2 and survey 0 give 2, which shows the bubble. Other types do not count.
		int nCount = unDone.size();
		if (nCount > 0) {
			int num = 0;
			for (int i = 0;i < nCount;i++) {
				TUnDoneItem uItem = unDone.get(i);
				if (uItem.GetType().contains("train_signin") || uItem.GetType().contains("exam") || uItem.GetType().contains("survey")) {
					num += uItem.GetItemCount();
				}
			}
			
			if (appIndex >= 0) {
				RadioButtonCustom rb = (RadioButtonCustom) rbgMenu.getChildAt(appIndex);
				
				if (num > 0) {
					// An empty bubble text shows a marker without a number.
					rb.setBubbleNumber("");
				} else {
					rb.setBubbleGone();
				}
			}
		} else {

			if (appIndex >= 0) {
				RadioButtonCustom rb = (RadioButtonCustom) rbgMenu.getChildAt(appIndex);
				rb.setBubbleGone();
			}
		}
	}
	
	/**
	 * Set by the update dialog's confirm button; onSuccess reads its filename and suffix.
	 */
	Downloader mDownloader = null;
	
	private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {
        @Override
        public void onStart() {
        }
        
        @Override
        public void onProgress(int progress, long speed, long completedSize, long totalSize) {
        }
        
        @Override
        public void onFail() {
        }
        
        @Override
        public void onSuccess(String filePath) {
        	// Builds the package path from the update directory, filename and suffix, for example
        	// "app" and "apk" give "app.apk", and installs only if that file exists.
        	File newFile = new File(FileUtils.getAppUpdateDir(), mDownloader.filename+"." +mDownloader.suffix);
        	if (newFile.exists()) {
        		Utils.openApkfile(newFile, CMMainUI.this);
        	}
        }

        @Override
        public void onDowning() {
        }

		@Override
		public void onServiceConnected() {
			
		}

		@Override
		public void onServiceDisconnected() {
			
		}

		@Override
		public void onPause() {
			
		}

		@Override
		public void onCancel() {
			
		}
    };
	public void updateleftImage() {
		// Shows the profile head image in the current fragment's navigation bar.
		mCurrentFragment.setLeftNaviImg(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));
	}
	
	//摇一摇类
	class Shake implements ShakeListener.OnShakeListener {
		/**
		 * The sound is loaded once per Shake instance; onDestroy releases the pool.
		 */
		SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
		int sourceid = pool.load(getApplication(), R.raw.glass, 0);
		@Override
		public boolean onShake() {
			CMGeneral gl = new CMGeneral();
			// When offline the shake is not handled: nothing plays and false is returned.
			if (!gl.IsOffline()) {
				View guide = findViewById(R.id.guide);
				if (guide != null) {
					guide.setVisibility(View.GONE);
				}
				
				// Stops listening so that repeated shakes do not restart the sequence; onResume or
				// closing the drawer re-enables it.
				mShakeListerner.stop();
				pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);
				animone.clearAnimation();
				animtwo.clearAnimation();
				vibrater.setVisibility(View.VISIBLE);
				animone.setVisibility(View.VISIBLE);
				animtwo.setVisibility(View.VISIBLE);
				animone.startAnimation(mAnimation_down);
				animtwo.startAnimation(mAnimation_up);
					
				// Timeline: panels slide in at 0 ms, the second stage starts at 1000 ms, and the
				// shake-course page is pushed at 1500 ms.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animone.clearAnimation();
						animtwo.clearAnimation();
						animone.startAnimation(mAnimation_one);
						animtwo.startAnimation(mAnimation_two);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								CMShakeCourseFragment fragment = CMShakeCourseFragment.newInstance();
						        PushFragmentToDetails(fragment);
							}
						}, 500);
					}
				}, 1000);

				return true;
			}
			else {
				return false;
			}
		}
		
	}
}
