/*
 * Lets the tween engine animate four float fields of a SlideView, chosen by the type constants:
 * eye X, eye Z offset, and the two sensor offsets. getValues copies the current field into slot 0,
 * and setValues writes slot 0 back.
 */
package com.mivavik.worldlw;

import aurelienribon.tweenengine.TweenAccessor;

public class CameraTweenAccessor implements TweenAccessor<SlideView> {

    public static final int POSITION_X = 1;
    public static final int POSITION_Z = 2;
    public static final int SENSOR_X = 3;
    public static final int SENSOR_Y = 4;

    @Override
    public int getValues(SlideView view, int tweenType, float[] returnValues) {
        // Every known type reports a single value. An unknown type trips the assert when
        // assertions are enabled and otherwise returns -1.
        int values = 1;

        switch (tweenType) {
            case POSITION_Z:
                returnValues[0] = view.eyeZOffset;
                break;
            case POSITION_X:
                returnValues[0] = view.eyeX;
                break;
            case SENSOR_X:
                returnValues[0] = view.sensorOffsetX;
                break;
            case SENSOR_Y:
                returnValues[0] = view.sensorOffsetY;
                break;
            default:
                assert false;
                values = -1;
                break;
        }

        return values;
    }

    @Override
    public void setValues(SlideView view, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                view.eyeX = newValues[0];
                break;
            case POSITION_Z:
                view.eyeZOffset = newValues[0];
                break;
            case SENSOR_X:
                view.sensorOffsetX = newValues[0];
                break;
            case SENSOR_Y:
                view.sensorOffsetY = newValues[0];
                break;
            // When assertions are off, an unknown type leaves the view unchanged.
            default:
                assert false;
                break;
        }
    }

}
