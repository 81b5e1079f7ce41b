/*
 * Turns a stream of MotionEvents into scroll, fling and pinch-scale callbacks on a
 * GestureListener. onTouchEvent feeds multi-pointer events to a ScaleGestureDetector and every
 * event to handleTouch. handleTouch follows one active pointer, starts a drag once movement passes
 * the touch slop, and reports deltas while dragging. When the finger lifts, it reports a fling if
 * the tracked velocity is high enough. Last position, drag flag, pointer id, pointer index and
 * velocity tracker persist across events, and ACTION_DOWN resets them for each gesture.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class
TouchGestureHandler 
{
	private final ScaleGestureDetector scaleDetector;

	/**
	 * Both thresholds are density-scaled pixels read once from ViewConfiguration, and
	 * minFlingVelocity is in pixels per second.
	 */
	private final float minFlingVelocity;
	private final float touchSlop;

	/**
	 * -1 means no active pointer; activePointerIndex caches that pointer's index within the
	 * current event and is recomputed after every event.
	 */
	private int 	activePointerId = -1;
	private int 	activePointerIndex = 0;
	private boolean dragging;
	private float 	lastX;
	private float 	lastY;
	
	private GestureListener 	listener;
	private VelocityTracker 	velocityTracker;

	TouchGestureHandler(Context context, GestureListener listener)
		{
			ViewConfiguration configuration = ViewConfiguration.get(context);

			this.minFlingVelocity	= configuration.getScaledMinimumFlingVelocity();
			this.touchSlop			= configuration.getScaledTouchSlop();
			this.listener = listener;

			ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener()
				{
					@Override
					public boolean onScale(ScaleGestureDetector detector)
						{
							final float scaleFactor = detector.getScaleFactor();

							// NaN or infinite factors are dropped, and returning false tells the
							// detector this update was not consumed.
							if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
								return false;

							// A negative factor is not forwarded but still returns true, so the
							// detector treats it as consumed.
							if (scaleFactor >= 0)
							{
								TouchGestureHandler.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
							}

							return true;
						}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector)
						{
							// Returning true lets the detector begin scaling, so onScale calls
							// follow.
							return true;
						}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector)
						{
						}
				};

			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

	public boolean
	isDragging()
		{
			return dragging;
		}

	public boolean
	isScaleInProgress()
		{
			return scaleDetector.isInProgress();
		}

	public boolean
	onTouchEvent(MotionEvent event)
		{
			try
			{
				// Single-pointer events skip the scale detector, so pinch tracking only sees
				// events while two or more pointers are down.
				if (event.getPointerCount() > 1)
					scaleDetector.onTouchEvent(event);

				return handleTouch(event);
			} 
			catch (IllegalArgumentException e)
			{
				// An IllegalArgumentException from either path is swallowed and the event is still
				// reported as handled.
				return true;
			}
		}

	private float
	getCurrentX(MotionEvent event)
		{
			// If the cached index is unusable, for example -1 after findPointerIndex found
			// nothing, the exception is ignored and the first pointer's X is used instead.
			try
			{
				return event.getX(this.activePointerIndex);
			}
			catch (Exception e)
			{
			}

			return event.getX();
		}

	private float
	getCurrentY(MotionEvent event) 
		{
			// Same fallback as getCurrentX, for Y.
			try
			{
				return event.getY(this.activePointerIndex);
			} 
			catch (Exception e)
			{
			}
			return event.getY();
		}
	
	private boolean
	handleTouch(MotionEvent event)
		{
			// ACTION_MASK strips the pointer-index bits so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					this.activePointerId = event.getPointerId(0);
					
					// A fresh tracker per gesture, fed the down event, moves only after dragging
					// starts, and the up event.
					this.velocityTracker = VelocityTracker.obtain();
					if (this.velocityTracker != null)
						this.velocityTracker.addMovement(event);
					
					this.lastX = getCurrentX(event);
					this.lastY = getCurrentY(event);
					this.dragging = false;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					final float x = getCurrentX(event);
					final float y = getCurrentY(event);

					final float dx = x - this.lastX;
					final float dy = y - this.lastY;

					// lastX and lastY stay at the down point until dragging begins, so slop is
					// measured from there. With touchSlop 8, a move of (3,4) gives 5 and no drag.
					// A later move to (6,8) gives 10, so dragging starts and onScroll(6,8) reports
					// the whole distance.
					if (!this.dragging)
						this.dragging = Math.sqrt((dx * dx) + (dy * dy)) >= this.touchSlop;

					if (this.dragging)
					{
						this.listener.onScroll(dx, dy);
						
						// Once dragging, deltas are measured from the previous event.
						this.lastX = x;
						this.lastY = y;
						if (this.velocityTracker != null)
							this.velocityTracker.addMovement(event);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					this.activePointerId = -1;
					if (this.velocityTracker != null)
					{
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
					break;

				case MotionEvent.ACTION_UP:
					this.activePointerId = -1;

					if (this.dragging && this.velocityTracker != null)
					{
						this.lastX = getCurrentX(event);
						this.lastY = getCurrentY(event);
						
						this.velocityTracker.addMovement(event);

						// 1000 yields pixels per second, the same unit as minFlingVelocity.
						this.velocityTracker.computeCurrentVelocity(1000);

						float vX = this.velocityTracker.getXVelocity();
						float vY = this.velocityTracker.getYVelocity();

						// The faster axis decides the fling, and velocities are negated before the
						// callback, so a finger moving right at 1200 px/s reports -1200.
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= this.minFlingVelocity)
							this.listener.onFling(this.lastX, this.lastY, -vX, -vY);
					}
					// The tracker is released on every up, dragging or not, and nulled so later
					// events skip it.
					if (this.velocityTracker != null)
					{
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					int entryIndex = MotionEventHelper.getPointerIndex(event.getAction());
					int pointerId = event.getPointerId(entryIndex);

					if (pointerId == this.activePointerId)
					{
						// When the active pointer lifts, tracking moves to whichever of pointer 0
						// or 1 stays down, and lastX/lastY reset there so the next move does not
						// jump.
						int nextIndex = entryIndex == 0 ? 1 : 0;

						this.activePointerId = event.getPointerId(nextIndex);
						this.lastX = event.getX(nextIndex);
						this.lastY = event.getY(nextIndex);
					}

					break;

				default:
					break;
			}

			// Indexes shift as pointers come and go, so this is redone after each event. With no
			// active pointer, id 0 is looked up, and an id not present gives -1, which
			// getCurrentX/Y fall back from.
			this.activePointerIndex = event.findPointerIndex(this.activePointerId != -1 ? this.activePointerId : 0);

			return true;
		}


};
