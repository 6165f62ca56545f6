/*
 * Plain holder for a native error: native error number, application result code, message text and
 * native source line, with toString for logging.
 */
package com.rd.recorder;

class NativeErrorInfo {
					public int nativeErrorNo;
					public int appResult;
					public String errorInfo;
					public int nativeErrorLine;

					/**
					 * The three-argument form sets the native line to 0.
					 */
					public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo) {
									this(nativeErrorNo, appResult, errorInfo, 0);
					}

					public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo, int nativeErrorLine) {
									super();
									this.nativeErrorNo = nativeErrorNo;
									this.appResult = appResult;
									this.errorInfo = errorInfo;
									this.nativeErrorLine = nativeErrorLine;
					}

					@Override
					public String toString() {
									return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo=" + errorInfo + ", nNativeErrorLine=" + nativeErrorLine + "]";
					}
	
}
