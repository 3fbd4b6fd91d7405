/*
 * Implements every TransitionListener callback as a no-op so a subclass overrides only the ones it
 * needs; TargetApi(21) marks it as requiring API 21 but adds no runtime check.
 */
package com.elmetec.student.listener;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * 转场监听的空实现，按需覆盖
 */
@TargetApi(21)
public class OnTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
