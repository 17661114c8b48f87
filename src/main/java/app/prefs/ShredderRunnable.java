/*
 * Background task that makes a fresh temporary folder inside a chosen location and passes it to
 * the shredder's shredTarget. Volume types 2 and 3 work on the DocumentFile folder and call with
 * mode 2. Type 1 works on the plain File, which must be a directory, and calls with mode 1. A null
 * input, a folder that cannot be created or a caught exception from shredTarget becomes a numbered
 * error that reportError posts to the shredding screen's UI thread.
 */
package app.prefs;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.core.ShredFatalErrorRunnable;
import app.listener.DocumentSource;

import com.qualetor.fileshredder.ShreddingInProgressActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShredderRunnable implements Runnable
{
    public Shredder shredder;
    public File file;
    public DocumentFile folder;
    public int shredType;
    public int volumeType;
    public boolean finished = false;

    public ShredderRunnable(Shredder shredder,File file,DocumentFile folder,int shredType,int volumeType)
    {
        this.shredder = shredder;
        this.file = file;
        this.folder = folder;
        this.shredType = shredType;
        this.volumeType = volumeType;
    }

    @Override
    public void run()
    {
        finished = false;

        // A volume type other than 1, 2 or 3 matches no case, so run only sets finished.
        switch (volumeType)
        {
            case 2:
            case 3:

                if(folder != null)
            {
                DocumentFile tempFolder = null;

                // Only the folder's direct children are searched for the fixed temp-folder name,
                // and the search stops at the first match.
                for (DocumentFile child : folder.listFiles())
                {
                    if ("_qualetorTempFolder".equals(child.getName()))
                    {
                        tempFolder = child;
                        break;
                    }
                }

                // A temp folder left over from an earlier run is deleted before a new one is
                // created under the same name.
                if(tempFolder != null)
                {
                    tempFolder.delete();
                }

                //RECREATE DIRECTORY AFTER DELETING
                tempFolder = folder.createDirectory("_qualetorTempFolder");

                // createDirectory returns null when the provider cannot make the folder, and that
                // is reported with code 4.
                if(tempFolder != null)
                {
                    DocumentSource ds = new DocumentSource(tempFolder);

                    // The FileNotFoundException clause has to come before the IOException clause
                    // because it is a subclass of IOException.
                    try
                    {
                        shredder.shredTarget(ds,shredType,volumeType, 2);

                    } catch (Shredder.NotDirectoryException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: NOT A DIRECTORY EXCEPTION");

                        reportError(e, "Not a Directory. Its a File", 3);

                    } catch (Shredder.ShreddingTypeException ste)
                    {
                        reportError(ste, "Wrong Shred Type", 6);

                    } catch (Shredder.FileMissingException e)
                    {
                        reportError(e, "Not a File", 5);

                    } catch (FileNotFoundException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: FOLDER NOT EXIST!");

                        reportError(e, "Folder Not Exist", 1);

                    } catch (IOException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: IO EXCEPTION OCCURED WHILE WRITING EMPTY SPACE");

                        reportError(e, "IO Exception", 2);
                    }
                }
                else
                {
                    Log.d("FILESHREDDERLOG", "onClick: CANT CREATE DIRECTORY");

                    reportError(null, "Can't create temp directory", 4);
                }

            }
            else
            {
                // A null folder for volume type 2 or 3 is reported with code 1, the same code used
                // for a folder that does not exist.
                reportError(null, "File is null", 1);
            }

            break;

            case 1:

                if(file != null)
            {
                // A path that is not a directory gives a null path, which is reported as not a
                // directory.
                String tempFolderPath = file.isDirectory() ?  file.getAbsolutePath() + File.separator + "_qualetorTempFolder" : null;
                if (tempFolderPath == null)
                {
                    reportError(null, "Not a Directory. Its a File", 3);
                    // This break leaves the whole switch, so finished is still set afterwards.
                    break;
                }

                //CREATE TEMP FOLDER
                File tempFolderFile = new File(tempFolderPath);

                // An old temp folder is removed together with its contents through the shredder's
                // file helper, because mkdir returns false for a path that already exists.
                if(tempFolderFile.exists())
                {
                    shredder.fileUtil.deleteRecursively(tempFolderFile);
                }

                // false here, including when the old folder could not be fully removed, becomes
                // error code 4.
                boolean created = tempFolderFile.mkdir();

                if(created)
                {
                    //NOW CREATING EMPTY DATA INSIDE THIS TEMP FOLDER
                    DocumentSource ds = new DocumentSource(tempFolderFile);

                    try
                    {
                        shredder.shredTarget(ds,shredType,volumeType, 1);

                    } catch (Shredder.NotDirectoryException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: NOT A DIRECTORY EXCEPTION");

                        reportError(e, "Not a Directory. Its a File", 3);

                    } catch (Shredder.ShreddingTypeException ste)
                    {
                        reportError(ste, "Wrong Shred Type", 6);

                    } catch (Shredder.FileMissingException e)
                    {
                        reportError(e, "Not a File", 5);

                    } catch (FileNotFoundException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: FOLDER NOT EXIST!");

                        reportError(e, "Folder Not Exist", 1);

                    } catch (IOException e) {

                        Log.d("FILESHREDDERLOG", "ShredderRunnable: IO EXCEPTION OCCURED WHILE WRITING EMPTY SPACE");

                        reportError(e, "IO Exception", 2);
                    }
                }
                else
                {
                    Log.d("FILESHREDDERLOG", "onClick: CANT CREATE DIRECTORY");

                    reportError(null, "Can't create temp directory", 4);
                }
            }
            else
            {
                reportError(null, "File is null", 1);
            }

            break;
        }

        finished = true;
    }


    /**
     * shredder.listener must be a ShredTask, because it is cast to reach the activity; with no
     * listener the error is dropped. The error argument is null for checks made before shredTarget
     * runs.
     */
    public final void reportError(Exception error,String message,int errorType)
    {
        if (shredder.listener != null)
        {
            ShredTask task = (ShredTask) shredder.listener;
            ShreddingInProgressActivity activity = task.activity;

            // Posting through runOnUiThread lets the error runnable touch the activity's views
            // even when run executes on a worker thread.
            activity.runOnUiThread(new ShredFatalErrorRunnable(task, error, errorType));
        }
    }
}
