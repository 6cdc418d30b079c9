/*
 * Base for screens that registers each new activity instance with the ActivityRegister singleton
 * during onCreate. Subclasses must call super.onCreate for the registration to happen.
 */
package com.torvalia.venture.common;

import android.app.Activity;
import android.os.Bundle;

import com.torvalia.venture.util.ActivityRegister;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegister.getInstance().add(this);
	}
}
