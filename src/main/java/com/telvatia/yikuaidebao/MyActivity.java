package com.telvatia.yikuaidebao;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's screens: gives them the application, and the bar's back button closes them. */
public class MyActivity extends Activity {
	protected MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		findViewById(R.id.actionbar_btn_left).setOnClickListener(v -> finish());
	}
}
