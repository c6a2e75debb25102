package com.tencent.mtt.uifw2.base.ui.animation;

/**
 * One named property of a target and the values it runs through, for
 * {@link ObjectAnimator#ofPropertyValuesHolder}. The target needs a public setter for the name
 * ("scaleX" is set through setScaleX).
 */
public class PropertyValuesHolder {

    final android.animation.PropertyValuesHolder holder;

    private PropertyValuesHolder(android.animation.PropertyValuesHolder holder) {
        this.holder = holder;
    }

    public static PropertyValuesHolder ofFloat(String propertyName, float... values) {
        return new PropertyValuesHolder(android.animation.PropertyValuesHolder.ofFloat(propertyName, values));
    }

    public static PropertyValuesHolder ofInt(String propertyName, int... values) {
        return new PropertyValuesHolder(android.animation.PropertyValuesHolder.ofInt(propertyName, values));
    }
}
