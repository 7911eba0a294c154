/*
 * Builds a settings screen of three lists (player, general, other) whose rows are SettingItem
 * records drawn by SettingAdapter. A tap on a row runs that item's own listener. The listener
 * reads or changes the CMSettings singleton, rewrites the item's detail or check, and refreshes
 * the adapter. onActivityCreated must run after onCreateView because it finds the lists in the
 * inflated view, and it also binds the download service that the update flow needs. The update row
 * either reuses a result cached in CMGlobal or asks UmengUpdateAgent, whose listener shows
 * showUpdateDialog; confirming there gets a Downloader, and onDownloadListener.onSuccess opens the
 * downloaded package. Setting changes persist only when onPause calls Save.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CMSettingFragment extends BaseFragment{

	/**
	 * One adapter per on-screen list. They are fields so that click listeners created later can
	 * look up their own rows and refresh them.
	 */
	private SettingAdapter mAdapterPlayer = null;
	private SettingAdapter mAdapterSetting = null;
	private SettingAdapter mAdapterOther = null;
	CMDownload cmDownload;
	/**
	 * Set by the confirm button in showUpdateDialog and read by onDownloadListener.onSuccess to
	 * build the package path, so it must be assigned before any success callback fires.
	 */
	Downloader mDownloader = null;
	/**
	 * Stores the title under "title". A null or empty value makes onActivityCreated fall back to
	 * the default settings string.
	 */
	public static CMSettingFragment newInstance(String title)
	{
		CMSettingFragment fragment = new CMSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		fragment.setArguments(bundle);
        return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout. The lists are filled in onActivityCreated, which needs
		// getView() to be non-null.
		View v = inflater.inflate(R.layout.ui_setting, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each item's index is its position in its adapter, because items are added in the same
		// order the counter increases. The counter restarts at 0 for each of the three lists.
		int index = 0;
		String mTitle = null;
		if(getArguments()!=null)
		{
			mTitle = getArguments().getString("title");
		}
		if(mTitle==null || mTitle.length()==0)
		{
			setTitle(getString(R.string.setting));
		}
		else
		{
			setTitle(mTitle);
		}

		setLeftBack();
		setMenu(0);
		final CMSettings set = CMSettings.GetInstance(); 

	    mAdapterPlayer = new SettingAdapter();
		final SettingItem bufTimeItem = new SettingItem();
		// The click handlers use index to fetch the row back from the adapter; getItem returns
		// this same object, so the detail edit lands on it.
		final SettingItem bufTimeItemRef = bufTimeItem;
		bufTimeItem.index = index;
		bufTimeItem.type = 0;
		bufTimeItem.name =  getString(R.string.buffertime);
		bufTimeItem.detail = String.format("%d%s", set.GetBufTime(), getString(R.string.second));
		bufTimeItem.check = false;
		bufTimeItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CMSettings set = CMSettings.GetInstance(); 
				int buftime = set.GetBufTime();
				String[] strGroup = new String[5];
				// If the stored time matches none of the five options, sel stays 0 and the dialog
				// preselects 30 seconds.
				int sel = 0;
				for (int i=0; i<5; i++)
				{
					// Options are multiples of 30: positions 0..4 map to 30, 60, 90, 120, 150
					// seconds. A stored value of 90 gives sel 2.
					if((i+1)*30==buftime)
					{
						sel = i;
					}
					strGroup[i] = (i + 1)*30 + getString(R.string.second);
				}
				DialogUtils.createAlertDialog(getActivity())
				.setTitle(getString(R.string.buffertime))
				.setSingleChoiceItems(strGroup, sel , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Inverse of the mapping above: choosing position 3 stores (3+1)*30 =
							// 120.
							int buftime = (whichButton + 1)*30;
							set.SetBufTime(buftime);
			
							SettingItem item = mAdapterPlayer.getItem(bufTimeItemRef.index);
							item.detail = String.format("%d%s", set.GetBufTime(), getString(R.string.second));
							
							dialog.dismiss();
							// The detail text changed on the item object only, so the list must be
							// re-bound to show it.
							mAdapterPlayer.notifyDataSetChanged();
						}
					}).create().show();
			}
		};
		mAdapterPlayer.add(bufTimeItem);
		
		index++;
		final SettingItem playModeItem = new SettingItem();
		final SettingItem playModeItemRef = playModeItem;
		playModeItem.index = index; 
		playModeItem.type = 0;
		playModeItem.name =  getString(R.string.playmode);
		// Stored mode 1 shows "full"; any other value shows "common".
		playModeItem.detail = String.format("%s", (set.GetPlayMode()==1 ? getString(R.string.full) : getString(R.string.common)));
		playModeItem.check = false;
		playModeItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CMSettings set = CMSettings.GetInstance(); 
				String[] strGroup = { getString(R.string.full), getString(R.string.common) };
				int playmode = set.GetPlayMode();
				// Stored modes are 1-based while dialog positions are 0-based, so mode 1
				// preselects position 0 ("full") and mode 2 position 1.
				playmode--;
				DialogUtils.createAlertDialog(getActivity())
				.setTitle(getString(R.string.playmode))
				.setSingleChoiceItems(strGroup, playmode, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Converts the 0-based choice back to the stored 1-based mode.
							set.SetPlayMode(whichButton + 1);

							SettingItem item = mAdapterPlayer.getItem(playModeItemRef.index);
							item.detail = String.format("%s", (set.GetPlayMode()==1 ? getString(R.string.full) : getString(R.string.common)));
							
							dialog.dismiss();
							mAdapterPlayer.notifyDataSetChanged();
						}
					}).create().show();
			}
		};
		mAdapterPlayer.add(playModeItem);

		index++;
		final SettingItem fullScreenItem = new SettingItem();
		final SettingItem fullScreenItemRef = fullScreenItem;
		fullScreenItem.index = index;
		fullScreenItem.type = 0;
		fullScreenItem.name =  getString(R.string.fullscreenmode);
		// Stored value 1 means keep scale; any other value is shown as fill.
		fullScreenItem.detail = String.format("%s", (set.GetFullScreenMode()==1 ? getString(R.string.keepscale) : getString(R.string.fillfull)));
		fullScreenItem.check = false;
		fullScreenItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CMSettings set = CMSettings.GetInstance(); 
				String[] strGroup = { getString(R.string.keepscale), getString(R.string.fillfull) };
				int fullmode = set.GetFullScreenMode();
				// Same 1-based to 0-based shift as the play mode dialog: 1 is keep scale and 2 is
				// fill.
				fullmode--;
				DialogUtils.createAlertDialog(getActivity())
				.setTitle(getString(R.string.fullscreenmode))
				.setSingleChoiceItems(strGroup, fullmode, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							set.SetFullScreenMode(whichButton + 1);

							SettingItem item = mAdapterPlayer.getItem(fullScreenItemRef.index);
							item.detail = String.format("%s", (set.GetFullScreenMode()==1 ? getString(R.string.keepscale) : getString(R.string.fillfull)));
							
							dialog.dismiss();
							mAdapterPlayer.notifyDataSetChanged();
						}
					}).create().show();
			}
		};
		mAdapterPlayer.add(fullScreenItem);
		
		index++;
		RecyclerView lstPlayer = (RecyclerView) getView().findViewById(R.id.listPlayer);	
		initRecyclerView(lstPlayer);
		lstPlayer.setAdapter(mAdapterPlayer);

		mAdapterSetting = new SettingAdapter();
		index = 0;
		final SettingItem newMsgItem = new SettingItem();
		final SettingItem newMsgItemRef = newMsgItem;
		newMsgItem.index = index;
		// Type 1 rows show a switch. The row listener is attached both to the row tap and, in
		// onBindViewHolder, to the switch itself.
		newMsgItem.type = 1;
		newMsgItem.name =  getString(R.string.mewmsgprompt);
		newMsgItem.detail = "";
		newMsgItem.check = set.GetNewContent();
		newMsgItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
       			CMGeneral generel = new CMGeneral();
				CMSettings set = CMSettings.GetInstance();

				// Flips the stored flag first, then copies the new value to the item so the switch
				// redraws to match the setting.
				set.SetNewContent(!set.GetNewContent());
				SettingItem item = mAdapterSetting.getItem(newMsgItemRef.index);
				item.check = set.GetNewContent();
				if(item.check)
				{
        			// Push is resumed only when not offline. Turning the option off always stops
        			// push.
        			if(!generel.IsOffline())
        			{
        				JPushInterface.resumePush(getActivity());
        			}
				}
				else
				{
					JPushInterface.stopPush(getActivity());
				}
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.add(newMsgItem);
		
		index++;
		final SettingItem shakeItem = new SettingItem();
		final SettingItem shakeItemRef = shakeItem;
		shakeItem.index = index;
		shakeItem.type = 1;
		shakeItem.name =  getString(R.string.ymove);
		shakeItem.detail = "";
		shakeItem.check = set.GetShake();
		shakeItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				CMGeneral generel = new CMGeneral();
				CMSettings set = CMSettings.GetInstance();

				set.SetShake(!set.GetShake());
				SettingItem item = mAdapterSetting.getItem(shakeItemRef.index);
				item.check = set.GetShake();
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.add(shakeItem);
		
		index++;
		RecyclerView lstSetting = (RecyclerView) getView().findViewById(R.id.listSetting);	
		initRecyclerView(lstSetting);
		lstSetting.setAdapter(mAdapterSetting);
		
		mAdapterOther = new SettingAdapter();
		index = 0;
		
		CMGeneral general = new CMGeneral();
		// The password row exists only when reset is enabled. When it is absent, the cache, update
		// and about rows take indices 0, 1 and 2 instead of 1, 2 and 3.
		if(general.ResetPasswordEnabled())
		{
			SettingItem pwdItem = new SettingItem();
			pwdItem.index = index;
			pwdItem.type = 0;
			pwdItem.name =  getString(R.string.menupwdchange);
			pwdItem.detail = "";
			pwdItem.check = false;
			pwdItem.listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					CMResetPasswordFragment fragment = CMResetPasswordFragment.newInstance();
			    	((BaseActivity)getActivity()).ShowDialogFragment(fragment);
				}
			};
			mAdapterOther.add(pwdItem);
			
			index++;
		}
		
		SettingItem cacheItem = new SettingItem();
		cacheItem.index = index;
		cacheItem.type = 0;
		cacheItem.name =  getString(R.string.clearcache);
		// Sentinel detail: onBindViewHolder replaces it with the current cache size from CMGlobal
		// at every bind.
		cacheItem.detail = "cache_size";
		cacheItem.check = false;
		cacheItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.createAlertDialog(getActivity())
				.setMessage(R.string.clearcache_msg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing runs in the background so file deletion does not block the UI
						// thread. The Boolean result selects the success or failure toast.
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								return CMGlobal.getInstance().ClearCache();
							}
							
							@Override
							protected void onPostExecute(Boolean integer) {
								super.onPostExecute(integer);
								// The task can finish after the view is gone; in that case the
								// toast and refresh are skipped.
								if (getView() != null) {
									if (integer == true) {
										toastShow(R.string.clearcache_success);
									} else {
										toastShow(R.string.clearcache_failed);
									}
									// Re-binding makes the cache row ask CMGlobal for the size
									// again, so the shown size reflects the cleared cache.
									mAdapterOther.notifyDataSetChanged();
								}
							}
							
						}.execute();
					}
				}).create().show();
			}
		};
		mAdapterOther.add(cacheItem);
		
		index++;
		SettingItem updateItem = new SettingItem();
		updateItem.index = index;
		updateItem.type = 0;
		updateItem.name =  getString(R.string.update);
		// Sentinel detail: the row shows no text, only the "new" badge when CMGlobal records a new
		// version.
		updateItem.detail = "NEW";
		updateItem.check = false;
		updateItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
   			 	@SuppressWarnings("unused")
   			 	CMGeneral generel = new CMGeneral();
   			 	// Allows the check on any network and turns off the library's own popup, so this
   			 	// listener decides what to show.
   			 	UmengUpdateAgent.setUpdateOnlyWifi(false);
   			 	UmengUpdateAgent.setUpdateAutoPopup(false);
   			 	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() 
				{
					@Override
					public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // new version available
			   				// Caches the result in CMGlobal so later taps, and the "new" badge in
			   				// onBindViewHolder, can use it without checking again.
			   				CMGlobal.getInstance().cmUmengUpdateData.newVerion = true;
			   				CMGlobal.getInstance().cmUmengUpdateData.updateResponse = updateInfo;
			   				showUpdateDialog(updateInfo);
							break;
						case 1: // no update
							toastShow(R.string.umnoupdate);
							break;
						case 2: // no wifi
							toastShow(R.string.umnoupwifi);
							break;
						case 3: // network error
							toastShow(R.string.networkerr);
							break;
						}

					}
				});
   			 	
   			 	// A cached new version with a response skips the network check and opens the
   			 	// dialog at once. Otherwise update() starts a check whose result arrives in the
   			 	// listener above.
   			 	if (CMGlobal.getInstance().cmUmengUpdateData.newVerion == true && CMGlobal.getInstance().cmUmengUpdateData.updateResponse != null) {
   			 		showUpdateDialog(CMGlobal.getInstance().cmUmengUpdateData.updateResponse);
				}else{
					UmengUpdateAgent.update(getActivity());
				}
			}
		};
		mAdapterOther.add(updateItem);
		
		index++;
		SettingItem aboutItem = new SettingItem();
		aboutItem.index = index;
		aboutItem.type = 0;
		aboutItem.name =  getString(R.string.about);
		aboutItem.detail = getString(R.string.abouttext);
		aboutItem.check = false;
		aboutItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMAboutFragment fragment = CMAboutFragment.newInstance();
		    	((BaseActivity)getActivity()).ShowDialogFragment(fragment);
			}
		};
		mAdapterOther.add(aboutItem);
		
		index++;
		RecyclerView lstOther = (RecyclerView) getView().findViewById(R.id.listOther);	
		initRecyclerView(lstOther);
		lstOther.setAdapter(mAdapterOther);
		
		getView().findViewById(R.id.butLogout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.createAlertDialog(getActivity())
				.setMessage(getString(R.string.logout_msg))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms.
						CMGlobal.getInstance().LogOut(getActivity());
					}
				}).create().show();
			}
		});

        // The download service is bound here, and unbound when the view is created again and in
        // onDestroy. showUpdateDialog needs it bound before the user confirms.
        if (cmDownload != null) {
            cmDownload.unBindService();
        }
        cmDownload = new CMDownload(getActivity(), onDownloadListener);
        cmDownload.bindService();
    }

	/**
	 * Gives each list a vertical linear layout and a divider decoration. It is called once per
	 * list each time onActivityCreated runs.
	 */
	private void initRecyclerView(RecyclerView recyclerView)
	{
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, true, true));
	}
	
	/**
	 * The message is built from the version, the formatted target_size and the update log.
	 * target_size is parsed as a long, so it must hold a number.
	 */
	private void showUpdateDialog(final UpdateResponse updateInfo) {
   	 	DialogUtils.createAlertDialog(getActivity())
   	 			.setTitle(R.string.has_update)
   	 			.setMessage(getString(R.string.we_version, updateInfo.version) + "\n" +
   	 						getString(R.string.we_size,  FileUtils.FormetFileSize(Long.valueOf(updateInfo.target_size).longValue())) + "\n\n" +
   	 						getString(R.string.version_desc) + "\n" + updateInfo.updateLog
   	 					)
				
				.setNegativeButton(R.string.cancel_update, null)
				.setPositiveButton(R.string.confirm_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relies on cmDownload having been bound in onActivityCreated. The path
						// and MD5 identify the package.
						mDownloader = cmDownload.getDownload(updateInfo.path, updateInfo.new_md5);
						mDownloader.listener = onDownloadListener;
						// status 0: the package is already downloaded
						if (mDownloader.status == 0) {
							// Skips the service and goes straight to the success handler, which
							// opens the existing file. The string argument is not used by
							// onSuccess.
							mDownloader.listener.onSuccess("11");
						}else{
							// Otherwise the bound service downloads the package and reports to the
							// same listener.
							cmDownload.getDownloadService().startDownload(updateInfo.path, onDownloadListener);
						}
					}
				})
				
				.create().show();
	}
   
	@Override
	public void onPause()
	{
		super.onPause();
		
		final CMSettings set = CMSettings.GetInstance();
		// The setting listeners change only the in-memory singleton; this call is what persists
		// them, on each pause.
		set.Save();
	}
	
	@Override
	public void onDestroyView() {
   	 	super.onDestroyView();
   	 	if (getView() != null) {
   	 		// Clears the listener set by the update row so later update results do not call back
   	 		// into this fragment.
   	 		UmengUpdateAgent.setUpdateListener(null);
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the service bound in onActivityCreated and drops the references that
		// showUpdateDialog and onSuccess use.
		cmDownload.unBindService();
		mDownloader = null;
		cmDownload = null;
		super.onDestroy();
	}
	
    /**
     * Plain row record. detail may hold the sentinels "NEW" or "cache_size", which
     * onBindViewHolder treats specially. listener is run on a row tap.
     */
    static class SettingItem
	{
		int index;
	    int type;		//arrow:0, switch:1
	    String name;
	    String detail;
	    boolean check;
	    View.OnClickListener listener;
	}
    
    public class SettingAdapter extends RecyclerView.Adapter<ViewHolder>
    {
    	/**
    	 * One listener shared by every holder; it maps a tapped position to that item's listener.
    	 * So every row added here needs a non-null listener.
    	 */
    	private XRecyclerView.OnItemClickListener onItemClickListener = null;
    	private List<SettingItem> mList = null;
    	public SettingAdapter() {
			mList = new ArrayList<SettingItem>();
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                	SettingItem item = getItem(position);
                	item.listener.onClick(v);
                }
            };
		}
    	
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_setting, parent, false);
            return new ViewHolder(v, onItemClickListener);
        }
        
        /**
         * Refreshes the whole list on each add, so items show as they are built.
         */
        public void add(SettingItem item)
        {
        	mList.add(item);
        	notifyDataSetChanged();
        }
        
        @Override
        public int getItemCount()
        {
        	return mList.size();
        }
        
        /**
         * Positions match each item's index field, which is how the setting listeners find their
         * rows.
         */
        public SettingItem getItem(int position)
        {
        	return mList.get(position);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
        	SettingItem item = getItem(position);
        	holder.name.setText(item.name);
        	// The badge is hidden first because holders are reused, and it is shown again only for
        	// the update row when a new version is cached.
        	holder.hasNew.setVisibility(View.GONE);
        	// Empty detail and the "NEW" sentinel hide the detail text, "cache_size" shows the
        	// live cache size, and any other value is shown as is.
        	if (item.detail.length()<=0 || item.detail.equals("NEW")) {
        		holder.detail.setVisibility(View.GONE);
        		if (CMGlobal.getInstance().cmUmengUpdateData.newVerion == true && item.detail.equals("NEW")) {
					holder.hasNew.setVisibility(View.VISIBLE);
				}
        	}else if(item.detail.equals("cache_size")) {
        		holder.detail.setVisibility(View.VISIBLE);
        		holder.detail.setText(CMGlobal.getInstance().getCacheSize());
			}else{
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(item.detail);
			}
        	
        	// Type 0 shows an arrow and type 1 a switch reflecting check. Other type values leave
        	// the recycled holder's visibility unchanged.
        	if(item.type == 0){
        		holder.settingbutton.setVisibility(View.GONE);
        		holder.arrowRight.setVisibility(View.VISIBLE);
        	}else if(item.type == 1) {
        		holder.settingbutton.setChecked(item.check);
        		holder.settingbutton.setVisibility(View.VISIBLE);
        		holder.arrowRight.setVisibility(View.GONE);
        	};
        	
        	// Only switch rows get the listener on the switch, so tapping the switch toggles the
        	// same way a row tap does.
        	if(item.listener != null && item.type == 1)
        	{
        		holder.settingbutton.setOnClickListener(item.listener);
        	}
        }
    }
    
    public class ViewHolder extends XRecyclerView.ViewHolder
    {
    	TextView name;
    	TextView detail;
    	SwitchCompat settingbutton;
    	ImageView arrowRight;
    	TextView  hasNew;
        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener)
        {
            super(itemView);
        	// Looks up the row's views once per holder so that binding can reuse them.
        	name = (TextView)itemView.findViewById(R.id.name);
        	detail = (TextView)itemView.findViewById(R.id.detail);
        	settingbutton = (SwitchCompat)itemView.findViewById(R.id.settingbutton);
        	arrowRight = (ImageView)itemView.findViewById(R.id.arrowRight);
        	hasNew = (TextView)itemView.findViewById(R.id.hasNew);
            // Row taps are routed to the adapter's shared listener.
            setOnItemClickListener(onItemClickListener);
        }
    }
    
    /**
     * Only onSuccess acts; the other callbacks are left empty.
     */
    private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onSuccess(String filePath) {
			// Builds the path from mDownloader's filename and suffix in the update directory, not
			// from the filePath argument. The package is opened only if that file exists.
			File newFile = new File(FileUtils.getAppUpdateDir(), mDownloader.filename + "." + mDownloader.suffix);
			if (newFile.exists()) {
				Utils.openApkfile(newFile, getActivity());
			}
			
		}
		
		@Override
		public void onServiceDisconnected() {
		}
		
		@Override
		public void onServiceConnected() {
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
		public void onDowning() {
		}
		
		@Override
		public void onCancel() {
		}
	};
}
