package DownloadManager;

/**
 * Callback contract for download events.
 */
public interface Communicator {
    public void response();
    public void onTaskCompleted(String response);
}
