/*
 * Uses the generic spinner adapter with plain strings as items.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;

/**
 * 默认的Spiner适配器
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
