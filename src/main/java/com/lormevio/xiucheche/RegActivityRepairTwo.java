/*
 * Collects a repair shop's registration details, uploads its images, then posts everything to the
 * server in one request. onCreate builds the views, the image pickers and the lists, then
 * updateData fills three SearchIDHelper catalogs that map names to ids. Address and the service,
 * vehicle and brand choices are picked in other activities started for a result, and
 * onActivityResult writes them back into fields. Pressing register runs uploadInfo, which
 * validates the form and starts three concurrent image uploads. Each upload stores its URL list
 * and calls onPostImage, so whichever upload finishes last triggers onReg, which turns the chosen
 * names into ids and posts the form.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ustc.sortlistviewdemo.SortModel;
import com.example.addpicview.AddPicView;
import com.lormevio.xiucheche.obj.CarType;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.utils.AddPicViewHelper;
import com.lormevio.xiucheche.utils.ArrayUtil;
import com.lormevio.xiucheche.utils.CarTypes;
import com.lormevio.xiucheche.utils.JSONUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.SearchIDHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the register button and the service row send their clicks to
 * onClick.
 */
public class RegActivityRepairTwo extends BaseActivity implements View.OnClickListener {
	private Button btn_reg;
	private EditText edit_id_repair_name,edit_name,edit_id_card;
	private AddPicView addpicview_id_card;
	private LinearLayout layout_id_card;
	private EditText edit_license;
	private AddPicView addpicview_business;
	private LinearLayout layout_business;

	/**
	 * Request codes given to the three AddPicViewHelper instances. All three helpers see every
	 * result in onActivityResult, so these values are kept distinct from 104 and 1001.
	 */
	public static final int PIC_ID_CARD = 100;
	public static final int PIC_BUSINESS = 101;
	public static final int PIC_STORE = 102;
	private AddPicViewHelper helper_id_card;
	private AddPicViewHelper helper_business;

	/**
	 * URL lists returned by the uploads (urls_cou holds the business-license images). A null value
	 * means that upload has not finished yet. They are reset to null before each upload round and
	 * after each registration response.
	 */
	ArrayList<String> urls_id_card;
	ArrayList<String> urls_cou;
	ArrayList<String> urls_photo;
	/**
	 * Display names the user has chosen for service types, vehicle models and brands. These are
	 * the source of truth; the Integer id lists below are rebuilt from them in onReg.
	 */
	private ArrayList<String> list_serve_string;
	private ArrayList<String> list_vehicle_string;
	private ArrayList<String> list_brand_string;
	private ArrayList<Integer> list_serveList;
	private ArrayList<Integer> list_vehicleList;
	private ArrayList<Integer> list_brandList;

	private CheckBox check_rescue;
	public static final int SELECT_LOCXATION = 104;
	private LinearLayout layout_select_location;
	private EditText text_location;
	/**
	 * address and zone stay null until a location is picked or loaded. lat and lng stay 0 until a
	 * location is picked.
	 */
	String address;
	double lat,lng;
	String zone;

	private LinearLayout layout_store;
	private AddPicView addpicview_store;
	private AddPicViewHelper helper_store;

