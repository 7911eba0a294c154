/*
 * Builds the side menu: the user's profile at the top (avatar, name, credit, rank progress, job
 * title and an editable signature), and below it the child entries of one CMCategory item, chosen
 * by the "index" argument. The entries are laid out as one RecyclerView per run of consecutive
 * items that share a group ID. Data comes from the CMMyInfo, CMFavorites and CMCourseDownload
 * singletons. The fragment registers itself as the update listener of CMFavorites, and of CMMyInfo
 * when the profile is not yet fetched. When an update finishes it redraws the profile and rebinds
 * every adapter so the count badges are read again. The signature is kept in the "mysign"
 * preferences under the current user name and is saved whenever the editor is closed.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    // 头像
    SimpleDraweeView headImg = null;
    // 用户姓名
    TextView textName = null;
    // 进度条
    ProgressBar myRankBar = null;
    // 用户等级
    TextView rankBarText = null;
    // 职位
    TextView textJobTitle = null;
    // 签名
    TextView showSign = null;
    // 学分
    TextView textcredit = null;
    // 签名输入框
    ClearEditText editSign = null;

    /**
     * Tapping this area commits a signature that is being edited, so tapping outside the editor
     * acts as "done".
     */
    LinearLayout centerLayout = null;
    /**
     * Receives one RecyclerView per group built by loadList, in group order.
     */
    LinearLayout listLayout = null;

    /**
     * The "mysign" preferences file, where each signature is keyed by the user name from
     * CMSettings.
     */
    SharedPreferences preferences = null;

    /**
     * Profile singleton, assigned in onActivityCreated; updateView and the badge counts read from
     * it.
     */
    CMMyInfo mInfo = null;
    // 菜单项
    private CMCategoryItem mItem = null;
    // 适配器
    List<MyCenterAdapter> mAdapterList = null;


    /**
     * 创建实例
     */
    public static MainMenuFragment newInstance(int index) {
        // The index goes into the arguments so that onCreate can read it back, including when the
        // system recreates the fragment.
        MainMenuFragment fragment = new MainMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMCategory pCat = CMCategory.GetInstance();
        // The menu entries come from this category item; if it is null, loadList builds no lists.
        mItem = pCat.get(this.getArguments().getInt("index"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_main_left_menu, container,
                false);
        return v;
    }

    @Override
    public void onDestroyView() {
        // mInfo is only set in onActivityCreated, so it can still be null when the view is torn
        // down early.
        if (mInfo != null) {
            mInfo.Cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInfo = CMMyInfo.GetInstance();
        // The favourites row counts the user's favourites, which are loaded with the drawer.
        CMFavorites.GetInstance().SetListener(this);
        // The listener is set before UpdateList, so a result the update reports can reach this
        // fragment.
        CMFavorites.GetInstance().UpdateList();
        textcredit = (TextView) getView().findViewById(R.id.textcredit);

        // 用户头像
        headImg = (SimpleDraweeView) getView().findViewById(R.id.headimage);
        centerLayout = (LinearLayout) getView().findViewById(
                R.id.center_layout);
        headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 启动用户中心页面
                BaseFragment fragment = CMMyCenterNewFragment.newInstance();
                ((BaseActivity) getActivity())
                        .PushFragmentToDetails(fragment);
            }
        });
        centerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSign();
            }
        });
        // 头像右侧布局
        textName = (TextView) getView().findViewById(R.id.name);
        myRankBar = (ProgressBar) getView().findViewById(R.id.myprbar_a);
        rankBarText = (TextView) getView().findViewById(R.id.my_text_bar);
        textJobTitle = (TextView) getView().findViewById(R.id.jobTitle);
        listLayout = (LinearLayout) getView().findViewById(R.id.listLayout);

        showSign = (TextView) getView().findViewById(R.id.showsign);
        editSign = (ClearEditText) getView().findViewById(R.id.editsign);
        editSign.setTextView(showSign);
        // Tapping the shown signature swaps it for the editor; saveSign swaps them back.
        showSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSign.setVisibility(View.GONE);
                editSign.setVisibility(View.VISIBLE);
                editSign.requestFocus();
            }
        });
        //5) 加载用户签名
        preferences = getActivity().getSharedPreferences("mysign",
                Context.MODE_PRIVATE);
        // Keying by user name gives each account on the device its own signature; when nothing is
        // stored, the editor keeps its layout text.
        String signStr = preferences.getString(CMSettings.GetInstance()
                .GetUserName(), "");
        if (!TextUtils.isEmpty(signStr)) {
            editSign.setText(signStr);
        }
        //6) 设置按钮
        getView().findViewById(R.id.setting).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BaseFragment fragment = CMSettingFragment.newInstance(getString(R.string.setting));
                        ((BaseActivity) getActivity())
                                .PushFragmentToDetails(fragment);
                    }
                });
        //7) 反馈
        getView().findViewById(R.id.feedback).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BaseFragment fragment = CMFeedbackFragment.newInstance(new Bundle());
                        ((BaseActivity) getActivity())
                                .PushFragmentToDetails(fragment);

                    }
                });

        // At this point mAdapterList is still null, so the rebind inside updateView does nothing;
        // the adapters that loadList creates next bind with the current data anyway.
        updateView();

        // 初始化数据
        loadList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching only when the profile is neither fetched nor already running avoids a second
        // request; the result comes back through OnUpdateDataFinish.
        if (CMMyInfo.GetInstance().isFetched() == false
                && CMMyInfo.GetInstance().IsRunning() == false) {
            CMMyInfo.GetInstance().SetListener(this, null);
            CMMyInfo.GetInstance().UpdateData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop keeps an unsaved edit when the user leaves the screen.
        saveSign();
    }


    /**
     * Only rebinds every adapter, so each badge count is read again from its source.
     */
    public void updateUndo() {

        notifyDataSetChangedAll();
    }

    /**
     * Does nothing until CMMyInfo reports fetched data, so the layout's default texts stay until
     * then.
     */
    public void updateView() {
        if (CMMyInfo.GetInstance().isFetched()) {
            headImg.setImageURI(Uri.parse(mInfo.GetHeadimage()), getActivity());
            textName.setText(mInfo.GetFullName());
            String strCredit = null;
            // The credit string is parsed as a double only for this check, and the original text
            // is shown otherwise; for example "250000" shows as "100000+" and "900.5" shows
            // unchanged.
            if (Double.valueOf(mInfo.GetCredit()) > 100000) {
                strCredit = "100000+";
            } else {
                strCredit = mInfo.GetCredit();
            }
            textcredit.setText(getString(R.string.credit_menu, strCredit));
            // The bar measures experience inside the current level: with a level minimum of 100, a
            // next value of 300 and experience of 250, max is 200, progress is 150 and the label
            // reads "250/300".
            myRankBar.setMax(mInfo.GetNextvalue()
                    - mInfo.GetCurrentminvalue());
            myRankBar.setProgress(mInfo.GetExperience()
                    - mInfo.GetCurrentminvalue());
            rankBarText.setText(String.valueOf(mInfo.GetExperience()) + "/"
                    + String.valueOf(mInfo.GetNextvalue()));
            textJobTitle
                    .setText(getString(R.string.job_title, mInfo.GetTitle()));
            // The badges for course and study-record counts depend on mInfo, so the lists are
            // rebound after each profile update.
            notifyDataSetChangedAll();

        }
    }

    /**
     * Groups the items by adjacency, not by ID: group IDs 1,1,2,2,1 give three adapters [a,b],
     * [c,d], [e]. The method is called once, from onActivityCreated, and each call appends new
     * lists to listLayout.
     */
    private void loadList() {
        if (mItem != null) {
            int count = mItem.GetItemCount();
            mAdapterList = new ArrayList<MyCenterAdapter>();
            for (int i = 0; i < count; ++i) {
                CMCategoryItem pItem = (CMCategoryItem) mItem.GetItem(i);
                // 判断重新生成
                if (mItem != null && i > 0) {
                    CMCategoryItem prevItem = (CMCategoryItem) mItem
                            .GetItem(i - 1);
                    int preGroupID = prevItem.GetGroupID();
                    if (preGroupID != pItem.GetGroupID()) {
                        MyCenterAdapter adapter = new MyCenterAdapter();
                        mAdapterList.add(adapter);
                    }
                } else {
                    MyCenterAdapter adapter = new MyCenterAdapter();
                    mAdapterList.add(adapter);
                }

                // The item always goes into the newest adapter, so the adapters keep the
                // category's order.
                mAdapterList.get(mAdapterList.size() - 1).addItem(pItem);
            }
            for (MyCenterAdapter adapter : mAdapterList) {
                RecyclerView listView = (RecyclerView) LayoutInflater.from(
                        getActivity()).inflate(R.layout.ui_main_menu_list,
                        listLayout, false);
                LinearLayout.LayoutParams params = null;
                params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                // Only the first list sits flush; each later list gets a padding_normal top margin
                // to separate the groups visually.
                if (listLayout.getChildCount() == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.padding_normal), 0, 0);
                }

                listView.setLayoutManager(new LinearLayoutManager(
                        getActivity(), LinearLayoutManager.VERTICAL, false));
                Rect rect = new Rect();
                rect.set(
                        getResources().getDimensionPixelOffset(
                                R.dimen.menu_divider_leftmargin), 0, 0, 0);
                listView.addItemDecoration(new DividerItemDecoration(
                        getActivity(), LinearLayoutManager.VERTICAL, true,
                        true, R.id.text));
                listView.setAdapter(adapter);
                listLayout.addView(listView);
            }
        }

    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // The callback can arrive after the view is destroyed; the null check keeps it from
        // touching views that are gone. The cast requires the host activity to be a CMMainUI.
        if (getView() != null) {
            updateView();
            ((CMMainUI) getActivity()).updateleftImage();
        }
    }

    /**
     * Acts only while the editor is open. It hides the keyboard, stores the text synchronously
     * with commit (an empty text is stored as empty), then shows the signature view again.
     */
    public void saveSign() {
        if (editSign.getVisibility() == View.VISIBLE) {
            CMGlobal.HideIME(getActivity(), editSign);
            preferences
                    .edit()
                    .putString(CMSettings.GetInstance().GetUserName(),
                            editSign.getText().toString()).commit();
            editSign.setVisibility(View.GONE);
            showSign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mAdapterList is null until loadList runs, so calls before that are no-ops.
     */
    private void notifyDataSetChangedAll() {
        if (mAdapterList != null) {
            for (MyCenterAdapter adapter : mAdapterList) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }
    };

    /**
     * 我的个人中心一个模块数据列表容器的适配器
     */
    public class MyCenterAdapter extends
            RecyclerView.Adapter<MainMenuFragment.ViewApp> {

        /**
         * The items of one group, in menu order.
         */
        private List<CMCategoryItem> appList = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;

        /**
         * All holders of this adapter share one click listener. While the signature editor is
         * open, a tap only saves the signature. Otherwise it opens the fragment that
         * Utils.getFragmentWithFlag picks for the item's type; a null fragment means the tap does
         * nothing.
         */
        public MyCenterAdapter() {
            appList = new ArrayList<CMCategoryItem>();
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    if (editSign.getVisibility() == View.VISIBLE) {
                        saveSign();
                    } else {
                        CMCategoryItem item = (CMCategoryItem) getItem(position);
                        if (item != null) {
                            BaseFragment fragment = Utils.getFragmentWithFlag(
                                    item.GetType(), item);
                            if (fragment != null) {
                                ((BaseActivity) v.getContext())
                                        .PushFragmentToDetails(fragment);
                            }
                        }
                    }
                }
            };
        }

        public void addItem(CMCategoryItem item) {
            appList.add(item);
            // Each add notifies the adapter, so items can be added after the list is attached.
            notifyDataSetChanged();
        }

        @Override
        public MainMenuFragment.ViewApp onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.li_main_head, parent, false);
            return new ViewApp(v, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(MainMenuFragment.ViewApp holder,
                                     int position) {
            // Four item types show a count badge, read from their own sources; every other type
            // leaves count at 0, so its badge is hidden.
            CMCategoryItem pItem = (CMCategoryItem) getItem(position);
            int drawId = 0, count = 0;
            drawId = Utils.getDrawableId(Utils.DrawType.TypeMenu,
                    pItem.GetType());
            switch (pItem.GetType()) {
                case "postscourses":
                    count = mInfo.GetPositionCourseCount();
                    break;
                case "learnrecord":
                    count = mInfo.GetStudyrecord();
                    break;
                case "download":
                    count = CMCourseDownload.GetInstance().GetItemCount();
                    break;
                case "collect":
                    count = CMFavorites.GetInstance().GetTotalCount();
                    break;

                default:
                    break;
            }
            // The icon is set only when Utils returns a non-zero resource id for the type.
            if (drawId != 0) {
                holder.icon.setImageResource(drawId);
            }
            // Counts above 99 are capped: 150 shows "(99+)", 7 shows "(7)", and 0 hides the badge.
            // Hiding it explicitly keeps a recycled row from showing another item's count.
            if (count > 0) {
                if (count > 99) {
                    holder.value.setText("(99+)");
                } else {
                    holder.value.setText("(" + count + ")");
                }

                holder.value.setVisibility(View.VISIBLE);
            } else {
                holder.value.setVisibility(View.GONE);
            }
            holder.txt.setText(pItem.GetTitle());
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 我的个人中心中一个模块下的数据项，View持有者，用于填充数据项
     */
    public static class ViewApp extends XRecyclerView.ViewHolder {

        TextView txt;

        ImageView icon;

        TextView value;

        /**
         * Wires the adapter's shared listener into XRecyclerView's click handling; the three views
         * come from li_main_head.
         */
        public ViewApp(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.leftimage);
            value = (TextView) itemView.findViewById(R.id.value);
            setOnItemClickListener(onItemClickListener);
        }

    }
}
