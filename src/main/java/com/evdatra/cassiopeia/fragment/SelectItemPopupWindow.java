/*
 * Bottom-anchored, untitled dialog with one row per map in the list. Each row stores the map's
 * value under key in item_id and shows the value under name as its label. Tapping a row passes the
 * stored id to ISelectItem.onItemSelected, and the cancel button dismisses. Resources and the
 * inflater come from the Activity or from the Fragment's activity, depending on which constructor
 * was used.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;

import java.util.List;
import java.util.Map;

public class SelectItemPopupWindow extends AlertDialog implements View.OnClickListener {

	public static final String TAG = "SelectItemPopupWindow";
	private Button btn_cancel;
	Activity mActivity;
	private List<Map<String, String>> itemlist;
	private String key;
	private String name;
	Fragment mFragment;
	private ISelectItem item;
	
	public SelectItemPopupWindow(ISelectItem item,Activity context, List<Map<String, String>> list,String key,String name) {
		super(context);
		mActivity = context;
		itemlist = list;
		this.key =key;
		this.name=name;
		this.item=item;
		
	}
	
	public SelectItemPopupWindow(ISelectItem item,Fragment fragment, List<Map<String, String>> list,String key,String name) {
		super(fragment.getActivity());
		mFragment = fragment;
		itemlist = list;
		this.key =key;
		this.name=name;
		this.item=item;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title removal is requested before any content is set; Android throws if a window feature
		// is requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_item_dialog);
		getWindow().setGravity(Gravity.BOTTOM);

		getWindow().setWindowAnimations(R.style.dialog_aniamtion);
		
		LinearLayout parent=(LinearLayout)findViewById(R.id.alert_item_parent);

		btn_cancel = (Button) findViewById(R.id.btn_item_cancel);		
		
		
		btn_cancel.setOnClickListener(this);
		
		Drawable top=null,bottom=null,middle=null;
		if(mFragment!=null){
			top=mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_top);
			bottom=mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_bottom);
			middle=mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_middle);
		}
		else{
			top=mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_top);
			bottom=mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_bottom);
			middle=mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_middle);
		}
		
		// An empty list adds no rows and leaves only the cancel button; a null list throws
		// NullPointerException here.
		for(int i=0;i< itemlist.size();i++){
			Map<String,String> map=itemlist.get(i);
			LayoutInflater in = null;
			if(mFragment!=null)
				in=LayoutInflater.from(mFragment.getActivity());
			else 
			in=LayoutInflater.from(mActivity);
			View v=in.inflate(R.layout.item_alert_dialog, null);
			TextView item_id=(TextView)v.findViewById(R.id.item_id);
			item_id.setText(map.get(key));
			TextView item_btn=(TextView)v.findViewById(R.id.item_btn);
			item_btn.setText(map.get(name));
			// Every row starts with the middle background, then the last and first rows are
			// overridden: three items give top, middle, bottom; with one item both checks match
			// and top wins because it is applied last.
			item_btn.setBackgroundDrawable(middle);
			if(i==itemlist.size()-1)
				item_btn.setBackgroundDrawable(bottom);
			if(i==0)
				item_btn.setBackgroundDrawable(top);
			
			// The listener is on the whole inflated row, so onClick receives the row and can look
			// up its item_id child.
			v.setOnClickListener(this);
			parent.addView(v);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_item_cancel)
			dismiss();
		else{
			TextView key=(TextView)v.findViewById(R.id.item_id);
			// Any click that is not on cancel is treated as a row; unlike cancel, the dialog stays
			// open after the id is reported.
			item.onItemSelected(key.getText().toString());
		}
	}
	
	public interface ISelectItem{
		void onItemSelected(String id);
	}
	
}
