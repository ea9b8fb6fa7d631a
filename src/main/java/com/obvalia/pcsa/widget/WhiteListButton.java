/*
 * A FrameLayout holding a plain Button under an inflated layout with two TextViews. Tag, click
 * listener and enabled state go to the Button, while the title and number text go to the
 * TextViews.
 */
package com.obvalia.pcsa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalia.pcsa.R;

public class WhiteListButton extends FrameLayout {

    private TextView mTitle;
    private TextView mNumber;
    private Button mButton;

    public WhiteListButton(Context context) {
        super(context);
        setupView();
    }

    public WhiteListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public WhiteListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Every constructor calls this, so the fields are set before any setter runs. The Button is
     * added before inflating, so the inflated views draw on top of it.
     */
    private void setupView() {
        mButton = new Button(getContext());
        addView(mButton);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.widget_wl_button, this);

        mTitle = (TextView) findViewById(R.id.title);
        mNumber = (TextView) findViewById(R.id.number);

        //setup button
        mButton.setId(getId());
    }

    @Override
    public void setTag(Object tag) {
        // The tag goes to the Button only, not to this frame.
        mButton.setTag(tag);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Since the Button is the view clicked, onClick receives the Button, which carries the tag
        // set above.
        mButton.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setNumber(String number) {
        mNumber.setText(number);
    }

}
