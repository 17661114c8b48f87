/*
 * Shows one activation record as a card in a pager and reports taps on it together with its
 * position. Unlike the info page, the record and the listener are kept only in fields and no
 * argument bundle is set. A page the system recreates therefore keeps whatever the layout shows
 * and ignores taps.
 */
package app.pager.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.fileshredder.R;

import app.listener.ActivationInfo;
import app.listener.PageSelectListener;

public class SubscriptionFragment extends Fragment
{

    public PageSelectListener listener;
    public ActivationInfo subscription;
    public int position;

    /**
     * The one the system recreates the fragment with: the page shows no record until the store
     * fills its pages again.
     */
    public SubscriptionFragment()
    {
        super();
    }

    public SubscriptionFragment(PageSelectListener listener, int position, ActivationInfo subscription)
    {
        super();
        this.listener = listener;
        this.position = position;
        this.subscription = subscription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cardshapeview_layout_store_subscriptions,container,false);

        TextView textViewSubscriptionPeriod = view.findViewById(R.id.fragment_cardshapeview_store_textview_subscription_period);
        TextView textViewSubscriptionPrice = view.findViewById(R.id.fragment_cardshapeview_store_textview_subscription_price);
        TextView textViewSubscriptionEtc = view.findViewById(R.id.fragment_cardshapeview_store_textview_subscription_status);
        TextView textViewSubscriptionTerms = view.findViewById(R.id.fragment_cardshapeview_store_textview_subscription_terms);
        TextView textViewSubscriptionTermsTitle = view.findViewById(R.id.fragment_cardshapeview_store_textview_subscription_terms_title);

        // Record fields go to views as follows: licenseKey to the period view, deviceId to the
        // price view, packageName to the status view, email to the terms view and deviceName to
        // the terms title.
        if(subscription != null)
        {
            textViewSubscriptionPeriod.setText(subscription.licenseKey);
            textViewSubscriptionPrice.setText(subscription.deviceId);
            textViewSubscriptionEtc.setText(subscription.packageName);
            textViewSubscriptionTerms.setText(subscription.email);
            textViewSubscriptionTermsTitle.setText(subscription.deviceName);

            // An activated record gets the checkbox drawable at the right end of the period view.
            // Otherwise all four compound drawables are cleared and the text is left alone.
            // getContext is non-null here because the fragment is attached while its view is
            // created.
            if(subscription.activated){
                textViewSubscriptionPeriod.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getDrawable(R.drawable.ic_qualetor_checkbox_rounded_selected_12dp), null);
            }
            else{
                textViewSubscriptionPeriod.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }


        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null listener, as after recreation, makes the tap do nothing.
                if(listener != null){
                    listener.onPageSelected("",position);
                }
            }
        });
        return view;
    }
}
