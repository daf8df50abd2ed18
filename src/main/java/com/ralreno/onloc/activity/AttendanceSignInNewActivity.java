package com.ralreno.onloc.activity;

import java.util.ArrayList;

// 签到界面，这里只保留图片上传回调接口
public class AttendanceSignInNewActivity {

	// 图片上传完成后返回图片地址，无图片时为null
	public interface AfterUploadImgInterface {

		public void linkImgUrl(ArrayList<String> imgUrls);
	}
}
