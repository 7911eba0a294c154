/*
 * Runs a keyword search screen that has two modes. When a key comes in the arguments, the search
 * bar is hidden and one search runs after layout. Otherwise the bar, the history list and, unless
 * isOnly is set, a category popup are shown. Typing a search, tapping a history entry or opening
 * with a key sets key and calls refreshData on the list. The list's listener is SearchAdapter,
 * whose onRefresh runs SearchData, and results arrive in its OnUpdateDataFinish. Both adapters
 * read the shared CMSearchList, key, currType and flag. initHistory switches the screen back to
 * history by clearing results.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMSearchList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.PopUtils;

import java.util.ArrayList;
import java.util.List;

public class CMSearchListFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
	/**
	 * These type values index both TYPES and the search_hint array.
	 */
	public static final int		SEARCH_TYPE_COURSE = 0;
	public static final int		SEARCH_TYPE_QA = 1;
	public static final int		SEARCH_TYPE_NEWS = 2;
	public static final int		SEARCH_TYPE_SUBJECT = 3;
	/**
	 * Category names sent to Search when no flag is set. For example, SEARCH_TYPE_QA (1) sends
	 * "qa".
	 */
	private static final String [] TYPES = {"course", "qa", "news", "subject"};
	int currType = SEARCH_TYPE_COURSE;
	String key = null;

	/**
	 * When flag is non-empty, it replaces TYPES[currType] as the search category.
	 */
	String flag = null;
	CMSearchList		mSearchList = null;
	SearchAdapter		mAdapter = null;
	boolean				isOnly = false;
	ViewGroup titleLayout = null;
	XRecyclerView mListView = null;
	LinearLayout topSearchLayout = null;
	EditText topSearchEdit =  null;
	Button topSearchBtn = null;
	View mLayoutCategory = null;
	LinearLayout mLayoutHistory = null;
	RecyclerView mRecyclerHistory = null;
	TextView mTextHistoryClear = null;
	String[]	hints = null;
	// 分类菜单浮动窗口
	int xoff = 0;
	int yoff = 0;

	private RecyclerView mPopListView = null;
	private PopAdapterCenter mPopAdapter = null;
	private PopUtils mPopMenu = null;
	
	private HistoryAdapter	historyAdapter = null;
	
	public static CMSearchListFragment newInstance(int type, String key, boolean only) {
		CMSearchListFragment f = new CMSearchListFragment();
		
		Bundle bd = new Bundle();
		bd.putInt("type", type);
		bd.putString("key", key);
		bd.putBoolean("only", only);
		f.setArguments(bd);
		
		return f;
	}
	
	/**
	 * Same as the other factory, but it also stores a flag that overrides the category.
	 */
	public static CMSearchListFragment newInstance(int type, String key, boolean only, String flag) {
		CMSearchListFragment f = new CMSearchListFragment();

		Bundle bd = new Bundle();
		bd.putInt("type", type);
		bd.putString("key", key);
		bd.putString("flag", flag);
		bd.putBoolean("only", only);
		f.setArguments(bd);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currType = getArguments().getInt("type", SEARCH_TYPE_COURSE);
		key = getArguments().getString("key");
		flag = getArguments().getString("flag");
		isOnly = getArguments().getBoolean("only", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_searchlist, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 页面打开时始终显示软键盘
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		mListView = (XRecyclerView)getView().findViewById(R.id.recyclerView);
		topSearchLayout = (LinearLayout)getView().findViewById(R.id.titleSearch);
		// The edit text must be child 0 of titleSearch and the button child 1.
		topSearchEdit = (EditText)topSearchLayout.getChildAt(0);
		topSearchBtn = (Button)topSearchLayout.getChildAt(1);
		mLayoutCategory = getView().findViewById(R.id.layoutCategory);
		titleLayout = (ViewGroup)getView().findViewById(R.id.titlebar);
		mLayoutHistory = (LinearLayout)getView().findViewById(R.id.layoutHistory);
		mRecyclerHistory = (RecyclerView)getView().findViewById(R.id.historyRecycler);
		mTextHistoryClear = (TextView)getView().findViewById(R.id.clearHistory);
		mRecyclerHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mRecyclerHistory.addItemDecoration(new DividerItemDecoration(getActivity(), 1, false, false));
		
		hints = getResources().getStringArray(R.array.search_hint);
		
		// The fragment is the first listener, but its callbacks are empty. SearchData rebinds the
		// listener to the adapter before each search.
		mSearchList = new CMSearchList();
		mSearchList.SetListener(this);
		
		topSearchEdit.setHint(hints[currType]);
		
		if (mAdapter == null) {
			mAdapter = new SearchAdapter(getActivity());
		}
		// The adapter supplies the rows and also serves as the refresh and load-more listener.
		mListView.setmIXListViewListener(mAdapter);
		mListView.setAdapter(mAdapter);
		mListView.getEmptyView().setVisibility(View.GONE);
		// Pull-to-refresh is off, so searches start only through explicit refreshData calls.
		mListView.setRefreshEnable(false);
		
		getEmptyLayout(EmptyType.Search);
		
		// 如果是直接搜索搜索组件，隐藏搜索条；否则加载本地搜索记录
		if (key != null && key.length() != 0) {
			topSearchLayout.setVisibility(View.GONE);
			setTitle(getString(R.string.search));
			
			// Posting to the view defers the first search until this setup has finished.
			getView().post(new Runnable() {

				@Override
				public void run() {
					mListView.refreshData();
				}
			});
			
			setLeftBack();
		} else {
			topSearchLayout.setVisibility(View.VISIBLE);
			
			initPopMenu();
			
			// With isOnly set, the left title button gets no icon or popup, so the category stays
			// fixed.
			if (!isOnly) {
				setLeftNaviImg(R.drawable.top_ic_arrow_white);
				
				setLeftOnClick(new View.OnClickListener() {
					public void onClick(View v) {
						if (xoff == 0) 
							xoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
						if (yoff == 0)
							yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
						
						mPopMenu.openPopupWindow(titleLayout, xoff, yoff);
					}
				});
			}
			
			// Stored keys are loaded before initHistory reads GetKeyCount to decide whether
			// history is visible.
			mSearchList.LoadKey();
			
			initHistory();
		}
		
		// Next to the field, this button closes the screen rather than searching.
		topSearchBtn.setText(R.string.cancel);
		topSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override 
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
            	
                // The search, done or Enter-key-down event reads key from the field, and an empty
                // field shows a toast instead of searching. The handler returns true, so it
                // consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                		|| actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {	// 处理事件 
                	key = topSearchEdit.getText().toString();
                	if (key == null || key.length() == 0) {
                		toastShow(R.string.search_empty);
                	} else {
	                	mListView.refreshData();
                	}
                } 
                return true; 
            } 
        });
		
		// 删除所有历史纪录
		mTextHistoryClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.createAlertDialog(getActivity())
				.setMessage(R.string.message_clear_history)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After clearing, initHistory hides the history block because its count is
						// now 0.
						mSearchList.ClearKey();
						initHistory();
					}
				})
				.create().show();
			}
		});
		
		// 监听搜索条状态改变
		topSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field drops the current results and shows history again.
				if (s.length() == 0) {
					initHistory();
				}
			}
		});
	}
	
	/**
	 * The fragment's own listener methods do nothing, and search results are handled by
	 * SearchAdapter.
	 */
	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}
	
	// 搜索数据完成
	@Override
	public void OnUpdateDataFinish(int Result) {
	}
	
	/**
	 * A row of the history list that holds one text view and forwards clicks to the given
	 * listener.
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textTitle;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textTitle = (TextView) itemView.findViewById(R.id.itemtextview);
			setOnItemClickListener(onItemClickListener);
		}

	}
	
	public class HistoryAdapter extends RecyclerView.Adapter<ViewHolder> {
		private XRecyclerView.OnItemClickListener onItemClickListener = null;
		
		public String getItem(int position) {
			return mSearchList.GetKeyItem(position);
		}
		
		@Override
		public int getItemCount() {
			if (mSearchList == null)
				return 0;
			int count = mSearchList.GetKeyCount();
			// History is capped at five rows. With 8 stored keys, positions 0 to 4 are shown
			// through GetKeyItem.
			if (count > 5) count = 5;
			
			return count;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_search_history, parent, false);
			return new ViewHolder(v, onItemClickListener);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.textTitle.setText(getItem(position));
		}
		
		public HistoryAdapter() {
			onItemClickListener = new XRecyclerView.OnItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					// setText here triggers afterTextChanged, but the text is not empty, so
					// history is not reset before the search.
					key = getItem(position);
					
					topSearchEdit.setText(key);
					
					mListView.refreshData();
				}
			};
		}
	}
	
	public class SearchAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {

		public SearchAdapter(Context c) {
			super(c);
		}
		
		/**
		 * 按关键字搜索
		 */
		void SearchData() {
			// Does nothing when key is null or empty.
			if (key != null && key.length() != 0) {
				if (mSearchList == null)
					mSearchList = new CMSearchList();

				// 隐藏键盘
				CMGlobal.HideIME(getActivity(), topSearchEdit);
				mStrkey = key;
				mSearchList.SetListener(this);
				// History is hidden now, and whether the empty state shows is decided when results
				// arrive.
				mLayoutHistory.setVisibility(View.GONE);	// 由搜索数据返回后决定空状态
				if (flag != null && flag.length() != 0) {
					mSearchList.Search(flag, key);
				} else {
					mSearchList.Search(TYPES[currType], key);
				}
			}
		}
		
		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}
		
		@Override
		public int getItemCount() {
			return mSearchList == null ? 0 : mSearchList.size();
		}
		
		@Override
		public CMItem getItem(int position) {
			// 刷新条目数据
			CMItem item = mSearchList.get(position);
			if (item instanceof TBrowserItem) {
				((TBrowserItem)item).Refresh();
			} else if (item instanceof TQAItem) {
				((TQAItem)item).Refresh();
			}
			return item;
		}
		
		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			
			// Rows of view type 4 are cast to TQAItem. A click stores the item in mQaUIData and
			// opens the question detail with request code 1.
			if (getItemViewType(position) == 4) {
				holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
	
					@Override
					public void onItemClick(View v, int position) {
						TQAItem item = (TQAItem) getItem(position);
						if (item != null) {
							CMGlobal.getInstance().mQaUIData.item = item;
							BaseFragment fragment = CMQDetailFragment.newInstance(item.GetID());
							((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMSearchListFragment.this);
						}
					}
				});
			}
		}
		
		@Override
		public void OnUpdateDataFinish(int Result) {
			cancelWait();
			
			// A result can arrive after the view is gone, and then no UI is touched.
			if (getView() != null) {
				notifyDataSetChanged();
				mListView.finishLoad(EmptyType.Search, Result);
				// The empty placeholder is hidden while history shows or the field is empty, so it
				// never covers the history list.
				if (mLayoutHistory.getVisibility() == View.VISIBLE || topSearchEdit.getText().length() == 0) {
					mListView.getEmptyView().setVisibility(View.GONE);
				}
				showCallbackMsg(Result);
			}
		}

		@Override
		public void onRefresh() {
			SearchData();
		}

		@Override
		public void onLoadMore() {
			// More data is requested only while the list is not at its end, and rows are refreshed
			// only if RequestMore accepts.
			if (hasMore() && mSearchList.RequestMore()) {
				notifyDataSetChanged();
			}
		}

		@Override
		public boolean hasMore() {
			if (mSearchList == null || mSearchList.IsEnd()) {
				return false;
			}
			return true;
		}
		
	}

	// 详情结果
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Any result from the detail dialog redraws all rows, which then pick up refreshed item
		// data through getItem.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.startScroll();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.cancelScroll();
		}
	}
	
	@SuppressLint("InflateParams")
	private void initPopMenu() {
		// The popup view is inflated once, but its adapter is rebuilt on every call.
		if (mPopMenu == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_left, null);
			mPopListView = (RecyclerView) view.findViewById(R.id.listview);
			mPopMenu = new PopUtils(getActivity(), view, mLayoutCategory);
		}
		// The list holds only three entries, so positions 0 to 2 equal the course, qa and news
		// type values. The subject type cannot be picked here.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.search_course));
		list.add(getString(R.string.search_qa));
		list.add(getString(R.string.search_news));
		mPopAdapter = new PopAdapterCenter(getActivity(), list, mPopListView, new XRecyclerView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				mPopAdapter.setCurrIndex(position);
				// Choosing the current category only dismisses the popup, but a new category
				// changes the hint and resets to history.
				if (position != currType) {
					currType = position;
					topSearchEdit.setHint(hints[currType]);
					
					initHistory();
				}
				mPopAdapter.notifyDataSetChanged();
				mPopMenu.dismiss();
			}	
		});
		mPopAdapter.setCurrIndex(currType);
		mPopListView.setAdapter(mPopAdapter);
	}
	
	private void initHistory() {
		// Results are cleared first, so switching back to history never leaves old hits in the
		// list.
		mSearchList.ClearAll();
		mAdapter.notifyDataSetChanged();

		if (historyAdapter == null) {
			historyAdapter = new HistoryAdapter();
		}
		mRecyclerHistory.setAdapter(historyAdapter);
		if (historyAdapter.getItemCount() > 0) {
			mLayoutHistory.setVisibility(View.VISIBLE);
		} else {
			mLayoutHistory.setVisibility(View.GONE);
		}
		mListView.getEmptyView().setVisibility(View.GONE);
		
		historyAdapter.notifyDataSetChanged();
	}

}
