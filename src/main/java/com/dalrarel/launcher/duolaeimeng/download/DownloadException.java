package com.dalrarel.launcher.duolaeimeng.download;

/**
 * A failed or cancelled download. code: 1 cancelled, 6 input/output, 7 HTTP error (with the
 * server's response code); partialLength is how much had been written when it stopped.
 */
public class DownloadException extends Exception {
    private final long partialLength;
    private final int code;
    private final int responseCode;

    public DownloadException(String message, long partialLength, int code, int responseCode) {
        super(message);
        this.partialLength = partialLength;
        this.code = code;
        this.responseCode = responseCode;
    }

    /**
     * responseCode 0 means there is no HTTP status.
     */
    public DownloadException(String message, long partialLength, int code) {
        this(message, partialLength, code, 0);
    }

    public DownloadException(int code, String message) {
        this(message, 0, code, 0);
    }

    /**
     * The long code is narrowed to int, so values outside int range wrap.
     */
    public DownloadException(String message, long code) {
        this(message, 0, (int) code, 0);
    }

    public long getPartialLength() {
        return partialLength;
    }
}
