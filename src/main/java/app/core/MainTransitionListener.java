/*
 * Keeps the main activity's description view hidden while the layout animates toward the
 * about-screen state, and shows it again once that state is reached. Transitions to or ending at
 * any other state leave the view as it is. The trigger and change callbacks do nothing.
 */
package app.core;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.qualetor.fileshredder.MainActivity;
import com.qualetor.fileshredder.R;

public class MainTransitionListener implements MotionLayout.TransitionListener
{
	private final MainActivity activity;

	public MainTransitionListener(final MainActivity actvt)
	{
		this.activity = actvt;
	}

	@Override
	public void onTransitionStarted(MotionLayout layout, int startId, int endId)
	{
		if (endId == R.id.mainactivity_constraintset_show_about_screen_state1)
		{
			activity.descriptionView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTransitionTrigger(MotionLayout layout, int triggerId, boolean positive, float progress)
	{
	}

	@Override
	public void onTransitionChange(MotionLayout layout, int startId, int endId, float progress)
	{
	}

	@Override
	public void onTransitionCompleted(MotionLayout layout, final int currentId)
	{
		// Visibility changes must happen on the UI thread; if the call is already on that thread,
		// runOnUiThread runs the block at once.
		this.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (currentId == R.id.mainactivity_constraintset_show_about_screen_state1)
					activity.descriptionView.setVisibility(View.VISIBLE);
			}
		});
	}
}
