package org.welsalor.base.http.result;

import java.util.List;

import org.welsalor.base.http.core.BaseHttpResult;

/**
 * The backups the server keeps for the app, one per user (or per device when no user is logged
 * in), newest first.
 */
public class BackupListHttpResult extends BaseHttpResult {
    public List<Backup> backups;

    public static class Backup {
        public long id;
        public long userId;
        public String deviceId;
        public String model;
        public long size;
        public String date;
    }
}
