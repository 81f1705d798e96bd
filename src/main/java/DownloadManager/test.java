/*
 * Declares an empty class named test, with no fields or methods.
 */
package DownloadManager;

public class test {}
