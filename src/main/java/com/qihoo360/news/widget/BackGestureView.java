/*
 * Layout that watches its touch stream for a fast rightward swipe and then calls a FinishListener,
 * whose default calls onBackPressed on the hosting Activity. dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent each run the same check, sharing one VelocityTracker and
 * the startX/startY recorded on ACTION_DOWN. On ACTION_UP or ACTION_CANCEL the swipe counts when
 * three things hold: the net move is more than twice as wide as it is tall, the horizontal speed
 * exceeds 1000 px/s, and that speed is more than twice the vertical speed. The tracker is then
 * recycled, so the next gesture starts fresh.
 */
package com.qihoo360.news.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

public class BackGestureView extends RelativeLayout {
    /**
     * Created lazily by whichever handler sees an event first, and released on UP or CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Raw screen coordinates of the last ACTION_DOWN.
     */
    private float startX,startY;
    public BackGestureView(Context context) {
        super(context);
    }

    public BackGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            boolean isHandle = false;
            if(mVelocityTracker == null){
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            // Raw coordinates keep the measurement independent of where this view sits or scrolls.
            final float x = event.getRawX();
            final float y = event.getRawY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX  = x;
                    startY = y;
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dX = x-startX;
                    float dY = y - startY;
                    // Example: a move of 300 px right and 100 px down gives 3, which passes; if dY
                    // is 0 and dX is not, the float division gives infinity, which also passes.
                    if(Math.abs(dX/dY)>2){
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // The argument 1000 puts the velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    final float yVelocity = velocityTracker.getYVelocity();
                    final float ratio = Math.abs(xVelocity/yVelocity);
                    // A positive x velocity means a swipe to the right; 1500 px/s across against
                    // 500 px/s down gives a ratio of 3 and fires.
                    if(ratio>2 && xVelocity>1000){
                        if(finishListener!=null){
                            finishListener.onfinish();
                            isHandle =true;
                        }
                    }
                    }
                    // The tracker is recycled here before super.dispatchTouchEvent runs, so the
                    // other two handlers start a new tracker for this final event.
                    if(mVelocityTracker!=null){
                        mVelocityTracker.recycle();
                        mVelocityTracker =null;
                    }
                break;
            }
            // A fired swipe consumes the event, and children never receive it.
            return isHandle ? true : super.dispatchTouchEvent(event);
        }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Starts from the RelativeLayout result and turns true only when the swipe fires, which
    	// takes the rest of the gesture from the children.
    	boolean isHandle = super.onInterceptTouchEvent(ev);
    	if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getRawX();
		final float y = ev.getRawY();
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX  = x;
				startY = y;
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dX = x-startX;
				float dY = y - startY;
			    if(Math.abs(dX/dY)>2){
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					float xVelocity = velocityTracker.getXVelocity();
					final float yVelocity = velocityTracker.getYVelocity();
					final float ratio = Math.abs(xVelocity/yVelocity);
					if(ratio>2 && xVelocity>1000){
							if(finishListener!=null){
								finishListener.onfinish();
								isHandle =true;
							}
						}
			    	}
			    if(mVelocityTracker!=null){
			    	mVelocityTracker.recycle();
			    	mVelocityTracker =null;
			    }
			    break;
			}
		return isHandle;
    }
    /**
     * Returns true for every event, so this view keeps receiving MOVE and UP after it claims DOWN;
     * unlike the other two handlers, a fired swipe does not change the result.
     */
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getRawX();
		final float y = ev.getRawY();
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX  = x;
				startY = y;
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dX = x-startX;
				float dY = y - startY;
			    if(Math.abs(dX/dY)>2){
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					float xVelocity = velocityTracker.getXVelocity();
					final float yVelocity = velocityTracker.getYVelocity();
					final float ratio = Math.abs(xVelocity/yVelocity);
					if(ratio>2 && xVelocity>1000){
							if(finishListener!=null){
								finishListener.onfinish();
							}
						}
			    	}
			    if(mVelocityTracker!=null){
			    	mVelocityTracker.recycle();
			    	mVelocityTracker =null;
			    }
			break;
		}
		return true;
	}
    public interface FinishListener{
    	void onfinish();
    }
    /**
     * This is the default action; setFinishListener replaces it, and passing null turns the swipe
     * off because each handler checks for null.
     */
    private FinishListener finishListener = new FinishListener() {
        @Override
        public void onfinish() {
            Context context = getContext();
            // Outside an Activity context nothing happens.
            if(context instanceof Activity){
                ((Activity)context).onBackPressed();
            }
        }
    };
    public void setFinishListener(FinishListener finishListener) {
    	this.finishListener = finishListener;
    }
}
