/*
 * Lists ShredRequest volumes, each row showing a name and icon chosen by volumeType, the size in
 * binary units and a checkbox. The checkboxes act as a single choice. A click calls selectVolume,
 * which sets directory true on the clicked entry and false on every other, then redraws. getView
 * then shows directory as each checkbox state. Row height comes from calculateRowHeight and is set
 * only when a row is first inflated.
 */
package app.pager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;

import app.listener.ShredRequest;
import app.prefs.UIDimensionsHelper;

import com.qualetor.fileshredder.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class VolumeListAdapter extends ArrayAdapter {

    public Context context;
    public ArrayList<ShredRequest> volumes;
    public VolumeListAdapter(Context context, ArrayList<ShredRequest> volumes) {
        super(context, R.layout.listview_emptyspaceshredingactivity_storagevolmes,volumes);
        this.volumes = volumes;
        this.context = context;
    }
    @Override
    public int getCount()
    {
        if (volumes == null)
            return  0;
        return this.volumes.size();
    }
    public class VolumeRowHolder{
        public TextView nameView;
        public TextView descriptionView;
        public ImageView iconView;
        public CheckBox checkBox;
    }

    /**
     * A null request is ignored; otherwise it is appended and a redraw is requested.
     */
    public void add(ShredRequest shredRequest)
    {
        if (shredRequest != null)
        {
            volumes.add(shredRequest);
            notifyDataSetChanged();
        }
    }

    /**
     * The Object overload casts and forwards to the typed add, so a wrong type throws
     * ClassCastException.
     */
    @Override
    public void add(Object object)
    {
        add((ShredRequest) object);
    }

    public void addAll(Collection collection)
    {
        volumes.addAll(collection);
        notifyDataSetChanged();
    }

    public void insert(Object object, int index)
    {
        ShredRequest shredRequest = (ShredRequest) object;
        if (volumes!=null && shredRequest != null)
        {
            // index must be between 0 and size inclusive, or ArrayList throws
            // IndexOutOfBoundsException.
            volumes.add(index,shredRequest);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {

        if (volumes == null)
            return  null;
        return this.volumes.get(position);
    }

    @Override
    public void clear() {
        volumes.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VolumeRowHolder volumeRowHolder = null;
        View view;
        if(convertView == null) {
            volumeRowHolder = new VolumeRowHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_emptyspaceshredingactivity_storagevolmes, null);
            volumeRowHolder.nameView = (TextView) view.findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_item_name);
            volumeRowHolder.descriptionView = (TextView) view.findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_item_description);
            volumeRowHolder.iconView = (ImageView) view.findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_item_icon);
            ConstraintLayout  rl = view.findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_constraintlaout_row);
            volumeRowHolder.checkBox = (CheckBox) view.findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_checkbox_select_item);
            // Reused rows never reach this point, so they keep the height they were inflated with.
            int height = calculateRowHeight();
            if (view.getLayoutParams()==null)
                view.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            else
                view.getLayoutParams().height = height;
            view.setTag(volumeRowHolder);

        }
        else {
            volumeRowHolder = (VolumeRowHolder) convertView.getTag();
            view=convertView;
        }
        // A null entry skips all binding, so a recycled row keeps its old name, size, icon and
        // listener.
        final ShredRequest currentShredRequest = (volumes==null)?null:(ShredRequest) volumes.get(position);
        if (currentShredRequest != null)
        {
            WeakReference weakReference = new WeakReference(context);
            double DropdownSize = currentShredRequest.size;
            String description = "";
            long scale = 1;
            // Thresholds are strict, so a value equal to a unit stays in the smaller one: 1024
            // bytes prints "1024.00 B". 3221225472 bytes passes the 2^30 test and not 2^40, giving
            // "3.00 GB".
            if (DropdownSize > (scale<<40)) {
                DropdownSize = DropdownSize / (double) (scale << 40); // get TB
                description = "TB";
            } else if (DropdownSize > (scale<<30)) {
                DropdownSize = DropdownSize / (double) (scale << 30); // get GB
                description = "GB";
            } else if (DropdownSize > (scale<<20)) {
                DropdownSize = DropdownSize / (double) (scale << 20); // get MB
                description = "MB";
            } else if (DropdownSize > (scale<<10)) {
                DropdownSize = DropdownSize / (double) (scale << 10); // get KB
                description = "KB";
            } else {
                description = "B";
            }
            // Two decimals are always shown, and the decimal separator follows the default locale.
            String numberString = String.format("%.2f %s", DropdownSize, description);
            volumeRowHolder.descriptionView.setText(context.getString(R.string.storage_descriptions_format,numberString));
            // volumeType picks the volume kind and volumeNumber numbers it; any
            // other value leaves the name and icon from the reused row.
            switch (currentShredRequest.volumeType){
                case 1:{
                    String name = context.getString(R.string.storage_names_main);
                    volumeRowHolder.nameView.setText(name);
                    volumeRowHolder.iconView.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.qualetor_ic_button_drawable_circle_phone));

                    break;
                }
                case 2: {
                    String name;
                    // The File must be set for type 2, since its name fills the label together
                    // with volumeNumber.
                    name = context.getString(R.string.storage_names_sdcard,currentShredRequest.volumeNumber, currentShredRequest.file.getName());
                    volumeRowHolder.nameView.setText(name);
                    volumeRowHolder.iconView.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.qualetor_ic_button_drawable_circle_sd_card));
                    break;
                }

                case 3:{
                    String name =null;
                    DocumentFile document = currentShredRequest.document;
                    // The document name is preferred, and the File name is used only when no
                    // document is attached.
                    if (document == null)
                        name = currentShredRequest.file.getName();
                    else
                        name = document.getName();
                    name = context.getString(R.string.storage_names_otg_usb_device,currentShredRequest.volumeNumber, name);
                    volumeRowHolder.nameView.setText(name);
                    volumeRowHolder.iconView.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.qualetor_ic_button_drawable_circle_usb));
                    break;
                }
            }
            // The checkbox shows the directory field, which selectVolume uses as the selection
            // flag.
            volumeRowHolder.checkBox.setChecked(currentShredRequest.directory);
            final VolumeRowHolder volumeRowHolderFinal = volumeRowHolder;

            // The position is copied into a final so the click listener selects the row's current
            // position.
            final int position_ = position;
            volumeRowHolderFinal.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectVolume(position_);
                }
            });
        }
        return view;
    }

    /**
     * Clears every entry's flag except the one at position. With three volumes and position 1, the
     * flags become false, true, false. A position outside the list leaves every flag false. The
     * redraw then updates all checkboxes at once.
     */
    public void selectVolume(int position)
    {
        for (int i = 0; i<volumes.size();i++)
        {
            ShredRequest volume = volumes.get(i);
            if (i == position)
            {
                volume.directory = true;
            }
            else
            {
                volume.directory = false;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Logs the current screenWidth, then applies the shared rule: screenWidth times 0.11111111,
     * truncated, or 100 when the width is 0.
     */
    public int calculateRowHeight()
    {
        Log.d("FILESHREDDERLOG", "calculateRowHeight: UIDimensionsHelper.screenWidth"+UIDimensionsHelper.screenWidth);
        int height = (UIDimensionsHelper.screenWidth == 0)?100:((int) (UIDimensionsHelper.screenWidth * 0.11111111f));

        return height;
    }
}
