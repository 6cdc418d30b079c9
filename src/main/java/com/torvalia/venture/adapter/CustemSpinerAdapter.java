/*
 * Binds the generic spinner adapter base to String items, adding no behaviour beyond passing the
 * context to its constructor.
 */
package com.torvalia.venture.adapter;

import android.content.Context;

/**
 * 
 * 项目名称：Venture
 * 
 * 类名称：CustemSpinerAdapter
 * 
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<String> {

	public CustemSpinerAdapter(Context context) {
		super(context);
	}
}
