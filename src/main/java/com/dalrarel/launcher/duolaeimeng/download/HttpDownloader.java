/*
 * Streams an HTTP response body into a caller's OutputStream, resuming from a byte offset with a
 * Range header and retrying failed attempts. download(OutputStream) calls download(os, offset) up
 * to MAX_RETRY times, taking each resume point from the failed attempt's DownloadException.
 * download(os, offset) runs the shared request through MyHttpClient, records the total size on the
 * DownloadTask, checks the status code, copies the body in chunks and reports start, throttled
 * progress and end to the listener. cancel sets a flag that the copy loop and the error handling
 * read, and aborts the request while it is in flight.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import android.content.Context;
import android.util.Log;

import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.net.MyHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A basic HTTP downloader.
 *  - supports partial content
 *  - resumes partial downloads
 */
public class HttpDownloader {


    /**
     * Total attempts counting the first: tryCount reaches 1, 2, then 3, and the third failure is
     * rethrown.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Bytes read per chunk in the copy loop.
     */
    private static final int DEFAULT_CHUNK_SIZE = 4 * 1024;
    /**
     * Minimum gap in milliseconds between progress callbacks.
     */
    private static final int DEFAULT_REFRESH_RATE = 1000;
    private MyHttpClient mHttpApi;
    /**
     * The same request object serves every attempt; resuming sets its Range header and cancel
     * aborts it.
     */
    private HttpRequestBase mHttpRequest;
    private DownloadTask mDownloadTask;
    private Context mContext;
    private static String TAG = "DownloadTask";

    private DownloadListener listener = null;
    /**
     * Set by cancel and cleared at the start of each download(os, offset) call.
     */
    private boolean mCancel = false;
    /**
     * True only from just before execution until the finally block, so cancel aborts the request
     * only while one is in flight.
     */
    private boolean mRequest = false;
    /**
     * Content length plus resume offset from the most recent request; 0 before any.
     */
    private long totalSize;

    /** Interface for listening download events */
    public interface DownloadListener {

        public void downloadStarted(DownloadTask task, long size);

        public void downloadProgress(DownloadTask task, long progress,
                long total);

        public void downloadEnded(DownloadTask task);

    }
    /**
     * Create a new HttpDownloader, with an internal task
     * @param httpApi
     * @param httpRequest
     */
    public HttpDownloader(MyHttpClient httpApi, HttpRequestBase httpRequest) {
       this(new DownloadTask(), httpApi, httpRequest);
    }

    /**
     * Create a new HttpDownloader
     * @param task
     */
    public HttpDownloader(DownloadTask task, MyHttpClient httpApi, HttpRequestBase httpRequest) {
        this(task, httpApi, httpRequest, null);
    }

    /**
     * Create a new HttpDownloader with a listener
     * @param task
     * @param progressListener
     */
    public HttpDownloader(DownloadTask task, MyHttpClient httpApi, HttpRequestBase httpRequest, DownloadListener progressListener) {
        mHttpApi = httpApi;
        mHttpRequest = httpRequest;
        mDownloadTask = task;
        listener = progressListener;
        // Application context passed to DownloadTask.updateState.
        mContext = ThemeApplication.getInstance().getApplicationContext();
    }

    /**
     * Set the listener to the downloader
     * @param listener
     */
    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Download the data to the stream, retrying up to MAX_RETRY attempts.
     * @param os
     * @return
     * @throws Exception
     */
    public long download(OutputStream os) throws Exception {
        long downloaded = 0;
        boolean retry = false;
        int tryCount = 0;

        do {
            try {
                retry = false;
                
                // A zero offset, at the start or when a failure reported no bytes, fetches the
                // whole body with -1, which sends no Range header; otherwise the next attempt
                // resumes where the failed one stopped.
                if (downloaded == 0) {
                    downloaded = download(os, -1);
                    
                } else {
                    Log.d(TAG, "Resuming download at " + downloaded);
                    downloaded = download(os, downloaded);
                }

            } catch (DownloadException de) {
                tryCount++;

                // Only DownloadException is retried here; the plain Exception thrown when a server
                // refuses a resume, and any other exception, propagates at once. A cancelled
                // download is never retried.
                if (tryCount < MAX_RETRY && !isDownloadCancelled()) {
                    retry = true;
                    downloaded = de.getPartialLength();
                    
                } else {
                    throw de;
                }
            }

        } while (retry);

        return downloaded;
    }

