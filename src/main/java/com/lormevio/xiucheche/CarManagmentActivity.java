/*
 * Lists the user's cars from the server, keyed by BaseConfig.phone, and lets the user edit, add or
 * delete a car or set the one in use. refreshCarList runs on every onResume, so coming back from
 * the add or edit screens reloads the list; delete and set-in-use also reload it on success. Each
 * reply is checked the same way: an empty body is a failure, "code" 200 is success, and any other
 * code shows "msg". The dialog field is shared by the list and delete requests. Each shows a
 * progress dialog after starting, and its callback dismisses whatever dialog the field holds at
 * that time.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarManagmentActivity extends ToolbarActivity {

	ListView listView;
    /**
     * Replaced by a new ItemAdapter on every successful reload.
     */
    ItemAdapter adapter;
    
    Button btn_add_car;
    
    Dialog dialog;
    
    /**
     * Empty-list prompt, shown only when the server returns no cars.
     */
    TextView text_drawprompt;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setView(R.layout.activity_card_management);
    	
    	setTitle("爱车管理");
    	
    	listView = (ListView) findViewById(R.id.list);
    	
    	
    	
    	btn_add_car = (Button) findViewById(R.id.btn_add_car);
    	btn_add_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivity(AddCardSelectTypeActivity.class);
			}
		});
    	
    	text_drawprompt = (TextView) findViewById(R.id.text_drawprompt);
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's car JSON is passed as a string in "car_object" to the edit screen.
				JSONObject obj = adapter.getItem(position);
				
				Intent intent = new Intent(getActivity(), AddCardActivity.class);
				intent.putExtra("car_object", obj.toString());
				startActivity(intent);
			}
		});
    
    	
    }
    
    
    
    /**
     * Fetches the cars with the phone number as a GET parameter. The progress dialog is shown
     * after start and dismissed first thing in the callback.
     */
    private void refreshCarList(){
    	XConnect xConnect = new XConnect("http://www.service.example/api/v1/user_cats",new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String result) {
				dialog.dismiss();
				
				if(result.length() == 0){
					toast("数据获取失败");
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						String msg = obj.getString("msg");
						if(code == 200){
							
							JSONArray array_data = obj.getJSONArray("data");
							adapter = new ItemAdapter(CarManagmentActivity.this, array_data);
							
							listView.setAdapter(adapter);
							
							
							
							// The empty prompt follows the new adapter's count, e.g. an empty
							// "data" array shows it.
							if(adapter.getCount() == 0){
								text_drawprompt.setVisibility(View.VISIBLE);
							}else{
								text_drawprompt.setVisibility(View.GONE);
							}
							
						}else{
							toast("请求失败：" + msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast(e.toString());
					}
				}
			}
		});
		
		xConnect.addGetParmeter("mobile", BaseConfig.phone);
		
		xConnect.start();
		
		dialog = ProgressDialog.show(this, null, "请稍候。。。");
    }
    
    
    /**
     * The reload runs here rather than in onCreate so that changes made on other screens appear
     * when the user comes back.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	refreshCarList();
    }
    
    
    /**
     * Deletes the car with server id gid by POST and reloads on success. The reload's own progress
     * dialog then replaces this one in the field.
     */
    private void deleteCar(int gid){
    	XConnect xConnect = new XConnect("http://www.service.example/api/v1/delCar",new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String result) {
				dialog.dismiss();
				
				if(result.length() == 0){
					toast("获取数据失败");
				}else{
					
					try {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						String msg = obj.getString("msg");
						if(code == 200){
							toast("删除成功");
							
							refreshCarList();
							
						}else{
							toast("删除失败：" + msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast(e.toString());
					}
				
				}				
				
			}
		});
		xConnect.addPostParmeter("mobile", BaseConfig.phone);
		xConnect.addPostParmeter("gid", gid + "");
		xConnect.start();
        
        dialog = ProgressDialog.show(this, null, "请稍候。。。");
    }
    
    /**
     * Marks gid as the car in use. No progress dialog is shown here, but the reload on success
     * shows one.
     */
    private void setUseCar(int gid){
    	XConnect xConnect = new XConnect("http://www.service.example/api/v1/setUseCar",new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String result) {
				if(result.length() == 0){
					toast("获取数据失败");
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						String msg = obj.getString("msg");
						if(code == 200){
							toast("设置成功");
							refreshCarList();
						}else{
							toast("设置失败：" + msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast(e.toString());
					}
				}
			}
		});
		xConnect.addPostParmeter("mobile", BaseConfig.phone);
		xConnect.addPostParmeter("gid", gid + "");
		
		xConnect.start();
    }
    
    
    /**
     * Asks before deleting; setCancelable(false) means only the two buttons close the dialog.
     */
    protected void deleteCarDialog(final int gid){
    	AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要删除当前车辆信息吗？")
		.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String getClass = getClass().getSimpleName();
				deleteCar(gid);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setCancelable(false).show();
    	
    	
    	// The buttons exist only once the dialog is shown, so their colours are set after show().
    	dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    	dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }
    
    
    
    /**
     * Binds rows straight to the JSONArray from the list reply, one car object per row.
     */
    class ItemAdapter extends BaseAdapter{

        Context context;
        private JSONArray array_car;

        public ItemAdapter(Context context,JSONArray array_car) {
            this.context = context;
            this.array_car =array_car;
        }

        @Override
        public int getCount() {
            return array_car.length();
        }

        @Override
        public JSONObject getItem(int position) {
			// Returns null after a toast if the element at position is not a JSON object.
			try {
				return array_car.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}
			
        	return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row layout is inflated on each call, and convertView is ignored.
            View view = ViewTool.getView(context,R.layout.list_item_car_managment);
            
            TextView textCarNum,textCarBrand,textCarModel,textCarType,textCarChejiahao;
            
            textCarNum = (TextView) view.findViewById(R.id.text_carnum);
            textCarBrand = (TextView) view.findViewById(R.id.text_car_pinpai);
            textCarModel = (TextView) view.findViewById(R.id.text_car_chexi);
            textCarType = (TextView) view.findViewById(R.id.text_car_type);
            textCarChejiahao = (TextView) view.findViewById(R.id.text_car_chejiahao);
            
            
            TextView textIsSet,textNoSet;
			textIsSet = (TextView) view.findViewById(R.id.text_isset);
			textNoSet = (TextView) view.findViewById(R.id.text_noset);
            
            JSONObject objCar = getItem(position);
			// 读取失败时保留已读取的字段，其余为空
			String car_num = null,car_brand = null,vehicle = null,car_type = null,car_chejiahao = null;
			String car_img;
			
			// Defaults used when the fields are missing: gid 0 and not in use.
			int gid = 0;
			boolean is_use = false;
			try {
				gid = objCar.getInt("gid");
				int comp_id = objCar.getInt("uid");
				car_type = objCar.getString("type");
				car_brand = objCar.getString("brand");
				
				vehicle = objCar.getString("vehicle");
				car_num = objCar.getString("car_num");
				car_img = objCar.getString("car_img");
				
				// The car counts as in use only when "is_use" is exactly 1; any other number means
				// not in use.
				is_use = 1 == objCar.getInt("is_use");
				
				car_chejiahao = objCar.getString("cart_plate");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			textCarBrand.setText(car_brand);
			textCarNum.setText(car_chejiahao);
			textCarChejiahao.setText(car_num);
			textCarModel.setText(vehicle);
			textCarType.setText(car_type);
			
			
			
			// Exactly one of the two labels is shown, chosen by is_use.
			if(is_use){
				
				textIsSet.setVisibility(View.VISIBLE);
				textNoSet.setVisibility(View.GONE);
				
			}else{
				
				textIsSet.setVisibility(View.GONE);
				textNoSet.setVisibility(View.VISIBLE);
			}
			
			
			// A final copy lets the anonymous listeners below capture the id.
			final int _gid = gid;
			
			// Both labels call setUseCar with this row's id, whichever of them is visible.
			textIsSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setUseCar(_gid);
				}
			});
			
			textNoSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setUseCar(_gid);
				}
			});
			
			LinearLayout btn_delete = (LinearLayout) view.findViewById(R.id.btn_delete);
			
			
			// Delete goes through the confirmation dialog, not straight to deleteCar.
			btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCarDialog(_gid);
				}
			});
            

            return view;
        }
    }
    
    
    class Car{
    	int car_gid;
//    	brand:车品牌
//    	vehicle:车型
//    	car_num:车架号
    	
    	String car_brand,vehicle,car_num,car_chejiahao,car_type;
    	boolean is_use;
    }
    
}
