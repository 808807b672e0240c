package com.qihoo360.news.widget.image;

public class TouchImageViewAnimation {
    /**
     * 三种动画类型
     */
    public static final int SCALE_TRANSLATE=1;
    public static final int SCALE=2;
    public static final int TRANSLATE=3;

    private float curScale;
    private float srcScale; //开始动画前的Scale
    private float dstScale;

    private float curX;
    private float curY;
    private float srcTranX;
    private float srcTranY;
    private float dstTranX;
    private float dstTranY;//动画的停驻点

    private long startTime;
    private long curTime;
    private long duration;//动画播放的时间间隔

    private int animationType;


    /**
     * 默认的程序压入
     */
    public TouchImageViewAnimation() {
        this.animationType = SCALE_TRANSLATE;
        this.startTime = System.currentTimeMillis();
        this.curTime = System.currentTimeMillis();
        this.duration = 400;
    }

    /**
     *
     * @param animationFlag 随意传个非0值
     */
    public TouchImageViewAnimation(float srcScale, float dstScale, int animationFlag) {
        this.animationType = SCALE;
        this.startTime = System.currentTimeMillis();
        this.curTime = System.currentTimeMillis();
        this.duration = 400;

        this.srcScale = srcScale;
        this.dstScale = dstScale;
    }

    public TouchImageViewAnimation(float dstPovitX, float dstPovitY) {
        this.animationType = TRANSLATE;
        this.startTime = System.currentTimeMillis();
        this.curTime = System.currentTimeMillis();
        this.duration = 400;

        this.dstTranX = dstPovitX;
        this.dstTranY = dstPovitY;
    }

    public TouchImageViewAnimation(float srcScale, float dstScale,
                                   float dstPovitX, float dstPovitY) {
        this.animationType = SCALE_TRANSLATE;
        this.startTime = System.currentTimeMillis();
        this.curTime = System.currentTimeMillis();
        this.duration = 400;

        this.srcScale = srcScale;
        this.dstScale = dstScale;

        this.dstTranX = dstPovitX;
        this.dstTranY = dstPovitY;
    }

    /**
     * 获取动画类型
     */
    public float getAnimationType() {
        return animationType;
    }

    /**
     * 获取动画开始事件
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取动画当前时间
     */
    public long getCurTime() {
        this.curTime = System.currentTimeMillis();
        return curTime;
    }

    /**
     * 获取动画播放间隔
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 获取动画的源缩放比例
     */
    public float getSrcScale() {
        return srcScale;
    }

    /**
     * 获取动画的目标缩放比例
     */
    public float getDstScale() {
        return dstScale;
    }

    /**
     * 获取X动画的目标偏移量
     */
    public float getDstTranX() {
        return dstTranX;
    }

    /**
     * 获取Y动画的目标偏移量
     */
    public float getDstTranY() {
        return dstTranY;
    }

    /**
     * 获取X方向动画的起始偏移量
     */
    public float getSrcTranX() {
        return srcTranX;
    }

    /**
     * 获取Y方向动画的起始偏移量
     */
    public float getSrcTranY() {
        return srcTranY;
    }

    public void setSrcTranX(float srcX) {
        this.srcTranX = srcX;
    }
    public void setSrcTranY(float srcY) {
        this.srcTranY = srcY;
    }

    /**
     * 获取当前动画X坐标
     */
    public float getCurX() {
        switch(animationType) {
            case SCALE:
                curX = 0;
                break;
            case TRANSLATE:
                curX = srcTranX + (getCurTime() - getStartTime()) * (dstTranX - srcTranX) /
                        getDuration();
                break;
            case SCALE_TRANSLATE:
            default:
                curX = (srcTranX + (getCurTime() - getStartTime() - getDuration()/2) *
                        (dstTranX - srcTranX) * 2 / getDuration());
                break;
        }
        return curX;
    }

    /**
     * 获取当前动画Y坐标
     */
    public float getCurY() {
        switch(animationType) {
            case SCALE:
                curY = 0;
                break;
            case TRANSLATE:
                curY = srcTranY + (getCurTime() - getStartTime()) * (dstTranY - srcTranY) /
                        getDuration();
                break;
            case SCALE_TRANSLATE:
            default:
                curY = (srcTranY + (getCurTime() - getStartTime() - getDuration()/2) *
                        (dstTranY - srcTranY) * 2 / getDuration());
                break;
        }
        return curY;
    }

    /**
     * 获取当前动画缩放比例
     */
    public float getCurScale() {
        switch(animationType){
            case SCALE:
                curScale = (srcScale + (getCurTime() - getStartTime()) * (dstScale - srcScale) /
                        getDuration());
                break;
            case TRANSLATE:
                curScale = 0;
                break;
            case SCALE_TRANSLATE:
            default:
                curScale = (srcScale + (getCurTime() - getStartTime()) * (dstScale - srcScale)
                        * 2 / getDuration());
        }
        return curScale;
    }

    /**
     * 动画是否在播放时间内
     */
    boolean canAnimate() {
        return (getCurTime() - getStartTime() <= getDuration());
    }

    /**
     * 缩放动画是否在规定时间内
     */
    boolean canScaleAnimate() {
        switch(animationType){
            case SCALE:
                return (getCurTime() - getStartTime() <= getDuration());
            case TRANSLATE:
                return false;
            case SCALE_TRANSLATE:
            default:
                return (getCurTime() - getStartTime() <= getDuration()/2);
        }
    }

    /**
     * 移动动画是否在规定时间内
     */
    boolean canTranslateAnimate() {
        switch(animationType){
            case SCALE:
                return false;
            case TRANSLATE:
                return (getCurTime() - getStartTime() <= getDuration());
            case SCALE_TRANSLATE:
            default:
                return (getCurTime() - getStartTime() <= getDuration());
        }
    }

}
