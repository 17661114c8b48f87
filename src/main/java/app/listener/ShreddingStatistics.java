package app.listener;

public class ShreddingStatistics {
    public long size;
    public long fileCount;
    public long endTime;
    public long startTime;

    /**
     * Fields are stored as given; the unit of the tick values is not set here.
     */
    public ShreddingStatistics(long startTime, long endTime, long size, long fileCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
        this.fileCount = fileCount;
    }
}
