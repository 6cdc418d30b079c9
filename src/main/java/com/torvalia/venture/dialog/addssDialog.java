/*
 * Dialog with three text buttons that each switch the app to a different server. A click hides the
 * dialog, passes the button's label to Main.addressTitle, and saves an API base address under
 * "addss" and the label under "title" in the private "banben" preferences. It then starts Guide
 * and calls ActivityRegister's exit. The three cases differ only in the button text and the
 * address they store.
 */
package com.torvalia.venture.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvalia.venture.Guide;
import com.torvalia.venture.Main;
import com.torvalia.venture.R;
import com.torvalia.venture.util.ActivityRegister;

public class addssDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**
	 * Used both to open the preferences and as the starting point for the Guide intent.
	 */
	private Context context;

	private TextView bd, zx, cxd;
	private SharedPreferences sp;

	public addssDialog(Context context, int retryTheme) {
		super(context, retryTheme);
		this.context = context;
	}

	public addssDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addss_layout);
		bd = (TextView) findViewById(R.id.btn_financing_bd);
		zx = (TextView) findViewById(R.id.btn_financing_zx);
		cxd = (TextView) findViewById(R.id.btn_financing_cxd);
		bd.setOnClickListener(this);
		zx.setOnClickListener(this);
		cxd.setOnClickListener(this);
		// Assigned here and not in a constructor, so onClick relies on onCreate having run first;
		// clicks can only reach the listeners after this method has attached them.
		sp = context.getSharedPreferences("banben", context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor seditor = sp.edit();
		switch (v.getId()) {
		case R.id.btn_financing_bd:
			hide();
			Main.addressTitle(bd.getText().toString());
			seditor.putString("addss",
					"http://www.venture-host.example:8094/VenExcange/api/");
			seditor.putString("title", bd.getText().toString());
			// commit() writes synchronously and returns only after the preferences are saved, so
			// the new address is stored before Guide is started.
			seditor.commit();
			Intent mIntent = new Intent(context, Guide.class);
			context.startActivity(mIntent);
			ActivityRegister.getInstance().exit();
			break;
		case R.id.btn_financing_zx:
			hide();
			Main.addressTitle(zx.getText().toString());
			seditor.putString("addss",
					"http://203.0.113.98:8080/VenExcange/api/");
			seditor.putString("title", zx.getText().toString());
			seditor.commit();
			Intent mIntent1 = new Intent(context, Guide.class);
			context.startActivity(mIntent1);
			ActivityRegister.getInstance().exit();
			break;
		case R.id.btn_financing_cxd:
			hide();
			Main.addressTitle(cxd.getText().toString());
			seditor.putString("addss",
					"http://203.0.113.105:8080/VenExcange/api/");
			seditor.putString("title", cxd.getText().toString());
			seditor.commit();
			Intent mIntent2 = new Intent(context, Guide.class);
			context.startActivity(mIntent2);
			ActivityRegister.getInstance().exit();
			break;

		default:
			break;
		}
	}

}
