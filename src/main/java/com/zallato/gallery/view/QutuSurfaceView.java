/*
 * Draws animation frames onto a SurfaceView from NQutu.Listener callbacks. onImageData decodes the
 * image for an id, blends in a user photo when one is registered, and caches the result.
 * onFrameRendered draws a list of shape records placed by matrices built from integer fields, and
 * onImageReleased drops and recycles a cached bitmap. setSize must run before frames arrive so
 * that the scale and subtitle position match the view.
 */
package com.zallato.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zallato.gallery.NQRenderImgFill;
import com.zallato.gallery.NQShapeRecord;
import com.zallato.gallery.NQutu;
import com.zallato.gallery.entity.qutu.BitmapCache;
import com.zallato.gallery.entity.qutu.Material;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageResizer;
import com.zallato.gallery.util.QutuUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class QutuSurfaceView extends SurfaceView implements NQutu.Listener{
	final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 2);
	public static final float DESIGN_RATIO = QutuUtil.designWidth/QutuUtil.designHeight ;
	/**
	 * Matrix coefficients are divided by fixedScale and translations by fixedOffset, so an m_a of
	 * 131072 becomes 2.0 and an m_tx of 200 becomes 10.
	 */
	final float fixedScale = 65536f;
	final float fixedOffset = 20;
	BitmapCache bc = new BitmapCache(cacheSize);
	Paint paint = new Paint() ;
	private int viewWidth;
	private int viewHeight;
	private float drawWidth;
	private float drawHeight;
	private float textY;
	/**
	 * Position of the last rendered frame, -1 before the first; it serves as the subtitle index
	 * and as the frame count in getFps.
	 */
	int renderState = -1;
	private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	long startTime = 0;
	int lastRenderState = -1;
	public QutuSurfaceView(Context context) {
		this(context, null);
	}
	public QutuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppLogger.logDebug("QutuSurfaceView:","QutuSurfaceView cons..");
		textPaint.setTextSize(24);
		textPaint.setColor(Color.WHITE);
		setKeepScreenOn(true);
	}

	/**
	 * The scale depends only on the width: a view 1080 wide with a designWidth of 720 gives 1.5,
	 * and the drawn height follows the design's aspect. The subtitle baseline sits marginButtom
	 * pixels above the bottom.
	 */
	public void setSize(int width, int height,int marginButtom){
		this.viewWidth = width;
		this.viewHeight = height;
		scale = computeScale(QutuUtil.designWidth,QutuUtil.designHeight);
		drawWidth = QutuUtil.designWidth *  scale;
		drawHeight = QutuUtil.designHeight * scale;
		textY = viewHeight -  marginButtom;
		AppLogger.logDebug("QutuSurfaceView:","holder size:" + width + "x" + height +":scale:" + scale);
	}
	/**
	 * Returns 0 unless frame 1 has been seen and a new frame arrived since the last call; for
	 * example, position 31 reached 2000 ms after frame 1 gives 15.5.
	 */
	public float getFps(){
		float ret = 0;
		if (startTime > 0 && lastRenderState != renderState){
			lastRenderState = renderState;
			ret = renderState / ((System.currentTimeMillis() - startTime)/1000.0f);
		}
		return ret;
	}
	@Override
	public void onImageData(byte[] data, int offset, int size, int cap, int id) {
		long start = System.currentTimeMillis();

		boolean isUserImg = QutuControl.getInstance().hasGalerie(id);
		AppLogger.logDebug("QutuSurfaceView:","onEncode id " + id + ":isUserImg:" + isUserImg);
		Bitmap bitmap = BitmapFactory.decodeFile(QutuControl.getInstance().getSwfImagePath(id));
		// A user photo is scaled to the base image's size and drawn with SRC_IN, so it shows only
		// where the base image is opaque. The merged bitmap is cached in place of the base, which
		// is recycled; without a user path, the base is cached as decoded.
		if (isUserImg) {
			String userImgPath = QutuControl.getInstance().getUserImagePath(id);
			if (!TextUtils.isEmpty(userImgPath)) {
				Bitmap userImg = BitmapFactory.decodeFile(userImgPath);
				userImg = ImageResizer.resizeBitmap(userImg, bitmap.getWidth(), bitmap.getHeight(), true);
				Bitmap mergeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cvs = new Canvas(mergeBitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				cvs.drawBitmap(bitmap, 0, 0, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				cvs.drawBitmap(userImg, 0, 0, paint);
				bc.put(id, mergeBitmap);
				bitmap.recycle();
			}else {
				bc.put(id, bitmap);
			}
		}else{
			bc.put(id, bitmap);
		}
		AppLogger.logDebug("QutuSurfaceView:","on Encode time:" + (System.currentTimeMillis() - start) + "ms");
	}




	/**
	 * The position is stored before drawing because drawMaterial looks up the subtitle by
	 * renderState; the getFps clock starts after frame 1 is drawn.
	 */
	@Override
	public void onFrameRendered(ArrayList<NQShapeRecord> records,int position) {
		this.renderState = position;
		drawShapes(records);
		if (renderState == 1){
			startTime = System.currentTimeMillis();
		}
	}



	@Override
	public void onImageReleased(int id) {
		// Removed from the cache before recycling, so later frames find no bitmap for this id, log
		// it and skip it.
		Bitmap bitmap = bc.remove(id);
		if ( bitmap != null){
			AppLogger.logDebug("QutuSurfaceView:","release bitmap :" + id);
			bitmap.recycle();
		}
	}

	private float scale = 1f;
	ByteBuffer byteBuffer = ByteBuffer.allocate(4096 * 1000);
	IntBuffer  intBuffer =  IntBuffer.allocate(1024 * 1000);
	/**
	 * An empty list leaves the surface untouched, and a null canvas drops the frame. Records are
	 * drawn in list order, so later ones cover earlier ones, and an exception in one record is
	 * caught so the rest still draw and the canvas is posted.
	 */
	private void drawShapes(ArrayList<NQShapeRecord> records){
		long start = System.currentTimeMillis();
		int count = records.size();
		if (count > 0){
			Canvas canvas =   getHolder().lockCanvas();
			if (canvas == null){
				return;
			}
			this.clearCanvas(canvas);
			canvas.save();
			Matrix m ;
			Matrix t;
			Matrix f;
			Rect rect;
			for(int i=0;i<count;i++){
				NQShapeRecord record = records.get(i);
				m = this.toMatrix(record.stage_matrix,fixedScale,fixedOffset);
				t = this.toMatrix(record.transform_matrix,fixedScale,fixedOffset);
				// The fill matrix uses 1024*1280, that is 1310720, as its coefficient divisor
				// instead of fixedScale.
				f = this.toMatrix(record.img_fill,1024*1280,fixedOffset);
				rect = new Rect(record.bound.bound_x_min,record.bound.bound_y_min,record.bound.bound_x_max,record.bound.bound_y_max);
				Material material = new Material();
				material.id = record.img_fill.id_key;
				material.matrix = f  ;
				material.transfrom  = t ;
				material.stage = m;
				material.rect = rect;
				try {
					this.drawMaterial(canvas,material);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			canvas.restore();
			getHolder().unlockCanvasAndPost(canvas);
		}

	}
	/**
	 * Values fill the Matrix row by row, giving x' = a*x + c*y + tx and y' = b*x + d*y + ty. With
	 * a = d = 65536, b = c = 0, tx = 200 and ty = 400 and the fixed divisors, the result is a pure
	 * move by (10, 20).
	 */
	private Matrix toMatrix(NQRenderImgFill fill,float scale,float offset){
		float[] values = new float[9];
		values[0] = fill.m_a/scale;
		values[1] = fill.m_c/scale;
		values[2] = fill.m_tx/offset;
		values[3] = fill.m_b/scale;
		values[4] = fill.m_d/scale;
		values[5] = fill.m_ty/offset;
		values[6] = 0;
		values[7] = 0;
		values[8] = 1;
		Matrix m = new Matrix();
		m.setValues(values);
		return  m;
	}
	private float computeScale(float w,float h){
		float scale = (float) viewWidth / w;
		return scale;
	}
	private float textX;
	/**
	 * postConcat applies each matrix after the earlier ones, so the fill matrix acts first, then
	 * the transform, then the view scale. The subtitle is centred in drawWidth: with a drawWidth
	 * of 1080 and text 200 wide, textX is 440.
	 */
	private void drawMaterial(Canvas canvas,Material material){
		Bitmap bitmap = bc.get(material.id);
		Matrix  matrix = new Matrix() ;
		matrix.postConcat(material.matrix);
		matrix.postConcat(material.transfrom);
		matrix.postScale(scale,scale);
		if (bitmap == null){
			AppLogger.logDebug("QutuSurfaceView:","bitmap is null:"+ material.id +":is user image:"+QutuControl.getInstance().hasGalerie(material.id));
		}else{
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		String text = QutuControl.getInstance().getSubtitle(renderState);
		if (!TextUtils.isEmpty(text)){
			float length = textPaint.measureText(text);
			textX = (drawWidth - length) / 2;
            AppLogger.logDebug("QutuSurfaceView:","text:" + text + ":position:[" + textX+":"+textY+"]");
			canvas.drawText(text,textX,textY,textPaint);
		}
	}
	/**
	 * CLEAR sets every pixel to transparent, so no part of the previous frame remains under the
	 * new one.
	 */
	private void clearCanvas(Canvas canvas){
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

}
