/*
 * Holds one font entry in public fields: item id, remote url, code, local path, icon, a time value
 * and a custom-API flag. isLocalFileExist checks local_path with FileUtils on each call, and
 * toString prints every field.
 */
package com.rd.veuisdk.model;

import com.rd.lib.utils.FileUtils;

public class TtfInfo {

    public int i;

    public int itemid;
    public String url, code, local_path, icon;
    public boolean bCustomApi = false;
    public long timeunix = 0;

    public boolean isLocalFileExist() {
        return FileUtils.isExist(local_path);
    }

    @Override
    public String toString() {
        return "TtfInfo{" +
                "code='" + code + '\'' +
                ", url='" + url + '\'' +
                ", local_path='" + local_path + '\'' +
                ", icon='" + icon + '\'' +
                ", id=" + itemid +
                ", timeunix=" + timeunix +
                ", index=" + i +
                ", bCustomApi=" + bCustomApi +
                '}';
    }
}
