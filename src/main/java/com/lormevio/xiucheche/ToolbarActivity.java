/*
 * Wraps each subclass screen in a shared toolbar layout. onCreate makes that layout the content
 * view and looks up its buttons, its title text and the inner layout_main container, and setView
 * then places the subclass's own layout inside layout_main. The title overrides copy every title
 * change into the toolbar text, and the back button routes to onBackPressed. Subclasses must call
 * super.onCreate before setView, setTitle or the button toggles, since those use fields assigned
 * there.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.game.tool.ViewTool;

public class ToolbarActivity extends BaseActivity{
    private static final String TAG = "ToolbarActivity";
    private LinearLayout layout_toolbar;
    private LinearLayout layout_main;
    private ImageView btn_back;
    private ImageView btn_close;
    private ImageView btn_message;
    private TextView toolbar_text;
    private Dialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout_toolbar = (LinearLayout) ViewTool.getView(this,R.layout.layout_toolbar);
        layout_main = (LinearLayout)layout_toolbar.findViewById(R.id.layout_main);
        btn_back = (ImageView) layout_toolbar.findViewById(R.id.toolbar_back);
        btn_close = (ImageView) layout_toolbar.findViewById(R.id.toolbar_close);
        btn_message = (ImageView) layout_toolbar.findViewById(R.id.toolbar_message);
        toolbar_text = (TextView)layout_toolbar.findViewById(R.id.toolbar_text);
        // Both buttons share one listener, but only the back id has a case, so a close click
        // reaches the default branch and does nothing.
        btn_back.setOnClickListener(listener);
        btn_close.setOnClickListener(listener);
        // This is set last, after the child lookups, so that subclass findViewById calls made
        // after setView can reach views placed in layout_main.
        setContentView(layout_toolbar);
    }

    public void setView(int view_id){
        setView(ViewTool.getView(this,view_id));
    }

    /**
     * Each call adds another child to layout_main that fills it in both dimensions. A null
     * container or a null view is logged and skipped, not thrown.
     */
    public void setView(View view){
        if(layout_main==null){
            Log.e(TAG,"layout main is null");
            return;
        }
        if(view==null){
            Log.e(TAG,"addView is null");
            return;
        }
        layout_main.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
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
