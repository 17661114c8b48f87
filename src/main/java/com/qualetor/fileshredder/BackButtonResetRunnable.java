/*
 * Swaps the back button's image back to its normal drawable and then runs the activity's back
 * handling, so the pressed image stays visible until the delayed reset fires.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.content.res.AppCompatResources;

public class BackButtonResetRunnable implements Runnable
{
    public final BackButtonTouchListener touchListener;

    public BackButtonResetRunnable(BackButtonTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public void run()
    {
        touchListener.button.setBackground
                (
                        AppCompatResources
                                .getDrawable
                                        (
                                                touchListener.activity,
                                                R.drawable.ic_qualetor_back
                                        )
                );

        // This runs after the image reset, so when an overlay is open the button already looks
        // normal while onBackPressed only closes the overlay.
        touchListener.activity.onBackPressed();
    }
}
