package com.selnono.yisheng.ui.contact.telcontacts;

import android.content.Context;
import android.util.AttributeSet;

import com.selnono.yisheng.widget.Sidebar_Hosptial;

/**
 * The letter index bar of the phone contact list; the same bar as Sidebar_Hosptial.
 */
public class Sildbar_Contacts extends Sidebar_Hosptial {

	public Sildbar_Contacts(Context context) {
		super(context);
	}

	public Sildbar_Contacts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
