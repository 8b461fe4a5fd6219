/*
 * A toolbar host built from the black toolbar layout, whose root holds the toolbar and is also the
 * container that subclasses fill through setView. onCreate wires the back and close buttons to one
 * listener that acts only on the back id. The setTitle overrides copy titles into the toolbar text
 * view. setView also raises the root with an elevation shadow on newer platforms, so it must run
 * after super.onCreate.
 */
package com.lormevio.xiucheche;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

public class ToolbarBlackActivity extends BaseActivity{
    private LinearLayout layout_toolbar;
    private LinearLayout layout_main;
    private ImageView btn_back;
    private ImageView btn_close;
    private ImageView btn_message;
    private TextView toolbar_text;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout_toolbar = (LinearLayout) ViewTool.getView(this,R.layout.layout_toolbar_black);
        // Both fields point to the same view. Content therefore sits after the toolbar views, so
        // goneToolbar hides only the toolbar row inside it.
        layout_main = layout_toolbar;
        btn_back = (ImageView) layout_main.findViewById(R.id.toolbar_back);
        btn_close = (ImageView) layout_main.findViewById(R.id.toolbar_close);
        btn_message = (ImageView) layout_main.findViewById(R.id.toolbar_message);
        toolbar_text = (TextView)layout_main.findViewById(R.id.toolbar_text);
        btn_back.setOnClickListener(listener);
        btn_close.setOnClickListener(listener);
        setContentView(layout_main);
    }

    public void setView(int view_id){
        View view = ViewTool.getView(this,view_id);
        // Each call appends the view after whatever the root already holds, and the view fills the
        // width and height.
        layout_main.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Elevation exists only from Lollipop (API 21) on. The 6.0 dip value goes through
        // DisplayUtil.dip2px because setElevation takes pixels. It applies to the whole root,
        // since layout_toolbar is also the content container.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            layout_toolbar.setElevation(DisplayUtil.dip2px(this,6.0F));
        }
    }

    public void goneToolbar(){
        layout_toolbar.findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    public void showCloseButton(){
        btn_close.setVisibility(View.VISIBLE);
    }

    public void showMessageButton(){
        btn_message.setVisibility(View.VISIBLE);
    }

    /**
     * Only the back id is handled; a close click falls to the default branch and is ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar_text.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        toolbar_text.setText(titleId);
    }
}
