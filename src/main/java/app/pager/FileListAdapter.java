/*
 * Binds a shared list of ShredTask entries to rows that each show an icon, a name and a checkbox.
 * The task's mode picks how the row is drawn: modes 1 and 2 read its File, and mode 3 reads its
 * DocumentFile, falling back to the File. A task whose index is 0 is drawn as a storage root, with
 * the checkbox hidden and a storage icon and label instead of a folder or file icon. Clicking the
 * checkbox or the row background flips the task's enabled flag and calls notifyDataSetChanged.
 * Each later getView call then reports the enabled and total counts to the SelectionListener.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.listener.ShredTask;
import app.prefs.UIDimensionsHelper;

import androidx.documentfile.provider.DocumentFile;

import com.qualetor.fileshredder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileListAdapter extends ArrayAdapter {

    public Context context;
    /**
     * The same list is handed to the superclass and kept here, and getCount, getItem and every
     * mutator work on this field directly.
     */
    public ArrayList<ShredTask> files;
    /**
     * May be null, in which case getView skips the count report.
     */
    public SelectionListener listener;
    public FileListAdapter(Context context, ArrayList<ShredTask> files, SelectionListener listener) {
        super(context, R.layout.listview_filehsreddingactivity_fileslist,files);
        this.files = files;
        this.context = context;
        this.listener = listener;
    }


    public interface SelectionListener{
        /**
         * selectedCount is the number of tasks with enabled set and totalCount is the list size;
         * for example, 2 enabled out of 5 gives onNotify(2, 5). It fires on every row bind, not
         * once per change.
         */
        void onNotify(int selectedCount, int totalCount);
    }
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view asks for no rows.
        if (files == null)
            return  0;
        return this.files.size();
    }
    public class FileRowHolder{
        public TextView nameView;
        public ImageView iconView;
        public AppCompatCheckBox checkBox;
        public View backgroundView;
    }

    public void add(Object object)
    {
        // A non-ShredTask argument throws ClassCastException here, while a null one is silently
        // ignored.
        ShredTask shredTask = (ShredTask) object;
        if (shredTask != null)
        {
            files.add(shredTask);
            notifyDataSetChanged();
        }
    }

    /**
     * The whole collection is appended as is, with no null or type filtering, and then one redraw
     * is requested.
     */
    public void addAll(Collection collection)
    {
        files.addAll(collection);
        notifyDataSetChanged();
    }

    public void insert(Object object, int index)
    {
        ShredTask shredTask = (ShredTask) object;
        if (files!=null && shredTask != null)
        {
            // index must lie between 0 and size inclusive, or ArrayList throws
            // IndexOutOfBoundsException.
            files.add(index,shredTask);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {

        if (files == null)
            return  null;
        return this.files.get(position);
    }

    @Override
    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileRowHolder fileRowHolder;
        View view;
        if(convertView == null) {
            fileRowHolder = new FileRowHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent leaves the root without layout params, which is why the
            // check below may have to create them.
            view = inflater.inflate(R.layout.listview_filehsreddingactivity_fileslist, null);
            fileRowHolder.nameView = (TextView) view.findViewById(R.id.listview_main_activity_files_item_name);
            fileRowHolder.iconView = (ImageView) view.findViewById(R.id.listview_main_activity_files_item_icon);
            fileRowHolder.checkBox = (AppCompatCheckBox)view.findViewById(R.id.listview_main_activity_files_select_item);
            ConstraintLayout  rl = view.findViewById(R.id.listview_main_activity_constraintlayout_row);
            // Row height is one ninth of UIDimensionsHelper.screenWidth, e.g. 1080 gives 119
            // (truncated); 0 falls back to 100. It is applied only when a row is first inflated,
            // so reused rows keep their old height.
            int height = (UIDimensionsHelper.screenWidth == 0)?100:((int) (UIDimensionsHelper.screenWidth * 0.11111111f));
            fileRowHolder.backgroundView =  view.findViewById(R.id.listview_main_activity_files_select_item_backgroundview);
            // The holder is stored on the view so that a recycled row skips the findViewById
            // lookups.
            view.setTag(fileRowHolder);
            if (view.getLayoutParams()==null)
                view.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            else
                view.getLayoutParams().height = height;
        }
        else {
            fileRowHolder = (FileRowHolder) convertView.getTag();
            view=convertView;
        }
        File currentFile;
        // position comes from the list view and is within 0 to getCount() - 1, so get does not go
        // out of range while the list is unchanged.
        final ShredTask currentShredTask = (files==null)?null:(ShredTask) files.get(position);
        currentFile = (currentShredTask == null)?null:currentShredTask.file;
        DocumentFile currentDocument = (currentShredTask == null)?null:currentShredTask.document;
        int iconId;
        String name =null;
        // A mode other than 1, 2 or 3 sets nothing, so a recycled row keeps the icon, name and
        // checkbox visibility of whatever it showed before.
        switch (currentShredTask.mode){
            case 1:{
                if (currentShredTask.index == 0)
                {
                    fileRowHolder.checkBox.setVisibility(View.INVISIBLE);
                    iconId = R.drawable.qualetor_ic_button_drawable_circle_phone;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));
                }
                else {
                    fileRowHolder.checkBox.setVisibility(View.VISIBLE);
                    // For a non-root row in modes 1 and 2, the task's File is dereferenced here
                    // and so must be set.
                    iconId = (currentFile.isDirectory())? R.drawable.qualetor_ic_button_drawable_circle_folder:R.drawable.qualetor_ic_button_drawable_circle_file;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));
                }
                name = currentFile.getName();
                if (currentShredTask.index == 0)
                    name = context.getString(R.string.storage_names_main);
                fileRowHolder.nameView.setText(name);
                break;
            }
            case 2: {
                if (currentShredTask.index == 0)
                {
                    fileRowHolder.checkBox.setVisibility(View.INVISIBLE);
                    iconId = R.drawable.qualetor_ic_button_drawable_circle_sd_card;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));
                }
                else {
                    fileRowHolder.checkBox.setVisibility(View.VISIBLE);
                    iconId = (currentFile.isDirectory())? R.drawable.qualetor_ic_button_drawable_circle_folder:R.drawable.qualetor_ic_button_drawable_circle_file;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));
                }
                name = currentFile.getName();
                if (currentShredTask.index == 0)
                    name = context.getString(R.string.storage_names_sdcard,currentShredTask.count, currentFile.getName());
                fileRowHolder.nameView.setText(name);
                break;
            }

            case 3:{
                if (currentShredTask.index == 0)
                {
                    fileRowHolder.checkBox.setVisibility(View.INVISIBLE);
                    iconId = R.drawable.qualetor_ic_button_drawable_circle_usb;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));

                }
                else {
                    fileRowHolder.checkBox.setVisibility(View.VISIBLE);
                    // A non-root mode 3 row takes its icon from the DocumentFile, so document must
                    // be set here even though the name below has fallbacks.
                    iconId = (!currentDocument.isDirectory())? R.drawable.qualetor_ic_button_drawable_circle_file:R.drawable.qualetor_ic_button_drawable_circle_folder;
                    fileRowHolder.iconView.setImageDrawable(context.getDrawable(iconId));
                }
                // The name comes from the document if present, else the File, else the prefix
                // string.
                if (currentDocument != null)
                    name = currentDocument.getName();
                else
                    if (currentFile!=null)
                        name = currentFile.getName();
                    else
                        name = context.getString(R.string.otg_device_prefix);
                // For a root row, the base name is wrapped in a formatted label; when path is set
                // it is passed with a trailing space appended, using the longer format string.
                if (currentShredTask.index == 0)
                    if (currentShredTask.path != null)
                        name = context.getString(R.string.storage_names_otg_usb_device_fileshredding,currentShredTask.count, currentShredTask.path + " " , name);
                    else
                    name = context.getString(R.string.storage_names_otg_usb_device,currentShredTask.count, name);
                fileRowHolder.nameView.setText(name);
                break;
            }
        }
        // setChecked does not fire the OnClickListener, so syncing the box from the task here
        // cannot toggle it again.
        fileRowHolder.checkBox.setChecked(currentShredTask.enabled);
        // Listeners are rebound on every bind so a recycled row always toggles the task now at
        // this position, captured through the final local.
        fileRowHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentShredTask.enabled = !currentShredTask.enabled;
                // The redraw resets the checkbox from enabled and makes the next getView calls
                // report new counts.
                notifyDataSetChanged();
            }
        });
        fileRowHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentShredTask.enabled = !currentShredTask.enabled;
                // A background click does not pass through the checkbox, so its checked state is
                // set by hand before the redraw.
                fileRowHolder.checkBox.setChecked(currentShredTask.enabled);
                notifyDataSetChanged();
            }
        });
        // The count is rebuilt by a full pass over the list on each row bind, so binding n rows
        // costs n passes.
        if (listener != null && files != null && files.size() > 0) //Only if at least one file were found
        {
            int enabledFilesCount = 0;
            int totalFilesCount = 0;
            for (ShredTask shredTask:
                    files) {
                if (shredTask.enabled)
                    enabledFilesCount++;
            }
            totalFilesCount = files.size();
            listener.onNotify(enabledFilesCount,totalFilesCount); //notify parent activity about changes
        }
        return view;
    }
}
