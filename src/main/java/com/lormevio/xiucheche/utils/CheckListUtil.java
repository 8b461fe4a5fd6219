/*
 * Makes a list of check boxes act like a radio group: checking one unchecks all the others, while
 * unchecking the checked one leaves none checked.
 */
package com.lormevio.xiucheche.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

public class CheckListUtil {
    ArrayList<CheckBox> list_check;
    public CheckListUtil(ArrayList<CheckBox> list_check){
        this.list_check = list_check;
        for (int i=0;i<this.list_check.size();i++){
            this.list_check.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        setCheckBox(buttonView);
                    }
                }
            });
        }
    }
    public void setCheckBox(CompoundButton view){
        for (int i=0;i<list_check.size();i++){
            CheckBox check = list_check.get(i);
            // Boxes are matched by view id, not by reference, so boxes sharing an id are checked
            // together. Unchecking the others fires their listeners with false, which the listener
            // ignores, so the calls do not loop.
            if (view.getId() == check.getId()){
                check.setChecked(true);
            }else {
                check.setChecked(false);
            }
        }
    }
}
