/*
 * Tells taps, sideways swipes and vertical drags apart for a pager nested inside another scrolling
 * parent. onInterceptTouchEvent claims every event. onTouchEvent then keeps running distances from
 * the ACTION_DOWN point in shared fields and uses them on each move to decide whether the parent
 * may intercept. A registered OnSingleTouchListener gets onSingleTouchBefore on down,
 * onSingleTouchCancel on every move or cancel, and onSingleTouch on an up that travelled little
 * sideways.
 */
package com.selrelio.figure.figurelist;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrelio.util.L;

public class ChildViewPager extends FatherViewPager {
	
    /**
     * On each move, xDistance and yDistance add the offset from the down point, not the step since
     * the last move, so they grow quickly: moves at +4 px and then +6 px give 10.
     */
    private float xDistance, yDistance, xLast, yLast;
	
    PointF downP = new PointF();
    PointF curP = new PointF();

	OnSingleTouchListener onSingleTouchListener;
    
    /**
     * Set only by setFragmentNoScroll; in this class it is read only by the left-scroll log line.
     */
    boolean nofraScroll = true;  //禁止Fragment滑动
    boolean ismove = false;		//是否可以移动
    private float xScroll;
    /**
     * Set once a move counts as horizontal and cleared on ACTION_UP, so for the rest of that
     * gesture the vertical branch cannot hand events back to the parent.
     */
    private boolean nowlrscroll = false;		//当前是否是左右滑动
    
	public ChildViewPager(Context context) {
		super(context);
	}
	
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setFragmentNoScroll(boolean isOkScroll)
    {
        nofraScroll = isOkScroll;
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸或点击事件先传此
        setTouchIntercept(false);
        return true;
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:
        	// Ancestors are told not to intercept from the first event, so the parent cannot take
        	// the gesture before its direction is known.
        	getParent().requestDisallowInterceptTouchEvent(true);  
            xDistance = yDistance =0f;  
            downP.x = event.getX();  
            downP.y = event.getY();
            
            ismove = false;
            
            onSingleTouchBefore();
            break;
        case MotionEvent.ACTION_MOVE:
        	
        	final float curX = event.getX();
        	final float curY = event.getY();
        	
        	onSingleTouchCancel();
        	
        	getParent().requestDisallowInterceptTouchEvent(true);  
            xDistance += Math.abs(curX - downP.x);  
            yDistance += Math.abs(curY - downP.y);
            xScroll = curX - downP.x;
            
            
            xLast = curX;
            yLast = curY;
            
            //当左右移动距离 大于 上下移动距离时 让父View 不处理事件 （用于切换Fragment）
            if(xDistance > yDistance) {
                setTouchIntercept(false);
                
                nowlrscroll = true;
                
                if(xScroll < 0) {
                	L.e("图片滚动-左" + xScroll + "nofraScroll =" + nofraScroll);
                } else {
                	L.e("图片滚动-右" + xScroll);
                }
                
                getParent().requestDisallowInterceptTouchEvent(true);
                
                return super.onTouchEvent(event);
            } else if(yDistance - xDistance > 200 && nowlrscroll == false ) {
                //上下移动距离超出左右移动距离一定值且当前不是左右滑动时 ,允许父VIEW处理 
            	
            	 L.e("图片滚动 xDistance = " + xDistance + "图片滚动 yDistance = " + yDistance);
            	 
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
            	
            	getParent().requestDisallowInterceptTouchEvent(true);
           }

            break;

        case MotionEvent.ACTION_UP:
        	getParent().requestDisallowInterceptTouchEvent(false);
        	
        	nowlrscroll = false;
        	
        	if(ismove == false ) {
        		// A tap is an up whose accumulated horizontal distance is under 15 px, and
        		// vertical travel is ignored here. One move 12 px to the right followed by an up
        		// gives 12 and fires onSingleTouch, even though that move already sent
        		// onSingleTouchCancel.
        		if(xDistance < 15) {
        			
        			L.d("单击处理");
        			
        			onSingleTouch();
            		return super.onTouchEvent(event);
            	} else {
            		
            		L.d(" 坐标误差 " + xDistance + " 坐标误差" + yDistance);
            		
            		xDistance = 0;
            		yDistance = 0;
            		ismove = false;
            	}
        	}
        	
        	
        	break;
        case MotionEvent.ACTION_CANCEL:
        	// A cancelled gesture clears the distances and releases the parent, but it leaves
        	// nowlrscroll as it was.
        	xDistance = 0;
    		yDistance = 0;
    		ismove = false;
    		
    		onSingleTouchCancel();
    		
    		getParent().requestDisallowInterceptTouchEvent(false);
    		
            break;
        }
		
	    return super.onTouchEvent(event);
	}
	
	
	/**单击事件发生之前的操作*/
	public void onSingleTouchBefore() {
		if(onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouchBefore();
	}
	
	/**单击事件被取消或重新开始其它事件*/
	public void onSingleTouchCancel() {
		if(onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouchCancel();
	}
	
	/**单击事件被获得*/
	public void onSingleTouch() {
		if(onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch();
	}
	
	
		
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	public interface OnSingleTouchListener {
		public void onSingleTouch();
		public void onSingleTouchBefore();
		public void onSingleTouchCancel();
	}
	

}
