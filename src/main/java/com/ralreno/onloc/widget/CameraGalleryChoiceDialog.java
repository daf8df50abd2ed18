package com.ralreno.onloc.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralreno.onloc.R;
import com.ralreno.onloc.activity.BaseActivity;

import java.io.File;

// 拍照或图库选择框
public class CameraGalleryChoiceDialog implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	public CameraGalleryChoiceDialog(BaseActivity activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle(R.string.w_camera_gallery_dialog_title)
				.setItems(new String[] { activity.getString(R.string.w_camera), activity.getString(R.string.w_gallery) }, this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// 照片存到该路径，返回后由 getImagePath 读取
			File file = new File(activity.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
			activity.setImagePath(file.getAbsolutePath());
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), BaseActivity.CAMERA_RESULT_CODE);
		} else {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					BaseActivity.GALLERY_RESULT_CODE);
		}
	}
}
