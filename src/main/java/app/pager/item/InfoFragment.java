/*
 * Shows one pager page as a card holding a text and reports taps on it to a listener, together
 * with the page position. The three-argument constructor keeps the listener, position and text in
 * fields and also copies position and text into the argument bundle. onCreate reads them back from
 * that bundle, so a page the system rebuilds through the no-argument constructor still knows them.
 * onCreateView then fills in the text and moves the card's two guidelines to the stored edge
 * fractions, but only when both fractions are positive.
 */
package app.pager.item;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.qualetor.fileshredder.R;

import app.listener.PageSelectListener;
import app.prefs.PreferenceHelper;

public class InfoFragment extends Fragment
{

    public PageSelectListener listener;
    public String text;
    public int position;

    /**
     * The one the system recreates the fragment with; position and text come back from the
     * arguments, the listener does not.
     */
    public InfoFragment()
    {
        super();
    }

    public InfoFragment(PageSelectListener listener, int position, String text)
    {
        super();
        this.listener = listener;
        this.position = position;
        this.text = text;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        arguments.putString("text", text);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null only for a page built with the no-argument constructor and never
        // given a bundle. Position then stays 0 and text stays null, which the TextView shows as
        // empty.
        if (getArguments() != null)
        {
            position = getArguments().getInt("position");
            text = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cardshapeview_layout_qualetor_info,container,false);

        TextView infoTextView = view.findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_textview);

        CardView containerCardView =  view.findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_surrounder_cardview);

        infoTextView.setText(text);


        // getInstance is called so that the static prefs read directly below are set. A detached
        // fragment, whose context is null, skips the guideline step.
        PreferenceHelper preferenceHelper = getContext() == null ? null : PreferenceHelper.getInstance(getContext());
        if(preferenceHelper != null)
        {
            float cardviewContainerLeftAndOffsetPercentage = PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FRAGMENT_CARDVIEWSHAPE_LEFT_POINT_PERCENTAGE", 0);
            float cardviewContainerRightAndOffsetPercentage = PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FRAGMENT_CARDVIEWSHAPE_RIGHT_POINT_PERCENTAGE", 0);

            Log.d("FILESHREDDERLOG", "onCreateView: leftPercentage" + cardviewContainerLeftAndOffsetPercentage);
            Log.d("FILESHREDDERLOG", "onCreateView: rightPercentage" + cardviewContainerRightAndOffsetPercentage);

            // Zero is the default for a missing key, so the layout's own guideline positions stay
            // unless both fractions were stored. For example, 0.1 and 0.9 put the card's edges at
            // 10% and 90% of the parent.
            if(cardviewContainerLeftAndOffsetPercentage > 0 && cardviewContainerRightAndOffsetPercentage > 0)
            {
                Guideline guideLeft = view.findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_guideline_cardview_left_end);
                Guideline guideRight = view.findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_guideline_cardview_right_end);

                guideLeft.setGuidelinePercent(cardviewContainerLeftAndOffsetPercentage);
                guideRight.setGuidelinePercent(cardviewContainerRightAndOffsetPercentage);

                Log.d("FILESHREDDERLOG", "onCreateView: PERCENTAGES APPLIED");

            }
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After recreation the listener is null, so taps are ignored. The first argument
                // passed is an empty string.
                if(listener != null){
                    listener.onPageSelected("",position);
                }
            }
        });
        return view;
    }
}
