/*
 * Collects a part name, unit price and quantity and returns them to the calling screen as result
 * extras. The name field autocompletes from earlier names kept in SharedPreferences as a JSON
 * array under "autoText". initText loads that list once in onCreate, and onClick writes it back
 * with the new name. The same three values are also copied into static fields, which any class can
 * read after this screen finishes.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.JSONUtil;
import com.xl.game.tool.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AddRepairTypeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private Button toolbar_save;
    private TextView toolbar_text;

    private AppCompatAutoCompleteTextView edit_name;
    private EditText edit_unit_price;
    private EditText edit_number;
    /**
     * These hold the last saved values as raw text; they stay null until the first save and are
     * overwritten by each later one.
     */
    public static String item_name;
    public static String item_danjia;
    public static String item_num;

    private SharedPreferencesUtil preferencesUtil;
    /**
     * Read and written as a whole; a name that is used again moves to the end, so older names sit
     * toward the front.
     */
    private ArrayList<String> list_autoText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_repair_list_addrepairtype);
        initView();
        initText();
    }


    private void initView() {
        list_autoText = new ArrayList<>();
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_save = (Button) findViewById(R.id.toolbar_save);
        toolbar_save.setOnClickListener(this);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        edit_name = (AppCompatAutoCompleteTextView) findViewById(R.id.edit_name);
        // Suggestions appear after the first typed character.
        edit_name.setThreshold(1);
        edit_unit_price = (EditText) findViewById(R.id.edit_unit_price);
        edit_number = (EditText) findViewById(R.id.edit_number);
    }
    private void initText() {
        preferencesUtil = new SharedPreferencesUtil(this);
        // A missing key defaults to an empty array, so the first run has no suggestions. A stored
        // string that fails to parse goes to the catch, which leaves the empty list from initView
        // in place and the field without an adapter.
        String s = preferencesUtil.getString("autoText", "[]");
        try {
            JSONArray jsonArray = new JSONArray(s);
            list_autoText = JSONUtil.jsonArrayToStringArray(jsonArray);
            ArrayAdapter adapter = new ArrayAdapter (this,android.R.layout.simple_dropdown_item_1line,list_autoText);
            edit_name.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_save:
                // Fields are checked in the order name, number, price, and the first empty one
                // shows a toast and aborts. The content is not checked as numeric, so price and
                // quantity are returned as plain strings.
                if (edit_name.length()==0){
                    toast("请输入配件名称");
                    return;
                }
                if (edit_number.length()==0){
                    toast("请输入配件数量");
                    return;
                }
                if (edit_unit_price.length()==0){
                    toast("请输入配件单价");
                    return;
                }
                String name = edit_name.getText().toString();
                // Removing before adding keeps each name once and moves a repeat to the end; for
                // example, saving "a" with [a, b] stored gives [b, a].
                if (list_autoText.contains(name)){
                    list_autoText.remove(name);
                }
                list_autoText.add(name);
                // Saved before the result is set, so the next time this screen opens it already
                // suggests this name.
                preferencesUtil.setString("autoText", JSONUtil.StringArrayToJSONArray(list_autoText).toString());
                Intent intent = new Intent();
                intent.putExtra("name",edit_name.getText().toString());
                intent.putExtra("unit_price",edit_unit_price.getText().toString());
                intent.putExtra("number",edit_number.getText().toString());
                item_name = edit_name.getText().toString();
                item_danjia = edit_unit_price.getText().toString();
                item_num = edit_number.getText().toString();

                // The caller reads the extras "name", "unit_price" and "number".
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }


}
