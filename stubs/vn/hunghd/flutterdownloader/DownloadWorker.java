// Stand-in for the flutter_downloader plugin's DownloadWorker (a Flutter plugin can't run here): keeps what it is handed.
package vn.hunghd.flutterdownloader;

import android.content.Context;

import java.util.ArrayList;

public class DownloadWorker {
    public Context context;
    public ArrayList<?> list;

    public static void c(DownloadWorker worker, Context context) {
        worker.context = context;
    }

    public static void b(DownloadWorker worker, ArrayList<?> list) {
        worker.list = list;
    }
}
