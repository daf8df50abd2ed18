package com.ralreno.fileHttp;

import android.content.Context;
import android.net.Uri;

import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.io.File;
import java.nio.file.Files;

// 文件上传，返回前回调结果
public class Fastdfs {

	public interface onUploadFinishLisener {
		public void onUploadFinish(boolean isSuccess, String picUrl);
	}

	public void upload(String path, String type, Context context, onUploadFinishLisener lisener) {
		try {
			File file = new File(path);
			NetInterfaceStatusDataStruct result = new NetInterface(context).request("upload?type=" + Uri.encode(type)
					+ "&name=" + Uri.encode(file.getName()), Files.readAllBytes(file.toPath()));
			lisener.onUploadFinish("1".equals(result.getStatus()), result.getObj() == null ? null : result.getObj().optString("url"));
		} catch (Exception e) {
			lisener.onUploadFinish(false, null);
		}
	}
}
