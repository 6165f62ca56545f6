/*
 * Carries an app result code alongside a message and cause, and can be rebuilt from any
 * RemoteException, keeping the code only when the source is one of these.
 */
package com.rd.recorder;

import android.os.RemoteException;

public class RecorderStateException extends RemoteException {

    /**
     * Stays -1 unless a constructor sets it.
     */
    private int result = -1;

    public RecorderStateException(int result, String Info) {
        this(result, Info, null);
    }


    public RecorderStateException(int result, String Info, Throwable t) {
        super(Info);
        this.result = result;
        initCause(t);
    }

    public RecorderStateException(RemoteException recorderRemoteException) {
        super(recorderRemoteException.getMessage());
        initCause(recorderRemoteException.getCause());
        // Other RemoteException types keep the default -1 result.
        if (recorderRemoteException instanceof RecorderStateException)
            result = ((RecorderStateException) recorderRemoteException).getResult();
    }

    public RecorderStateException(String Info) {
        this(-1, Info, null);
    }

    public int getResult() {
        return result;
    }

}
