/*
 * Extends the shared resource record with an import id and an order. The three-argument
 * constructor builds a header entry named by the header text, with empty file and cover and zero
 * time. The others keep order at 0 and, unless one is given, importId at -1.
 */
package com.rd.veuisdk.model;

public class ImportApiInfo extends IApiInfo {
	public ImportApiInfo(String file, String icon, String name, String webpath,
			long timeUnix) {
		super(name, file, icon, webpath, timeUnix);

	}

	public ImportApiInfo(int headerindex, int order, String headerString) {
		super(headerString, "", "", 0);
		setImportId(headerindex);
		this.order = order;
	}

	public ImportApiInfo(int importId, String file, String icon, String name,
			String webpath, long timeUnix) {
		super(name, file, icon, webpath, timeUnix);
		this.importId = importId;
	}

	private int importId = -1;
	private int order;

	public int getOrder() {
		return order;
	}

	public void setImportId(int importId) {
		this.importId = importId;
	}
}
