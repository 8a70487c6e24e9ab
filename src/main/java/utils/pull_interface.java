/*
 * Declares the database-path and export operations that PullDataFromDatabase implements.
 */
package utils;

import android.content.Context;

import java.io.IOException;

interface pull_interface {

    String getDBPath(Context context);

    void Write2ExternalStorage(String DBName, String DBPath, String OutFileName) throws IOException;
}
