/*
 * Lets the user pick car brands for repair from a server list, shows the picks as round logos that
 * can be dragged into order, and returns them to the calling screen. updateList fills the
 * ImageSortCheckAdapter and the name-to-id helper from the brand_list response. It then checks the
 * brands passed in the intent's "brandList" extra. Checking or unchecking a row adds or removes a
 * matching CircleImageView in layout_sort, while the search box and side bar only filter or scroll
 * the list. On submit, result reads the names back from layout_sort in their on-screen order and
 * finishes with them.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dy.ustc.sortlistviewdemo.CharacterParser;
import com.dy.ustc.sortlistviewdemo.ImageSortCheckAdapter;
import com.dy.ustc.sortlistviewdemo.PinyinComparator;
import com.dy.ustc.sortlistviewdemo.SideBar;
import com.dy.ustc.sortlistviewdemo.SortModel;
import com.lormevio.xiucheche.utils.SearchIDHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CirSortLayout;
import com.lormevio.xiucheche.view.CircleImageView;
import com.xl.game.math.Str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *品牌选择界面
 */
public class BrandSelectActivityRepair extends ToolbarActivity implements View.OnClickListener {

	/**
	 * Holds one CircleImageView per selected brand, each named by its brand; the child order here
	 * is the order getSortList returns.
	 */
	private CirSortLayout layout_sort;
	
	private ImageView toolbar_back,toolbar_close;
	private ListView listView;
	private TextView toolbar_text;
	/**
	 * Full brand list; it stays null until the brand_list response arrives, so filterData does
	 * nothing before then.
	 */
	private List<SortModel> list = null;
	private Button btn_submit;
	
	ImageSortCheckAdapter adapter;
	
	private EditText edit_search;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	private TextView text_toast;
	

	/**
	 * Header around the logo row; it is visible only while at least one brand is selected.
	 */
	private LinearLayout layout_top;
	
	
	/**
	 * Maps brand names to server ids and is filled while parsing brand_list.
	 */
	private SearchIDHelper brandHelper;
	
