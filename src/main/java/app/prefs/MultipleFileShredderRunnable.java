package app.prefs;

import android.util.Log;

import app.listener.DocumentSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shreds a list of sources; type 1 as files, types 2 and 3 as document files.
 */
public class MultipleFileShredderRunnable implements Runnable
{
    public Shredder shredder;
    public ArrayList<DocumentSource> files;
    public int passes;
    public int shredType;
    public boolean finished;

    public MultipleFileShredderRunnable(Shredder shredder, int passes, ArrayList<DocumentSource> files, int shredType)
    {
        this.shredder = shredder;
        this.passes = passes;
        this.files = files;
        this.shredType = shredType;
    }

    @Override
    public void run()
    {
        finished = false;

        try
        {
            // Any other type shreds nothing and leaves the count at zero.
            int deletedFileCount = 0;

           switch (shredType)
           {
               case 1:

                   deletedFileCount = shredder.shredList(files,passes, 1);

                   break;

               case 2:
               case 3:

                   deletedFileCount = shredder.shredList(files ,passes, 2);

                   break;
           }

            Log.d("TAG", "run: MultipleFileShreddingRunnable deletedFileCount"+deletedFileCount);

        } catch (Shredder.ShreddingTypeException e) {

            shredder.reportFailure(e,"Cant Delete File",6);

        } catch (IOException e) {

            shredder.reportFailure(e,"Cant Delete File",2);

        } catch(IllegalArgumentException e) {

            shredder.reportFailure(e,"Wrong Parameters",8);

        } catch(Shredder.FileMissingException e){

            shredder.reportFailure(e,"Got Folder Instead of a File",5);
        }

       // Set even after a failure, so it only marks the run as over.
       finished = true;
    }
}
