package com.ralreno.onloc.activity;

// 用户认证结果回调
public interface AuthenUserListener {

	public void authenSuc();

	public void authenFail(String resultMess);
}
