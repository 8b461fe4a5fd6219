/*
 * Manages the card overlay shown on MainMenuUserActivity while an order is waiting. The
 * constructor inflates card_ordering, makes it swallow touches, and starts it hidden. Its close
 * button hides the card and stops the SocketService check. Callers switch the card with showDialog
 * and dimissDialog and read its state with isShow, which reflects visibility only.
 */
package com.lormevio.xiucheche.ui;

import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormevio.xiucheche.MainMenuUserActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.SocketService;
import com.xl.game.tool.ViewTool;

public class CardOrderingHelper
{
    View view;
    CardView card_ordering;
    TextView text_ordering;
    ImageButton btn_ordering_close;

    MainMenuUserActivity activity;

    public CardOrderingHelper(MainMenuUserActivity activity)
    {
        view = ViewTool.getView(activity, R.layout.card_ordering);
        // Returning true consumes touches on the card, so they do not reach the views behind it.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        view.setVisibility(View.GONE);
        card_ordering = view.findViewById(R.id.card_ordering);
        text_ordering = view.findViewById(R.id.text_ordering);
        btn_ordering_close = view.findViewById(R.id.btn_ordering_close);
        this.activity = activity;
        btn_ordering_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding and stopping the socket check go together, so a closed card does not keep
                // polling for the order.
                dimissDialog();
                SocketService.stopCheck();
            }
        });
        dimissDialog();
    }

    public void setOrderID(int id)
    {
    }

    public void showDialog()
    {
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Visibility is the only state kept, so INVISIBLE, like GONE, reports as not shown.
     */
    public boolean isShow()
    {
        return view.getVisibility() == View.VISIBLE;
    }

    public void dimissDialog()
    {
        view.setVisibility(View.GONE);

    }

    /**
     * The host activity adds this view to its own layout; the helper only changes its visibility.
     */
    public View getView()
    {
        return view;
    }


}
