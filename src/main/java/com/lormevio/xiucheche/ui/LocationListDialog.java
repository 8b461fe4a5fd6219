/*
 * Shows a list of strings in a cancellable dialog and passes the tapped string to one registered
 * listener. The constructor builds the window: a list view inside a container with a capped
 * height, full window width, the y offset set to the display height, and a white background.
 * setListString fills the list and installs the click handling. setOnGetItem can be called before
 * or after it, because the click handler reads the listener field only when a row is tapped.
 */
package com.lormevio.xiucheche.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.R;
import com.xl.game.tool.DisplayUtil;

import java.util.ArrayList;

public class LocationListDialog extends Dialog{
	ListView listView;

	ItemAdapter adapter;
	OnGetItemListener listener;
	public LocationListDialog(Context context) {
		super(context);
		listView=new ListView(context);
		MaxHeightLayout layout=new MaxHeightLayout(getContext());
		// 280dp is converted to pixels for this screen before it is set as the container's maximum
		// height.
		layout.setMaxHeight(DisplayUtil.dip2px(getContext(), 280));
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.BOTTOM;
		layout.addView(listView,layoutParams);
		
		Window window=getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl=window.getAttributes();
		wl.x=0;
		wl.y=window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width=WindowManager.LayoutParams.MATCH_PARENT;
		wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(wl); 
		this.setCanceledOnTouchOutside(true);
		setContentView(layout);
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		this.setCancelable(true);
	}
	/**
	 * Each call replaces the adapter and the click listener. The adapter keeps a reference to the
	 * list it is given, not a copy.
	 */
	public void setListString(ArrayList<String> list){
		adapter=new ItemAdapter(getContext(), list);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String temp=adapter.getItem(position);
				// The dialog is cancelled before the listener runs. If no listener is set, a tap
				// only closes the dialog.
				LocationListDialog.this.cancel();
				if(listener!=null){
					listener.onGetItem(temp);
				}
			}
		});
		
		
	}
	public void setOnGetItem(OnGetItemListener listener){
		this.listener=listener;
	}
	public interface OnGetItemListener{
		public void onGetItem(String string);
	}
	public class ItemAdapter extends BaseAdapter{
		ArrayList<String> list;
		Context context;
		public ItemAdapter(Context context,ArrayList<String> list) {
			this.list=list;
			this.context=context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is built on every call and convertView is ignored, so rows are never reused.
		 * Each row is a LinearLayout with 16dp padding, holding one TextView with text size 16,
		 * and is at least 320dp wide.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout=new LinearLayout(context);
			
			TextView textView=new TextView(context);
			textView.setText(getItem(position));
			textView.setTextSize(16);
			int p=DisplayUtil.dip2px(context, 16);
			layout.setPadding(p, p, p, p);
			
			layout.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setMinimumWidth(DisplayUtil.dip2px(context, 320));
			
			return layout;
		}
		
	}
	
}
