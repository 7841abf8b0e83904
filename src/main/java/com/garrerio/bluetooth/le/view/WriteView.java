/*
 * Wraps an editable text field inflated from a layout: setInfo puts text into it, and getContent
 * reads back whatever the field holds at that moment, including user edits.
 */
package com.garrerio.bluetooth.le.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrerio.bluetooth.le.R;

public class WriteView extends LinearLayout {
    private EditText textDescription;

    public WriteView(Context context) {
        super(context);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // With a null root the layout's own sizing is ignored, and the MATCH_PARENT parameters
        // given to addView make it fill this view.
        View view = LayoutInflater.from(context).inflate(R.layout.summary_write, null, false);
        textDescription = view.findViewById(R.id.textContent);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInfo(String info) {
        textDescription.setText(info);
    }

    public String getContent() {
        return textDescription.getText().toString();
    }
}