	String[] array_brand ;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_brand_select_repair);
		initView();
		
		characterParser = new CharacterParser();
		pinyinComparator = new PinyinComparator();
		
		
		brandHelper = new SearchIDHelper();
		
		
		updateList();
	}
	
	private void initView(){
		adapter = new ImageSortCheckAdapter(this,new String[]{});
		// The selection limit is handed to the adapter, five brands here.
		adapter.setMaxSelectSize(5);
		
		layout_sort = (CirSortLayout) findViewById(R.id.layout_sort);
		// The hint tells the user the icons can be dragged to reorder them.
		layout_sort.setHintText("拖动图标进行排序");
		layout_sort.setHintColor(getResources().getColor(R.color.text_gray));
		layout_top = (LinearLayout) findViewById(R.id.layout_top);
		layout_top.setVisibility(View.GONE);
		
		toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
		text_toast = (TextView) findViewById(R.id.text_sort);
		sideBar = (SideBar)findViewById(R.id.sidebar);
		toolbar_back.setOnClickListener(this);
		toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
		
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		
		
		toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        
        
		edit_search = (EditText) findViewById(R.id.edit_search);
		listView = (ListView) findViewById(R.id.list);
		
		// 根据输入框输入值的改变来过滤搜索
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		sideBar.setTextView(text_toast);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
		
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row sits under the touched letter, so the list is not
				// scrolled.
				if(adapter != null){
					if(position != -1){
						listView.setSelection(position);
					}
				}
				
			}
		});
		
		
		
		adapter.setCheckOnChangeListener(new ImageSortCheckAdapter.CheckOnChangeListener() {
			
			@Override
			public void onCheckChange(String text, boolean check) {
				// A check creates a logo named after the brand and appends it. An uncheck removes
				// the logos with that name and hides the header once the row is empty.
				if(check){
					CircleImageView circleImageView = new CircleImageView(getActivity());
					circleImageView.setName(text);
					// Glide is not started for an activity that is finishing; the icon is still
					// added, only without its image.
					if(!isFinishing()){
						Glide.with(getActivity()).load(adapter.getImageUrl(text)).into(circleImageView);
					}
					
					
					
					layout_sort.addCircleImageView(circleImageView);
					layout_top.setVisibility(View.VISIBLE);
				}else{
					for (int i = 0; i < layout_sort.getChildCount(); i++) {
						CircleImageView circleImage = (CircleImageView) layout_sort.getChildAt(i);
						if(circleImage.getName().equals(text)){
							layout_sort.removeView(circleImage);
							if(layout_sort.getChildCount() == 0){
								layout_top.setVisibility(View.GONE);
							}
						}
					}
				}
				
			}
		});
	}
	
	
	private void updateList(){
		// Downloads the brand list; everything below runs in the response callback.
		XConnect xConnect = new XConnect("http://www.service.example/api/v1/brand_list",new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String result) {
				parseJson(result, new BaseActivity.OnParseJSON() {
					
					@Override
					public void onParseSuccess(JSONObject obj, String message) {
						try {
							JSONArray array = obj.getJSONArray("data");
							ArrayList<SortModel> list = new ArrayList<SortModel>();
							
							
							// Clears earlier entries so a second response does not duplicate rows.
							adapter.removeAll();
							
							Map<String, String> map = new HashMap<String, String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								
								String brand = object.getString("name");
								String logo = object.getString("logo");
								adapter.addImageUrl(brand, "http://www.service.example" + logo);
								adapter.addText(brand);
								list.add(new SortModel(brand));
								
								
								// Keyed by name, so uploadInfo can turn selected names back into
								// ids.
								brandHelper.add(object.getInt("id"), object.getString("name"));
							}
							
							// The list is published only after the loop, so filterData never sees
							// a half-built list.
							BrandSelectActivityRepair.this.list = list;
							listView.setAdapter(adapter);
							adapter.update();
							
							
							// The caller's preselection is matched by brand name. Each name is
							// checked in the adapter and gets a logo in layout_sort, the same as a
							// manual check.
							String[] array_brand = getIntent().getStringArrayExtra("brandList");
							
							
							for (String brand : array_brand) {
								adapter.addSelectText(brand);
								
								
								CircleImageView circleImageView = new CircleImageView(getActivity());
								circleImageView.setName(brand);
								if(!isFinishing()){
									Glide.with(getActivity()).load(adapter.getImageUrl(brand)).into(circleImageView);
								}
								
								
								layout_sort.addCircleImageView(circleImageView);
								layout_top.setVisibility(View.VISIBLE);
							
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}
					}
					
					@Override
					public void onMessageError(String message) {
						toast(message);
					}
					
					@Override
					public void onJSONParseError(JSONException exception) {
						toast(exception.toString());
					}
				});
				
			}
		});
		
		xConnect.start();
	}
	
	
	private void filterData(String filterStr){
		// There is nothing to filter until the brand list has loaded, or when the list is empty.
		if(list == null) return;
		if(list.size() == 0) return;
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query uses the stored list itself, so the sort below reorders that list in
		// place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = list;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : list){
				String name = sortModel.getName();
				// A brand matches if its name contains the query or its CharacterParser spelling
				// starts with it; e.g. a brand spelled "benchi" matches the query "ben".
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Builds models from plain names, giving each a sort letter from the first character of its
	 * spelling. The result replaces both the stored list and the adapter's rows.
	 */
	public void setList(ArrayList<String> list){
		ArrayList<SortModel> list_model = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			list_model.add(new SortModel(list.get(i)));
		}
		listView.setAdapter(adapter);
		
		List<SortModel> SourceDateList = new ArrayList<SortModel>();
		for(int i=0; i<list.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i));
			// Takes the first character of the spelling, upper-cased: "aodi" gives "A", and
			// anything not A-Z, such as a digit, falls under "#". Names must be non-empty, since
			// substring(0, 1) needs at least one character.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}

			SourceDateList.add(sortModel);
		}
		
		this.list = SourceDateList;
		
		adapter.updateListView(SourceDateList);
	}
	
	
	@Override
	public void onClick(View v) {
		// Back closes without a result; submit returns the current selection.
		switch (v.getId()) {
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.btn_submit:
			result();
			break;
		}
	}
	
	
	
	
	private void uploadInfoDialog(){
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("修改信息将重新提交审核，你确定要修改吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				uploadInfo();
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	private void uploadInfo(){
		JSONArray array = new JSONArray();
		ArrayList<String> sort_list = adapter.getSelectList();
		for (String string : sort_list) {
			int id = brandHelper.getId(string);
			array.put(id);
		}
		
		XConnect xConnect = new XConnect("http://www.service.example/api/v1/repair",new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String result) {
				parseJson(result, new BaseActivity.OnParseJSON() {
					
					@Override
					public void onParseSuccess(JSONObject obj, String message) {
						toast("修改成功");
						result();
					}
					

					@Override
					public void onMessageError(String message) {
						toast(message);
					}
					
					@Override
					public void onJSONParseError(JSONException exception) {
						toast(exception.toString());
					}
				});
			}
		});
		xConnect.addPostParmeter("brandList", array.toString());
		xConnect.start();
	}
	
	/**
	 * Reads names from layout_sort children in view order, which is the order the user arranged
	 * the logos in.
	 */
	private ArrayList<String> getSortList(){
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < layout_sort.getChildCount(); i++) {
			CircleImageView imageView = (CircleImageView) layout_sort.getChildAt(i);
			list.add(imageView.getName());
		}
		return list;
	}
	
	
	/**
	 * Returns the ordered names under "brandList", the same key updateList reads, so the caller
	 * can pass them back in next time. RESULT_OK is set before finish so the caller receives it.
	 */
	private void result(){
		ArrayList<String> sort_list = getSortList();
		Intent intent = new Intent();
		
		intent.putExtra("brandList", Str.ArrayListToArray(sort_list));
		
		setResult(RESULT_OK, intent);
		
		finish();
	}

}
