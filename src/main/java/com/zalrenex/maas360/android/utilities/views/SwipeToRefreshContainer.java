package com.zalrenex.maas360.android.utilities.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalrenex.maas360.android.utilities.R;
import com.zalrenex.maas360.util.Maas360Logger;

/**
 * Container that adds swipe down to refresh to the AbsListView with the id
 * android.R.id.list.
 * 
 * Set the listener by calling setListener(ISwipeToRefreshListener, String)
 * and provide an ISwipeToRefreshListener implementation; it is used to check
 * whether swipe to refresh is enabled and to request the sync. The string is
 * shown while the refresh is in progress.
 * 
 * onSwipeToRefreshStarted() and onSwipeToRefreshEnded() are called when a
 * swipe starts and ends.
 */
public class SwipeToRefreshContainer extends FrameLayout{

	private static final String LOG_TAG = SwipeToRefreshContainer.class.getSimpleName();

	/**
	 * Attribute read from the action bar style to find its background
	 * resource.
	 */
	private static final int[] STYLE_ATTR = new int[] { android.R.attr.background };

	private AbsListView mListView;

	/**
	 * Implementing class settings, used to activate swipe to refresh, indicate
	 * when sync should be enabled and used for requesting the sync
	 */
	private ISwipeToRefreshListener mListener;

	private final WindowManager mWindowManager;

	/**
	 * true iff we need to ignore all touch events till the next down
	 */
	private boolean mIgnoreTouchEvents = false;

	/**
	 * If the user is swiping down to refresh, this is true
	 */
	private boolean mTrackingScrollMovement = false;

	private float mTrackingScrollStartY;
	private float mTrackingScrollMaxY;

	private boolean mIsSyncing = false;

	/**
	 * This bar shows the distance the user has to scroll till we trigger a sync
	 */
	private View mSyncTriggerBar;

	/**
	 * This progress bar is switched to after the trigger bar and shown until
	 * the sync is done
	 */
	private View mSyncProgressBar;

