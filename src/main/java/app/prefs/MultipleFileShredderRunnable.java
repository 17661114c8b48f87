/*
 * Background task that shreds a whole list of sources in one shredder call, using mode 1 for
 * volume type 1 and mode 2 for types 2 and 3. Each of four exception types is turned into a
 * reportFailure call with its own code. The finished flag is cleared when run starts and set at
 * the end, also after a caught failure.
 */
package app.prefs;

import android.util.Log;

import app.listener.DocumentSource;

import java.io.IOException;
import java.util.ArrayList;

public class MultipleFileShredderRunnable implements Runnable
{
    public Shredder shredder;
    public ArrayList<DocumentSource> files;
    public int shredType;
    public int volumeType;
    public boolean finished;

    public MultipleFileShredderRunnable(Shredder shredder, int shredType, ArrayList<DocumentSource> files, int volumeType)
    {
        this.shredder = shredder;
        this.shredType = shredType;
        this.files = files;
        this.volumeType = volumeType;
    }

    @Override
    public void run()
    {
        finished = false;

        try
        {
            int deletedFileCount = 0;

           // A volume type other than 1, 2 or 3 shreds nothing and logs a count of 0.
           switch (volumeType)
           {
               case 1:

                   deletedFileCount = shredder.shredList(files,shredType, 1);

                   break;

               case 2:
               case 3:

                   deletedFileCount = shredder.shredList(files ,shredType, 2);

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

       // This is not reached when an exception outside the four caught types escapes, so finished
       // then stays false.
       finished = true;
    }
}
