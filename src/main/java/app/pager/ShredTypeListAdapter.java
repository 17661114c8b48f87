/*
 * Binds a list of ShredType entries to rows showing the type's name and a formatted pass count.
 * Types whose enabled flag is false are drawn at half opacity. There is no click handling here,
 * and add is the only mutator that calls notifyDataSetChanged.
 */
package app.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.listener.ShredType;
import app.prefs.UIDimensionsHelper;

import com.qualetor.fileshredder.R;

import java.util.ArrayList;
import java.util.Collection;

public class ShredTypeListAdapter extends ArrayAdapter {
    public Context context;
    public ArrayList<ShredType> shredTypes;

    public ShredTypeListAdapter(Context context, ArrayList<ShredType> shredTypes) {
        super(context, R.layout.listview_fileshredding_activity_shred_types,shredTypes);
        this.context = context;
        this.shredTypes = shredTypes;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;
        ShredTypeRowHolder shredTypeRowHolder;
        if(convertView == null) {
            shredTypeRowHolder = new ShredTypeRowHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_fileshredding_activity_shred_types, null);
            shredTypeRowHolder.nameView = (TextView) view.findViewById(R.id.listview_fileshredding_activity_shred_types_textview_shredname);
            shredTypeRowHolder.passCountView = (TextView) view.findViewById(R.id.listview_fileshredding_activity_shred_types_textview_shred_pass_count);
            // The typeface family is passed as null with NORMAL style, so each freshly inflated
            // row drops any bold or italic style set in the layout.
            shredTypeRowHolder.nameView.setTypeface(null, Typeface.NORMAL);
            shredTypeRowHolder.passCountView.setTypeface(null, Typeface.NORMAL);
            // Same height rule as the other lists: screenWidth / 9, or 100 when it is 0.
            int height = (UIDimensionsHelper.screenWidth == 0)?100:((int) (UIDimensionsHelper.screenWidth * 0.11111111f));
            view.setTag(shredTypeRowHolder);
            if (view.getLayoutParams()==null)
                view.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            else
                view.getLayoutParams().height = height;

        }
        else {
            shredTypeRowHolder = (ShredTypeRowHolder) convertView.getTag();
            // Unlike the other adapters, height is applied to reused rows as well, so a changed
            // screenWidth takes effect without new rows being inflated.
            int height = (UIDimensionsHelper.screenWidth == 0)?100:((int) (UIDimensionsHelper.screenWidth * 0.11111111f));
            if (convertView.getLayoutParams()==null)
                convertView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            else
                convertView.getLayoutParams().height = height;
            view=convertView;

        }
        // position is within getCount() from the list view; a null list yields a null entry.
        final ShredType currentShredType = (shredTypes==null)?null:(ShredType) shredTypes.get(position);
        // A null entry returns the row as it stands, so a recycled view keeps its previous name,
        // pass count and alpha.
        if (currentShredType == null)
            return  view;
        shredTypeRowHolder.nameView.setText(currentShredType.name);
        // passCount is inserted through a format string resource, not shown as a bare number.
        shredTypeRowHolder.passCountView.setText(context.getString(R.string.shred_types_list_row_text_pass_count,currentShredType.passCount));
        // Enabled types are drawn fully opaque and disabled ones at 0.5, applied to both text
        // views so the row fades as one.
        float textAlpha = (currentShredType.enabled)?1f:0.5f;
        shredTypeRowHolder.nameView.setAlpha(textAlpha);
        shredTypeRowHolder.passCountView.setAlpha(textAlpha);
        return view;
    }

    public void add(Object object)
    {
        // A non-ShredType argument throws ClassCastException, while null is ignored.
        ShredType shredType = (ShredType) object;
        if (shredType != null)
        {
            shredTypes.add(shredType);
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection collection)
    {
        shredTypes.addAll(collection);
    }

    public void insert(Object object, int index)
    {
        ShredType shredType = (ShredType) object;
        if (shredTypes!=null && shredType != null)
        {
            // index must be between 0 and size inclusive, or ArrayList throws
            // IndexOutOfBoundsException.
            shredTypes.add(index,shredType);
        }
    }

    @Override
    public ShredType getItem(int position) {

        if (shredTypes == null)
            return  null;
        return this.shredTypes.get(position);
    }

    @Override
    public void clear() {
        shredTypes.clear();
    }

    @Override
    public int getCount()
    {
        if (shredTypes == null)
            return  0;
        return this.shredTypes.size();
    }

    public class ShredTypeRowHolder{
        public TextView nameView;
        public TextView passCountView;
    }

}
