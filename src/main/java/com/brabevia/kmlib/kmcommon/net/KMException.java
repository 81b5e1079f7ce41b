package com.brabevia.kmlib.kmcommon.net;

/**
 * !KMException class
 *
 */
public class KMException extends Exception {
    /**
     * errCode
     */
    private int errCode = -1;

    /**
     * Constructor
     *
     * @param explain a_説明 explain
     * @param errCode a_エラーコード errCode
     */
    public KMException(String explain, int errCode) {
        super(explain);
        // The code defaults to -1 unless a constructor sets it, so -1 means no code was given.
        this.errCode = errCode;
    }

    /**
     * Constructor
     *
     * @param explain a_説明 explain
     */
    public KMException(String explain) {
        super(explain);
    }

    /**
     * Constructor
     *
     * @param e a_例外 e
     */
    public KMException(Exception e) {
        // This wraps another exception as the cause; the error code stays -1.
        super(e);
    }

    /**
     * エラーコードを取る
     *
     * @return エラーコード
     */
    public int getErrorCode() {
        return this.errCode;
    }

    /**
     * エラーコードを設置する
     *
     * @param errCode a_エラーコード errCode
     */
    public void setErrorCode(int errCode) {
        this.errCode = errCode;
    }
}
