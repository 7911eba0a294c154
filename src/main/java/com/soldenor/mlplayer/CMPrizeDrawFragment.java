/*
 * Runs a lucky-draw screen: a 3x3 grid whose eight outer cells show the prizes of a CMPrizeList
 * and whose centre cell starts a draw. After the views exist, requestList loads the prizes, and
 * OnUpdateDataFinish fills the grid and the rules text once exactly eight prizes arrive. A click
 * that reaches startDraw asks CMPrizeList for a draw and starts the runnable. The runnable walks a
 * highlight round the ring on the shared handler, first speeding up and, once OnRequestFinish
 * reports success, slowing down until it stops on the drawn prize. The fields delay, position,
 * speedUpPosition, duration and hasDraw hold that animation state, and resetData returns all of
 * them to their start values.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMPrizeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPrizeItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;

public class CMPrizeDrawFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener{
    String title=null;
    CMPrizeList prizeList=null;

    ViewGroup contentLayout=null;
    RecyclerView recyclerView=null;
    TextView textSetting=null;
    TextView textDesc=null;
    TextView textNotice=null;
    PrizeAdapter adapter=null;

    /**
     * Adapter positions of the outer ring in clockwise order from the top-left cell of the 3x3
     * grid; position 4, the centre, is left out. Through getItem they map to list indices 0 to 7
     * in turn, so the highlight visits the prizes in list order.
     */
    int[] prizePositions=new int[]{0,1,2,5,8,7,6,3};
    /**
     * Milliseconds until the next highlight step, kept between MIN_DELAY and MAX_DELAY by the
     * clamps in the runnable.
     */
    int delay=NORMAL_DELAY;
    /**
     * Count of steps taken in the current draw; it indexes prizePositions modulo 8 and scales each
     * change to delay.
     */
    int position=0;
    Handler handler=new Handler();
    /**
     * Set only when OnRequestFinish gets result 0; until then the ring cannot start slowing down.
     */
    boolean hasDraw=false;

    /**
     * Change to delay per step, multiplied by position: negative at first so the ring speeds up,
     * then switched to DOWN_DURATION so it slows down.
     */
    int duration=-UP_DURATION;
    /**
     * Steps counted since the last reset; slowing may begin only after at least 40 of them.
     */
    int speedUpPosition=0;
    public static final String ARGS_TITLE="title";
    public static final int MIN_DELAY=80;
    public static final int NORMAL_DELAY=250;
    public static final int MAX_DELAY=800;
    public static final int DOWN_DURATION=1;
    public static final int UP_DURATION=3;


    /**
     * Moves the highlight around the ring, speeding up first and slowing down
     * once the result is known, until it stops on the drawn prize.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // The stop check looks at the cell highlighted by the previous step.
            TPrizeItem item=adapter.getItem(adapter.selectIndex);
            // Stops only when the ring has slowed to MAX_DELAY and the highlighted prize's ID
            // equals the one the draw returned; at MAX_DELAY it keeps stepping every 800 ms until
            // that prize comes round.
            if(delay>=MAX_DELAY
                    &&item.GetID().equals(prizeList.GetDrawPrizeID())){
                adapter.isStart=false;
                String message=null;
                // Level 0 means the drawn cell holds no prize, so the "nothing" message is used
                // instead of the title and prize title.
                if(item.GetLevel()==0){
                    message=getString(R.string.prize_draw_nothing);
                }
                else{
                    message=getString(R.string.prize_draw_something,item.GetTitle(),item.GetPrizeTitle());
                }
                // An open exit confirmation is closed so it does not stay on top of the result
                // dialog.
                if(exitDialog!=null&&exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the animation state, which redraws the centre cell as
                                // clickable again if drawing is allowed.
                                resetData();
                            }
                        })
                        .show()
                .setCancelable(false);
            }
            else{
                position++;
                speedUpPosition++;
                // Slowing down begins only once delay has reached MIN_DELAY, the result has
                // arrived and at least 40 steps have passed since the last reset.
                if(delay<=MIN_DELAY){
                    if(hasDraw&&speedUpPosition>=40){
                        duration=DOWN_DURATION;
                        speedUpPosition=0;
                    }
                }
                // Step size grows with position: from 250 with duration -3, step 1 gives 247, step
                // 2 gives 241, step 3 gives 232; after the switch to +1, the step at position 61
                // adds 61 ms.
                delay+=duration*position;
                if(delay>=MAX_DELAY){
                    delay=MAX_DELAY;
                }
                if(delay<=MIN_DELAY){
                    delay=MIN_DELAY;
                }

                // Moves the highlight one cell along the ring and redraws the grid so that, while
                // spinning, only that cell shows as selected.
                adapter.selectIndex=prizePositions[position%8];
                adapter.notifyDataSetChanged();
                item=adapter.getItem(adapter.selectIndex);
                if(delay>=MAX_DELAY
                        &&item.GetID().equals(prizeList.GetDrawPrizeID())){
                    delay=MAX_DELAY;
                }
                // Once isStart is cleared, for example by resetData, the step already posted runs
                // but does not post another, which ends the loop.
                if(adapter.isStart){
                    handler.postDelayed(this,delay);
                }
            }
        }
    };
    /**
     * Last exit confirmation from showExitDialog, kept so a finished draw can dismiss it.
     */
    AlertDialog exitDialog=null;

    /**
     * Stores the toolbar title in the arguments, which onCreate reads back.
     */
    public static CMPrizeDrawFragment newInstance(String title) {
        Bundle bd=new Bundle();
        bd.putString(ARGS_TITLE,title);
        CMPrizeDrawFragment f=new CMPrizeDrawFragment();
        f.setArguments(bd);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title=getArguments().getString(ARGS_TITLE,null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.ui_prize_draw,container,false);
        recyclerView=(RecyclerView)v.findViewById(R.id.recyclerView);
        contentLayout=(ViewGroup)v.findViewById(R.id.contentLayout);
        textSetting=(TextView)v.findViewById(R.id.textSetting);
        textDesc=(TextView)v.findViewById(R.id.textDesc);
        textNotice=(TextView)v.findViewById(R.id.textNotice);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(title);
        setLeftBack();
        setMenu(R.menu.menu_prize_draw);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // While the ring spins the history screen is not opened; only a toast is shown.
                if(adapter.isStart){
                    toastShow(R.string.prize_drawing);
                }
                else{
                    BaseFragment fragment=CMPrizeHistoryFragment.newInstance();
                    ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                }
                return true;
            }
        });

        // The fragment is passed as both listeners: list loads come back through
        // OnUpdateDataFinish and draws through OnRequestFinish.
        prizeList=new CMPrizeList(this,this);
        adapter=new PrizeAdapter(prizeList);
        // Three columns with nine items give the 3x3 grid that prizePositions and getItem assume.
        final StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        requestList();
    }

    /**
     * Receives the outcome of DrawPrize. Result 0 only marks the draw as done so the running
     * animation can start slowing. Every other code stops the animation through resetData and
     * shows a dialog or the shared callback message; after -15, confirming the dialog loads the
     * prize list again.
     */
    @Override
    public void OnRequestFinish(final int Result) {
        // Results that arrive after the view is destroyed are dropped, since the dialogs and the
        // adapter rely on it.
        if(getView()==null){
            return;
        }
        if(Result==0){
            hasDraw=true;
        }
        else if(Result==-15){
            resetData();
            DialogUtils.createAlertDialog(this.getActivity())
                    .setMessage(R.string.prize_list_error_disgree)
                    .setPositiveButton(R.string.prize_list_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestList();
                        }
                    })
                    .show()
                    .setCancelable(false);
        }
        else if(Result==-7){
            resetData();
            DialogUtils.createAlertDialog(this.getActivity())
                    .setMessage(R.string.prize_list_error_full)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show()
                    .setCancelable(false);
        }
        else if(Result==-39){
            resetData();
            DialogUtils.createAlertDialog(this.getActivity())
                    .setMessage(getString(R.string.prize_list_error_notenough))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show()
                    .setCancelable(false);
        }
        else{
            resetData();
            showCallbackMsg(Result);
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        if(getView()==null){
            return;
        }
        cancelWait();
        // Grid and texts are refreshed only on success, but the callback message is shown for
        // every result.
        if(Result==0){
            updateView();
        }
        showCallbackMsg(Result);
    }

    private void updateView(){
        if(getView()==null){
            return;
        }
        // The grid is built for exactly eight prizes; any other count shows a network error and,
        // because getItemCount then returns 0, leaves the grid empty.
        if(prizeList.size()!=8){
            toastShow(R.string.networkerr);
        }
        else{
            adapter.notifyDataSetChanged();
            int count=prizeList.size();
            String setting=new String();
            TPrizeItem item=null;
            // Only prizes with a non-zero level are listed, numbered from 1 in list order; with
            // levels 1, 0, 2 the entries get numbers 1 and 2 and the level-0 prize is skipped.
            for(int i=0,index=1;i<count;i++){
                item=prizeList.get(i);
                if(item.GetLevel()==0){
                    continue;
                }
                setting+=getString(R.string.prize_setting_msg,index,item.GetPrizeTitle());
                index++;
            }
            textSetting.setText(getString(R.string.prize_list_draw_notice,
                    prizeList.GetDrawIntegral(),
                    prizeList.GetDrawCount()));
            textDesc.setText(prizeList.GetDesc());
            textNotice.setText(setting);
            contentLayout.setVisibility(View.VISIBLE);
            // When drawing is closed a non-cancelable notice is shown; onBindViewHolder then draws
            // every cell unselected and the centre disabled.
            if(!prizeList.GetEnableDraw()){
                DialogUtils.createAlertDialog(this.getActivity())
                        .setMessage(R.string.prize_end)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the animation before the views go away so no further step is posted.
        resetData();
        super.onDestroyView();
    }

    private void requestList(){
        // Posting to the RecyclerView runs the request after the view has been laid out, and the
        // getView check drops it if the view is gone by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(getView()==null){
                    return;
                }
                prizeList.RequestList();
                // Cancelling the first wait dialog repeats the request under a second one;
                // cancelling that second dialog cancels the request and closes the screen.
                startWait(getString(R.string.prize_request_being), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        prizeList.RequestList();
                        startWait(getString(R.string.prize_request_being), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                prizeList.Cancel();
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void startDraw(){
        // The highlight starts at the top-left cell, and isStart both disables the centre button
        // and keeps the runnable posting itself.
        adapter.selectIndex=prizePositions[0];
        adapter.isStart=true;
        adapter.notifyDataSetChanged();
        // The draw is requested as the animation starts, so the ring spins while the answer is
        // awaited; OnRequestFinish then sets hasDraw.
        prizeList.DrawPrize();
        handler.postDelayed(runnable,delay);
    }

    /**
     * Returns every animation field to its start value and clears the highlight, since -1 matches
     * no cell. It then redraws, which re-enables the centre cell if drawing is allowed.
     */
    private void resetData(){
        adapter.isStart=false;
        adapter.selectIndex=-1;
        delay=NORMAL_DELAY;
        position=0;
        speedUpPosition=0;
        duration=-UP_DURATION;
        hasDraw=false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLeftBack() {
        setLeftNaviImg(R.drawable.top_but_back_fg);
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving during a draw asks for confirmation first.
                if(adapter.isStart){
                    showExitDialog();
                }
                else{
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the confirmation is shown.
        if(adapter.isStart){
            showExitDialog();
            return true;
        }
        else{
            return super.onBackPressed();
        }
    }

    private void showExitDialog(){
        exitDialog=DialogUtils.createAlertDialog(this.getActivity())
                .setMessage(R.string.prize_exit_draw)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Holds the image, small title and large title views of one grid cell and forwards its clicks
     * to the given listener.
     */
    public static class PrizeHolder extends XRecyclerView.ViewHolder{
        SimpleDraweeView imageView;
        TextView textView;
        TextView textLarge;
        public PrizeHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            imageView=(SimpleDraweeView)itemView.findViewById(R.id.imageView);
            textView=(TextView)itemView.findViewById(R.id.textTitle);
            textLarge=(TextView)itemView.findViewById(R.id.textLarge);

            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Presents the eight prizes as a 3x3 grid with the draw button in the centre; the fragment
     * writes selectIndex and isStart to drive the highlight.
     */
    public class PrizeAdapter extends RecyclerView.Adapter<PrizeHolder>{
        XRecyclerView.OnItemClickListener onItemClickListener =null;

        CMPrizeList prizeList=null;
        /**
         * Adapter position of the highlighted cell, -1 when none.
         */
        int selectIndex=-1;
        boolean isStart=false;

        public PrizeAdapter(CMPrizeList prizeList){
            this.prizeList=prizeList;
            onItemClickListener=new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // A delivered click starts a draw; onBindViewHolder disables every prize cell,
                    // so only the centre cell can be enabled.
                    startDraw();
                }
            };
        }

        @Override
        public PrizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_prize,parent,false);
            return new PrizeHolder(v, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(PrizeHolder holder, int position) {
            TPrizeItem item=getItem(position);
            // A null item is the centre cell, drawn as the start button with all prize views
            // hidden.
            if(item==null){
                holder.itemView.setBackgroundResource(R.drawable.but_prize_draw);
                holder.itemView.setEnabled(!isStart&&prizeList.GetEnableDraw());
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
                holder.textLarge.setVisibility(View.GONE);
                holder.itemView.setSelected(true);
            }
            else{
                holder.itemView.setEnabled(false);
                holder.imageView.setVisibility(View.VISIBLE);
                // Level 1 prizes show the prize title under the image; every other level shows the
                // item title in large text instead.
                if(item.GetLevel()==1){
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textLarge.setVisibility(View.GONE);
                    holder.itemView.setBackgroundResource(R.drawable.li_prize_draw_bg);
                }
                else{
                    holder.textView.setVisibility(View.GONE);
                    holder.textLarge.setVisibility(View.VISIBLE);
                    holder.itemView.setBackgroundResource(R.drawable.li_prize_draw_thinks_bg);
                    // Width in ems is half the title length rounded up, but at least 2: a
                    // 5-character title gets 3 ems and a 3-character one gets 2.
                    int length=item.GetTitle().length();
                    int maxLines=length/2;
                    if(length%2!=0){
                        maxLines+=1;
                    }
                    holder.textLarge.setMaxEms(maxLines<=2?2:maxLines);
                    holder.textLarge.setText(item.GetTitle());
                }

                // While spinning only the highlighted cell is selected; when idle every cell is
                // shown selected.
                if(selectIndex!=position&&isStart){
                    holder.itemView.setSelected(false);
                }
                else{
                    holder.itemView.setSelected(true);
                }
                holder.imageView.setImageURI(Uri.parse(item.GetImage()),getActivity());
                holder.textView.setText(item.GetPrizeTitle());
            }
            // With drawing disabled every cell, the centre included, is shown unselected.
            if(!prizeList.GetEnableDraw()){
                holder.itemView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // Nine cells (eight prizes plus the centre) only when exactly eight prizes were
            // loaded, otherwise none.
            return prizeList.size()!=8?0:9;
        }

        /**
         * Maps an adapter position to a list index so the list runs clockwise round the ring;
         * position 4, the centre, and any position outside 0 to 8 give null.
         */
        public TPrizeItem getItem(int position){
            TPrizeItem item=null;
            switch (position){
                case 0:
                case 1:
                case 2:
                case 6:item=prizeList.get(position);
                    break;
                case 3:item=prizeList.get(7);
                    break;
                case 5:item=prizeList.get(3);
                    break;
                case 7:item=prizeList.get(5);
                    break;
                case 8:item=prizeList.get(4);
                    break;
                default:
                    break;
            }
            return item;
        }
    }
}
