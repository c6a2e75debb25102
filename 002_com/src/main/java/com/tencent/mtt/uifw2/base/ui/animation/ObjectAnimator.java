/*
 * Wraps Android's ObjectAnimator behind this package's animator types. Each factory builds the
 * platform animator from the same arguments and wraps the result. ofPropertyValuesHolder first
 * converts this package's holders into the platform's.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.TypeEvaluator;

/**
 * Animates named properties of a target object through its public setters ("alpha" through
 * setAlpha). With one value given, the run starts from the property's current value.
 */
public class ObjectAnimator extends ValueAnimator {

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static ObjectAnimator ofInt(Object target, String propertyName, int... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofInt(target, propertyName, values));
    }

    public static ObjectAnimator ofObject(Object target, String propertyName, TypeEvaluator evaluator, Object... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofObject(target, propertyName, evaluator, values));
    }

    public static ObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        android.animation.PropertyValuesHolder[] holders = new android.animation.PropertyValuesHolder[values.length];
        for (int i = 0; i < values.length; i++) {
            // Reads each wrapper's holder in order, so the platform animator gets the properties
            // in the order given. A null entry in values throws a NullPointerException here.
            holders[i] = values[i].holder;
        }
        return new ObjectAnimator(android.animation.ObjectAnimator.ofPropertyValuesHolder(target, holders));
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }
}
