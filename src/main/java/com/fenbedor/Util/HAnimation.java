/*
 * Runs one slide or fade on a view and reports its end to the subclass. The constructor fixes the
 * kind, the view and the duration in milliseconds; start builds a matching Animation, starts it on
 * the view and attaches a listener that calls OnComplete when it ends.
 */
package com.fenbedor.Util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class HAnimation {
	public static final int LEFT_OUT = 1;
	public static final int RIGHT_IN = 2;
	public static final int LEFT_IN = 3;
	public static final int RIGHT_OUT = 4;
	public static final int FADE_IN = 5;
	public static final int FADE_OUT = 6;
	
	private int m_type = 0;
	private int m_speed = 0;
	private View m_view = null;
	
	public HAnimation(int type, View view, int speed) {
		m_type = type;
		m_view = view;
		m_speed = speed;
	}
	
	public abstract void OnComplete();
	
	public final synchronized void start() {
		// A zero kind, a null view or a zero duration makes start do nothing, so OnComplete is
		// never called.
		if (m_type == 0 || m_view == null || m_speed == 0)
			return;
		Animation a = null;
		switch(m_type) {
			case LEFT_OUT:{
				// RELATIVE_TO_SELF values are fractions of the view's own size: here x moves from
				// 0 to -1.0, one full width to the left, while y stays at 0.
				a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				break;}
			case RIGHT_IN:{
				a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				break;}
			case LEFT_IN:{
				a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				break;}
			case RIGHT_OUT:{
				a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				break;}
			case FADE_IN:{
				a = new AlphaAnimation(0.0f, 1.0f);
				break;}
			case FADE_OUT:{
				a = new AlphaAnimation(1.0f, 0.0f);
				break;}
		}
		a.setDuration(m_speed);
		m_view.startAnimation(a);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				OnComplete();
			}
		});
	}
}
