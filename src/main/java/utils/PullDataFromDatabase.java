/*
 * Locates the app's private database directory and copies a database file from it to external
 * storage; getDBPath can supply the directory that Write2ExternalStorage takes as DBPath.
 */
package utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PullDataFromDatabase implements pull_interface {


    @Override
    public String getDBPath(Context context) {
        String DB_PATH = null;
        // Both branches end with a separator; on newer releases String.replace changes each
        // occurrence of "files", e.g. /data/data/app/files becomes /data/data/app/databases/.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            DB_PATH = context.getFilesDir().getParent()
                    + "/databases/";
        else
            DB_PATH = context.getFilesDir().getAbsolutePath()
                    .replace("files", "databases")
                    + File.separator;
        return DB_PATH;
    }

    @Override
    public void Write2ExternalStorage(String DBName, String DBPath, String OutFileName) throws IOException {
        File sd = Environment.getExternalStorageDirectory();

        // If storage is not writable or the database file is missing, nothing is copied and no
        // error is raised; an existing file named OutFileName at the storage root is overwritten.
        if (sd.canWrite()) {
            File currentDB = new File(DBPath, DBName);

            File backupDB = new File(sd, OutFileName);

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();

                // Copies the whole file in one call starting at offset 0. Both channels are closed
                // even if it throws.
                try {
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    src.close();
                    dst.close();
                }

            }
        }
    }


}
