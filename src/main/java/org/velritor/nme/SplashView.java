/*
 * Shows a loading splash on a transparent SurfaceView: a background bitmap stretched to fill the
 * surface, a mask bitmap anchored to its bottom, and a progress bar that fills from left to right.
 * Surface callbacks drive the lifecycle. surfaceChanged derives scale factors and rectangles from
 * the background bitmap's size, surfaceCreated starts a DrawThread, and surfaceDestroyed stops and
 * joins it. About every 50 ms the thread advances the progress with update and paints a frame with
 * doDraw while holding the holder's lock.
 */
package org.velritor.nme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvotor.bouncyseed.R;

import java.util.ArrayList;
import java.util.Date;

public class SplashView extends SurfaceView implements SurfaceHolder.Callback {
	int width;
	int height;
	Bitmap background_mask;
	Bitmap background;
	Bitmap logo1,logo2;
	Bitmap starbmp;
	Paint paint;
	/**
	 * Opacity from 0 to 1, multiplied by 255 for the paint in doDraw.
	 */
	float alpha;
	int progressBarX,progressBarY;
	int progressBarWidth,progressBarHeight;
	/**
	 * Progress fraction; update adds 0.0156 per frame and clamps at 1, so 64 steps give 0.9984 and
	 * the 65th reaches 1.
	 */
	float per;
	int logoX,logoY;
	float logoAlpha,logoAlphaDelta;
	DrawThread drawThread;
	int starWidth,starHeight;
	final String TAG="SplashView";
	/**
	 * Ratios of surface size to background bitmap size; the layout constants are in
	 * background-bitmap pixels and are multiplied by these.
	 */
	float scaleX,scaleY;
	
	Rect backRect;
	Rect back_maskRect;
	Rect logoRect;
	Rect progressBarRect;

	ArrayList<Particle> particles;
	final int MAX_COUNT=20;
	/**
	 * Makes repeated init calls skip the setup.
	 */
	private boolean isInited=false;
	
