package DownloadManager;

/**
 * Empty class with no members or behaviour.
 */
public class test {}
