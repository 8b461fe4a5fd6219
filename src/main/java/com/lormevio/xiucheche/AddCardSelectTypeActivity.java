/*
 * Lists the car categories delivered by CarTypes. A tap opens AddCardActivity with the chosen
 * category's id and name and closes this screen, so back skips the list. The CarTypes callback
 * fills list_cartype and builds the adapter's names from that same list in the same order.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.xiucheche.obj.CarType;
import com.lormevio.xiucheche.utils.CarTypes;

import java.util.ArrayList;

/**
 * 选择车型: the car categories of CarTypes; the chosen one opens AddCardActivity with "type" (id)
 * and "carname" (name).
 */
public class AddCardSelectTypeActivity extends ToolbarActivity {

    private ListView list;
    private ArrayList<CarType> list_cartype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_add_card_select_type);
        setTitle("选择车型");
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes list_cartype directly, which works because the names
                // were built from types in order. Taps can only happen once the adapter exists,
                // and by then list_cartype has been set.
                CarType type = list_cartype.get(position);
                Intent intent = new Intent(getActivity(), AddCardActivity.class);
                intent.putExtra("type", type.id);
                intent.putExtra("carname", type.name);
                startActivity(intent);
                finish();
            }
        });
        // Results arrive through the listener; until then the list has no adapter and shows
        // nothing.
        new CarTypes(this, new CarTypes.OnGetCarTypesListener() {
            @Override
            public void onGetCarTypes(ArrayList<CarType> types) {
                list_cartype = types;
                ArrayList<String> names = new ArrayList<>();
                for (CarType type : types) {
                    names.add(type.name);
                }
                list.setAdapter(new ArrayAdapter<String>(AddCardSelectTypeActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
