/*
 * Robolectric tests of the loading screen: start() launches MainActivity and sizes the SplashView
 * found in its content, and draw() renders one 500x320 frame. The tests call update(), the surface
 * callbacks and the particle methods directly, then check that frame's pixels.
 */
package org.velritor.nme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.ViewGroup;

import com.galvotor.bouncyseed.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashViewTest {
	/**
	 * Expected opaque ARGB colours of the background, mask and progress bar pixels.
	 */
	static final int BACKGROUND=0xff3070b0,MASK=0xff203020,BAR=0xfffff2e1;

	/** Starts the app and hands the loading screen a 500x320 surface, half the background's size. */
	SplashView start(){
		MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		SplashView view=(SplashView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, 500, 320);
		return view;
	}

	Bitmap draw(SplashView view){
		Bitmap frame=Bitmap.createBitmap(500, 320, Bitmap.Config.ARGB_8888);
		view.doDraw(new Canvas(frame));
		return frame;
	}

	@Test
	public void appStartsOnLoadingScreen(){
		SplashView view=start();
		// Ten updates at 0.0156 each bring per to 0.156.
		for(int i=0;i<10;i++)	view.update();
		Bitmap frame=draw(view);
		assertEquals(BACKGROUND, frame.getPixel(0, 0));
		// the mask's 120 rows scale to 60 on the bottom edge
		assertEquals(BACKGROUND, frame.getPixel(499, 259));
		assertEquals(MASK, frame.getPixel(0, 260));
		assertEquals(MASK, frame.getPixel(499, 319));
		// bar at (203,292), 6 high; per 0.156 gives 14 of its 92 scaled pixels
		assertEquals(BAR, frame.getPixel(203, 292));
		assertEquals(BAR, frame.getPixel(216, 297));
		// Column 217 is one past the 14 filled pixels, so the mask shows.
		assertEquals(MASK, frame.getPixel(217, 295));
		// Row 298 lies just below the bar's rows 292 to 297.
		assertEquals(MASK, frame.getPixel(210, 298));
	}

	@Test
	public void progressRisesAndClampsAtOne(){
		SplashView view=start();
		view.update();
		assertEquals(0.0156f, view.per, 1e-6f);
		for(int i=0;i<100;i++)	view.update();
		assertEquals(1.0f, view.per, 0f);
		Bitmap frame=draw(view);
		assertEquals(BAR, frame.getPixel(294, 295));
		// A full bar spans 92 pixels from x=203, so 294 is its last column.
		assertEquals(MASK, frame.getPixel(295, 295));
	}

	@Test
	public void surfaceStartsAndStopsDrawThread() throws InterruptedException{
		SplashView view=start();
		// Kept before surfaceDestroyed, which clears the field, so the thread can still be joined.
		Thread thread=view.drawThread;
		view.surfaceCreated(view.getHolder());
		// Gives the draw thread time to advance per.
		Thread.sleep(300);
		view.surfaceDestroyed(view.getHolder());
		thread.join(2000);
		assertTrue(view.per>0);
		assertFalse(thread.isAlive());
		assertNull(view.drawThread);
	}

	@Test
	public void particlesFallAndAreToppedUp(){
		SplashView view=start();
		view.initParticles();
		assertEquals(view.MAX_COUNT, view.particles.size());
		for(SplashView.Particle p:view.particles){
			assertTrue(p.x>=0&&p.x<500&&p.y==0);
		}
		SplashView.Particle gone=view.particles.get(0);
		// Moves it to the surface's bottom edge so the next update removes it.
		gone.y=320;
		// Copied now because updateParticles changes the list.
		ArrayList<SplashView.Particle> rest=new ArrayList<SplashView.Particle>(view.particles.subList(1, view.MAX_COUNT));
		view.updateParticles();
		// every other particle fell by its speed, the one after the dropped one too
		for(SplashView.Particle p:rest){
			assertEquals(p.sy, p.y, 0f);
		}
		assertFalse(view.particles.contains(gone));
		assertEquals(view.MAX_COUNT, view.particles.size());
		// The replacement is appended at the end, on the top row.
		assertEquals(0f, view.particles.get(view.MAX_COUNT-1).y, 0f);
	}
}
