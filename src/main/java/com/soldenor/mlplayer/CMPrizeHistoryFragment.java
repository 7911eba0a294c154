/*
 * Shows the user's draw history in an XRecyclerView as a header row with the current and used
 * points, followed by one row per past draw. The adapter also serves as the list's refresh and
 * load-more listener. Pull-to-refresh reloads CMPrizeHistory and updates the shared CMMyInfo,
 * while load-more fetches the next page. CMPrizeHistory reports back through the fragment's
 * OnUpdateDataFinish, which ends the list's loading state, while CMMyInfo updates only rebind the
 * rows.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMPrizeHistory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPrizeHistoryItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

public class CMPrizeHistoryFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{
    private XRecyclerView recyclerView=null;
    PrizeHistoryAdapter adapter=null;

    public static CMPrizeHistoryFragment newInstance() {
        Bundle args = new Bundle();
        CMPrizeHistoryFragment fragment = new CMPrizeHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.ui_recycler,container,false);
        recyclerView=(XRecyclerView)v.findViewById(R.id.xRecyclerView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.prize_history_title);
        setLeftBack();
        adapter=new PrizeHistoryAdapter(this);
        recyclerView.setmIXListViewListener(adapter);
        recyclerView.setAdapter(adapter);
        // The first refresh is posted so it runs after the list is laid out, and it is skipped if
        // the view is gone by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(getView()==null){
                    return;
                }
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // Results that arrive after the view is destroyed are ignored.
        if(getView()==null){
            return;
        }
        // Ends the list's refresh or load-more state with the result code, then shows the shared
        // callback message.
        recyclerView.finishLoad(Result);
        showCallbackMsg(Result);
    }

    /**
     * Header row holding the points totals.
     */
    public static class PrizeHistoryIntegralHolder extends XRecyclerView.ViewHolder{
        public TextView textIntegralTotal=null;
        public TextView textIntegralUserd=null;
        public PrizeHistoryIntegralHolder(View itemView) {
            super(itemView);
            textIntegralTotal=(TextView)itemView.findViewById(R.id.textIntegralTotal);
            textIntegralUserd=(TextView)itemView.findViewById(R.id.textIntegralUsed);
        }
    }

    /**
     * Row for one history entry: image, title, level and draw time.
     */
    public static class PrizeHistoryNormalHolder extends XRecyclerView.ViewHolder{
        public SimpleDraweeView imageView=null;
        public TextView textTitle=null;
        public TextView textLevel=null;
        public TextView textTime=null;
        public PrizeHistoryNormalHolder(View itemView) {
            super(itemView);
            imageView=(SimpleDraweeView)itemView.findViewById(R.id.imageViewLeft);
            textTitle=(TextView)itemView.findViewById(R.id.textTitle);
            textLevel=(TextView)itemView.findViewById(R.id.textLevel);
            textTime=(TextView)itemView.findViewById(R.id.textTime);
        }
    }

    /**
     * Presents position 0 as the points header and positions from 1 as history entries, and drives
     * loading through the XRecyclerView listener methods.
     */
    public static class PrizeHistoryAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{
        public static final int VIEWTYPE_INTEGRAL=1;
        public static final int VIEWTYPE_NORMAL=2;

        private CMPrizeHistory prizeHistory=null;
        private CMMyInfo myInfo=null;
        public PrizeHistoryAdapter(IMCommon.IMUpdateDataListener updateDataListener){
            prizeHistory=new CMPrizeHistory(updateDataListener);
            // Registers on the shared CMMyInfo instance so any finished update redraws the list;
            // the header values themselves are read from prizeHistory.
            myInfo=CMMyInfo.GetInstance();
            myInfo.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int nPercent) {

                }

                @Override
                public void OnUpdateDataFinish(int Result) {
                    notifyDataSetChanged();
                }
            },null);
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType==VIEWTYPE_INTEGRAL
                    ?new PrizeHistoryIntegralHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_prize_history_integral,parent,false))
                    :new PrizeHistoryNormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_prize_history_normal,parent,false));
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            // The holder type decides the binding, and getItemViewType gives position 0 the header
            // holder.
            if(holder instanceof PrizeHistoryIntegralHolder){
                PrizeHistoryIntegralHolder holder1=(PrizeHistoryIntegralHolder)holder;
                holder1.textIntegralTotal.setText(String.valueOf(prizeHistory.GetCurrentValue()));
                holder1.textIntegralUserd.setText(String.valueOf(prizeHistory.GetUsedValue()));
            }
            else{
                PrizeHistoryNormalHolder holder1=(PrizeHistoryNormalHolder)holder;
                TPrizeHistoryItem item=getItem(position);
                holder1.imageView.setImageURI(Uri.parse(item.GetImage()),holder1.itemView.getContext());
                // Level 0 entries show only their title with an empty level text; otherwise the
                // prize title is the headline and the item title goes into the level field.
                if(item.GetLevel()==0){
                    holder1.textTitle.setText(item.GetTitle());
                    holder1.textLevel.setText("");
                }
                else{
                    holder1.textTitle.setText(item.GetPrizeTitle());
                    holder1.textLevel.setText(item.GetTitle());
                }
                holder1.textTime.setText(holder1.itemView.getContext().getString(R.string.prize_draw_time,item.GetDrawTime()));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty history still shows the points.
            return prizeHistory.size()+1;
        }

        /**
         * Shifts by one for the header; position 0 has no history item and returns null.
         */
        public TPrizeHistoryItem getItem(int position){
            return (position==0
                    ?null
                    :prizeHistory.get(position-1));
        }

        @Override
        public int getItemViewType(int position) {
            return position==0
                    ?VIEWTYPE_INTEGRAL
                    :VIEWTYPE_NORMAL;
        }

        @Override
        public void onRefresh() {
            // Reloads the history from the start and refreshes the shared user info, whose
            // listener then redraws the list.
            prizeHistory.RequestList();
            myInfo.UpdateData();
        }

        @Override
        public void onLoadMore() {
            prizeHistory.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // More pages can be loaded until CMPrizeHistory reports its end.
            return !prizeHistory.IsEnd();
        }
    }
}
