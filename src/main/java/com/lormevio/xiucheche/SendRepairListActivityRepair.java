/*
 * Lets a user edit and submit a repair list for one order. The intent extras fill in the plate,
 * frame number, model and arrival date, and the user adds repair items, a labor fee, a mechanic
 * and a diagnosis. Items come back from AddRepairTypeActivity through onActivityResult as
 * four-string rows (name, unit price, quantity, total) held in tableAdapter, and a tapped row can
 * be removed after confirmation. Every row change and every edit of the labor field runs
 * updateMoney, which shows labor plus the sum of the row totals. The send button validates the
 * fields in sendList and, if all are filled, addMaintain posts them with the rows as a JSON array.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;
import com.xl.tablelist.TableAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRepairListActivityRepair extends ToolbarActivity implements  View.OnClickListener {

	/**
	 * Request code for picking a mechanic in SelectEnginemanActivity; its result sets the mechanic
	 * name and avatar.
	 */
	public static final int RESULT_ADD_JIGONG = 1000;
    public static final int RESULT_ADD_REPAIR_TYPE = 1001;
	/**
	 * Request code for the frame-number recognition screen; its result text replaces the frame
	 * number field.
	 */
	private final static int REST_TIFICATION = 1002 ;
	private final static int REST_OCR = 1003 ;
	
	private TextView text_chepai, text_chejia, text_chexing, text_time;
	private EditText edit_chejia, edit_licheng, edit_money;
	private EditText edit_info;		// 维修诊断信息
	private TextView text_money , text_paizhao;
	private TextView text_username_jigong;

	private Button btn_add_repair_type;		// 添加维修项目
	private Button btn_send;				// 发送
	
	private LinearLayout item_add_jigong;
	private LinearLayout layout_jigong;
	
	private ListView list;
	/**
	 * Holds the repair item rows; each row is a String[] of name, unit price, quantity and row
	 * total, in the order addMaintain and updateMoney read them.
	 */
	TableAdapter tableAdapter;
	
	/**
	 * Order fields copied from the launching intent in onCreate; head and head_avatar preset the
	 * mechanic and may be null.
	 */
	String oid, car_plate, car_type_name, to_shop_time, car_num, head, head_avatar;
	int car_type;
	ImageView img_avatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_send_repair_list);
		setTitle("编辑修理清单");
		
		Intent intent = getIntent();
		oid = intent.getStringExtra("oid");
		// Falls back to 0 when the intent carries no car_type; this value is posted unchanged as
		// car_type.
		car_type = intent.getIntExtra("car_type", 0);
		car_type_name = intent.getStringExtra("car_type_name");
		car_plate = intent.getStringExtra("car_plate");
		to_shop_time = intent.getStringExtra("to_shop_time");
		car_num = intent.getStringExtra("car_num");
		
		head = intent.getStringExtra("head");
		head_avatar = intent.getStringExtra("head_avatar");
		
		initView();
		
		text_time.setText("进厂日期: "+to_shop_time);
		text_chexing.setText("车型: "+car_type_name);
		text_chejia.setText("车架号: "+car_num);
		// The editable frame number starts from the intent value; this edit field, not car_num, is
		// what gets posted.
		edit_chejia.setText(car_num);
		text_chepai.setText("车牌号: "+car_plate);
		
		// Mechanic name and avatar are preset only when the intent supplied them; otherwise they
		// come from the mechanic picker.
		if(head != null)
			text_username_jigong.setText(head);
		if(head_avatar != null)
			Glide.with(getActivity()).load(head_avatar).error(R.drawable.avatar).into(img_avatar);
	}

	/**
	 * Checks the required fields in a fixed order and toasts the first empty one, so only one
	 * message shows per tap; addMaintain runs only when every check passes.
	 */
	public void sendList() {
		if(edit_info.length() == 0)
			edit_info.setText("空");
		if(edit_chejia.length() == 0){
			toast("车架号未填写");
		}else if(edit_licheng.length() == 0){
			toast("出厂里程未填写");
		}else if(edit_money.length() == 0){
			toast("工时总价未填写");
		}else if(text_username_jigong.length() == 0){
			toast("未选择技工");
		}else if(edit_info.length() == 0){
			toast("维修诊断信息未填写");
		}else {
			addMaintain();
		}
	}
	
	
	private void initView() {
		text_chepai = (TextView) findViewById(R.id.text_chepai);
		text_chejia = (TextView) findViewById(R.id.text_chejia);
		text_chexing = (TextView) findViewById(R.id.text_chexing);
		text_time = (TextView) findViewById(R.id.text_time);
		
		edit_chejia = (EditText) findViewById(R.id.edit_chejia);
		edit_licheng = (EditText) findViewById(R.id.edit_licheng);
		edit_money = (EditText) findViewById(R.id.edit_money);
		
		text_paizhao = (TextView) findViewById(R.id.text_paizhao) ;
		text_paizhao.setOnClickListener(this);
		
		layout_jigong = (LinearLayout) findViewById(R.id.layout_jigong);
		layout_jigong.setOnClickListener(this);
		
		edit_info = (EditText) findViewById(R.id.edit_info);
		
		list = (ListView) findViewById(R.id.list);
		
		text_money = (TextView) findViewById(R.id.text_money);
		
		item_add_jigong = (LinearLayout) findViewById(R.id.item_add_jigong);
		item_add_jigong.setOnClickListener(this);
		
		btn_add_repair_type = (Button) findViewById(R.id.btn_add_repair_type);
		btn_add_repair_type.setOnClickListener(this);
		
		tableAdapter = new TableAdapter(this);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		
		text_username_jigong = (TextView) findViewById(R.id.text_engineman_name);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		list.setAdapter(tableAdapter);
		tableAdapter.setShowDivider(false);
		
		// Recomputes the total on every keystroke in the labor field, so the shown sum follows
		// partial input, such as an empty field, which updateMoney counts as 0.
		edit_money.addTextChangedListener(new TextWatcher() {
			
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count)  {
	            updateMoney();
	        }
	         
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        
	        
	        @Override
	        public void afterTextChanged(Editable s) {}
	        
	        
	    });
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("你确定要删除当前类目吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						tableAdapter.remove(position);
						updateMoney();
					}
				}).setNegativeButton("取消", null).create().show();
				
			}});
	}

	
	/**
	 * 维修清单
	 *  订单oid  车牌号car_plate  车型car_type  车架号car_num  出厂里程factory_miles
	 * 工时费man_hour  工程师姓名head  维修项目数组fitting  诊断信息maintain_txt
	 * fitting: [{name:"项目名称", unit_price:单价, num:数量, total_price:价格},...]
	 */
	public void addMaintain() {
		// The callback closes the progress dialog first, then finishes the screen only when the
		// reply parses as success; a server message or JSON error is toasted and the screen stays
		// open for another try.
		XConnect connect = new XConnect("http://www.carservice.example/api/v1/maintain", new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String response) {
				dismissDialog();
				parseJson(response, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json, String message) {
						toast("发送成功");
						finish();
					}

					@Override
					public void onMessageError(String message) {
						toast(message);
					}

					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		});
		
		JSONArray jsonArray = new JSONArray();
		// Converts each table row to a fitting object with numeric prices; a row whose price text
		// does not parse as a double throws before jsonArray.put, so that row is left out of the
		// request.
		for(int i = 0 ; i < tableAdapter.getCount() ; i ++){
			String[] ss = (String[]) tableAdapter.getItem(i);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", ss[0]);
				jsonObject.put("unit_price", new Double(ss[1]).doubleValue());
				jsonObject.put("num", Str.atoi(ss[2]));
				jsonObject.put("total_price", new Double(ss[3]).doubleValue());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// Frame number, mileage, labor and diagnosis are posted as the raw field text, and the
		// mechanic name is taken from the label shown on screen.
		connect.addPostParmeter("oid", oid);
		connect.addPostParmeter("car_plate", car_plate);
		connect.addPostParmeter("car_type", car_type);
		connect.addPostParmeter("car_num", edit_chejia.getText().toString());
		connect.addPostParmeter("factory_miles", edit_licheng.getText().toString());
		connect.addPostParmeter("man_hour", edit_money.getText().toString());
		connect.addPostParmeter("head", text_username_jigong.getText().toString());
		connect.addPostParmeter("fitting", jsonArray.toString());
		connect.addPostParmeter("maintain_txt", edit_info.getText().toString());
		
		// The request is started before the progress dialog appears; onPostGetText dismisses it.
		connect.start();
		showProgressDialog("请稍候。。。");
	}
	
	/**
	 * 更新总价格
	 */
	public void updateMoney() {
		// Returns early when the adapter does not exist yet.
		if(tableAdapter == null)
			return;
		Double total = 0.0;
		Double money = 0.0;
		// A labor value that is empty or not a number is logged and counted as 0.0.
		try{
			money = new Double(edit_money.getText().toString());
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		for(int i = 0 ; i < tableAdapter.getCount() ; i ++){
			String[] ss = (String[]) tableAdapter.getItem(i);
			// Rows shorter than four entries are skipped, and a non-numeric row total is ignored;
			// for example, labor "100" with row totals "30.00" and "45.50" displays 175.50.
			if(ss.length >= 4)
				try{
					total += new Double(ss[3]);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
        }
		total += money;
		text_money.setText(String.format("%.2f", total));
	}

	/**
	 * Asks the user to confirm a recognized frame number: car_num2 is the text shown, and car_num
	 * is the value written to the edit field on confirm. Cancelling changes nothing, and the
	 * dialog cannot be dismissed by back press or outside touch.
	 */
	private void showDialogIdentification(final String car_num, String car_num2){
		new AlertDialog.Builder(this)
		.setTitle("信息确认")
		.setMessage("车架号："+car_num2)
		.setPositiveButton("确认填入", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				edit_chejia.setText(car_num);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recognized text replaces the frame number only when the result bundle holds an
		// ocr_text string.
		if (requestCode == REST_TIFICATION && resultCode == RESULT_OK) {
			Bundle bd = data.getExtras() ;
			String car_num2 = bd.getString("ocr_text") ;
			if(car_num2 != null){
				edit_chejia.setText(car_num2);
			}
		}
			
		if(requestCode == RESULT_ADD_REPAIR_TYPE && resultCode == RESULT_OK){
			String name = data.getStringExtra("name");
			String number = data.getStringExtra("number");
			String unit_price = data.getStringExtra("unit_price");
			
			// Row total is unit price times quantity, formatted to two decimals; for example, unit
			// price "12.5" and quantity "3" give the row {name, "12.5", "3", "37.50"}. If the unit
			// price does not parse, the row is still added with total "0.00".
			Double total_price = 0.0;
			try{
				total_price = new Double(unit_price) * Str.atoi(number);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			String[] ss = new String[]{name, unit_price, number, String.format("%.2f", total_price)};
			tableAdapter.add(ss);
			tableAdapter.notifyDataSetChanged();
			// Recomputes the list height from its children after the row is added, then refreshes
			// the total.
			ListViewUtil.setListViewHeightBasedOnChildren(list);
			updateMoney();
			toast("添加成功，点击相应项目可删除");
		}
		
		if (requestCode == RESULT_ADD_JIGONG && resultCode == RESULT_OK) {
			String head_avatar = data.getStringExtra("avatar");// 技工头像
			String name = data.getStringExtra("username");
			text_username_jigong.setText(name);
			// Skips loading the avatar when the activity is already finishing.
			if(!isFinishing())
				Glide.with(getActivity()).load(head_avatar).error(R.drawable.avatar).into(img_avatar);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	@Override
	public void onClick(View v) {
		// Each button opens a screen for result with its own request code, so onActivityResult can
		// tell the replies apart; only btn_send acts directly.
		switch(v.getId()){
		case R.id.text_paizhao:
			Intent intent = new Intent(this,AddCardIdentificationActivityNew.class) ;	
			intent.putExtra("ocr_type", 2) ;
			startActivityForResult(intent, REST_TIFICATION);
		break ;
			
		case R.id.btn_add_repair_type:
			startActivityForResult(new Intent(this, AddRepairTypeActivity.class), RESULT_ADD_REPAIR_TYPE);
			break;
			
		case R.id.btn_send:
			sendList();
			break;
			
		case R.id.item_add_jigong:
			final Intent intent1 = new Intent(this, SelectEnginemanActivity.class);
			startActivityForResult(intent1, RESULT_ADD_JIGONG);
			break;
		default:break;
		}
	}
	
}
