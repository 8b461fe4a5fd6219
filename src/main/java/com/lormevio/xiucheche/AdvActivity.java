/*
 * Shows one advert's detail. It reads the advert id from the intent extra "id" (0 if absent),
 * requests advert_detail with that id, and renders the returned HTML content in an XLWebView,
 * using the returned title as the screen title.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.view.XLWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvActivity extends ToolbarActivity {
	private static final String TAG = "AdvActivity";
	private int id = 0;
	private XLWebView webView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_adv);
		id = getIntent().getIntExtra("id", 0);
		getInfo();
		initView();
	}

	private void initView() {
		webView = (XLWebView) findViewById(R.id.webView);
		webView.setProgressColor(getResources().getColor(R.color.button_line_yellow));
		// An ARGB value with low alpha, giving a faint grey track behind the progress bar.
		webView.setProgressBackgroundColor(0x20909090);
	}
	private void getInfo(){
		XConnect xconnect = new XConnect("http://www.repairshop.example/api/v1/advert_detail",new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json, String message) {
						try {
							JSONObject data = json.getJSONObject("data");
							// Each field read here is required: a missing one throws, the catch
							// shows a toast, and setInfo is never reached, even though only title
							// and content are shown.
							int id = data.getInt("id");
							int type = data.getInt("type");
							int is_show = data.getInt("is_show");
							String title = data.getString("title");
							String content = data.getString("content");
							setInfo(title,content);
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}
					}

					@Override
					public void onMessageError(String error) {
						toast(error);
					}

					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		});
		xconnect.addGetParmeter("id",id);
		xconnect.start();
	}
	private void setInfo(String title,String content){
		// A null or empty title falls back to fixed text.
		if (title==null||title.length()==0){
			setTitle("详情");
		}else {
			setTitle(title);
		}
		// The base URL lets relative links and images in the content resolve against the API path;
		// the last argument sets the history URL.
		webView.loadDataWithBaseURL("http://www.repairshop.example/api/v1/", content, "text/html", "UTF-8", "http://www.repairshop.example/api/v1/");
	}
}
