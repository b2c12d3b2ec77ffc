/*
 * Draws expanding circles from the view's centre, each fading out as it grows. start() sets
 * running and runs the ticker, which adds a wave and reposts itself every speed milliseconds.
 * onDraw paints live waves, removes those older than duration and redraws every 10 ms while any
 * remain. Each wave's radius and alpha come from its age through the shared interpolator, between
 * initialRadius and maxRadius.
 */
package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View
{
  /**
   * Stores only its creation time and reads the view's settings on every call, so changing
   * duration, radii or interpolator affects waves already on screen.
   */
  private class Wave
  {
    private long startTime = System.currentTimeMillis();

    Wave()
    {
    }

    int getAlpha()
    {
      // Alpha falls as the radius moves from initial to max: with a linear interpolator,
      // initialRadius 0, maxRadius 100 and radius 50 give f = 0.5 and an alpha of 127.
      float f = (getRadius() - WaveView.this.initialRadius) / (WaveView.this.maxRadius - WaveView.this.initialRadius);
      return (int)(255.0F - 255.0F * WaveView.this.interpolator.getInterpolation(f));
    }

    float getRadius()
    {
      // Elapsed fraction of the lifetime: after 1000 ms of 2000 it is 0.5, giving a radius halfway
      // between initial and max; it is not clamped, and onDraw drops waves once their age reaches
      // duration.
      float f1 = 1.0F * (float)(System.currentTimeMillis() - this.startTime) / (float)WaveView.this.duration;
      return WaveView.this.initialRadius + (WaveView.this.maxRadius - WaveView.this.initialRadius) * WaveView.this.interpolator.getInterpolation(f1);
    }
  }

  private Interpolator interpolator;
  private Paint paint;
  private boolean running;
  private Runnable ticker;
  private float initialRadius;
  /**
   * Set by setMaxRadius so onSizeChanged stops deriving maxRadius from the view size.
   */
  private boolean maxRadiusSet;

  /**
   * Starts at 0, so the first addWave call always adds a wave.
   */
  private long lastWaveTime;
  private List<WaveView.Wave> waves;
  /**
   * With the defaults of a 2000 ms lifetime and a new wave every 500 ms, about four waves are
   * visible at once.
   */
  private long duration = 2000L;
  private int speed = 500;
  private float maxRadius;
  /**
   * Fraction of the smaller view side used as the circle's maximum diameter.
   */
  private float maxRadiusRate = 0.85F;

  public WaveView(Context paramContext)
  {
    super(paramContext);
    this.waves = new ArrayList();
    // Repeats only while running is true.
    this.ticker = new Runnable()
    {
      public void run()
      {
        if (WaveView.this.running)
        {
          WaveView.this.addWave();
          WaveView.this.postDelayed(WaveView.this.ticker, WaveView.this.speed);
        }
      }
    };
    this.interpolator = new LinearInterpolator();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public WaveView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.waves = new ArrayList();
    this.ticker = new Runnable()
    {
      public void run()
      {
        if (WaveView.this.running)
        {
          WaveView.this.addWave();
          WaveView.this.postDelayed(WaveView.this.ticker, WaveView.this.speed);
        }
      }
    };
    this.interpolator = new LinearInterpolator();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  private void addWave()
  {
    long now = System.currentTimeMillis();
    // The gap check keeps waves at least speed milliseconds apart even if addWave is reached more
    // often.
    if (now - this.lastWaveTime >= this.speed)
    {
      WaveView.Wave localWave = new WaveView.Wave();
      this.waves.add(localWave);
      invalidate();
      this.lastWaveTime = now;
    }
  }

  /**
   * Calling it again while running does nothing, so only one ticker chain is posted; the first
   * wave is added at once.
   */
  public void start()
  {
    if (!this.running)
    {
      this.running = true;
      this.ticker.run();
    }
  }

  protected void onDraw(Canvas canvas)
  {
    Iterator iterator = this.waves.iterator();
    while (iterator.hasNext())
    {
      WaveView.Wave wave = (WaveView.Wave)iterator.next();
      float radius = wave.getRadius();
      // The radius is read before this age check, but a wave at or past its lifetime is removed
      // without being drawn.
      if (System.currentTimeMillis() - wave.startTime < this.duration)
      {
        this.paint.setAlpha(wave.getAlpha());
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, this.paint);
      }
      else
      {
        iterator.remove();
      }
    }
    // The redraw loop stops when no waves remain; the next wave's invalidate() starts it again.
    if (this.waves.size() > 0)
      postInvalidateDelayed(10L);
  }

  /**
   * For a 200 × 300 view with the default rate, maxRadius is 200 × 0.85 / 2 = 85.
   */
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    if (!this.maxRadiusSet)
      this.maxRadius = ((Math.min(w, h) * this.maxRadiusRate) / 2.0F);
  }

  public void setColor(int paramInt)
  {
    this.paint.setColor(paramInt);
  }

  public void setDuration(long paramLong)
  {
    this.duration = paramLong;
  }

  public void setInitialRadius(float paramFloat)
  {
    this.initialRadius = paramFloat;
  }

  /**
   * A null interpolator falls back to a linear one, so the Wave methods always have one to call.
   */
  public void setInterpolator(Interpolator paramInterpolator)
  {
    this.interpolator = paramInterpolator;
    if (this.interpolator == null)
      this.interpolator = new LinearInterpolator();
  }

  public void setMaxRadius(float paramFloat)
  {
    this.maxRadius = paramFloat;
    this.maxRadiusSet = true;
  }

  public void setMaxRadiusRate(float paramFloat)
  {
    // Takes effect at the next size change, and only if setMaxRadius has not been called.
    this.maxRadiusRate = paramFloat;
  }

  /**
   * Used both as the ticker's repost delay and as the minimum gap between waves in addWave.
   */
  public void setSpeed(int paramInt)
  {
    this.speed = paramInt;
  }

  public void setStyle(Paint.Style paramStyle)
  {
    this.paint.setStyle(paramStyle);
  }
}