	public SplashView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		particles=new ArrayList<Particle>();
		per=0.0f;
		alpha=1.0f;
		init();
		
	}
	public SplashView(Context context,AttributeSet attrs){
		super(context,attrs);
		particles=new ArrayList<Particle>();
		per=0.0f;
		alpha=1.0f;
		init();
		
	}
	public SplashView(Context context){
		super(context);
		particles=new ArrayList<Particle>();
		per=0.0f;
		alpha=1.0f;
		init();
		
	}
	
	/**
	 * Registers this view as the holder's callback and creates the draw thread, so the thread
	 * exists before surfaceCreated starts it.
	 */
	void init(){
		if(!isInited){
			Log.e(TAG, "init");
			this.setZOrderOnTop(false);
			getHolder().addCallback(this);
	    	getHolder().setFormat(PixelFormat.TRANSPARENT);
	    	drawThread=new DrawThread(this, getHolder());
			TypedValue targetValue=new TypedValue();
			// 背景和阴影用
			BitmapFactory.Options ops=new BitmapFactory.Options();
			ops.inDither=true;
			ops.inTargetDensity=targetValue.density;
			background=BitmapFactory.decodeResource(getResources(),R.drawable.nut_loading1, ops);
			background_mask=BitmapFactory.decodeResource(getResources(),R.drawable.nut_loading2, ops);

			// Progress bar geometry in background-bitmap pixels, scaled in surfaceChanged.
			progressBarX=407;
			progressBarY=585;
			progressBarWidth=184;
			progressBarHeight=13;
			paint=new Paint();
			// Opaque fill colour for the progress bar; doDraw later overrides its alpha.
			paint.setColor(0xfffff2e1);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			logoAlpha=0.5f;
			logoAlphaDelta=0.05f;
			logoX=logoY=0;
		}
		isInited=true;
	}
	
	
	void initParticles(){
		addParticle(MAX_COUNT,true);
	}
	
	void addParticle(int count,boolean israny){
		float size=1.0f;
		for(int i=0;i<count;i++){
			// Random column in [0, width), truncated to whole pixels; width stays 0 until
			// surfaceChanged runs.
			float x=(int)(Math.random()*width);

			float y=0;
			float sx=0;
			// Fall speed in [2, 10) pixels per update for size 1; sx of 0 keeps motion vertical,
			// and y of 0 starts at the top.
			float sy=(float)(2+8*size*Math.random());
			particles.add(new Particle(size, x, y, sx, sy));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.width=width;
		this.height=height;
		// Example: a 1000x800 background on a 2000x1600 surface gives scaleX = scaleY = 2, so the
		// bar's left edge lands at 814 and its top at 1170.
		scaleX=(float)width/background.getWidth();
		scaleY=(float)height/background.getHeight();
		
		backRect=new Rect(0, 0, width, height);
		back_maskRect=new Rect(0, height-(int)(scaleY*background_mask.getHeight()), width, height);
		
		logoX=(int)(0*scaleX);
		logoY=(int)(312*scaleY);
		
		progressBarRect=new Rect();
		progressBarRect.left=(int)(progressBarX*scaleX);
		progressBarRect.top=(int)(progressBarY*scaleY);
		// right is left unset because doDraw recomputes it each frame from the progress.
		progressBarRect.bottom=progressBarRect.top+(int)(progressBarHeight*scaleY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(drawThread!=null&&!drawThread.isAlive()){
			drawThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed");
		if(drawThread!=null){	
			// Clearing flag ends the draw loop and join waits for it; with drawThread null,
			// surfaceCreated then starts nothing.
			drawThread.flag=false;
			try{
				drawThread.join();
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		drawThread=null;
	}
	
	public void updateParticles(){
		Particle particle;
		int count=particles.size();

		for(int i=0;i<count;i++){
			particle=particles.get(i);
			particle.update();//更新坐标
			// drop particles that have left the screen
			if(particle.y>height+particle.size){
				// Removing shifts later elements down, so i steps back to recheck this slot and
				// count is refreshed.
				particles.remove(particle);
				i--;
				count=particles.size();
			}
		}

		count=particles.size();
		// Tops the list back up to MAX_COUNT particles.
		if(count<MAX_COUNT)	addParticle(MAX_COUNT-count,false);
	}
	
	public void update(){
		per+=0.0156;
		if(per>=1){
			per=1.0f;
		}
		// Starting at 0.5, logo opacity passes 0.95 after about ten frames, then the zeroed delta
		// holds it there.
		logoAlpha+=logoAlphaDelta;
		if(logoAlpha<0.3){
			logoAlphaDelta=0;
		}
		if(logoAlpha>0.95){
			logoAlphaDelta=0;
		}
		if(per==1.0f){
			if(alpha<=0.0f){
				alpha=0.0f;
			}
		}
	}
	
	public void doDraw(Canvas canvas){
		
		if(canvas==null)	return;
		try{
			paint.setAlpha(255);
			// CLEAR wipes the transparent surface so earlier frames don't show through.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			paint.setAlpha((int) (alpha*255));
			canvas.drawBitmap(background, null,backRect, paint);
			canvas.drawBitmap(background_mask,null, back_maskRect, paint);
			// Example: at per 0.5 and scaleX 1 the bar is 92 pixels wide.
			progressBarRect.right=progressBarRect.left+(int)(progressBarWidth*per*scaleX);
			canvas.drawRect(progressBarRect, paint);
		}catch(Exception e){
			Log.e(TAG, "doDraw", e);
		}
	}
	
	class DrawThread extends Thread{
		SurfaceHolder surfaceHolder;
		/**
		 * volatile so the loop sees the flag cleared from surfaceDestroyed's thread.
		 */
		volatile boolean flag;
		SplashView splashView;
		int sleepSpan=15;
		static final int drawDelay=50;
		
		public DrawThread(SplashView sv,SurfaceHolder surfaceHolder){
			this.splashView=sv;
			this.surfaceHolder=surfaceHolder;
			this.flag=true;
		}
		@Override
		public void run() {
			Canvas canvas=null;
			long lastDraw=new Date().getTime();
			while(flag){
				try{
					long currentTime=new Date().getTime();
					// Reset so an early continue does not make finally unlock the previous frame's
					// canvas again.
					canvas=null;
					// Too soon since the last frame: re-check the time on the next pass without
					// drawing.
					if(currentTime-lastDraw<drawDelay)	continue;
					canvas=surfaceHolder.lockCanvas(null);
					synchronized(surfaceHolder){
						update();
						splashView.doDraw(canvas);
						lastDraw=currentTime;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(canvas!=null){
						// Runs even if update or doDraw threw, so a locked canvas is always
						// posted.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
	
	class Particle{
		float size,x,y,sx,sy;
		public Particle(float size,float x,float y,float sx,float sy){
			this.size=size;
			this.x=x;
			this.y=y;
			this.sx=sx;
			this.sy=sy;
		}
		/**
		 * Moves one step by the velocity on each call.
		 */
		public void update(){
			x+=sx;
			y+=sy;
		}
	}
	
	
}
