/*
 * Draws a three-column picker for nested place names and keeps one selected row per column. The
 * first column lists the names added with addLocation2. The second lists map_data2's entries for
 * the selected first name, and the third lists map_data3's entries for the selected second name.
 * Each column has its own vertical offset and highlight index. A touch down picks the column by x,
 * drags and flings move that column, and a tap without dragging selects a row and resets the
 * columns to its right.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.xl.game.tool.DisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

public class LocationSelectView extends View {
	private static final String TAG = "LocationSelectLayout";

	public LocationSelectView(Context context) {
		this(context,null);
	}
	public LocationSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView() {
		map_data2=new HashMap<String, ArrayList<String>>();
		map_data3=new HashMap<String, ArrayList<String>>();
		list_locations =new ArrayList<String>();
		
		try {
			// The asset is decoded and copied into a mutable ARGB_8888 bitmap. If it can't be
			// opened, the exception is only printed and bitmap_yes stays null.
			bitmap_yes= BitmapFactory.decodeStream(getResources().getAssets().open("check_yellow.png")).copy(Bitmap.Config.ARGB_8888, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		third_highlight_point=0;
		
		paint_text=new TextPaint();
		paint_text.setAntiAlias(true);
		paint_text.setTextSize(DisplayUtil.sp2px(getContext(), 16));
		paint_text.setColor(0xff202020);
		paint_text.setTextAlign(Paint.Align.CENTER);
		
		paint_highlight=new Paint();
		paint_highlight.setColor(0xff60a0f0);
		paint_highlight.setAntiAlias(true);
		
		paint_highlight_background =new Paint();
		paint_highlight_background.setColor(0xffffffff);
		paint_highlight_background.setAntiAlias(true);
		
		highlight_size= DisplayUtil.dip2px(getContext(), 4);
		// All rows in all three columns are 48dp tall. Scroll bounds, hit testing and the jump in
		// onDraw all multiply or divide by this size.
		item_size= DisplayUtil.dip2px(getContext(), 48);
		init(getContext());
	}
	Bitmap bitmap_yes;
	int item_size;

	
	public void init(Context context){
		mScroller = new OverScroller(context);
		mVelocityTracker=VelocityTracker.obtain();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}
	
	@Override
	public void computeScroll() {
		// While a fling runs, the scroller's y, which counts up from 0, is negated back into a
		// column offset and passed to scrollTo. postInvalidate triggers another draw, and that
		// draw calls computeScroll again.
		if (mScroller.computeScrollOffset()) {
			int oldX = getscrollx();
			int oldY = getscrolly();
			int x = -mScroller.getCurrX();
			int y = -mScroller.getCurrY();
		    Log.i(TAG, "computeScroll: 现在滚动的位置"+y);
			int clampedX = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), getWidth());
            int clampedY = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), getItemHeight(scroll_posion));
			if ((clampedX != oldX) || (clampedY != oldY)) {
				scrollTo(clampedX, clampedY);
			}
			
			postInvalidate();
		}
	}
	private int clamp(int n, int my, int child) {
        return n;
    }
	@Override
	public void scrollTo(int x, int y) {
		if(scroll_posion==0){
			firstScrollY=y;
		}
		if(scroll_posion==1){
			secondScrollY=y;
		}
	}
	/**
	 * Returns a column's content height: the row count times item_size, or 0 when the list is
	 * missing. The second column depends on the first highlight, and the third on both highlights.
	 * Example: 12 rows of 144px give 1728.
	 */
	int getItemHeight(int posion){
		if(posion==0){
			return item_size*list_locations.size();
		}
		if(posion==1){
			ArrayList<String> list=map_data2.get(list_locations.get(first_highlight_point));
			if(list!=null){
				return item_size*list.size();
			}
		}
		if(posion==2){
			ArrayList<String> list=map_data2.get(list_locations.get(first_highlight_point));
			list=map_data3.get(list.get(second_highlight_point));
			if(list!=null){
				return item_size*list.size();
			}
		}
		return 0;
	}
	private int getscrollx(){
		if(scroll_posion==0){
			return 0;
		}
		if(scroll_posion==1){
			return getWidth()/3;
		}
		if(scroll_posion==2){
			return (getWidth()/3)*2;
		}
		
		return 0;
	}

	private int getscrolly(){
		if(scroll_posion==0){
			return firstScrollY;
		}
		if(scroll_posion==1){
			return secondScrollY;
		}
		if(scroll_posion==2){
			return thirdScrollY;
		}
		return 0;
	}
	
	/**
	 * Scroller coordinates are the negated offsets. x is pinned to 0, and y may run from 0 up to
	 * the amount by which the content is taller than the view. Example: 1000px of rows in a 400px
	 * view allows 0 to 600, which means offsets 0 down to -600.
	 */
	public void fling(int velocityX, int velocityY) {
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		final int bottom = getItemHeight(scroll_posion);
		mScroller.fling(-getscrollx(), -getscrolly(), velocityX, velocityY, 0, 0, 0, Math.max(0, bottom - height));
		invalidate();
	}
	int scroll_posion;//用来标记现在要滑动的是哪级
	int second_highlight_point;
	ArrayList<String> list_locations;
	/**
	 * map_data2 is keyed by first-level name and map_data3 by second-level name. The lists are
	 * stored as passed.
	 */
	HashMap<String, ArrayList<String>> map_data2,map_data3;
	int first_highlight_point;
	/**添加一级地区及其二级列表*/
	public void addLocation2(String location,ArrayList<String> list){
		// Adding a name again moves it to the end and replaces its second-level list: [A, B, C]
		// with B re-added becomes [A, C, B]. The highlight indexes are not adjusted.
		if(list_locations.contains(location)){
			list_locations.remove(location);
		}
		list_locations.add(location);
		map_data2.put(location, list);
	}
	public void addLocation3(String location,ArrayList<String> list){
		// The key is the second-level name alone, so equal second-level names under different
		// first-level names share one third-level list.
		map_data3.put(location, list);
	}
	/**
	 * Only the first-level names are dropped; map_data2 and map_data3 keep their entries. The
	 * highlights go back to the first rows.
	 */
	public void clear(){
		list_locations.clear();
		first_highlight_point=0;
		second_highlight_point=0;
		third_highlight_point=0;
	}
	boolean isSetPoint;
	/**
	 * Expects "first-second-third", where the trailing parts may be left off. A found first-level
	 * name puts the second and third index back to 0; a name that isn't found leaves that index
	 * unchanged. The third part is looked up in map_data3 under arr[1].
	 * isSetPoint makes the next onDraw scroll the highlighted rows into view.
	 */
	public void setLocation(String string) {
		if(string==null){
			return;
		}
		try {
			String [] arr=string.split("-");
			if(arr.length>=1 && list_locations !=null){
				// Each loop scans every entry without stopping, so with duplicate names the last
				// match wins.
				for (int i = 0; i < list_locations.size(); i++) {
					if(list_locations.get(i).equals(arr[0])){
						first_highlight_point=i;
						second_highlight_point=0;
						third_highlight_point=0;
					}
				}
			}
			
			if(arr.length>=2){
				ArrayList<String > arrayList=map_data2.get(arr[0]);
				if(arrayList!=null){
					for (int i = 0; i < arrayList.size(); i++) {
						if(arrayList.get(i).equals(arr[1])){
							second_highlight_point=i;
						}
					}
				}
			}
			
			if(arr.length>=3){
				ArrayList<String> arrayList=map_data3.get(arr[1]);
				if(arrayList!=null){
					for (int i = 0; i < arrayList.size(); i++) {
						if(arrayList.get(i).equals(arr[2])){
							third_highlight_point=i;
						}
					}
				}
			}
			isSetPoint=true;
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
			return;
		}
		invalidate();
	}
	/**
	 * The y values are 0 or negative, where -n means the column's rows are moved n pixels up. The
	 * x values are the column left edges set in onLayout.
	 */
	int firstScrollY;
	int firstScrollX;
	int secondScrollY;
	int secondScrollX;
	int thirdScrollY;
	int thirdScrollX;
	/**
	 * Builds "first-second" from the highlights and adds "-third" only when a third-level entry
	 * exists and isn't "...". list_locations must not be empty.
	 */
	public String getText(){
		String s0=list_locations.get(first_highlight_point);
		StringBuffer buffer=new StringBuffer();

		String s1=null,s2=null;

		ArrayList<String> list2=map_data2.get(s0);
		if(list2!= null){
			//检查second
			s1=list2.get(second_highlight_point);
			ArrayList<String> list3=map_data3.get(s1);
			if(list3!=null){
				//检查third
				s2=list3.get(third_highlight_point);
			}
		}
		buffer.append(s0);
		buffer.append("-");
		buffer.append(s1);
		
		if (s2 != null && !s2.equals("...")){
			buffer.append("-"); 
			buffer.append(s2);
		}
		
		return buffer.toString();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Columns start at integer thirds of the width. A 1000px width gives edges 0, 333 and 666,
		// and each column is drawn 333px wide.
		int width=right-left;
		firstScrollX=0;
		secondScrollX = width / 3;
		thirdScrollX = secondScrollX *2;
	}
	float lastX,lastY;
	Paint paint_text;
	Paint paint_highlight;
	Paint paint_highlight_background;
	int highlight_size;//高亮的宽度
	int third_highlight_point;
	private Rect createRect(int x, int y, int w, int h) {
		return new Rect(x, y, x + w, y + h);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing to draw before the first-level names are added (or after clear()).
		if(list_locations.size()==0){
			return;
		}
		// After setLocation, a highlighted row whose index is at least the number of rows that fit
		// is moved toward the top: index times item_size is subtracted from that column's offset.
		// The offset is then limited so the last row doesn't rise above the bottom. Example: 400px
		// view, 100px rows, 10 rows: index 9 gives -900, which is limited to -600.
		if(isSetPoint){
			final int maxscrollY = getHeight();
			if( first_highlight_point >=  maxscrollY/ item_size){
				firstScrollY-= first_highlight_point *item_size;
			}
			if(second_highlight_point>= maxscrollY/ item_size){
				secondScrollY-= second_highlight_point *item_size;
			}
			if(third_highlight_point>= maxscrollY/item_size){
				thirdScrollY-= third_highlight_point *item_size;
			}
			
			// These assignments let getItemHeight measure each column. scroll_posion stays at 2
			// until the next touch down.
			scroll_posion=0;
			if(getItemHeight(scroll_posion)> getHeight()){
				if(firstScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					firstScrollY=-(getItemHeight(scroll_posion)-getHeight());
				}
			}
			scroll_posion=1;
			if(getItemHeight(scroll_posion)> getHeight()){
				if(secondScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					secondScrollY=-(getItemHeight(scroll_posion)-getHeight());
				}
			}
			scroll_posion=2;
			if(getItemHeight(scroll_posion)> getHeight()){
				if(thirdScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					thirdScrollY = -(getItemHeight(scroll_posion)-getHeight());
				}
			}
			isSetPoint =false;
		}
		int width=secondScrollX-firstScrollX;
		for (int i = 0; i < list_locations.size(); i++) {
			// The highlighted row gets the background paint across the column, plus a bar
			// highlight_size wide at the left edge, as tall as the text and centred in the row.
			if(first_highlight_point ==i){
				//绘制背景
				canvas.drawRect((firstScrollX),firstScrollY+item_size*i,width, firstScrollY+item_size*i+item_size, paint_highlight_background);
				//绘制高亮
				canvas.drawRect(firstScrollX, firstScrollY+item_size*i+(item_size-paint_text.getTextSize())/2f,highlight_size, firstScrollY+item_size*i+(item_size-paint_text.getTextSize())/2f+paint_text.getTextSize(), paint_highlight);
			}
			//绘制文字
			String text = list_locations.get(i);
			// The text is centred on the column's middle. Its baseline sits half a text size below
			// the row's middle, raised by a tenth of the text size.
			canvas.drawText(text, width/2,firstScrollY+item_size*i+(item_size/2)-paint_text.getTextSize()*1f/10+paint_text.getTextSize()/2, paint_text);
			
		}
//		绘制二级列表
		ArrayList<String> arrayList = map_data2.get(list_locations.get(first_highlight_point));
		// 绘制背景
		canvas.drawRect(secondScrollX, 0, (secondScrollX)+width,
				getHeight(), paint_highlight_background);
		
		// The second column repeats the first column's row drawing, shifted by secondScrollX and
		// secondScrollY, over a full-height background.
		for (int i = 0;i<arrayList.size();i++) {
			if (second_highlight_point == i) {
				// 绘制高亮背景
				canvas.drawRect(secondScrollX, secondScrollY + item_size * i,
						(secondScrollX) + width, secondScrollY + item_size * i
								+ item_size, paint_highlight_background);
				// 绘制高亮
				canvas.drawRect(
						secondScrollX,
						secondScrollY + item_size * i + (item_size - paint_text.getTextSize())/ 2f,
						(secondScrollX) + highlight_size, secondScrollY+ item_size * i + (item_size - paint_text.getTextSize()) / 2f+ paint_text.getTextSize(), paint_highlight);
			}
			// 绘制文字
			String text = arrayList.get(i);
			canvas.drawText(
					text,
					secondScrollX + width / 2,
					secondScrollY + item_size * i + (item_size / 2)
							- paint_text.getTextSize() * 1f / 10
							+ paint_text.getTextSize() / 2, paint_text);
		}
//		绘制第三级列表
		canvas.drawRect(thirdScrollX, 0, (thirdScrollX)+width, getHeight(), paint_highlight_background);
		
		Paint paint = new Paint();
		paint.setColor(0xff808080);
		canvas.drawLine(thirdScrollX, 0, thirdScrollX, getHeight(), paint);
		ArrayList<String> arrayList2 = map_data3.get(arrayList.get(second_highlight_point));
		// With no third-level list, the column shows a single "..." row. An empty stored list gets
		// "..." added to it in place, so that map_data3 entry keeps it afterwards.
		if(arrayList2==null){
			arrayList2=new ArrayList<String>();
			arrayList2.add("...");
		}
		if(arrayList2.size()==0){
			arrayList2.add("...");
		}
		for (int i = 0; i < arrayList2.size(); i++) {
			int bitmapSize=(int) paint_text.getTextSize();
			String text = arrayList2.get(i);
			int textWidth=(int) paint_text.measureText(text);
			
			// The check bitmap is one text size square and sits 6px right of the centred text. It
			// is pulled left if it would pass the right edge. Example: width 333 and text 120 give
			// a left space of 106, so x = 666 + 106 + 120 + 6 = 898.
			int spaceLeft=(width-textWidth)/2 ;
			int bitmap_x=thirdScrollX+spaceLeft + textWidth +6;
			if(bitmap_x + bitmapSize > getWidth()){
				bitmap_x=getWidth()-bitmapSize;
			}
			Rect src = new Rect(0, 0, bitmap_yes.getWidth(),bitmap_yes.getHeight());
			Rect dst = createRect(bitmap_x,(int) (thirdScrollY + item_size * i + (item_size- paint_text.getTextSize()) / 2f),
					bitmapSize, bitmapSize);
			if (third_highlight_point == i) {
				canvas.drawBitmap(bitmap_yes, src, dst, paint_highlight);
			}
			// 绘制文字
			
			canvas.drawText(
					arrayList2.get(i),
					thirdScrollX + width / 2,
					thirdScrollY + item_size * i + (item_size / 2)
							- paint_text.getTextSize() * 1f / 10
							+ paint_text.getTextSize() / 2, paint_text);
		}
	}
	
	private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;// 能够识别为滑动的最短距离

    private boolean mDragging = false; // 判断是否是属于拖动状态
    private float mLastX, mLastY; // 手指按下时的坐标

    private int mMinVelocity;// fling的最小速度
    private int mMaxVelocity;// fling的最大速度
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 如果Scroller属于非静止状态，禁止掉
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX(), y = ev.getY();
                int curX = (int) Math.abs(x - mLastX);
                int curY = (int) Math.abs(y - mLastY);
                // curX或curY大于mTouchSlop时判定为滑动
                if (curX > mTouchSlop || curY > mTouchSlop) {
                    mDragging = true;
                    mVelocityTracker.addMovement(ev);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                mVelocityTracker.clear();
                break;
            }
        }
		return true;
	}
	@Override
	public void scrollBy(int x, int y) {
		// Moves the current column by -y, then keeps the offset in range. It is 0 when the content
		// fits and never above 0. On an upward move (y > 0) it is also never below -(content
		// height - view height). Example: 1000px of rows in a 400px view, offset -550, y = 100:
		// -650 becomes -600.
		if(scroll_posion==0){
			firstScrollY-=y;
			if (getHeight() >getItemHeight(scroll_posion)) {
				firstScrollY = 0;
			}
			if(firstScrollY > 0){
				firstScrollY=0;
			}
			if(getItemHeight(scroll_posion)> getHeight()){
				if(y>0 && firstScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					firstScrollY=-(getItemHeight(scroll_posion)-getHeight());
				}
			}
		}
		if(scroll_posion==1){
			secondScrollY-=y;
			if (getHeight() > getItemHeight(scroll_posion)) {
				secondScrollY = 0;
			}
			if(secondScrollY > 0){
				secondScrollY=0;
			}
			if(getItemHeight(scroll_posion)> getHeight()){
				if(y>0 && secondScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					secondScrollY=-(getItemHeight(scroll_posion)-getHeight());
				}
			}
		}
		if(scroll_posion==2){
			thirdScrollY-=y;
			if (getHeight() > getItemHeight(scroll_posion)) {
				thirdScrollY = 0;
			}
			if(thirdScrollY > 0){
				thirdScrollY=0;
			}
			if(getItemHeight(scroll_posion)> getHeight()){
				if(y>0 && thirdScrollY < -(getItemHeight(scroll_posion)-getHeight())){
					thirdScrollY=-(getItemHeight(scroll_posion)-getHeight());
				}
			}
		}
		
		invalidate();
	}
	/**滑动后获取点击的坐标*/
	private void checkXY(int x,int y){
		if(scroll_posion==0){
			// Adds how far the column is moved up to the tap's y to find the row. Example: offset
			// -150, tap at y 70, 100px rows gives 220, which is row 2. Picking a first-level row
			// resets the second and third selections and offsets; a second-level row resets only
			// the third. A result of 0, or at least the content height, changes nothing.
			int touthY=-(firstScrollY) +y;
			if(touthY <  getItemHeight(scroll_posion) && touthY >0){
				first_highlight_point= touthY/ item_size;
				second_highlight_point=0;
				third_highlight_point=0;
				secondScrollY=0;
				thirdScrollY=0;
			}
		}
		if(scroll_posion==1){
			int touthY=-(secondScrollY) +y;
			if(touthY <  getItemHeight(scroll_posion) && touthY >0){
				second_highlight_point= touthY/ item_size;
				third_highlight_point=0;
				thirdScrollY=0;
			}
		}
		if(scroll_posion==2){
			int touthY=-(thirdScrollY) +y;
			if(touthY <  getItemHeight(scroll_posion) && touthY >0){
				third_highlight_point= touthY/ item_size;
			}
		}
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A fling still running belongs to the column touched before; it stops here.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                float x = ev.getX(), y = ev.getY();
                // The column for the whole gesture comes from the touch x: with a width of 900, x
                // 450 gives 450 / 300 = column 1. Returning true keeps the rest of the gesture
                // coming to this view.
                scroll_posion= ((int)x)/ (getWidth()/3);
                mLastX = x;
                mLastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float curX = ev.getX(), curY = ev.getY();
                // dx and dy are measured from the last handled position. Until the slop is passed,
                // the start point is kept, so the first scroll step includes the movement made
                // within the slop.
                float dx = mLastX - curX, dy = mLastY - curY;
                // 判定为拖动
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    if (!mDragging) {
                        mDragging = true;
                    }
                }
                // 如果是拖动状态，则滚动界面
                if (mDragging) {
                    scrollBy((int) dx, (int) dy);
                    mLastX = curX;
                    mLastY = curY;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!mDragging) {
                    checkXY((int) ev.getX(), (int) ev.getY());
                }
                mDragging = false;
                // Velocity is in pixels per second, capped at the platform maximum. A fast release
                // flings with the y velocity negated, because the scroller counts upward. A slow
                // release whose last row sits above the bottom scrolls back. Example: 1000px of
                // rows, 400px view, offset -700: 300 < 400, so scrollBy(0, 100) gives -800, which
                // is limited to -600.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityX) > mMinVelocity
                        || Math.abs(velocityY) > mMinVelocity) {
                    fling(0,-velocityY);
                }else{
                	if(getItemHeight(scroll_posion)+getscrolly() < getHeight()){
                		scrollBy(0, getHeight()- (getItemHeight(scroll_posion)+getscrolly()));
                	}
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
	}
	public void setViewColor(int color){
	}
	public void setHighLightColor(int color){
		paint_highlight.setColor(color);
	}
	public void setHighLightBackgroundColor(int color){
		paint_highlight_background.setColor(color);
	}
	public void setTextColor(int color){
		paint_text.setColor(color);
	}
	/**
	 * The size is in pixels, and item_size is not changed, so rows stay 48dp tall at any font
	 * size.
	 */
	public void setFontSize(int fontSize){
		paint_text.setTextSize(fontSize);
	}
	public void setHighLightWidth(int width){
		highlight_size=width;
	}
}
