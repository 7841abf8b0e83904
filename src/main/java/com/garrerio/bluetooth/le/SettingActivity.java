/*
 * Hosts three settings pages (general, Bluetooth and sharing) as fragments stacked in one
 * container and switched by showing one and hiding the other two. initComponent adds all three
 * once and routes the tab icons and header buttons to onClick. onClick calls changeMod only when
 * the tapped tab differs from mPageIndex. changeMod swaps the visible fragment and flips each tab
 * icon between its on and off image. When the activity is destroyed, it writes the profile back
 * through the engine's setting object.
 */
package com.garrerio.bluetooth.le;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.adapter.FragmentBluetooth;
import com.garrerio.bluetooth.le.adapter.FragmentNormal;
import com.garrerio.bluetooth.le.adapter.FragmentShare;
import com.garrerio.bluetooth.le.engine.IMEngine;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {
    private FragmentManager mFragmentManager;
    /**
     * Reassigned by every changeMod call, since a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction mFragmentTransaction;
    private FragmentNormal mFragmentSetting;
    private FragmentBluetooth mFragmentBluetooth;
    private FragmentShare mFragmentShare;
    private Button btnWorkout;
    private ImageButton btnNav;
    private ImageButton btnHome;
    private ImageView mNormalBtn;
    private ImageView mBluetoothBtn;
    private ImageView mShareBtn;

    private static final int NORMAL = 0;
    private static final int BLUETOOTH = 1;
    private static final int SHARE = 2;

    /**
     * Index of the visible page, one of NORMAL, BLUETOOTH or SHARE; it starts at NORMAL to match
     * the fragment shown in initComponent.
     */
    private int mPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        initComponent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whichever button closed the screen, so changes made in the fragments are saved
        // through updateProfile.
        IMEngine.getInstance().setting.updateProfile(this);
    }

    private void initComponent() {
        mNormalBtn = (ImageView) findViewById(R.id.imageNormal);
        mBluetoothBtn = (ImageView) findViewById(R.id.ImageBluetooth);
        mShareBtn = (ImageView) findViewById(R.id.imageShare);
        mNormalBtn.setOnClickListener(this);
        mBluetoothBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);

        mFragmentManager = this.getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        mFragmentSetting = new FragmentNormal();
        mFragmentBluetooth = new FragmentBluetooth();
        mFragmentShare = new FragmentShare();

        // All three fragments are attached up front, so switching tabs only toggles visibility and
        // reuses the same fragment instances.
        mFragmentTransaction.add(R.id.layoutContent, mFragmentSetting);
        mFragmentTransaction.add(R.id.layoutContent, mFragmentBluetooth);
        mFragmentTransaction.add(R.id.layoutContent, mFragmentShare);

        mFragmentTransaction.show(mFragmentSetting);
        mFragmentTransaction.hide(mFragmentBluetooth);
        mFragmentTransaction.hide(mFragmentShare);

        // This first transaction leaves only the general page visible before any tab is tapped.
        mFragmentTransaction.commit();

        btnWorkout = (Button) findViewById(R.id.btnWorkout);
        btnWorkout.setOnClickListener(this);
        btnNav = (ImageButton) findViewById(R.id.btnNav);
        btnNav.setOnClickListener(this);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.txtTitle);
        tv.setTypeface(Typeface.createFromAsset(this.getAssets(),
                "fonts/Quicksand-Bold.otf"));
        tv.setTextSize(20);
        tv.setTextColor(getResources().getColorStateList(android.R.color.white));
        tv.setText(R.string.menuSetting);
        // With index 0 this mainly sets the tab icons; its show and hide calls repeat what the
        // transaction just committed.
        changeMod(mPageIndex);

    }

    @Override
    public void onClick(View v) {
        // The workout, back and home buttons all just finish; none of them starts another
        // activity.
        if (v.equals(btnWorkout)) {
            finish();
        } else if (v.equals(mNormalBtn)) {
            // The guard skips a redundant transaction when the current tab is tapped again;
            // mPageIndex is updated after changeMod so it always names the shown page.
            if (mPageIndex != NORMAL) {
                changeMod(NORMAL);
                mPageIndex = NORMAL;
            }
        } else if (v.equals(mBluetoothBtn)) {
            if (mPageIndex != BLUETOOTH) {
                changeMod(BLUETOOTH);
                mPageIndex = BLUETOOTH;
            }
        } else if (v.equals(mShareBtn)) {
            if (mPageIndex != SHARE) {
                changeMod(SHARE);
                mPageIndex = SHARE;
            }

        } else if (v.equals(btnNav)) {
            finish();
        } else if (v.equals(btnHome)) {
            finish();
        }
    }

    /**
     * Each case opens its own transaction, shows one fragment, hides the other two, commits, and
     * turns on only the matching icon. For example, BLUETOOTH shows mFragmentBluetooth and sets
     * just the Bluetooth icon to its on image. Any other index changes nothing.
     */
    private void changeMod(int index) {
        switch (index) {
        case NORMAL:
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.show(mFragmentSetting);
            mFragmentTransaction.hide(mFragmentBluetooth);
            mFragmentTransaction.hide(mFragmentShare);
            mFragmentTransaction.commit();
            mNormalBtn.setImageResource(R.drawable.settings_button_settings_on);
            mBluetoothBtn.setImageResource(R.drawable.settings_button_bluetooth_off);
            mShareBtn.setImageResource(R.drawable.settings_button_social_off);
            break;
        case BLUETOOTH:

            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.show(mFragmentBluetooth);
            mFragmentTransaction.hide(mFragmentSetting);
            mFragmentTransaction.hide(mFragmentShare);
            mNormalBtn.setImageResource(R.drawable.settings_button_settings_off);
            mBluetoothBtn.setImageResource(R.drawable.settings_button_bluetooth_on);
            mShareBtn.setImageResource(R.drawable.settings_button_social_off);
            mFragmentTransaction.commit();
            break;
        case SHARE:

            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.show(mFragmentShare);
            mFragmentTransaction.hide(mFragmentSetting);
            mFragmentTransaction.hide(mFragmentBluetooth);
            mFragmentTransaction.commit();
            mNormalBtn.setImageResource(R.drawable.settings_button_settings_off);
            mBluetoothBtn.setImageResource(R.drawable.settings_button_bluetooth_off);
            mShareBtn.setImageResource(R.drawable.settings_button_social_on);

            break;
        default:

            break;
        }
    }
}