    /**
     * Resume a partial download.
     * @param os
     * @param downloaded
     * @return
     * @throws Exception
     */
    public long resume(OutputStream os, long downloaded) throws Exception {
        // Makes a single attempt with no retries.
        return download(os, downloaded);
    }

    /**
     * Allow the download to be cancelled
     */
    public void cancel() {
        Log.d(TAG, "Cancelling current download");

        // The flag is checked between chunks, while aborting the request makes a blocked execute
        // or read fail with an IOException that is then reported as a cancellation.
        mCancel = true;
        

        if (mRequest) {
            mHttpRequest.abort();
        }
    }

    /**
     * Check if download was cancelled
     * @return
     */
    private boolean isDownloadCancelled() {
        return mCancel;
    }
    

    /**
     * Main method to download the file
     * @param os
     * @param downloaded resume position
     * @return
     * @throws Exception
     */
    public long download(OutputStream os, long downloaded) throws Exception {
    	// Clearing the flag here means a cancel made before this call does not stop it.
    	mCancel = false;
        boolean rangeNotSatisfiable = false;
        long offset = 0;
        boolean errorWritingStream = false;
        InputStream is = null;

        if (downloaded > 0) {
            offset = downloaded;
        }

        try {
            HttpResponse response;

            boolean append = false;
            
            try {
                if (offset > 0) {
                    // For example, resuming at 1000 bytes sends "bytes=1000-".
                    mHttpRequest.setHeader("Range", "bytes=" + offset + "-");
                    append = true;
                }
                                
                mRequest = true;
                response = mHttpApi.executeHttpRequest(mHttpRequest);
                
                int responseCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "Response is: " + responseCode);

                HttpEntity entity = response.getEntity();

                long entityLength = entity.getContentLength();
                long responseLength = 0; 
                
                if (offset > 0) {
                	
                    responseLength = offset;
                }
                
                // For example, a resume at 1000 bytes answered with a Content-Length of 4000 gives
                // totalSize 5000; without a resume the total is the content length alone.
                totalSize = entityLength + responseLength;
                
                
                // Keep the stored task size in step with the total size reported by the server
                if (mDownloadTask.taskSize > 0) {
                	// The state update runs only when the size is first known or changes, so
                	// resumes of the same file with an unchanged size skip it.
                	if (mDownloadTask.taskSize != totalSize) {
                        
                    	mDownloadTask.taskSize = totalSize;
                        mDownloadTask.updateState(mContext, DownloadTask.STATE_ONGOING);
                	}
                } else {
                    
                	mDownloadTask.taskSize = totalSize;
                	mDownloadTask.updateState(mContext, DownloadTask.STATE_ONGOING);
                    
                }
                
                
                boolean success = false;

                if (listener != null) {
                    // Fires before the status code is checked, so it is also reported for
                    // responses that then fail.
                    listener.downloadStarted(mDownloadTask, totalSize);
                }
                          
                // When resuming, 206 allows appending; 416 is treated as nothing left to send, so
                // no stream is opened and offset is returned unchanged without downloadEnded; any
                // other code throws a plain Exception, which the retry loop does not catch.
                if (append) {
                    if (responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
                        success = true;	// if Range header is present, server should reply with 206.
                        
                    } else if (responseCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                        rangeNotSatisfiable = true;	// skip the transfer loop
                        
                    } else {
                        Log.d(TAG, "Server refused resuming download");
                        entity.consumeContent();
                        throw new Exception("Cannot resume download");
                        
                    }
                    
                } else if (responseCode == HttpStatus.SC_OK) {	// server should reply with 200 to the complete request
                    success = true;
                    
                }

                if (!rangeNotSatisfiable) {		// no data is sent on 416
                    if (!success) {
                        Log.e(TAG, "Http request failed. Server replied: "
                                + responseCode + ", url:" + mDownloadTask.downloadUrl);
                        // Consuming the entity before throwing releases the unread response body.
                        entity.consumeContent();
                        throw new DownloadException("HTTP error code: "
                                + responseCode, 0,
                                7, responseCode);
                    }
                    InputStream rawStream = entity.getContent();
                    is = new InputStreamWrapper(rawStream, entity);
                }

                byte[] bytes = new byte[DEFAULT_CHUNK_SIZE];
                int num;

                if (!rangeNotSatisfiable) {
                    long checkpoint = 0;

                    // The read comes before the cancel check, so after a cancel one more chunk may
                    // be read and dropped. The loop ends at end of stream, on cancel or on a write
                    // error.
                    while ((num = is.read(bytes)) != -1 && !isDownloadCancelled()) {
                        try {
                            os.write(bytes, 0, num);
                            
                        } catch (IOException ioe) {
                            Log.e(TAG, "Cannot write output stream", ioe);
                            errorWritingStream = true;
                            break;
                        }
                        // offset counts from the start of the file, not of this response, so
                        // progress is comparable with totalSize.
                        offset += num;
                        long currentTime = System.currentTimeMillis();
                        if (listener != null) {
                            // checkpoint starts at 0, so the first chunk always reports, then at
                            // most one report per second follows.
                            if (currentTime - checkpoint > DEFAULT_REFRESH_RATE) {
                                checkpoint = currentTime;
                                listener.downloadProgress(mDownloadTask, offset, totalSize);
                            }
                        }
                    }
                }
                				
			} catch (IOException e) {
				// An abort from cancel surfaces here as an IOException; both branches pass offset,
				// the bytes written so far, which the retry loop reads back as its resume point.
				if (isDownloadCancelled()) {
				    throw new DownloadException("Download cancelled",
				            offset, 1);
				} else {
				    Log.e(TAG, "Http download failed with a io error " + offset, e);
				    throw new DownloadException(e.getMessage(),
				            offset, 6);
				}
			}

		} finally {
			// Cleared so a later cancel does not abort a request that has already finished.
			mRequest = false;
            
			if (os != null) {
                try {
                    // os is flushed but not closed, so the caller keeps ownership of it; a flush
                    // failure counts as a write error.
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorWritingStream = true;
                }
            }
            
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            
            
		}

