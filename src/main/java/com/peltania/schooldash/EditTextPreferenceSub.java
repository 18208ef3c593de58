/*
 * Subclasses the support EditTextPreference without adding behaviour; its three constructors only
 * pass arguments through, and the two-argument one is what XML inflation calls.
 */
package com.peltania.schooldash;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;

public class EditTextPreferenceSub extends EditTextPreference {
	public EditTextPreferenceSub(Context context) {
		super(context);
	}
	public EditTextPreferenceSub(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EditTextPreferenceSub(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
}
