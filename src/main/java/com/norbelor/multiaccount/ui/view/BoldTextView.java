/*
 * A TextView that turns on fake (synthetic) bold on its paint in every constructor, so its text
 * draws bold with any typeface.
 */
package com.norbelor.multiaccount.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

	public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.getPaint().setFakeBoldText(true);
	}

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.getPaint().setFakeBoldText(true);
	}

	public BoldTextView(Context context) {
		super(context);

		this.getPaint().setFakeBoldText(true);
	}

	
}
