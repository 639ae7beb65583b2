package com.mivavik.worldlw.utils;

public class Easer {
    private double startTime;
    private float startVal;
    private float endVal;
    private double duration;
    public float value;
    private boolean isStarted = false;
    private TweenAccessor tweenAccessor;

    //Tween accessor.
    public interface TweenAccessor{
        void onUpdateValue(float value);
    }

    public void setTweenAccessor(TweenAccessor accessor){
        this.tweenAccessor = accessor;
    }

    //Call in update loop to update animation.
    public void update(double deltaTime){
        if(tweenAccessor != null) {
            // Does nothing until tween() is called and an accessor is set.
            if (isStarted && startTime <= duration) {
                // Exponential ease-out. At half the duration the factor is 1 - 2^-5 ≈ 0.969. At
                // the end it is 1 - 2^-10 ≈ 0.999, so the value stops just short of endVal.
                value = (float) (startVal + (endVal - startVal) * (1 - Math.pow(2, -10 * startTime / duration)));
                startTime += deltaTime;
                if (startTime >= duration) {
                    isStarted = false;
                }
                tweenAccessor.onUpdateValue(value);
            }
        }
    }

    //Use to start animation.
    public void tween(float startval, float endval, double duration){
        // Callers pass the value the eased field holds now, so a new tween continues from there.
        this.startVal = startval;
        this.endVal = endval;
        this.duration = duration;
        this.startTime = 0;
        isStarted = true;
    }
}
