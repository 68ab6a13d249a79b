/*
 * Bottom-anchored, untitled dialog with one row per Oilno in the list, labelled with the oil name
 * and keyed by the model's id. Tapping a row passes both the id and the label text to
 * ISelectItem.onItemSelected and then dismisses the dialog; the cancel button only dismisses.
 * Resources and the inflater come from the Activity or from the Fragment's activity, depending on
 * which constructor was used.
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
import com.evdatra.cassiopeia.model.Oilno;

import java.util.List;

public class SelectOilWindow extends AlertDialog implements View.OnClickListener {

	public static final String TAG = "SelectItemPopupWindow";
	private Button btn_cancel;
	Activity mActivity;
	private List<Oilno> itemlist;
	Fragment mFragment;
	private ISelectItem item;
	
	public SelectOilWindow(ISelectItem item,Activity context,List<Oilno> list) {
		super(context);
		mActivity = context;
		itemlist = list;
		this.item=item;
		
	}
	
	/**
	 * fragment.getActivity() is read at construction, so the fragment must already be attached to
	 * an activity when this dialog is created.
	 */
	public SelectOilWindow(ISelectItem item,Fragment fragment, List<Oilno> list) {
		super(fragment.getActivity());
		mFragment = fragment;
		itemlist = list;
		this.item=item;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_oil_dialog);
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
		
		for(int i=0;i< itemlist.size();i++){
			Oilno oil=itemlist.get(i);
			LayoutInflater in = null;
			if(mFragment!=null)
				in=LayoutInflater.from(mFragment.getActivity());
			else 
			in=LayoutInflater.from(mActivity);
			View v=in.inflate(R.layout.item_alert_dialog, null);
			TextView item_id=(TextView)v.findViewById(R.id.item_id);
			// The id is turned into its string form, so an id of 7 becomes "7", and that text is
			// what the listener later receives, not the Oilno object.
			item_id.setText(""+oil.getId());
			TextView item_btn=(TextView)v.findViewById(R.id.item_btn);
			item_btn.setText(oil.getOilName());
			// Rows start with the middle background; the last row then gets bottom and the first
			// gets top, so a single row ends up with top.
			item_btn.setBackgroundDrawable(middle);
			if(i==itemlist.size()-1)
				item_btn.setBackgroundDrawable(bottom);
			if(i==0)
				item_btn.setBackgroundDrawable(top);
			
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
			TextView value=(TextView)v.findViewById(R.id.item_btn);
			// Both values are read back from the row's text views, so they match what was
			// displayed; the dialog is dismissed only after the listener returns.
			item.onItemSelected(key.getText().toString(),value.getText().toString());
			dismiss();
		}
	}
	
	public interface ISelectItem{
		void onItemSelected(String id,String value);
	}
	
}
