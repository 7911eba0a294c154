/*
 * Binds a content list to RecyclerView rows of two layouts: a banner row for CMCatItem entries and
 * one shared row layout for questions (TQAItem) and content items (TBrowserItem). Every row is
 * read through getItem and getItemCount, which subclasses such as QAAdapter override to use their
 * own list. A banner row pages through its section's items with MyAdapter, whose Timer sends page
 * numbers to the holder's ScrollHandler on the thread that made the holder; startScroll and
 * cancelScroll let the page pause and resume it. Titles get the searched keyword coloured, and a
 * tapped content row or banner page opens through CMGlobal.NavgateItem.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.FlowLayout;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rows of a content list (mContenthandler): a banner for a section item, a course or news
 * row, a question row. Rows are read through getItem and getItemCount only, so subclasses can
 * shift or add rows. A tap opens the item.
 */
public class ItemAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_HEAD = 1;
	/**
	 * Question rows get their own type number, but onCreateViewHolder builds them from the same
	 * row layout as VIEW_TYPE_ITEM.
	 */
	public static final int VIEW_TYPE_QA = 4;
	/**
	 * In milliseconds: the delay before the first banner turn and between later turns.
	 */
	static final int SCROLL_TIME = 5000;

	protected Context mContext;
	/**
	 * Set by the owner after construction; while null the list has no rows.
	 */
	public CMContenthandler mContenthandler = null;
	/** The searched keyword, marked in the titles. */
	protected String mStrkey = null;
	/**
	 * One pager adapter is shared by every banner row this adapter binds; it is made on the first
	 * banner bind.
	 */
	private MyAdapter mHeadAdapter = null;

	public ItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getItemCount() {
		return mContenthandler == null ? 0 : mContenthandler.size();
	}

	public CMItem getItem(int position) {
		return mContenthandler == null ? null : mContenthandler.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the item's class: CMCatItem gives 1, TQAItem gives 4, anything else (a
		// null item too) gives 0.
		CMItem item = getItem(position);
		if (item instanceof CMCatItem) {
			return VIEW_TYPE_HEAD;
		}
		return item instanceof TQAItem ? VIEW_TYPE_QA : VIEW_TYPE_ITEM;
	}

	@Override
	public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == VIEW_TYPE_HEAD) {
			return new HeadViewHolder(inflater.inflate(R.layout.list_header_browser, parent, false));
		}
		return new CourseViewHolder(inflater.inflate(R.layout.li_new_browser, parent, false));
	}

	@Override
	public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
		CMItem item = getItem(position);
		// Both the holder and the item must match; a null item leaves the recycled row showing
		// what it had.
		if (holder instanceof HeadViewHolder && item instanceof CMCatItem) {
			HeadViewHolder head = (HeadViewHolder) holder;
			if (mHeadAdapter == null) {
				mHeadAdapter = new MyAdapter(mContext);
			}
			// Index 0 starts the banner again at its first page on each bind, and setHeadItem
			// restarts its timer.
			mHeadAdapter.setHeadItem((CMCatItem) item, head.mFlipper, 0, head.viewHandler);
			head.mFlipper.setAdapter(mHeadAdapter);
			head.mHeadRadio.setViewPager(head.mFlipper);
			// The caption is the title of the section's first item; a section with no items gets
			// an empty caption.
			head.mHeadTitle.setText(((CMCatItem) item).GetItemCount() > 0 ? ((CMCatItem) item).GetItem(0).GetTitle() : "");
		} else if (holder instanceof CourseViewHolder && item != null) {
			CourseViewHolder row = (CourseViewHolder) holder;
			// Every row first gets its marked title; a question row then overwrites it with the
			// marked question text.
			row.title.setText(marked(item.GetTitle()));
			if (item instanceof TQAItem) {
				TQAItem qa = (TQAItem) item;
				row.title.setText(marked(qa.GetQuestion()));
				row.vc.setText(mContext.getString(R.string.pvl, String.valueOf(qa.GetPV())));
				row.pubdate.setText(qa.GetPubdate());
				row.comment.setText(mContext.getString(R.string.answerda) + " " + qa.GetAnswercount());
				setImage(row.leftimage, qa.GetThumburl());
			} else if (item instanceof TBrowserItem) {
				final TBrowserItem content = (TBrowserItem) item;
				content.Refresh();
				row.vc.setText(mContext.getString(R.string.pvl, String.valueOf(content.GetVC())));
				// An empty publish date clears the field instead of filling the format string with
				// a blank.
				row.pubdate.setText(TextUtils.isEmpty(content.GetPubdate()) ? "" : mContext.getString(R.string.course_pubdate, content.GetPubdate()));
				row.comment.setText(mContext.getString(R.string.commentl, String.valueOf(content.GetCommentcount())));
				// A new TagAdapter is made on each bind from the item's "a|b|c" tag text.
				row.desc.setAdapter(new TagAdapter(mContext, content.GetMarkTitle()));
				setImage(row.leftimage, content.GetThumbs());
				// Only content rows get a tap listener here; question rows get theirs from
				// subclasses such as QAAdapter.
				holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						SelectItem(content);
					}
				});
			}
		}
	}

	/** Opens an item. */
	public void SelectItem(TBrowserItem item) {
		// -1 is the from value that NavgateItem passes on to CMCourseInfoFragment when the item is
		// a course.
		CMGlobal.getInstance().NavgateItem(mContext, item, -1);
	}

	/** The text with each occurrence of the searched keyword in the accent colour. */
	private CharSequence marked(String text) {
		// With no keyword or no text, the text is returned unchanged, so null stays null.
		if (TextUtils.isEmpty(mStrkey) || text == null) {
			return text;
		}
		SpannableString s = new SpannableString(text);
		int color = mContext.getResources().getColor(R.color.theme_normal);
		// The search is case-sensitive and resumes after each match, so matches never overlap: key
		// "aa" in "aaaa" marks 0–2 and 2–4, while in "aaa" only 0–2.
		for (int i = text.indexOf(mStrkey); i >= 0; i = text.indexOf(mStrkey, i + mStrkey.length())) {
			s.setSpan(new ForegroundColorSpan(color), i, i + mStrkey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	private static void setImage(SimpleDraweeView view, String url) {
		// An empty address hides the image view; a non-empty one shows it and loads the picture.
		view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(url)) {
			view.setImageURI(Uri.parse(url));
		}
	}

	/** The banner turns while the page shows. */
	public void startScroll() {
		if (mHeadAdapter != null) {
			mHeadAdapter.startScroll();
		}
	}

	public void cancelScroll() {
		if (mHeadAdapter != null) {
			mHeadAdapter.cancelScroll();
		}
	}

	/** A banner row: the pages, their marks and the title of the page shown. */
	public static class HeadViewHolder extends XRecyclerView.ViewHolder {
		public ViewPager mFlipper;
		public SmartTabLayout mHeadRadio;
		public TextView mHeadTitle;
		public ScrollHandler viewHandler;

		public HeadViewHolder(View view) {
			super(view);
			mFlipper = (ViewPager) view.findViewById(R.id.headfliper);
			mHeadRadio = (SmartTabLayout) view.findViewById(R.id.headradio);
			mHeadTitle = (TextView) view.findViewById(R.id.headtitle);
			// Made with the holder and tied to this pager; MyAdapter's timer sends it the page to
			// show.
			viewHandler = new ScrollHandler(mFlipper);
		}

		/** Turns the pager to the page a message names. */
		public static class ScrollHandler extends Handler {
			private final ViewPager mPager;

			public ScrollHandler(ViewPager pager) {
				mPager = pager;
			}

			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the target page index, not a message kind.
				mPager.setCurrentItem(msg.what);
			}
		}
	}

	/** A course or news row. */
	public static class CourseViewHolder extends XRecyclerView.ViewHolder {
		public SimpleDraweeView leftimage;
		public TextView title;
		public TextView vc;
		public TextView pubdate;
		public TextView comment;
		public FlowLayout desc;

		public CourseViewHolder(View view) {
			super(view);
			leftimage = (SimpleDraweeView) view.findViewById(R.id.leftimage);
			title = (TextView) view.findViewById(R.id.title);
			vc = (TextView) view.findViewById(R.id.vc);
			pubdate = (TextView) view.findViewById(R.id.pubdate);
			comment = (TextView) view.findViewById(R.id.comment);
			desc = (FlowLayout) view.findViewById(R.id.desc);
		}
	}

	/**
	 * The pages of a banner: the large images of a section's items. Once set, it turns to the
	 * next page every five seconds (through the holder's handler) while it is not touched.
	 */
	public static class MyAdapter extends PagerAdapter {
		protected CMCatItem mHeadItem = null;
		protected SimpleDraweeView[] simpleDraweeViews = null;
		protected Context cxt;
		/**
		 * The page the next turn counts from; the timer thread reads it, so it is atomic.
		 */
		private final AtomicInteger what = new AtomicInteger(0);
		private Handler viewHandler = null;
		private Timer mTimer = null;
		/**
		 * False while a finger is down or moving on the pager; the timer then skips its turn.
		 */
		private boolean headIsContinue = true;

		public MyAdapter(Context context) {
			cxt = context;
		}

		public void setHeadItem(CMCatItem item, ViewPager viewPager, int index, Handler handler) {
			mHeadItem = item;
			// The view cache is sized to the new item count, so views of the previous section are
			// dropped.
			simpleDraweeViews = new SimpleDraweeView[getCount()];
			notifyDataSetChanged();
			what.set(index);
			viewHandler = handler;
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// Down and move pause the turning, and any other action (up, cancel) resumes
					// it; returning false lets the pager still handle the touch.
					headIsContinue = action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE;
					return false;
				}
			});
			startScroll();
		}

		public void setWhat(int i) {
			what.set(i);
		}

		public void startScroll() {
			cancelScroll();
			// A banner with one page or none, or with no handler yet, never turns.
			if (getCount() > 1 && viewHandler != null) {
				mTimer = new Timer(false);
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (headIsContinue) {
							// The next page wraps around: with 3 pages and what at 2 it sends 0.
							// what itself is not advanced here; it changes only through
							// setHeadItem and setWhat.
							viewHandler.sendEmptyMessage((what.get() + 1) % getCount());
						}
					}
				}, SCROLL_TIME, SCROLL_TIME);
			}
		}

		public void cancelScroll() {
			// With no timer running this only clears the field.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CMItem aitem = mHeadItem.GetItem(position);
			final TBrowserItem item = new TBrowserItem();
			// Copied into a TBrowserItem so that a tap can hand it to NavgateItem.
			item.CopyFromCMItem(aitem);
			// Views are cached per position: each is inflated and loaded once, and later calls for
			// that position reuse it.
			SimpleDraweeView imgView = simpleDraweeViews[position];
			if (imgView == null) {
				imgView = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout.list_header_image, container, false);
				// Width to height of 1.88, so a 376-pixel-wide banner is 200 pixels high.
				imgView.setAspectRatio(1.88f);
				imgView.setImageURI(Uri.parse(item.GetLargeimage()));
				simpleDraweeViews[position] = imgView;
			}
			container.addView(imgView);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMGlobal.getInstance().NavgateItem(cxt, item, -1);
				}
			});
			return imgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view stays in simpleDraweeViews for reuse when the position comes back.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mHeadItem == null ? 0 : mHeadItem.GetItemCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** The tags of an item ("a|b|c"), one small label each. */
	public static class TagAdapter extends BaseAdapter {
		private final Context mContext;
		private final String[] mTags;

		public TagAdapter(Context context, String tags) {
			mContext = context;
			// An empty or null tag text gives no tags; the pipe is escaped because split takes a
			// regex, so "a|b|c" gives 3 tags.
			mTags = TextUtils.isEmpty(tags) ? new String[0] : tags.split("\\|");
		}

		@Override
		public int getCount() {
			return mTags.length;
		}

		@Override
		public Object getItem(int position) {
			return mTags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new label.
			TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.li_tag, parent, false);
			tag.setText(mTags[position]);
			return tag;
		}
	}

	/** An icon inside text, sized to the text. */
	public static class MyIm extends ImageSpan {
		public MyIm(Context context, int resourceId) {
			super(sized(context, resourceId));
		}

		private static Drawable sized(Context context, int resourceId) {
			Drawable d = context.getResources().getDrawable(resourceId);
			// A 16 dp square: at density 2.0 the icon is 32 by 32 pixels.
			int size = (int) (16 * context.getResources().getDisplayMetrics().density);
			d.setBounds(0, 0, size, size);
			return d;
		}
	}
}
