/*
 * Passes the "cartype" extra to a SelectCarBrandFragment and places that fragment in layout_main.
 * When the fragment reports a pick, the activity finishes and hands the brand back to its caller.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lormevio.xiucheche.ui.SelectCarBrandFragment;

/**
 * Hosts the brand picker fragment and returns the picked brand as the "carbrand" extra with
 * RESULT_OK.
 */
public class SelectCarBrandActivity extends ToolbarActivity {
    SelectCarBrandFragment fragment_select_carbrand;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragment_select_carbrand = new SelectCarBrandFragment();
        String car_type = getIntent().getStringExtra("cartype");
        // The car type is given to the fragment before it is added, so it is set before the
        // fragment is shown.
        this.fragment_select_carbrand.setCarTypeName(car_type);
        setFragment(this.fragment_select_carbrand);
        this.fragment_select_carbrand.setOnSelectItem(new SelectCarBrandFragment.OnSelectItemListener() {
            @Override
            public void OnSelectItem(String carbrand) {
                Intent intent = new Intent();
                intent.putExtra("carbrand", carbrand);
                SelectCarBrandActivity.this.setResult(RESULT_OK, intent);
                SelectCarBrandActivity.this.finish();
            }
        });
    }

    /**
     * Replaces whatever sits in layout_main. commit is asynchronous, so the fragment is attached
     * later on the main thread.
     */
    public void setFragment(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_main, newFragment);
        transaction.commit();
    }
}
