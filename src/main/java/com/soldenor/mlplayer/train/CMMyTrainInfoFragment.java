/*
 * Shows the details of one training that was selected elsewhere, read from the shared CMGlobal
 * mTrainUIData.mytrainItem, which the training list stores before pushing this screen.
 * onActivityCreated binds the views and calls updateUi only when an item is present; otherwise the
 * layout's default contents remain. updateUi fills the title, number, member count, description,
 * address and time, and makes the member area open that training's member list. onDestroyView
 * cancels the item's pending work.
 */
package com.soldenor.mlplayer.train;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.TMyTrainItem;

/**
 * 我的培训详情
 */
public class CMMyTrainInfoFragment extends BaseFragment 
{

	SimpleDraweeView  imageLeft;
	TextView  textTitle;
	TextView  textTrainTime;
	TextView  textTrainAddr;
	TextView   textTrainNum;
	TextView     textMemberCount;
	TextView      textTrainContent;
	TextView  textAdminName;
	LinearLayout imageMemList;
    
    /**
     * The item shown here; it is not created here but taken from the shared UI data.
     */
    private  TMyTrainItem  item = null;
	
	public CMMyTrainInfoFragment() {}
	
	public static CMMyTrainInfoFragment newInstance()
	{
		CMMyTrainInfoFragment f = new CMMyTrainInfoFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_train_details, container, false);
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setLeftBack();
		setTitle(getString(R.string.train_details));
		 
		imageLeft  =  (SimpleDraweeView)getView().findViewById(R.id.leftimage);
		textTitle   = (TextView)getView().findViewById(R.id.train_title);
		textTrainTime  =  (TextView)getView().findViewById(R.id.train_time);
		textTrainAddr  =  (TextView)getView().findViewById(R.id.train_address);
		textTrainNum  =  (TextView)getView().findViewById(R.id.train_num);
		textMemberCount   =  (TextView)getView().findViewById(R.id.train_membe_count);
		textTrainContent   =  (TextView)getView().findViewById(R.id.train_content);
		imageMemList   =  (LinearLayout)getView().findViewById(R.id.layout_member);
		
		// Holds whatever was stored last, so the screen depends on the caller having set
		// mytrainItem first.
		item = CMGlobal.getInstance().mTrainUIData.mytrainItem;
		if (item != null)
		{
			updateUi();
		}
	}
	
	@Override
	public void onDestroyView() {
		if (item != null)
		{
			// Cancels outstanding work on the shared item when the view goes away.
			item.Cancel();
		}
		super.onDestroyView();
	}


	private void updateUi()
	{
		imageLeft.setImageURI(Uri.parse(item.GetIcon()), getActivity());
		textTitle.setText(item.GetTitle());
		textTrainNum.setText(item.GetTrainNumber());
		// The groupuser string is formatted with the item's user count.
		textMemberCount.setText(getString(R.string.groupuser, item.GetUserCount()));
		
		// Placeholder used when the description, address or time is null or empty.
		String str = getString(R.string.justempty);
		textTrainContent.setText((item.GetDesc() == null || item.GetDesc().length() == 0) ? str : item.GetDesc());
		textTrainAddr.setText((item.GetAddress() == null || item.GetAddress().length() == 0) ? str : item.GetAddress());
		textTrainTime.setText((item.GetTrainTime() == null || item.GetTrainTime().length() == 0) ? str : item.GetTrainTime());
		
		// Tapping the member area pushes CMMyTrainMemberFragment for this training's ID onto the
		// details stack.
		imageMemList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMMyTrainMemberFragment.newInstance(item.GetID());
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
			}
		});
	}
}
