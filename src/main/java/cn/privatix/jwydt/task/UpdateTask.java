/*
 * Downloads the url passed as the first execute argument into update.apk in the app's files
 * directory on a background thread. Back on the main thread it shows a failure toast on null, or
 * opens the package installer on the file through a FileProvider uri.
 */
package cn.privatix.jwydt.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本的 APK, 完成后打开安装界面
 */
public class UpdateTask extends AsyncTask<String, Void, File> {

    private Context context;

    public UpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        // Fixed name, so each download overwrites the previous one.
        File file = new File(context.getFilesDir(), "update.apk");
        try {
            InputStream is = new URL(params[0]).openStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; only the len bytes actually read are written, so a
            // short last chunk is copied exactly.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad url, network error or write error, gives null, which
            // onPostExecute turns into a toast.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for it whose paths cover the files
        // directory, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, "cn.privatix.jwydt.update", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; GRANT_READ lets it open the
        // content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
