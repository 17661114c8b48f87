/*
 * Builds the main menu, where four buttons each start their own screen with a plain intent. An
 * about panel, reached by a MotionLayout transition, pages through info cards built from a string
 * array. The MotionLayout and the description text are public, and the transition listener made
 * here is given this activity. Back first moves the layout from the about state to the default
 * one, and leaves only when the about panel is not showing.
 */
package com.qualetor.fileshredder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.MainTransitionListener;
import app.pager.FragmentTabAdapter;
import app.pager.item.InfoFragment;

/**
 * Main menu: opens the shredding screens, the settings and the store; the about screen shows the
 * info cards.
 */
public class MainActivity extends AppCompatActivity {
    public MotionLayout motionLayout;
    public TextView descriptionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both fields are filled before the listener that receives this activity is attached.
        motionLayout = findViewById(R.id.mainactivity_motionlayout_root);
        descriptionView = findViewById(R.id.mainactivity_textview_description);
        motionLayout.setTransitionListener(new MainTransitionListener(this));

        openOnClick(R.id.mainactivity_button_file_shredding, FileShreddingActivity.class);
        openOnClick(R.id.mainactivity_button_empty_space_shredding, EmptySpaceShreddingActivity.class);
        openOnClick(R.id.mainactivity_button_settings, SettingActivity.class);
        openOnClick(R.id.mainactivity_button_store, StoreActivity.class);

        ViewPager aboutPager = findViewById(R.id.mainactivity_viewpager_about);
        // One InfoFragment is made per entry of the string array, and the array index serves as
        // both its position and its adapter index; an empty array leaves the pager with no pages.
        FragmentTabAdapter aboutAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        String[] pages = getResources().getStringArray(R.array.about_info_pages);
        for (int i = 0; i < pages.length; i++) {
            aboutAdapter.addFragment(new InfoFragment(null, i, pages[i]), "", i);
        }
        aboutPager.setAdapter(aboutAdapter);

        findViewById(R.id.mainactivity_button_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionLayout.transitionToState(R.id.mainactivity_constraintset_show_about_screen_state1);
            }
        });
    }

    /**
     * Each button gets its own listener that captures the target class; the intent carries no
     * extras.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the about screen first.
        if (motionLayout.getCurrentState() == R.id.mainactivity_constraintset_show_about_screen_state1)
            motionLayout.transitionToState(R.id.mainactivity_constraintset_default);
        else
            super.onBackPressed();
    }
}
