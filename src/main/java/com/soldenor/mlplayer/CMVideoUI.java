/*
 * Plays one video in a full-screen activity with a controller overlay, a guide panel and a menu of
 * actions for the item being played. onCreate picks a source, either a downloaded local file or a
 * rewritten stream URL, wires the player through initView, and shows the loading guide. Player
 * callbacks then switch the guide between its loading, end and error states and start or stop a
 * timer of counted playback time. When the activity finishes, that counted time and the position
 * are reported for courseware items. The menu offers comment, share and like actions; like results
 * come back through OnRating.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.videocontroller.VideoControllerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CMVideoUI extends BaseActivity implements IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener {
	private static final String TAG = "CMVideoUI";
	private IjkVideoView mVideoView;
	private VideoControllerView mController = null;
	FrameLayout rootView = null;

	private PopupWindow mPopMenu = null;
	private boolean m_bHasCal = false;
	private Rect m_showRect = new Rect();
	private View mGuide;
	private ImageButton mGuideBut;
	private TextView mGuideText;
	private ImageView mProgressView;
	private MaterialProgressDrawable mProgress;
	private Handler mHandler = new Handler();
	private TBrowserItem mComment = null;

	/**
	 * Pixel offsets of the menu from its anchor; zero means not yet computed, so each is worked
	 * out on the first open and cached.
	 */
	int xoff = 0;
	int yoff = 0;
    /**
     * Wall-clock milliseconds when the current counted stretch began; zero means counting is
     * paused.
     */
    private long mStartTime = 0;

	Button btL = null;
	PopAdapterRightAphla mPopAdapter = null;
	private String mTitle = null;
	/**
	 * Set only by onBackPressed, so onStop releases the player when the user leaves but not when
	 * the app is merely backgrounded.
	 */
	boolean mBackPressed = false;
	/**
	 * True only when onPause stopped a playing video, so onResume restarts just that playback and
	 * not one the user paused.
	 */
	private boolean mAutoPaused = false;

	/**
	 * Milliseconds of counted playback summed over resumeValid/pauseValid pairs; report divides it
	 * by 1000.
	 */
	private int validTime = 0;

	/**
	 * Both handled codes go to the timer pair, so counted time follows player events rather than
	 * the activity lifecycle.
	 */
	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// player info codes that resume and pause the valid play time count
			switch (what) {
			case 4:
				resumeValid();
				break;
			case 5:
				pauseValid();
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * The touch listener is attached only once the video is prepared, so taps toggle the
	 * controller only when there is something to control.
	 */
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			HideGuide();
			resumeValid();
			mController.setGestureListener(CMVideoUI.this);
			if (mVideoView != null) {
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						mController.toggleContollerView();
						return false; // false不影响长按事件
					}
				});
			}
		}
	};
	/**
	 * Shows the restart state of the guide and closes the current counted stretch.
	 */
	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			ShowGuideEnd();
			pauseValid();
		}
	};
	
	/**
	 * Puts the failure text in the guide and stops the spinner; returning true reports the error
	 * to the player as handled.
	 */
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			ChangeGuideText(getString(R.string.playerfailed));
			return true;
		}
	};

	public CMVideoUI() {

		super();
		mController = null;
	}

	/**
	 * Must run after setContentView and after mTitle is set, since it looks up views and hands the
	 * title to the controller. Play mode 1 gives landscape; any other value gives portrait.
	 */
	private void initView() {
		mComment = CMGlobal.getInstance().mPlayUIData.item;  
		rootView = (FrameLayout) findViewById(R.id.controllLayout);
		if (CMSettings.GetInstance().GetPlayMode() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		mVideoView = (IjkVideoView) findViewById(R.id.videoctrl);
		mController = new VideoControllerView(this);
		mVideoView.setMediaController(mController);
		mVideoView.setOnInfoListener(mInfoListener);
		mVideoView.setOnPreparedListener(mPreparedListener);
		mVideoView.setOnCompletionListener(mCompletionListener);
		mVideoView.setOnErrorListener(mErrorListener);
		// The controller is told the starting orientation so its toggle starts from the right
		// state.
		mController.setOrientation(getRequestedOrientation());
		mController.setOnOrientationChanged(mOrientationListener);
		mController.setOnBackClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The menu is built only when there is an item, because CreatePopMenu reads flags from
		// mComment; without one the right button is hidden.
		if (mComment != null) {
			mComment.SetListener(this);
			CreatePopMenu();
			mController.setRightOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopMenu.isShowing()) {
						mPopMenu.dismiss();
					} else {
						if (xoff == 0) {
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							int mWidth = display.getWidth();
							// Places the menu's right edge a margin in from the screen's right
							// edge; e.g. width 1080, menu 400 and margin 20 give xoff 660.
							xoff = mWidth
									- getResources()
											.getDimensionPixelSize(
													R.dimen.pop_right_width)
									- getResources()
											.getDimensionPixelSize(
													R.dimen.pop_right_margin_right);
						}
						if (yoff == 0) {
							yoff = getResources().getDimensionPixelSize(
									R.dimen.pop_right_margin_top);
						}
						// The offsets are measured from the bottom-left of the clicked button's
						// parent.
						mPopMenu.showAsDropDown((ViewGroup) v.getParent(),xoff, yoff);
						mPopMenu.update();
						
						// Keeps the controller visible for 20000 ms so it does not hide while the
						// menu is open.
						mController.show(20000);
					}
				}
			});
		} else {
			mController.setRightNavNone();
		}
		
		mController.setTitle(mTitle);
		
		mGuide = findViewById(R.id.guide);
		mGuideBut = (ImageButton) findViewById(R.id.but);
		mGuideText = (TextView) findViewById(R.id.text);
		mProgressView = (ImageView) findViewById(R.id.progressWheel);
		mProgress = new MaterialProgressDrawable(this, mProgressView);
		mProgressView.setImageDrawable(mProgress);
	}
	void HideGuide() {
		mGuide.setVisibility(View.GONE);
	}

	/**
	 * End state: the spinner is stopped and hidden, and the button becomes a restart control.
	 */
	void ShowGuideEnd() {
		mGuide.setVisibility(View.VISIBLE);
		mGuideBut.setVisibility(View.VISIBLE);
		mProgressView.setVisibility(View.GONE);
		mProgress.stop();

		mGuideBut.setImageResource(R.drawable.but_playerrestart);
		mGuideBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts from the player's current position and hides the guide again.
				mVideoView.start();
				HideGuide();
			}
		});
		mGuideText.setText(R.string.playerend);
	}

	protected void setStatusBar() {
		StatusBarUtil.setTranslucent(this);

	}

	/**
	 * Loading state: the spinner runs, the button is hidden and its listener cleared, so a restart
	 * handler left by ShowGuideEnd cannot fire. The title comes from the intent extras, which must
	 * be present.
	 */
	void ShowGuideStart() {
		mGuide.setVisibility(View.VISIBLE);
		mGuideBut.setVisibility(View.GONE);
		mProgressView.setVisibility(View.VISIBLE);
		mProgress.start();

		mGuideBut.setOnClickListener(null);
		mGuideText.setText(getString(R.string.playerstart, getIntent()
				.getExtras().getString("title")));
	}

	/**
	 * Stops the spinner but leaves the guide visible and the button as it was.
	 */
	void ChangeGuideText(String text) {
		mProgressView.setVisibility(View.GONE);
		mProgress.stop();
		mGuideText.setText(text);
	}
	
    @SuppressLint("InflateParams")
    public void CreatePopMenu(){
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_right_aphla, null);
        final RecyclerView listView = (RecyclerView)layout.findViewById(R.id.listview);
        mPopMenu =  new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       
        // Outside-touchable and focusable let a tap elsewhere dismiss the menu; a non-null
        // background is needed for that on older platform versions.
        mPopMenu.setOutsideTouchable(true);
        mPopMenu.setFocusable(true);
        mPopMenu.setBackgroundDrawable(new ColorDrawable(0));  
        
        List<PopAdapterRight.PopItem> itemList = new ArrayList<PopAdapterRight.PopItem>();
        
        {
        	// 评论
        	if (mComment.GetEnablecomment()) {
        		PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            	item.titleId = R.string.coursecomment;
            	item.iconId = R.drawable.pop_ic_comment_video_left;
            	itemList.add(item);
			}
 
        }
        {
        		PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
        		// Boolean.parseBoolean gives true only for the text "true" in any case; null or
        		// any other value hides sharing.
        		boolean canShare = Boolean.parseBoolean((CMGlobal.getInstance().readPropertiesURL("hasInvi")));
        		if (canShare) {
        			item.titleId = R.string.share;
                	item.iconId = R.drawable.pop_ic_share_video_left_fg;
                	itemList.add(item);
				}
        }
        {
        	// 喜欢
        	if (mComment.GetEnablerating()) {
        		PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
        		item.iconId = R.drawable.pop_ic_like_video_left;
        		// The label and selection reflect whether the item was already rated when the menu
        		// was built.
        		if (mComment.GetIsRated()) {
        			item.isSelected = true;
        			item.titleId = R.string.like_have;
				}else {
					item.isSelected = false;
					item.titleId = R.string.like;
				}
            	itemList.add(item);
			}
        }
        mPopAdapter = new PopAdapterRightAphla(this, itemList, listView,new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The action is chosen by the entry's title resource, so the branch depends on the
				// label, not the position.
				PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) ((PopAdapterRightAphla)listView.getAdapter()).getItem(position);
				 switch (item.titleId) {
		          case R.string.coursecomment: {
		        	  CMGlobal gl = CMGlobal.getInstance();
		              CMCommentFragment fragment = null;
		              // An item opened from a course passes its set ID and its own ID; any other
		              // item passes its own ID in the set slot and an empty string.
		              if(gl.mPlayUIData.item instanceof TCoursewareItem){// 播放的课件是从课程中打开
		                  TCoursewareItem coursewareItem = (TCoursewareItem) (gl.mPlayUIData.item);
		                  fragment = CMCommentFragment.newInstance(
		                          coursewareItem.GetTitle(), coursewareItem.GetSetID(),
		                          coursewareItem.GetFlag(), coursewareItem.GetID(),
		                          coursewareItem.GetEnablecomment());
		              }else{
		                  fragment = CMCommentFragment.newInstance(
		                          gl.mPlayUIData.item.GetTitle(),
		                          gl.mPlayUIData.item.GetID(),
		                          gl.mPlayUIData.item.GetFlag(),
		                          "",
		                          gl.mPlayUIData.item.GetEnablecomment());
		              }
		              PushFragmentTo(fragment, null, 0);
		              break;
		          }
		          // The entry is marked liked before the duplicate check. On a duplicate, the
		          // early return skips the refresh and dismiss below, so the menu stays open.
		          case R.string.favoritehave:
				case R.string.like_have:
		          case R.string.like:{
                	 item.isSelected = true;
					  item.titleId = R.string.like_have;
                	 if (mComment.GetIsRated()) {
                		 Toast.makeText(CMVideoUI.this, getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
                		 return;
					}
                	 // The result arrives later through OnRating.
                	 mComment.RatingCourseinfo();
		        	break;
		        }
		          case R.string.share:{
		        	   // The bundle carries the item's metadata to the interactive fragment.
		        	   Bundle res = new Bundle();
		        	   res.putInt("selectmode", 4);
		  			   res.putInt("model", mComment.GetModel());
		  			   res.putString("flag", mComment.GetFlag());
		  			   res.putString("title",mComment.GetTitle());
		  			   res.putString("desc", mComment.GetDesc());
		  			   res.putString("image", mComment.GetThumbs());
		  			   res.putString("sid", mComment.GetID());
	        		   CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, res);
	        		   PushFragmentToDetails(fragment);
	        		  break;
		        	}
		          default:
		            break;
		       }
				 // The adapter is refreshed so changed labels show, and then the menu closes.
				 mPopAdapter.notifyDataSetChanged();
				 mPopMenu.dismiss();
			}
		});
        listView.setAdapter(mPopAdapter);
        mPopAdapter.notifyDataSetChanged();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before setContentView, so the layout is made without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ui_player);
		// When not logged in, nothing else is initialised and the player is never created.
		if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
			CMGlobal.getInstance().BackToLogin(this);
		} else {
		    setNavigationHide();
			mTitle = getIntent().getExtras().getString("title");
			initView();
			
			String mType = getIntent().getExtras().getString("type");
		    String sUrl = getIntent().getExtras().getString("url");
		    String sName = getIntent().getExtras().getString("filename");

			CMGeneral wml = new CMGeneral();
		    // The URL is rewritten by FormatUrlBySID before it is used as the stream source.
		    sUrl = wml.FormatUrlBySID(sUrl);

		    boolean isOpened = false;
		    
		    initValidTime();
		    
		    // A local copy is played only when a file name is given, the item counts as downloaded
		    // and its path is non-empty; otherwise the stream URL is used.
		    if (!TextUtils.isEmpty(sName)) {
		    	//判断课件是否离线下载，播放离线下载文件
		    	TCoursewareItem item = new TCoursewareItem();
		    	item.SetID(sName);
		    	item.Refresh();
				if (CMCourseDownload.GetInstance().IsDonwloaded(item)) {
					String fn = CMCourseDownload.GetInstance().GetLocalFilePath(sName);
					if (fn.length() > 0) {
						mVideoView.setVideoPath(fn);
						isOpened = true;
					}
				}
			}
		    if (!isOpened) {
		    	mVideoView.setVideoPath(sUrl);
			}
			// start is called before the loading guide is shown; the prepared listener hides the
			// guide later.
			mVideoView.start();
			ShowGuideStart();
		}

	}

	private void setNavigationHide() {
		// Sticky immersive flags hide the status and navigation bars; a swipe shows them briefly,
		// and then they hide again.
		int mUIFlagHide = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	    getWindow().getDecorView().setSystemUiVisibility(mUIFlagHide);
	}
	@Override
	public void onBackPressed() {
		mBackPressed = true;
		super.onBackPressed();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		m_bHasCal = false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The shared play item is cleared along with the player, so later screens do not see a
		// stale item.
		if (mBackPressed) {
			CMGlobal.getInstance().mPlayUIData.item = null;
			mVideoView.stopPlayback();
			mVideoView.release(true);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mAutoPaused) {
			mAutoPaused = false;
			mVideoView.start();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mAutoPaused = true;
			mVideoView.pause();
		}
		// Reporting happens only when the activity is finishing, so pausing to go to the
		// background sends nothing.
		if (isFinishing()) {
			report();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		// Result 0 is the success case; only then is the item marked rated, so later taps show the
		// duplicate message.
		if (Result == 0) {
			Toast.makeText(this,
					getString(R.string.ratingsuccess), Toast.LENGTH_SHORT)
					.show();
			mComment.SetIsRated(true);
		}
	}
	
	/**
	 * Applies only to courseware items and skips a zero duration. An item is reported if the
	 * counted seconds reach validtimevideo (default 15) or the position reaches validprogressvideo
	 * percent (default 95). E.g. 10 s counted at 58000 of 60000 ms is 96%, so it is reported; 10 s
	 * at 50% is skipped.
	 */
	private void report(){
		if (mComment != null && mComment instanceof TCoursewareItem){
			// Closes the open stretch first, so time up to now is included.
			pauseValid();
			int pastSec = validTime / 1000;
			if (mVideoView.getDuration() == 0){
				return;
			}
			if (pastSec < Utils.getConfigInt("validtimevideo", 15)){
				if (mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration() < Utils.getConfigInt("validprogressvideo", 95)){
					return;
				}
			}
			CMReportData cmReportData = CMReportData.GetInstance();
			cmReportData.SetListener(null);
			TReportCoursewareItem item = new TReportCoursewareItem();
			item.SetID(mComment.GetID());
			item.SetType("courseware");
			item.SetCourseID(((TCoursewareItem) mComment).GetSetID());
			item.SetTime(pastSec);
			if (mVideoView.getDuration() > 0){
				// Progress is a whole percentage; e.g. 30000 of 120000 ms gives 25.
				int progress = mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration();
				item.SetProgress(progress);
			}
			cmReportData.Report(item);
		}
	}
	
	private void initValidTime(){
		validTime = 0;
	}
	
    /**
     * A second call before pauseValid restarts the stretch, so only the time since the latest call
     * counts.
     */
    private void resumeValid(){
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the elapsed time (start 1000, now 6000 adds 5000) and resets the start, so a repeated
     * call adds nothing.
     */
    private void pauseValid(){
        if (mStartTime != 0){
            validTime += System.currentTimeMillis() - mStartTime;
        }
        mStartTime = 0;
    }
    
	/**
	 * Hides the controller and flips between landscape and portrait; any other requested
	 * orientation is left unchanged.
	 */
	private View.OnClickListener mOrientationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mController.hide();
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
			}
		}
	};
	
	
}
