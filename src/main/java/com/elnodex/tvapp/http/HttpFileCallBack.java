/*
 * Listener for a file transfer's size at start, progress, resulting file or error text, and end.
 */
package com.elnodex.tvapp.http;

import java.io.File;

public interface HttpFileCallBack
{
    public void progress(int progress);

    public void start(long fileSize);

    public void end();

    public void success(File file);

    public void error(String error);
}