		// Nothing left to fetch after a 416 reply
		if (rangeNotSatisfiable) {
			return offset;
		}

		// Reached only when the try block completed; a cancel or write error becomes an exception,
		// and only a clean finish calls downloadEnded.
		if (isDownloadCancelled()) {
			throw new DownloadException("Download cancelled", offset, 1);
			
		} else if (errorWritingStream) {
			throw new DownloadException(
					"Cannot write output stream", 6L);
			
		} else {
			if (listener != null) {
				listener.downloadEnded(mDownloadTask);
			}
		}

		return offset;
	}
    

    /**
     * Delegates every call to the entity's stream; close also calls consumeContent so the entity's
     * resources are released with the stream.
     */
    private class InputStreamWrapper extends InputStream {
        private InputStream is;
        private HttpEntity entity;

        public InputStreamWrapper(InputStream is, HttpEntity entity) {
            this.is = is;
            this.entity = entity;
        }

        @Override
        public int available() throws IOException {
            return is.available();
        }

        @Override
        public void close() throws IOException {
            is.close();
            entity.consumeContent();
        }

        @Override
        public void mark(int readlimit) {
            is.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return is.markSupported();
        }

        @Override
        public int read() throws IOException {
            return is.read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return is.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int offset, int length)
                throws IOException {
            return is.read(buffer, offset, length);
        }

        @Override
        public void reset() throws IOException {
            is.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return is.skip(byteCount);
        }

    }

    /**
     * Zero until a request has run; reflects the most recent attempt.
     */
    public long getTotalSize() {
    	return totalSize;
    }
}
