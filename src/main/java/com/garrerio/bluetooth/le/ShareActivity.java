/*
 * Edits the text kept for sharing on Twitter, stored in the private "twitter" preferences under
 * "twitterText". The field opens with the saved text, or with the default start content when
 * nothing has been saved. The share button only saves the current text and posts nothing. The back
 * button closes the screen without saving.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class ShareActivity extends Activity {
    private EditText textContent;
    private SharedPreferences mTwitterPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        mTwitterPreferences = getSharedPreferences("twitter",
                Context.MODE_PRIVATE);
        textContent = (EditText) findViewById(R.id.textContent);
        textContent.setText(mTwitterPreferences.getString("twitterText",
                getString(R.string.twitter_default_start_content)));

        Button btnshare = (Button) findViewById(R.id.btnshare);
        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tweet = textContent.getText().toString();
                // commit writes synchronously, so the text is stored before the click handler
                // returns.
                mTwitterPreferences.edit()
                        .putString("twitterText", tweet)
                        .commit();

            }
        });

        Button backbutton = (Button) findViewById(R.id.backbtn);
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

}
