/*
 * Estimates drag velocity and direction from a sliding window of recent touch samples. addSample
 * and addMovement append points and drop the oldest once the larger of the two sample sizes is
 * exceeded. compute then averages per-step velocity over the newest velocitySampleSize points and
 * per-step angle over the newest angleSampleSize points. reset clears the samples and results
 * between gestures.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.ListIterator;

public class TouchVelocityTracker {
	private static class TouchSample {
		float x, y;
		long timestamp;
	}

	private LinkedList<TouchSample> samples = new LinkedList<TouchSample>();
	public float velocityX, velocityY;
	/** x of the first sample since the last reset: where the drag started. */
	public float startX;
	private int offsetX = 0;
	private int offsetY = 0;
	protected double angle;
	private int angleSampleSize;
	private int velocitySampleSize;
	private int maxSamples;
	private int maxIntervalMs;

	public TouchVelocityTracker(int angleSampleSize, int velocitySampleSize,
			int maxIntervalMs) {
		this.angleSampleSize = angleSampleSize;
		this.velocitySampleSize = velocitySampleSize;
		maxSamples = Math.max(angleSampleSize, velocitySampleSize);
		this.maxIntervalMs = maxIntervalMs;
	}

	public void reset() {
		angle = velocityX = velocityY = startX = 0;
		samples.clear();
	}

	// x, y in pixel, time in ms
	public void addSample(float x, float y, long time) {
		TouchSample sample = new TouchSample();
		sample.x = x;
		sample.y = y;
		sample.timestamp = time;
		if (samples.isEmpty()) {
			startX = x;
		}
		samples.add(sample);
		if (samples.size() > maxSamples) {
			// Keeps at most maxSamples points, which is enough for whichever average needs more.
			samples.remove(0);
		}
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/** Sets the velocity outright, in pixels per second. */
	public void setVelocity(int x, int y) {
		velocityX = x;
		velocityY = y;
	}

	public void addMovement(MotionEvent ev) {
		addSample(ev.getX(), ev.getY(), ev.getEventTime());
	}

	public void compute(boolean velocity, boolean angle) {
		final long lastTime;
		if(samples.isEmpty()){
			// With no samples, the current uptime is used as the last time, and both averages keep
			// their defaults.
			lastTime = SystemClock.uptimeMillis();
		}else{
			lastTime = samples.getLast().timestamp;
		}
		
		if (velocity) {
			float vx = 0, vy = 0;
			int sampleSize = Math.min(samples.size(), velocitySampleSize);
			if (sampleSize > 1) {
				ListIterator<TouchSample> it = samples.listIterator(samples.size() - sampleSize);
				TouchSample n, p = it.next();
				int sum = 0;
				for (int i = 0; i < sampleSize - 1; i++, p = n) {
					n = it.next();
					long delta = n.timestamp - p.timestamp;
					long diffFromLast = lastTime - p.timestamp;
					// A step is skipped if its time delta is zero or negative, or if it started
					// more than maxIntervalMs before the newest sample, so stale motion does not
					// count.
					if (delta > 0 && diffFromLast <= maxIntervalMs) {
						vx += (n.x - p.x) / delta;
						vy += (n.y - p.y) / delta;
						sum++;
					}
				}
				if (offsetX != 0 || offsetY != 0) {
					// A nonzero offset counts as one more step, with its pixels read as a
					// per-second rate. For example, offset 500 adds 0.5 px/ms before averaging.
					vx += 1f * offsetX / 1000;
					vy += 1f * offsetY / 1000;
					sum++;
				}
				if (sum > 0) {
					vx /= sum;
					vy /= sum;
				}
			}
			// The per-ms average is scaled by 1000. For example, steps of 2 and 4 px/ms average to
			// 3 and are stored as 3000 px/s. With fewer than two samples the result is 0.
			this.velocityX = vx * 1000; // save as pixel / second
			this.velocityY = vy * 1000;
		}

		if (angle) {
			int sampleSize = Math.min(samples.size(), angleSampleSize);
			// 90 degrees is returned only when fewer than two samples exist. If every step is
			// motionless, the result is 0.
			double avgAngle = 90d;
			if (sampleSize > 1) {
				avgAngle = 0d;
				ListIterator<TouchSample> it = samples.listIterator(samples.size() - sampleSize);
				TouchSample n, p = it.next();
				int sum = 0;
				for (int i = 0; i < sampleSize - 1; i++, p = n) {
					n = it.next();
					float dx = n.x - p.x;
					float dy = n.y - p.y;
					if (dx != 0 || dy != 0) {
						// Angle from the x axis, folded into 0..90, so 0 is horizontal and 90
						// vertical. For example, dx 10 and dy 10 give 45.
						avgAngle += dx == 0 ? 90d : Math.toDegrees(Math.abs(Math.atan(dy / dx)));
						sum++;
					}
				}
				if (sum > 0) {
					avgAngle /= sum;
				}
			}
			this.angle = avgAngle;
		}
	}
}