	private final Interpolator mAccelerateInterpolator = new AccelerateInterpolator(1.5f);
	private final Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);

	/**
	 * The view we use to render our overlay with the swipe down hint text
	 */
	private final HintText mHintText;

	/**
	 * True iff we added hintText to the window manager
	 */
	private boolean mHasHintTextViewBeenAdded = false;

	/**
	 * Animates the list view's translation back to its resting spot
	 */
	private ValueAnimator mListAnimator;

	/**
	 * The density factor of the screen, loaded when the view is inflated
	 */
	private float mDensity;

	/**
	 * Once the user has scrolled this far (Y), we consider a sync to have been
	 * triggered
	 */
	private float mDistanceToTriggerSyncDp = MIN_DISTANCE_TO_TRIGGER_SYNC;

	/**
	 * How much we translate the listview by as a distance between the user's
	 * finger and view's pull down. If this equals 1, the listview view physics
	 * are almost as if the user is engaged physically with it
	 */
	private static final float LIST_TRANSLATION_SCALING_FACTOR = 0.5f;

	/**
	 * How long the sync trigger bar takes to shrink
	 */
	private static final int SYNC_TRIGGER_SHRINK_DURATION_IN_MILLIS = 250;
	/**
	 * Runs after the trigger bar shrinks or the progress bar fades, and hides both bars until they
	 * are shown again.
	 */
	private final AnimatorListenerAdapter mSyncDismissListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(final Animator animation) {
			mSyncProgressBar.setVisibility(View.GONE);
			mSyncTriggerBar.setVisibility(View.GONE);
		}
	};

	/**
	 * How long the overlay hint text takes to appear or disappear
	 */
	private static final int SWIPE_TEXT_APPEAR_DURATION_IN_MILLIS = 200;

	/**
	 * Smallest swipe distance (dp) that triggers a sync
	 */
	private static final int MIN_DISTANCE_TO_TRIGGER_SYNC = 150;

	/**
	 * Largest swipe distance (dp) that triggers a sync
	 */
	private static final int MAX_DISTANCE_TO_TRIGGER_SYNC = 300;

	/**
	 * How far does the user have to scroll till we start showing the hint text
	 * and moving the list
	 */
	private static final int DISTANCE_TO_IGNORE = 15;

	/**
	 * How far the user has to swipe up before a movement tracking is canceled.
	 * This allows little swipe up gestures to be ignored.
	 */
	private static final int DISTANCE_TO_TRIGGER_CANCEL = 10;

	/**
	 * This is the duration the progress text stays on the screen after the
	 * sync has been triggered from a pull down
	 */
	private static final int SHOW_CHECKING_FOR_MAIL_DURATION_IN_MILLIS = 1000;

	/**
	 * How fast to fade out the progress bar after its done syncing
	 */
	private static final int SYNC_STATUS_BAR_FADE_DURATION_IN_MILLIS = 150;

	/**
	 * True once the listener has been told that a swipe to refresh started,
	 * until it is told that it ended
	 * 
	 * @see #dispatchTouchEvent(MotionEvent)
	 */
	private boolean mRefreshStarted = false;

	/**
	 * While true, touch events are passed on without any swipe to refresh
	 * handling
	 */
	private boolean mLockSwiping;

	public SwipeToRefreshContainer(final Context context) {
		this(context, null);
	}

	public SwipeToRefreshContainer(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SwipeToRefreshContainer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mHintText = new HintText(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mListView = (AbsListView) findViewById(android.R.id.list);

		// Track swipe down distance
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels are divided by this to get dp. The trigger distance is the screen height in dp
		// over 2.5, clamped to 150..300. For example, 1920 px at density 3 is 640 dp, giving 256
		// dp; 800 px at density 2 gives 160 dp; 2560 px at density 2 is capped at 300 dp.
		mDensity = dm.density;

		/*
		 * The trigger distance scales with the screen height and is clamped
		 * between the minimum and maximum distance
		 */
		mDistanceToTriggerSyncDp = Math.max(Math.min(dm.heightPixels / mDensity / 2.5f, MAX_DISTANCE_TO_TRIGGER_SYNC),
				MIN_DISTANCE_TO_TRIGGER_SYNC);

	}

	/**
	 * Set the callback listener and the hint text to be displayed while a
	 * refresh action is in progress.
	 * 
	 * @param listener
	 *            callback listener for swipe refresh action.
	 * @param hintText
	 *            the hint text to be displayed while a refresh action is in
	 *            progress.
	 */
	public void setListener(ISwipeToRefreshListener listener, String hintText) {
		mListener = listener;
		// The hint string is read only when a sync is triggered from a swipe.
		mHintText.mProgressString = hintText;
	}

	/**
	 * If the hint text view has not been added to the window manager, adds it
	 */
	private void addHintTextViewIfNecessary() {
		if (!mHasHintTextViewBeenAdded) {
			// The layout params read the window from mListener, so the listener must be set before
			// the first touch reaches this point.
			mWindowManager.addView(mHintText, getRefreshHintTextLayoutParams());
			mHasHintTextViewBeenAdded = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		boolean isHandledByThisListener;

		// When the listener reports swipe disabled, or swiping is locked, events skip all
		// tracking.
		if ((mListener != null && !mListener.isSwipeToRefreshEnabled()) || mLockSwiping) {

			// stop swipe to refresh stuff
			isHandledByThisListener = super.dispatchTouchEvent(event);

		} else {

			addHintTextViewIfNecessary();

			// getAction() is compared unmasked, so secondary pointer down and up events, which
			// carry a pointer index, fall to the default branch.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// since next point is going to be a down, stop the
				// ignorance
				this.mIgnoreTouchEvents = false;
				break;

			default:
				// do nothing
			}

			if (this.mIgnoreTouchEvents) {
				// respect the ignoring
				isHandledByThisListener = super.dispatchTouchEvent(event);
			} else {
				// Only the first pointer's Y is tracked.
				float currentFingerY = event.getY(0);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Tracking begins only when no sync is running, the listener is not in CAB
					// mode, and the list is either empty or shows its first item flush with the
					// top.
					if (!mIsSyncing && !mListener.isInCABMode()
							&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == 0 && isFirstItemInList())) {
						startMovementTracking(currentFingerY);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (mTrackingScrollMovement) {
						cancelMovementTracking();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mTrackingScrollMovement) {
						// Measured from where tracking began; negative when the finger is above
						// the start.
						float distancePullDownInPx = currentFingerY - mTrackingScrollStartY;
						float distancePullDownDp = distancePullDownInPx / mDensity;
						if (distancePullDownDp > mDistanceToTriggerSyncDp) {
							// sync triggered
							Maas360Logger.i(LOG_TAG, "Sync triggered from swiping");
							// triggerSync clears tracking, so later moves of this gesture are
							// ignored until a new down.
							triggerSync();
							break;
						} else {
							// Measured from the lowest point reached so far, so backing up more
							// than 10 dp cancels even while the finger is still below the start.
							float cancelDistancePx = (mTrackingScrollMaxY - currentFingerY);
							float cancelDistanceDp = cancelDistancePx / mDensity;
							if (cancelDistanceDp > DISTANCE_TO_TRIGGER_CANCEL) {
								cancelMovementTracking();
								break;
							} else if (distancePullDownDp >= DISTANCE_TO_IGNORE) {
								// start the swipe to refresh action
								notifyRefreshStarted();

								// show hint text
								mHintText.displaySwipeToRefresh();

								// make a copy of the event and then set the
								// proper action, if we don't do this then when
								// the event is
								// recycled it will be put back to ACTION_DOWN
								// and it won't have jack to do with its
								// siblings in the pool.
								MotionEvent clone = MotionEvent.obtain(event);

								// force this to cancel whatever it's doing (we
								// don't want to pick up items, or text select or
								// whatever
								clone.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
										| MotionEvent.ACTION_CANCEL);

								// The list gets a cancel so it drops any press, selection or
								// scroll state; the original move is still dispatched below.
								mListView.onTouchEvent(clone);

								// recycle event
								clone.recycle();

							} else {
								// not yet past DISTANCE_TO_IGNORE
								distancePullDownDp = 0;
							}
							// The ratio is eased as t cubed. With a 200 dp trigger distance, a 100
							// dp pull gives 0.5^3 = 0.125 of the bar's width. Pulls under 15 dp
							// were zeroed above, so the bar stays at 0 for them.
							float triggerProgress = mAccelerateInterpolator.getInterpolation(distancePullDownDp
									/ mDistanceToTriggerSyncDp);
							setTriggerScale(triggerProgress);
							if (distancePullDownDp > 0) {
								// The list follows at half the finger distance, so a 120 px pull
								// moves it 60 px.
								setAbsListYTranslation(distancePullDownInPx * LIST_TRANSLATION_SCALING_FACTOR, false);
							}
						}
						// Updated after the cancel check, so that check compares against the
						// maximum from earlier moves.
						if (currentFingerY > mTrackingScrollMaxY) {
							mTrackingScrollMaxY = currentFingerY;
						}
					}
					break;
				default:
					// unhandled
				}

				// if we are handling it, the listview will handle in its own
				// time
				isHandledByThisListener = super.dispatchTouchEvent(event);
			}
		}

		return isHandledByThisListener;
	}

	/**
	 * Calculate if the first child is the first item in the list
	 */
	private boolean isFirstItemInList() {
		// True only when an adapter exists and the top child maps to adapter position 0; otherwise
		// it logs a warning and returns false.
		boolean isFirstItemInList = false;
		ListAdapter adapter = mListView.getAdapter();

		// Without an adapter there is no first item
		if (adapter != null) {

			// Retrieve top view
			View topChild = mListView.getChildAt(0);

			if (topChild != null) {

				// Find the current top element,
				int currentTopViewPosition = mListView.getPositionForView(topChild);

				if (currentTopViewPosition == 0) {
					isFirstItemInList = true;
				}
			} else {
				Maas360Logger.w(LOG_TAG,
								"Listview does not contain top child, unexpected..."
										+ "expect problems with swipe refresh behavior");

			}

		} else {
			Maas360Logger.w(LOG_TAG,
							"Swipe to refresh enabled on a abs listview without adapter...."
									+ "expect problems with swipe refresh behavior");

		}

		return isFirstItemInList;
	}

	private void setAbsListYTranslation(final float translation, final boolean isAnimated) {
		// Animated moves run for 150 ms. Both end and cancel force the list to 0, so cancelling a
		// running return still leaves it at rest.
		if (isAnimated) {
			mListAnimator = ValueAnimator.ofFloat(mListView.getTranslationY(), translation);
			mListAnimator.setDuration(SYNC_STATUS_BAR_FADE_DURATION_IN_MILLIS);
			mListAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
			mListAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(final ValueAnimator animation) {
					float translationY = (Float) animation.getAnimatedValue();
					mListView.setTranslationY(translationY);
				}
			});
			mListAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(final Animator animation) {
					mListView.setTranslationY(0);

				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					mListView.setTranslationY(0);

				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}

				@Override
				public void onAnimationStart(final Animator animation) {
				}

			});
			mListAnimator.start();
		} else {
			mListView.setTranslationY(translation);
		}
	}

	/**
	 * The start point also serves as the initial maximum for the cancel distance.
	 */
	private void startMovementTracking(final float initialYPosition) {
		Maas360Logger.d(LOG_TAG, "Start swipe to refresh tracking");
		mTrackingScrollMovement = true;
		mTrackingScrollStartY = initialYPosition;
		mTrackingScrollMaxY = mTrackingScrollStartY;
	}

	/**
	 * The listener is told the swipe ended on every cancel, even when notifyRefreshStarted never
	 * ran.
	 */
	private void cancelMovementTracking() {
		// notify we are canceling a swipe to refresh action
		notifyRefreshEnded();

		if (mTrackingScrollMovement) {
			if (mSyncTriggerBar != null) {
				mSyncTriggerBar.animate().scaleX(0).setInterpolator(mDecelerateInterpolator)
						.setDuration(SYNC_TRIGGER_SHRINK_DURATION_IN_MILLIS).setListener(mSyncDismissListener).start();
			}
			mTrackingScrollMovement = false;
		}
		// Stops any running return animation before a new one starts from the current translation.
		if (mListAnimator != null) {
			mListAnimator.cancel();
		}
		setAbsListYTranslation(0, true);

		mHintText.hide();
	}

	private void setTriggerScale(final float triggerProgress) {
		// With zero progress and no bars yet, nothing is inflated. Otherwise the bar is made
		// visible again, because the shrink listener sets it to gone.
		if (triggerProgress != 0f || mSyncTriggerBar != null) {
			if (mSyncTriggerBar != null) {
				mSyncTriggerBar.animate().cancel();
				mSyncTriggerBar.setVisibility(View.VISIBLE);// when we run
															// animations we put
															// it back in
			}
			ensureProgressBars();
			mSyncTriggerBar.setScaleX(triggerProgress);
		}
	}

	/**
	 * Just in case we are not rendering the bars, this will render them if they
	 * aren't here
	 */
	private void ensureProgressBars() {

		// Inflates the progress layout into this container once; both bars come from it, so both
		// ids must exist in that layout.
		if (mSyncTriggerBar == null || mSyncProgressBar == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(R.layout.swipe_to_refresh_progress, this, true);
			mSyncTriggerBar = findViewById(R.id.sync_trigger);
			mSyncProgressBar = findViewById(R.id.progress);
		}

	}

	/**
	 * Does not set mIsSyncing; only showSyncStatusBar does.
	 */
	private void triggerSync() {
		// make sure we have the bars we need
		ensureProgressBars();
		// get rid of the trigger bar
		mSyncTriggerBar.setVisibility(View.GONE);
		// the swipe to refresh action ends here
		notifyRefreshEnded();
		mListener.requestSync();
		mTrackingScrollMovement = false;

		// The progress text is hidden again after 1000 ms.
		mHintText.displayCheckingForMailAndHideAfterDelay();
		setAbsListYTranslation(0, true);
	}

	/**
	 * Notifies listener that a swipe to refresh action has ended
	 * 
	 */
	private void notifyRefreshEnded() {
		// Called unconditionally; only the start callback is guarded by mRefreshStarted.
		mListener.onSwipeToRefreshEnded();
		mRefreshStarted = false;
	}

	private void notifyRefreshStarted() {
		// The started callback fires once per swipe, however many moves pass the ignore distance.
		if (!mRefreshStarted) {
			mListener.onSwipeToRefreshStarted();
			mRefreshStarted = true;
		}
	}

	/**
	 * Calling this method will trigger a showing of the syncing status bar.
	 * <p>
	 * If the trigger bar is showing, it is replaced by the progress bar
	 */
	public void showSyncStatusBar() {

		// While mIsSyncing is true, a down event never starts tracking, so swiping stays off until
		// onSyncFinished.
		if (!mIsSyncing) {
			mIsSyncing = true;
			ensureProgressBars();
			// no matter what, we will show the progress bar instead of the
			// trigger bar.
			mSyncTriggerBar.setVisibility(View.GONE);
			mSyncProgressBar.setVisibility(View.VISIBLE);
			mSyncProgressBar.setAlpha(1);
			showToastIfSyncIsOff();
		}
	}

	private void showToastIfSyncIsOff() {
	}

	/**
	 * Call this method when the sync is finished
	 */
	public void onSyncFinished() {

		if (mIsSyncing) {
			// The fade starts on its own on the next frame; when it ends, mSyncDismissListener
			// hides both bars.
			mSyncProgressBar.animate().alpha(0).setDuration(SYNC_STATUS_BAR_FADE_DURATION_IN_MILLIS)
					.setListener(mSyncDismissListener);
			mSyncTriggerBar.setVisibility(View.GONE);

			mHintText.hide();

			mIsSyncing = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mHasHintTextViewBeenAdded) {
			try {
				// The window manager throws IllegalArgumentException when the view is not attached
				// to it; that case is ignored.
				mWindowManager.removeViewImmediate(this.mHintText);
			} catch (IllegalArgumentException e) {
				// what can you do?
			}
			mHasHintTextViewBeenAdded = false;
		}

		super.onDetachedFromWindow();
	}

	private WindowManager.LayoutParams getRefreshHintTextLayoutParams() {
		Rect frame = new Rect();
		Window window = mListener.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		// Top of the visible frame, which equals the status bar height when the window starts at
		// the screen top.
		int statusBarHeight = frame.top;

		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int contentTop = a.getDimensionPixelSize(0, 0); // defaults to 0, if
														// actionbar is not
														// found
		a.recycle();

		// The overlay is as tall as the action bar and sits just below the status bar, covering
		// the action bar area. It is not focusable, so key input stays with the activity.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				contentTop, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		params.x = 0;
		params.y = statusBarHeight;

		return params;
	}

	/**
	 * Set the refresh locking so that we do not enter the refresh state
	 * 
	 * @see #unlockSwiping()
	 */
	public void lockSwiping() {
		mLockSwiping = true;
	}

	/**
	 * Removes the refresh locking
	 * 
	 * @see #lockSwiping()
	 */
	public void unlockSwiping() {
		mLockSwiping = false;
	}

	/**
	 * Resolves the background resource of the theme's action bar style,
	 * falling back to the default action bar background color.
	 */
	public static int getActionBarBackgroundResource(final Context context) {
		TypedValue typedValue = new TypedValue();
		int actionBarStyle = android.R.attr.actionBarStyle;
		// A reference type means the theme points to an action bar style resource whose background
		// can be read.
		boolean found = context.getTheme().resolveAttribute(actionBarStyle, typedValue, true)
				&& typedValue.type == TypedValue.TYPE_REFERENCE;

		int ret;
		if (found) {
			TypedValue v = new TypedValue();
			TypedArray array = context.obtainStyledAttributes(typedValue.resourceId, STYLE_ATTR);
			array.getValue(0, v);
			array.recycle();
			ret = v.resourceId;

		} else {
			ret = R.color.default_ab_background;
		}
		return ret;
	}

	/**
	 * This is the view that displays the pull to refresh hint
	 */
	protected static class HintText extends FrameLayout {

		private final TextView mTextView;

		private final Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
		private final Interpolator mAccelerateInterpolator = new AccelerateInterpolator(1.5f);

		/**
		 * The progress text to use
		 */
		private String mProgressString = null;

		/**
		 * Nothing is being displayed
		 */
		private static final int NONE = 0;

		/**
		 * Swipe to refresh is being displayed
		 */
		private static final int SWIPE_TO_REFRESH = 1;

		/**
		 * Checking for mail is being displayed
		 */
		private static final int CHECKING_FOR_MAIL = 2;

		/**
		 * Either none, swipe to refresh, checking for mail
		 */
		private int mDisplay;

		private final Runnable mHideHintTextRunnable = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};

		/**
		 * Sets the view to gone after the animation is done
		 */
		private final Runnable mSetVisibilityGoneRunnable = new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		};

		public HintText(final Context context) {
			this(context, null);
		}

		public HintText(final Context context, final AttributeSet attrs) {
			this(context, attrs, -1);
		}

		public HintText(final Context context, final AttributeSet attrs, final int defStyle) {
			super(context, attrs, defStyle);

			final LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.swipe_to_refresh, this);
			mTextView = (TextView) findViewById(R.id.swipe_text);
			// Starts hidden with nothing displayed, so hide() does nothing until a display method
			// runs.
			mDisplay = NONE;
			setVisibility(View.GONE);
			int actionBarBackground = getActionBarBackgroundResource(context);
			setBackgroundResource(actionBarBackground);
		}

		/**
		 * Show the user that they can refresh the page.
		 */
		private void displaySwipeToRefresh() {
			// Skips rerunning the slide-in on every move while the swipe hint is already showing.
			if (mDisplay != SWIPE_TO_REFRESH) {
				removeCallbacks(mHideHintTextRunnable);
				removeCallbacks(mSetVisibilityGoneRunnable);
				mTextView.setText(getResources().getText(R.string.swipe_down_to_refresh));
				// if being hidden
				setVisibility(View.VISIBLE);
				setAlpha(1);
				// The text starts one height above its box and slides down to 0 over 200 ms; the
				// animation starts on the next frame without start().
				mTextView.setY(-mTextView.getHeight());
				mTextView.animate().y(0).setInterpolator(mDecelerateInterpolator)
						.setDuration(SWIPE_TEXT_APPEAR_DURATION_IN_MILLIS);

				mDisplay = SWIPE_TO_REFRESH;
			}
		}

		/**
		 * Show the progress text and hide it after a delay. Call this method
		 * when the sync starts
		 */
		private void displayCheckingForMailAndHideAfterDelay() {
			// Each call posts another hide; extra hides do nothing once mDisplay is NONE.
			mTextView.setText(mProgressString);
			{
				// if being hidden
				setVisibility(View.VISIBLE);
				mDisplay = CHECKING_FOR_MAIL;
			}
			// hide
			postDelayed(mHideHintTextRunnable, SHOW_CHECKING_FOR_MAIL_DURATION_IN_MILLIS);
		}

		/**
		 * hides the swipe to refresh / checking for mail hint text
		 */
		final void hide() {
			// Only hides when something is displayed.
			if (mDisplay != NONE) {
				// slide the text view out and fade this view, then set it
				// to gone once the animation is done
				mTextView.animate().y(-mTextView.getHeight()).setInterpolator(mAccelerateInterpolator)
						.setDuration(SWIPE_TEXT_APPEAR_DURATION_IN_MILLIS).start();
				animate().alpha(0).setDuration(SWIPE_TEXT_APPEAR_DURATION_IN_MILLIS);
				// Gone is set by a delayed post matching the 200 ms fade, not by an animation
				// listener.
				postDelayed(mSetVisibilityGoneRunnable, SWIPE_TEXT_APPEAR_DURATION_IN_MILLIS);
				mDisplay = NONE;
			}

		}
	}
}
