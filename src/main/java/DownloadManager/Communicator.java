package DownloadManager;

/**
 * Callback contract for download events; neither method is invoked anywhere in this file.
 */
public interface Communicator {
    public void response();
    public void onTaskCompleted(String response);
}
