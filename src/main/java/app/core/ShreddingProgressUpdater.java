/*
 * Carries one progress snapshot from a ShredTask to the shredding screen's views: percentage, file
 * counter, shredded byte size and current file name. It touches views, so it has to run on the UI
 * thread. The file name shown on screen is throttled through the activity's startTime, while
 * lastCallbackName is updated on every run.
 */
package app.core;

import android.util.Log;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.util.Date;

public class ShreddingProgressUpdater implements Runnable
{
	private final int fileIndex;
	private final int fileCount;
	private final long progressBytes;
	private final String fileName;
	private final ShredTask owner;
	
	public ShreddingProgressUpdater(final ShredTask owner, final int fileIndex, final int fileCount, final long shreddedBytes, final String fileName)
	{
		this.owner = owner;
		this.fileIndex = fileIndex;
		this.fileCount = fileCount;
		this.progressBytes = shreddedBytes;
		this.fileName = fileName;
	}

	@Override
	public void run()
	{
		// The division is done in float and then truncated: index 3 of 8 gives 37.5, shown as
		// "%37". With fileCount 0, 0/0 gives NaN, which casts to 0.
		int percent = (int) ((float) fileIndex / (float) fileCount * 100f);
		this.owner.activity.percentageText.setText("%" + percent);
		this.owner.activity.fileCountsText.setText(this.owner.activity.getString(R.string.file_shredding_progress_file_counter, this.fileIndex, this.fileCount));
		final String storageSize = this.owner.activity.storageHelper.formatSize(this.progressBytes);
		this.owner.activity.shreddedBytesText.setText(storageSize);
		
		// UI FILENAME İÇİN
		// FILENAME CALLBACK FONKSİYONU İÇİN
		this.owner.activity.lastCallbackName = this.fileName;
		Log.d("TAG", new StringBuilder("run: onMultipleFileShreddingProgressUpdate => CALLBACK FILENAME UPDATED ")
				.append(fileName).toString());
		final long callbackTime = new Date().getTime();
		// 500 MS SONRA UI İÇİN
		final long timeDiff = callbackTime - this.owner.activity.startTime;
		// Example: with startTime at 1000, a call at 1400 leaves the label alone; a call at 1600
		// (a difference of 600) updates the label and moves startTime to 1600.
		if (timeDiff > 500)
		{
			// UI İÇİN
			Log.d("TAG", new StringBuilder("run: onMultipleFileShreddingProgressUpdate => UI FILENAME UPDATED ")
					.append(fileName).toString());
			this.owner.activity.currentFileText.setText(this.fileName);
			this.owner.activity.lastUiName = this.fileName;
			this.owner.activity.startTime = callbackTime;
		}
	}
}
