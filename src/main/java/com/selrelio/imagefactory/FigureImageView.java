/*
 * A drawing view that shows a background bitmap with a cache bitmap on top, which gestures paint
 * into through mCanvas. A touch down builds an action for the current tool (pen, eraser, placed
 * small picture or style bitmap). That action gets mCanvas on each move and is appended to
 * actionList on release. Undo and redo rebuild the cache from blank by replaying actionList in
 * order, moving the newest entry between actionList and actionCancelList. save_action and redo_all
 * keep per-picture copies of both lists, indexed by pic_id. saveBitmap2file merges the background
 * and the drawing into a JPEG.
 */
package com.selrelio.imagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.selrelio.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FigureImageView extends View {

	public static String TAG = "info";

	/**
	 * Draws into cacheBitmap; undo and redo point it at a fresh cacheBitmap with setBitmap instead
	 * of creating a new Canvas.
	 */
	Canvas mCanvas;
	private int pic_id;
	Paint paint;
	private Bitmap.Config defaultpix = Bitmap.Config.ARGB_8888;
	int defaultColor = Color.parseColor("#C9DDFE");

	/**
	 * One slot per picture, indexed by pic_id, each starting as null; the constructor creates
	 * exactly five, so pic_id must stay in 0..4 for save_action and redo_all.
	 */
	List<List<Action>> ActionStore = new ArrayList<List<Action>>();
	List<List<Action>> ActionCancelStore = new ArrayList<List<Action>>();

	float startX;
	float startY;

	private Action curAction = null;

	int currentPaintIndex = -1;
	/**
	 * Chooses what setCurAction builds: 0 is pen, 1 is eraser, 2 is small picture and 3 is style
	 * bitmap; any other value builds nothing.
	 */
	private int currentPaintTool = 0;
	private int currentColor = Color.RED;
	private int currentSize = 10;
	Bitmap styleBitmap;
	Bitmap minBm;
	Matrix minPicMatrix;

	/**
	 * Layer of width×height pixels holding the drawing; onDraw paints it over the background, and
	 * getBitmap returns it for saving.
	 */
	Bitmap cacheBitmap;

	Bitmap backGroudBitmap = null;

	Matrix now_m;

	boolean isRun = false;

	boolean isFreeze = false;

	/**
	 * Only the AttributeSet constructor, the one layout inflation calls, sets these and builds the
	 * lists and bitmaps; the Context-only constructor leaves all of that unset.
	 */
	int width ;
	int height ;

	/**
	 * actionList holds the committed actions in drawing order; the last entry of actionCancelList
	 * is the next one redo restores.
	 */
	List<Action> actionList;
	List<Action> actionCancelList;

	public FigureImageView(Context context) {
		super(context);
	}

	public FigureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = ImageFilterActivity.ScreenWidth;
		height = ImageFilterActivity.ScreenHeight;
		setFocusable(true);
		int i;
		// Inserting null five times gives lists of size 5, so the later set(pic_id, ...) calls
		// replace a slot instead of throwing.
		for (i = 0; i < 5; i++) {
			ActionStore.add(0, null);
			ActionCancelStore.add(0, null);
		}
		actionList = new ArrayList<Action>();
		actionCancelList = new ArrayList<Action>();
		init();
	}

	public void setPic_id(int Pic_id) {
		this.pic_id = Pic_id;
	}

	/**
	 * Restores the saved lists for pic_id and replays them through redo(true), which replays
	 * actionList as saved. An out-of-range pic_id throws inside the try and is only logged.
	 */
	public void redo_all() {
		try {
			actionList.clear();
			actionCancelList.clear();
			int step_num;
			if (ActionStore.get(pic_id) != null) {
				step_num = ActionStore.get(pic_id).size();

				L.e("REDO 图片动作数为 " + step_num + "图片ID =" + pic_id);
				if (step_num > 0) {
					actionList.addAll(ActionStore.get(pic_id));
					actionCancelList.addAll(ActionCancelStore.get(pic_id));
					redo(true);
				} else {
					L.e("图片动作数为0");
				}
			}

		} catch (Exception e) {
			L.e("无图片动作");
		}
	}

	/**
	 * Snapshots the live lists into the slots for pic_id. When no action exists, the snapshot for
	 * pic_id is dropped.
	 */
	public void save_action() {
		List<Action> temp_act = new ArrayList<Action>();
		List<Action> temp_can_act = new ArrayList<Action>();
		int step_num = actionList.size();
		int cancel_num = actionCancelList.size();
		L.e("图片动作数为" + step_num + " 取消动作数为" + cancel_num);
		if (step_num > 0) {
			temp_act.addAll(actionList);
			ActionStore.set(pic_id, temp_act);

			temp_can_act.addAll(actionCancelList);
			// redo(true) returns early when the cancel list is empty, so one entry (curAction,
			// null once a gesture has finished) is stored to let redo_all replay this picture.
			if (temp_can_act.size() < 1) {
				temp_can_act.add(curAction);
			}
			ActionCancelStore.set(pic_id, temp_can_act);
		} else {
			L.e("图片动作数为0");
			ActionStore.set(pic_id, null);
		}
	}

	public int getPic_id() {
		return pic_id;
	}
	
	public void setSize(int size) {
		currentSize = size;
	}

	public void setColor(int color) {
		currentColor = color;
	}

	public List<Action> GetActionList() {
		return actionList;
	}

	public void SetActionList(List<Action> List) {
		actionList = List;
	}

	/**
	 * Allocates the background and cache bitmaps at the screen size. If creation throws, any
	 * bitmap already made is recycled and nulled before mCanvas is built on cacheBitmap.
	 */
	void init() {
		L.e("初始化画板");
		try {
			backGroudBitmap = Bitmap.createBitmap(width, height,
					defaultpix);
			cacheBitmap = Bitmap.createBitmap(width, height, defaultpix);
		} catch (Exception e) {
			if (backGroudBitmap != null && !backGroudBitmap.isRecycled()) {
				backGroudBitmap.recycle();
				backGroudBitmap = null;
			}
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
				cacheBitmap = null;
			}
			System.gc();
		}

		mCanvas = new Canvas(cacheBitmap);
		// The filter clears no flags and sets antialiasing and bitmap filtering for everything
		// drawn through mCanvas.
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

	}

	/**
	 * Down starts an action for the current tool. Move extends it on mCanvas. Up appends it to
	 * actionList. Returning true keeps the later events of the gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float mX = event.getX();
		float mY = event.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			setCurAction(mX, mY);
			// Starting a new stroke discards the redo history, so redo can't bring back undone
			// steps after fresh drawing.
			actionCancelList = new ArrayList<Action>();
			this.postInvalidate();
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (curAction != null) {
				curAction.move(mX, mY, mCanvas);
			}
			this.postInvalidate();
		}
		// When no action was built, for example tool 3 without a style bitmap, the release records
		// nothing and the index doesn't advance.
		if (action == MotionEvent.ACTION_UP && curAction != null) {
			actionList.add(curAction);
			currentPaintIndex++;
			curAction = null;
			this.postInvalidate();
		}
		return true;
	}

	/**
	 * Stores the bitmap that BitmapUtil.casualStroke builds from the drawable and color, and
	 * switches to tool 3 so the next touch down creates a MyPic.
	 */
	public void setStyleBm(int drawableId, int color) {
		styleBitmap = BitmapUtil.casualStroke(getContext(), drawableId, color);


		currentPaintTool = 3;
	}

	/**
	 * Pen and eraser each get a new Paint, so earlier actions keep their own color and width when
	 * undo and redo replay them.
	 */
	private void setCurAction(float mX, float mY) {
		switch (currentPaintTool) {
		case 0:
			paint = new Paint();
			paint.setColor(currentColor);
			paint.setStrokeWidth(currentSize);
			curAction = new MyPath(mX, mY, paint);
			break;
		case 1:
			paint = new Paint();
			paint.setStrokeWidth(currentSize);
			curAction = new MyEraser(mX, mY, paint);
			break;
		// Needs minBm and minPicMatrix from drawMinPic. The bitmap is copied so the action keeps
		// its own pixels and is drawn at once.
		case 2:

			Bitmap nowmin = minBm.copy(defaultpix, false);
			curAction = new MyMinPic(minPicMatrix, nowmin);
			curAction.draw(mCanvas);
			L.e("画小图片");
			break;
		// A null styleBitmap falls through to default and leaves curAction unchanged.
		case 3:
			if (styleBitmap != null) {
				curAction = new MyPic(styleBitmap, mX, mY, mCanvas);
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Commits a placed picture in a single call: it switches to tool 2, builds and draws the
	 * action, appends it and resets the tool to pen. A null bitmap changes nothing.
	 */
	public void drawMinPic(Matrix m, Bitmap b) {
		if (b == null) {
			return;
		} else {
			L.e("确认放置小图");
			this.minBm = b;
			this.minPicMatrix = m;
			currentPaintTool = 2;
			setCurAction(0, 0);

			actionList.add(curAction);
			curAction = null;
			currentPaintTool = 0;
			this.postInvalidate();
		}
	}


	/**
	 * trX centres a narrower bitmap horizontally. For example, a bitmap 600 wide on a 1080 screen
	 * gives trX = 240, and a bitmap 800 high on a 1920 screen gives a vertical offset of 960 - 400
	 * = 560. A bitmap at least as wide as the screen gets trX = 0.
	 */
	public Bitmap FitTheScreenSizeImage(Bitmap bm, int ScreenWidth,
			int ScreenHeight) {
		Matrix matrix = new Matrix();
		L.e("设置背景图片 屏幕宽度 =" + width + "屏幕高度 =" + height + "图片宽度="
				+ bm.getWidth() + "图片高度=" + bm.getHeight());
		int trX = 0;
		if (bm.getWidth() < ScreenWidth) {
			trX = (ScreenWidth - bm.getWidth()) / 2;
			L.e("trX" + trX);
		}

		matrix.postTranslate(trX, ScreenHeight / 2 - bm.getHeight() / 2);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);
	}


	/**
	 * A null bitmap returns false and changes nothing. clear() runs first because it nulls
	 * backGroudBitmap; the new background is assigned after it.
	 */
	public boolean setBgBitmap(Bitmap bm) {
		boolean isSuc = false;

		if (bm != null) {
			try {
				clear();
				backGroudBitmap = bm;
				this.postInvalidate();
				isSuc = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}

	public Bitmap getbgBitmap() {
		return backGroudBitmap;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			isFreeze = true;
			Log.e("info", "noWindowFocus..");
		} else {
			Log.e("info", "hasWindowFocus");
			isFreeze = false;

		}
		super.onWindowFocusChanged(hasWindowFocus);
	}


	@Override
	public void onDraw(Canvas mCanvas) {

		// The background is centred horizontally against width and placed a quarter of the spare
		// view height down. For example, a view 1600 high and a bitmap 800 high gives y = 200. The
		// cache is drawn at the origin on top, and toConformBitmap reverses these same offsets.
		if (backGroudBitmap != null) {
			int bitmapWidth = backGroudBitmap.getWidth();
			int bitmapHeight = backGroudBitmap.getHeight();
			mCanvas.drawBitmap(backGroudBitmap, (width - bitmapWidth) / 2,
					 (getHeight() - bitmapHeight) /4, null);
		}
		mCanvas.drawBitmap(cacheBitmap, 0, 0, null);
	}

	/**
	 * Swaps in a blank cacheBitmap, moves the newest action to actionCancelList, then replays the
	 * rest by type: paths with their own paints, small pictures at their matrices, and style
	 * bitmaps at each stored coordinate. For example, [A, B, C] leaves C to redo and redraws A and
	 * B. With an empty list the result is just a blank layer.
	 */
	public void undo() {
		try {
			cacheBitmap = Bitmap.createBitmap(width, height, defaultpix);
			mCanvas.setBitmap(cacheBitmap);
			if (actionList != null && actionList.size() > 0) {

				Action action = actionList.get(actionList.size() - 1);
				actionCancelList.add(action);
				actionList.remove(action);
				Iterator<Action> iter = actionList.iterator();
				while (iter.hasNext()) {
					Action a = iter.next();
					if (a instanceof MyPath) {
						MyPath mp = (MyPath) a;
						mCanvas.drawPath(mp.path, mp.paint);
					}
					if (a instanceof MyEraser) {
						MyEraser me = (MyEraser) a;
						mCanvas.drawPath(me.path, me.paint);
					}
					if (a instanceof MyMinPic) {
						MyMinPic mm = (MyMinPic) a;
						mCanvas.drawBitmap(mm.bm, mm.m, null);
					}
					if (a instanceof MyPic) {
						MyPic mp = (MyPic) a;
						List<PicCoordinate> arr = mp.cos;
						Iterator<PicCoordinate> ite = arr.iterator();
						while (ite.hasNext()) {
							PicCoordinate p = ite.next();
							float x = p.x;
							float y = p.y;
							mCanvas.drawBitmap(mp.bm, x, y, null);
						}
					}
				}
			}
			this.postInvalidate();
		}
		catch (Exception e) {
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
				cacheBitmap = null;
				System.gc();
			}
		}
	}

	/**
	 * Mirror of undo: moves the newest cancel entry back onto actionList and replays everything
	 * onto a fresh layer. With robot (redo_all) nothing is moved; actionList is only replayed.
	 */
	public void redo(boolean robot) {
		// Returning here leaves the current drawing untouched when nothing has been undone.
		if (actionCancelList.size() < 1) {
			L.e("无取消笔画");
			return;

		} else {
			try {
				cacheBitmap = Bitmap.createBitmap(width, height,
						defaultpix);
				mCanvas.setBitmap(cacheBitmap);
			} catch (Exception e) {
				if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
					cacheBitmap.recycle();
					cacheBitmap = null;
					System.gc();
				}
			}
			if (actionCancelList != null && actionCancelList.size() > 0) {

				// For example, with actionList [A] and cancel list [B, C], C moves back and A, C
				// are redrawn.
				if (!robot) {
					Action action = actionCancelList.get(actionCancelList.size() - 1);
					actionList.add(action);
					actionCancelList.remove(action);
				}
				L.e("重绘");
				Iterator<Action> iter = actionList.iterator();
				while (iter.hasNext()) {
					Action a = iter.next();
					if (a instanceof MyPath) {
						MyPath mp = (MyPath) a;
						L.e("画线段");
						mCanvas.drawPath(mp.path, mp.paint);
					}
					if (a instanceof MyEraser) {
						MyEraser me = (MyEraser) a;
						L.e("画线段2");
						mCanvas.drawPath(me.path, me.paint);
					}
					if (a instanceof MyMinPic) {
						L.e("画小图");
						MyMinPic mm = (MyMinPic) a;
						mCanvas.drawBitmap(mm.bm, mm.m, null);
					}
					if (a instanceof MyPic) {
						L.e("画图片");
						MyPic mp = (MyPic) a;
						List<PicCoordinate> arr = mp.cos;
						Iterator<PicCoordinate> ite = arr.iterator();
						while (ite.hasNext()) {
							PicCoordinate p = ite.next();
							float x = p.x;
							float y = p.y;
							mCanvas.drawBitmap(mp.bm, x, y, null);
						}
					}
				}
			} else
				L.e("无取消笔画");
			this.postInvalidate();
		}
	}

	/**
	 * Both lists are emptied before undo(), so undo() only installs a blank cacheBitmap. The
	 * background is then dropped as well.
	 */
	public void clear() {
		if (actionList != null) {
			actionList.clear();
		}
		if (actionCancelList != null) {
			actionCancelList.clear();
		}

		undo();
		backGroudBitmap = null;
		mCanvas.drawColor(getResources().getColor(R.color.transparent));
		this.postInvalidate();
	}

 

	public Bitmap getBitmap() {
		return cacheBitmap;
	}

	/**
	 * Without a background the merged bitmap is null, so no image is produced. The compress call
	 * throws inside saveBitmap's try, which catches it, and the path is still returned.
	 */
	public String saveBitmap2file() {
		Bitmap bm = toConformBitmap(backGroudBitmap, getBitmap());
		return saveBitmap(bm);
	}

	/**
	 * The output has the background's size. The drawing is shifted by the negative of onDraw's
	 * background offset, so each stroke lands on the same background pixel as on screen; for
	 * example, width 1080 and a background 600 wide shift the drawing by -240 in x.
	 */
	private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {

		Bitmap newbmp;
		if (background == null) {
			newbmp = null;
		} else {
			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();
			int fgWidth = foreground.getWidth();
			int fgHeight = foreground.getHeight();
			L.e("背景图片宽" + bgWidth + "高" + bgHeight);
			L.e("涂鸦图片宽" + fgWidth + "高" + fgHeight);

			newbmp = Bitmap.createBitmap(bgWidth, bgHeight, defaultpix);
			Canvas cv = new Canvas(newbmp);
			cv.drawBitmap(background, 0, 0, null);
			cv.drawBitmap(foreground, 0 - (width - bgWidth) / 2,
					0 - (getHeight() - bgHeight) / 4, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newbmp;
	}

	/**
	 * Writes a JPEG at quality 80 to DEFAULT_SAVE_PATH/Review/ named account_picid_timestamp.jpg.
	 * The path is returned even when writing fails.
	 */
	private String saveBitmap(Bitmap bitmap) {
		String user_acc = PreVals.getString(getContext(), "account", "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String timestep = formatter.format(curDate);
		String imagePath = PreConf.DEFAULT_SAVE_PATH + "/Review/";
		File dir = new File(imagePath);
		if (!dir.exists())
			dir.mkdirs();
		String savefile = imagePath + user_acc + "_" + pic_id + "_" + timestep
				+ ".jpg";

		File filepath = new File(imagePath);
		if (!filepath.exists()) {
			filepath.mkdir();
		}

		try {
			FileOutputStream out = new FileOutputStream(savefile);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savefile;
	}

	/**
	 * Like setPen, this only takes effect at the next touch down.
	 */
	public void setEraser() {
		currentPaintTool = 1;
	}

	public void setPen() {
		currentPaintTool = 0;
	}

}
