package com.ralreno.onloc.core.util.corpimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// 图片裁剪
public class CropUtil {

	// 打开裁剪，结果bitmap在返回intent的 data 中
	public static void startPhotoZoom(Uri uri, int outputX, int outputY, Activity activity, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
