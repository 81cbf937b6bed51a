/*
 * Shown on top of the main screen after a successful registration, this screen offers to open the
 * contacts list for inviting or to skip. Either button finishes the screen, so Back does not
 * return to it.
 */
package com.raltenex.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.raltenex.R;
import com.raltenex.contacts.registered.ui.ContactsListActivity;

import unnamed.DeviceInfo;

public class FirstActivationActivity extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		setContentView(R.layout.first_activation_activity);
		setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.ic_stat_logo_on);
		
		// Below DeviceInfo version 5 the invite button is hidden; it still gets a listener, but a
		// GONE view takes no clicks.
		if(DeviceInfo.getVersion() < 5) {
			findViewById(R.id.invite_button).setVisibility(View.GONE);
		}

		findViewById(R.id.invite_button).setOnClickListener(this);
		findViewById(R.id.skip_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.invite_button:
			startActivity(new Intent(this, ContactsListActivity.class));
			finish();
			break;
		case R.id.skip_button:
			finish();
			break;
		}
	}

}
