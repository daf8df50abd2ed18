package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.ralreno.onloc.R;

// 标题栏：左图刷新（请求时旋转），右图添加
public class RefreshTitleView extends RelativeLayout {
	private View mLeftIv, mRightIv;

	public RefreshTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.w_refresh_title, this);
		mLeftIv = findViewById(R.id.title_left_iv);
		mRightIv = findViewById(R.id.title_right_iv);
	}

	public void setLeftImageOnClickListener(View.OnClickListener listener) {
		mLeftIv.setOnClickListener(listener);
	}

	public void setRightImageOnClickListener(View.OnClickListener listener) {
		mRightIv.setOnClickListener(listener);
	}

	public void startRefreshAnimation() {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		mLeftIv.startAnimation(rotate);
	}

	public void endRefreshAnimation() {
		mLeftIv.clearAnimation();
	}
}
