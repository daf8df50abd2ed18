package com.ralreno.oncon.widget;

import android.content.Context;
import android.widget.Toast;

// 指定位置的Toast
public class InfoToast {

	public static Toast makeText(Context context, String text, int gravity, int xOffset, int yOffset, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		return toast;
	}
}