	/**
	 * Name-to-id lookups filled by updateData and handed to the service selection screen as
	 * extras.
	 */
	SearchIDHelper serveHelper;
	SearchIDHelper vehicleHelper;
	SearchIDHelper brandHelper;
	private int SELECT_SERVICEANDBRAND = 1001;
	private LinearLayout layout_service;
	TextView text_service_area;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_repair_two);
		initView();

		// The license and ID-card pickers take one picture each. The store picker is not capped
		// here.
		addpicview_business.setMaxCounts(1);
		addpicview_id_card.setMaxCounts(1);

		helper_business = new AddPicViewHelper(this,addpicview_business,PIC_BUSINESS);
		helper_id_card = new AddPicViewHelper(this,addpicview_id_card,PIC_ID_CARD);
		helper_store = new AddPicViewHelper(this,addpicview_store,PIC_STORE);

		// The lists and helpers are created before updateData runs, because its callbacks fill the
		// helpers. uploadInfo also reads the list sizes, so the lists must not be null.
		list_brand_string = new ArrayList<>();
		list_serve_string = new ArrayList<>();
		list_vehicle_string = new ArrayList<>();

		list_serveList = new ArrayList<>();
		list_vehicleList = new ArrayList<>();
		list_brandList = new ArrayList<>();

		serveHelper = new SearchIDHelper();
		vehicleHelper = new SearchIDHelper();
		brandHelper = new SearchIDHelper();

		updateData();
	}

	private void initView() {
		edit_id_repair_name = findViewById(R.id.edit_id_repair_name);

		edit_name = findViewById(R.id.edit_name);
		edit_id_card = findViewById(R.id.edit_id_card);
		addpicview_id_card = findViewById(R.id.addpicview_id_card);
		layout_id_card = findViewById(R.id.layout_id_card);

		edit_license = findViewById(R.id.edit_license);
		addpicview_business = findViewById(R.id.addpicview_business);
		layout_business = findViewById(R.id.layout_business);

		text_service_area = findViewById(R.id.text_service_area);

		text_location = findViewById(R.id.address);
		// On ACTION_UP the touch opens the location picker. Returning true consumes every touch,
		// so the field is never edited directly.
		text_location.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					toLocation();
				}
				return true;
			}
		});
		layout_select_location = findViewById(R.id.layout_select_location);
		layout_select_location.setOnClickListener(this);

		addpicview_store = findViewById(R.id.addpicview_store);
		layout_store = findViewById(R.id.layout_store);
		layout_service = findViewById(R.id.layout_service);
		layout_service.setOnClickListener(this);
		check_rescue = findViewById(R.id.check_rescue);
		btn_reg = findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);
	}

	/**
	 * Loads an existing shop profile into the form. It clears the id lists, fills the name,
	 * address, zone and rescue checkbox, and rebuilds each category's name list alongside a
	 * parallel id list.
	 */
	private void refreshRepairInfo(){
		new XConnect("http://www.repairshop.example/api/v1/repair_info", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json, String msg) {
						try {
							JSONObject jdata = json.getJSONObject("data");
							list_vehicleList.clear();
							list_brandList.clear();
							list_serveList.clear();

							int id = jdata.getInt("id");
							String name = jdata.getString("name");
							int scoring = jdata.getInt("scoring");
							String first_img = jdata.getString("first_img");
							String mobile = jdata.getString("mobile");
							String zone_cp = jdata.getString("zone_cp");
							address = jdata.getString("address");
							int has_rescue = jdata.getInt("has_rescue");
							if(has_rescue==1){
								check_rescue.setChecked(true);
							}else{
								check_rescue.setChecked(false);
							}

							zone = zone_cp;
							edit_id_repair_name.setText(name);
							text_location.setText(address);

							JSONArray jarray_imgs = jdata.getJSONArray("repair_images");
							JSONArray jarray_serveList = jdata.getJSONArray("serveList");
							JSONArray jarray_vehicleList = jdata.getJSONArray("vehicleList");
							JSONArray jarray_brandList = jdata.getJSONArray("brandList");

							StringBuffer sb = new StringBuffer();
							ArrayList<String> arrayList_serveList = new ArrayList<>();
							for(int i=0;i<jarray_serveList.length();i++){
								JSONObject jo = jarray_serveList.getJSONObject(i);
								String schedule_title = jo.getString("serve_name");
								arrayList_serveList.add(schedule_title);
								int st_id = jo.getInt("st_id");
								list_serveList.add(st_id);
								sb.append(schedule_title);
								sb.append(" ");
							}
							list_serve_string = arrayList_serveList;

							ArrayList<String> arrayList_brandList = new ArrayList<>();
							for(int i=0;i<jarray_brandList.length();i++){
								JSONObject jo = jarray_brandList.getJSONObject(i);
								String schedule_title = jo.getString("brand_name");
								arrayList_brandList.add(schedule_title);
								int st_id = jo.getInt("v_id");
								list_brandList.add(st_id);
								sb.append(schedule_title);
								sb.append(" ");
							}
							list_brand_string = arrayList_brandList;
							setServerAndBrand(arrayList_serveList,arrayList_brandList);

							ArrayList<String> schedulearray_vehicleList = new ArrayList<>();
							for(int i=0;i<jarray_vehicleList.length();i++){
								JSONObject jo = jarray_vehicleList.getJSONObject(i);
								String schedule_title = jo.getString("vehicle_name");
								schedulearray_vehicleList.add(schedule_title);
								int st_id = jo.getInt("ra_id");
								list_vehicleList.add(st_id);
								sb.append(schedule_title);
								sb.append(" ");
							}
							list_vehicle_string = schedulearray_vehicleList;
							text_service_area.setText(sb.toString());

							ArrayList<String> arrayList = new ArrayList<>();
							for(int i=0;i<jarray_imgs.length();i++){
								String uri = jarray_imgs.getString(i);
								arrayList.add(uri);
								// These remote URLs join the store picker. uploadInfo drops
								// entries starting with "http" so they are not uploaded again.
								addpicview_store.addPicture(Uri.parse(uri));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMessageError(String msg) {
						toast(msg);
					}

					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		}).start();
	}

	/**
	 * Joins the service names and then the brand names, each followed by a space. For example,
	 * ["Tyres"] and ["Ford"] give "Tyres Ford ".
	 */
	public void setServerAndBrand(ArrayList<String> arrayList_serveList, ArrayList<String> arrayList_brandList){
		StringBuffer sb = new StringBuffer();
		for(String s : arrayList_serveList){
			sb.append(s);
			sb.append(" ");
		}
		for(String s : arrayList_brandList){
			sb.append(s);
			sb.append(" ");
		}
		text_service_area.setText(sb.toString());
	}

	/**
	 * Passes the current zone and address so the picker opens with them. The reply arrives in
	 * onActivityResult under SELECT_LOCXATION.
	 */
	private void toLocation(){
		Intent intent = new Intent(this,RegActivitySelectLocationRepairInput.class);
		intent.putExtra("zone",zone);
		intent.putExtra("location",address);
		startActivityForResult(intent,SELECT_LOCXATION);
	}

	/**
	 * Starts three independent asynchronous loads whose order of completion is not fixed. Each
	 * load only fills its own helper.
	 */
	private void updateData(){
		// 1工种
		new XConnect("http://www.repairshop.example/api/v1/serve_type_list", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				parseJson(text,new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json,String msg) {
						try {
							JSONArray data = json.getJSONArray("data");
							ArrayList<SortModel> sourceDateList = new ArrayList<SortModel>();
							for(int i=0;i<data.length();i++){
								JSONObject jo = data.getJSONObject(i);
								String serve_name = jo.getString("serve_name");
								int id = jo.getInt("id");
								// Registers id and name together, so onReg can later turn a chosen
								// name back into this id with getId.
								serveHelper.add(id,serve_name);
								SortModel sortModel = new SortModel(serve_name);
								sourceDateList.add(sortModel);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}
					}

					@Override
					public void onMessageError(String msg) {
						toast(msg);
					}

					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		}).start();

		// 2可维修车型
		new CarTypes(this, new CarTypes.OnGetCarTypesListener() {
			@Override
			public void onGetCarTypes(ArrayList<CarType> list) {
				ArrayList<SortModel> sourceDateList = new ArrayList<SortModel>();
				for(int i=0;i<list.size();i++){
					SortModel sortModel = new SortModel(list.get(i).name);
					// Vehicle catalog entries come from CarTypes and are stored as id and name in
					// vehicleHelper.
					vehicleHelper.add(list.get(i).id,list.get(i).name);
					sourceDateList.add(sortModel);
				}
			}
		});

		// 3品牌范围可选
		new XConnect("http://www.repairshop.example/api/v1/brand_list", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				parseJson(text,new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json,String msg) {
						try {
							JSONArray jarray = json.getJSONArray("data");
							ArrayList<String> arrayList = new ArrayList<>();
							for(int i=0;i<jarray.length();i++){
								JSONObject jo = jarray.getJSONObject(i);
								arrayList.add(jo.getString("name"));
								// The brand id and name from each entry feed brandHelper, the
								// lookup onReg uses for brandList.
								brandHelper.add(jo.getInt("id"),jo.getString("name"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}
					}

					@Override
					public void onMessageError(String msg) {
						toast(msg);
					}

					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		}).start();

	}

	/**
	 * Sends the current selections as String arrays, along with the three lookups and isReg=true.
	 * The chosen arrays come back under SELECT_SERVICEANDBRAND.
	 */
	private void toServer(){
		Intent intent = new Intent(this,ServiceSelectActivityRepair.class);
		String array_brand[] = Str.ArrayListToArray(list_brand_string);
		String array_vehicle[] = Str.ArrayListToArray(list_vehicle_string);
		String array_server[] = Str.ArrayListToArray(list_serve_string);
		intent.putExtra("brandList",array_brand);
		intent.putExtra("serveList",array_server);
		intent.putExtra("vehicleList",array_vehicle);

		intent.putExtra("vehicleHelper",vehicleHelper);
		intent.putExtra("serveHelper",serveHelper);
		intent.putExtra("brandHelper",brandHelper);
		intent.putExtra("isReg",true);
		startActivityForResult(intent,SELECT_SERVICEANDBRAND);
	}

	/**
	 * Every result goes to the three image helpers first, then to this activity's own request
	 * codes. Extras are read only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,@Nullable Intent intent){
		helper_store.onActivityResult(requestCode,resultCode,intent);
		helper_business.onActivityResult(requestCode,resultCode,intent);
		helper_id_card.onActivityResult(requestCode,resultCode,intent);
		if(requestCode==SELECT_LOCXATION){
			if(resultCode==RESULT_OK){
				zone = intent.getStringExtra("zone");
				address = intent.getStringExtra("location");
				// lat and lng fall back to 0 when the picker does not supply them.
				lat = intent.getDoubleExtra("lat",0);
				lng = intent.getDoubleExtra("lng",0);
				// Shows zone and address joined with no separator. For example, zone "Haidian" and
				// address "No. 5" display as "HaidianNo. 5".
				text_location.setText(zone+address);
			}
		}
		if(requestCode==SELECT_SERVICEANDBRAND){
			if(resultCode==RESULT_OK){
				String[] array_brand = intent.getStringArrayExtra("brandList");
				String[] array_vehicle = intent.getStringArrayExtra("vehicleList");
				String[] array_server = intent.getStringArrayExtra("serveList");
				// The returned arrays replace the three selection lists entirely, so anything
				// deselected in the other screen is dropped here.
				list_serve_string = Str.ArrayToArrayList(array_server);
				list_brand_string = Str.ArrayToArrayList(array_brand);
				list_vehicle_string = Str.ArrayToArrayList(array_vehicle);

				StringBuffer sb = new StringBuffer();
				for(String s : list_serve_string){
					sb.append(s);
					sb.append(" ");
				}
				for(String s : list_brand_string){
					sb.append(s);
					sb.append(" ");
				}
				for(String s : list_vehicle_string){
					sb.append(s);
					sb.append(" ");
				}
				text_service_area.setText(sb.toString());
			}
		}
		super.onActivityResult(requestCode,resultCode,intent);
	}

	/**
	 * The dialog cannot be cancelled; its OK button finishes the activity, ending the registration
	 * screen after success.
	 */
	private void showRegSuccess(String msg){
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				})
				.setCancelable(false)
				.create()
				.show();
	}

	/**
	 * The response handler closes the progress dialog opened by uploadInfo. Every outcome clears
	 * the three URL fields, so a retry waits for a fresh round of uploads.
	 */
	public void onReg(){
		// 发送认证请求
		XConnect xConnect = new XConnect("http://www.repairshop.example/api/v2/repair", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				dismissDialog();
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json, String msg) {
						// 弹出提示框
						showRegSuccess(msg);
						urls_cou = null;
						urls_id_card = null;
						urls_photo = null;
					}

					@Override
					public void onMessageError(String msg) {
						showInfoDialog("修改资料失败","返回信息："+msg);
						urls_cou = null;
						urls_id_card = null;
						urls_photo = null;
					}

					@Override
					public void onJSONParseError(JSONException e) {
						showInfoDialog("错误",e.toString());
						urls_cou = null;
						urls_id_card = null;
						urls_photo = null;
					}
				});
			}
		});

		// 获取各项id
		list_brandList.clear();
		// The id lists are rebuilt from the current names on every submit, so they match the
		// latest selections and keep the same order.
		list_serveList.clear();
		list_vehicleList.clear();
		for(String s : list_serve_string){
			list_serveList.add(serveHelper.getId(s));
		}
		for(String s : list_brand_string){
			list_brandList.add(brandHelper.getId(s));
		}
		for(String s : list_vehicle_string){
			list_vehicleList.add(vehicleHelper.getId(s));
		}

		xConnect.addPostParmeter("name",edit_id_repair_name.getText().toString());
		xConnect.addPostParmeter("id_card",edit_id_card.getText().toString());
		xConnect.addPostParmeter("business_no",edit_license.getText().toString());
		// Each URL list is converted by ArrayUtil: ID-card images go to id_card_hand, license
		// images to business_no_img, and store images to repair_images.
		xConnect.addPostParmeter("id_card_hand", ArrayUtil.ArrayListToImgs(urls_id_card));
		xConnect.addPostParmeter("business_no_img",ArrayUtil.ArrayListToImgs(urls_cou));
		xConnect.addPostParmeter("repair_images",ArrayUtil.ArrayListToImgs(urls_photo));

		xConnect.addPostParmeter("zone",zone);
		xConnect.addPostParmeter("address",address);

		// 服务工种id数组
		String serveId = JSONUtil.IntArrayToJSONArray(list_serveList).toString();
		// Each id list is sent as a JSON array string, for example ids 3 and 7 become "[3,7]".
		xConnect.addPostParmeter("serveList",serveId);

		// 服务车型id数组
		String vehicleId = JSONUtil.IntArrayToJSONArray(list_vehicleList).toString();
		xConnect.addPostParmeter("vehicleList",vehicleId);

		// 服务品牌id数组
		String brandId = JSONUtil.IntArrayToJSONArray(list_brandList).toString();
		xConnect.addPostParmeter("brandList",brandId);

		// The rescue checkbox is sent as "1" or "0".
		xConnect.addPostParmeter("has_rescue",check_rescue.isChecked()?"1":"0");
		// Coordinates are sent as decimal strings, "0.0" when no location was picked.
		xConnect.addPostParmeter("lat",""+lat);
		xConnect.addPostParmeter("lng",""+lng);
		// The request is only sent here, after all parameters are added.
		xConnect.start();
	}

	/**
	 * Called by each upload callback. It does nothing until all three URL lists are set, so onReg
	 * runs once per round, from whichever upload finishes last.
	 */
	private void onPostImage(){
		// 检查是否上传各项完成
		if(urls_cou==null || urls_id_card==null ||urls_photo==null) {
			return;
		}
		onReg();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing one toast for it.
	 */
	private void uploadInfo(){
		if(edit_id_card.length()==0) {
			toast("请输入身份证号码");
			return;
		}
		if(edit_id_repair_name.length()==0) {
			toast("请输入修理方名称");
			return;
		}
		if(edit_license.length()==0) {
			toast("请输入营业执照号码");
			return;
		}
		// address is set only by the location picker or by refreshRepairInfo, so a null here means
		// no location was chosen.
		if(address==null) {
			toast("请选择地址");
			return;
		}
		if(list_vehicle_string.size()==0) {
			toast("请设置可维修车型");
			return;
		}
		if(list_brand_string.size()==0) {
			toast("请选择品牌");
			return;
		}
		if(list_serve_string.size()==0) {
			toast("请设置工种");
			return;
		}

		// 已上传的网络图片不再上传
		ArrayList<String> array_imgs = addpicview_store.getFileList();
		// Removing an entry shifts the later ones left, so i is stepped back to look at the same
		// index again. For example, with [http a, http b, c], i=0 removes a, then i returns to 0
		// and removes b, and c is kept.
		for(int i=0;i<array_imgs.size();i++){
			if(array_imgs.get(i).startsWith("http")){
				array_imgs.remove(i);
				i--;
			}
		}
		ArrayList<String> fileIdCard = addpicview_id_card.getFileList();
		ArrayList<String> fileBusiness = addpicview_business.getFileList();
		// Cleared before the uploads start, so onPostImage waits for this round's three results
		// rather than older ones.
		urls_cou = null;
		urls_id_card = null;
		urls_photo = null;

		// 多线程post图片文件
		PostImageHelper postImageHelper = new PostImageHelper();
		postImageHelper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
			@Override
			public void onPostText(ArrayList<String> urls) {
				urls_cou = urls;
				onPostImage();
			}

			@Override
			public void onPostError(String errorMessage) {
				// A failed upload leaves its field null, so onPostImage never reaches onReg for
				// this round. The user has to press register again.
				urls_cou = null;
				dismissDialog();
				showInfoDialog("提示","上传图片失败，请重试");
			}
		});
		postImageHelper.post(fileBusiness, "http://www.repairshop.example/api/v1/rr_img");

		// 多线程post图片文件
		PostImageHelper postImageHelper_2 = new PostImageHelper();
		postImageHelper_2.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
			@Override
			public void onPostText(ArrayList<String> urls) {
				urls_id_card = urls;
				onPostImage();
			}

			@Override
			public void onPostError(String errorMessage) {
				urls_id_card = null;
				dismissDialog();
				showInfoDialog("提示","上传图片失败，请重试");
			}
		});
		postImageHelper_2.post(fileIdCard, "http://www.repairshop.example/api/v1/rr_img");

		// 多线程post图片文件
		PostImageHelper postImageHelper_3 = new PostImageHelper();
		postImageHelper_3.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
			@Override
			public void onPostText(ArrayList<String> urls) {
				urls_photo = urls;
				onPostImage();
			}

			@Override
			public void onPostError(String errorMessage) {
				urls_photo = null;
				dismissDialog();
				showInfoDialog("提示","上传图片失败，请重试");
			}
		});
		postImageHelper_3.post(array_imgs, "http://www.repairshop.example/api/v1/rr_img");

		// The progress dialog opens after all three uploads have started. It is closed by the
		// registration response or by any upload error.
		showProgressDialog("请稍候。。。");
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the global token so it can be put back in onRestoreInstanceState if the activity
		// is recreated.
		outState.putString("token",BaseConfig.token);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		BaseConfig.token = savedInstanceState.getString("token");
	}

	@Override
	public void onClick(View view) {
		// The register button starts validation and upload, and the service row opens service,
		// vehicle and brand selection.
		switch (view.getId()){
			case R.id.btn_reg:
				uploadInfo();
				break;
			case R.id.address:
				break;
			case R.id.layout_select_location:
				break;
			case R.id.layout_service:
				toServer();
				break;
		}
	}

}
