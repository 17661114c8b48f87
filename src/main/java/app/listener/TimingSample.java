package app.listener;

public class TimingSample {
    public long bytesTotal;
    public long bytesWritten;
    public long endTicks;
    public long startTicks;

    /**
     * Fields are stored as given; the unit of the tick values is not set here.
     */
    public TimingSample(long startTicks, long endTicks, long bytesTotal, long bytesWritten) {
        this.startTicks = startTicks;
        this.endTicks = endTicks;
        this.bytesTotal = bytesTotal;
        this.bytesWritten = bytesWritten;
    }
}
