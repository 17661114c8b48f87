/*
 * Gives the activity's image back button pressed feedback by hand. On press it shows the empty
 * variant of the back image. On release it posts a BackButtonResetRunnable 50 ms later, which
 * restores the image and triggers back navigation. On cancel it restores the image without
 * navigating.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.content.res.AppCompatResources;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class BackButtonTouchListener implements View.OnTouchListener
{
    public final EmptySpaceShreddingActivity activity;
    public final ImageButton button;

    public BackButtonTouchListener(final EmptySpaceShreddingActivity activity, final ImageButton button)
    {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setBackground(AppCompatResources
                        .getDrawable(activity,
                                R.drawable.ic_qualetor_back_empty));

                break;

            case MotionEvent.ACTION_UP:
                // The Handler is bound to the looper of the calling thread, which for touch events
                // is the UI thread, so the delayed reset also runs there.
                final Handler handler = new Handler();
                handler.postDelayed(new BackButtonResetRunnable(this), 50);
                break;

            case MotionEvent.ACTION_CANCEL:
                button.setBackground(AppCompatResources.getDrawable(activity, R.drawable.ic_qualetor_back));
                break;
        }

        // Returning true consumes every event, so ACTION_UP still arrives after ACTION_DOWN and no
        // separate click listener fires.
        return true;
    }
}
