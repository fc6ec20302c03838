/*
 * Static helpers for the launcher screens, all working through Config: Config.currentContext is
 * the activity they start screens from, check the network with and look views up in, so it must
 * hold the current activity before any call. Two AsyncTasks do their work off the main thread and
 * act on the result in onPostExecute: Un7z extracts an archive and then opens Home, and
 * LoadNewsImage fills one story bitmap and refreshes that row of the news list.
 */
package com.ixbevia.game.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.activity.MainActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.MultiReadOnlySeekableByteChannel;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Opens the class of the given activity from the current one, which is finished.
     */
    public static void changeActivity(Activity activity) {
        // Only the argument's class is used; the new screen starts from the current activity,
        // which is then finished so Back does not return to it.
        Config.currentContext.startActivity(new Intent(Config.currentContext, activity.getClass()));
        Config.currentContext.finish();
    }

    public static void ShowView(View view, boolean isAnimation) {
        com.ixbevia.game.custom.util.Utils.ShowLayout(view, isAnimation);
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) Config.currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Size in bytes of every file below the folder.
     */
    public static long getFileSize(File file) {
        // A plain file counts its length; a folder sums its children recursively, and a folder
        // that can't be listed (listFiles gives null) counts as 0.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFileSize(child);
        }
        return size;
    }

    public static void delete(File file) {
        FileUtils.deleteQuietly(file);
    }

    public static void copyFile(File from, File to) throws IOException {
        FileUtils.copyFile(from, to);
    }

    /**
     * Free MiB of the storage that holds the game.
     */
    public static long megabytesAvailable() {
        // Integer division rounds down, so 1.9 MiB free reads as 1.
        return Environment.getExternalStorageDirectory().getUsableSpace() / FileUtils.ONE_MB;
    }

    public static String bytesIntoHumanReadable(long bytes) {
        // The units step by powers of 1024 and show one decimal place: 1536 bytes gives 1536 /
        // 1024.0 = 1.5, so "1.5 КБ", with the decimal mark of the default locale.
        DecimalFormat format = new DecimalFormat("0.0");
        if (bytes < 1024) return bytes + " Б";
        if (bytes < 1048576) return format.format(bytes / 1024.0) + " КБ";
        if (bytes < 1073741824) return format.format(bytes / 1048576.0) + " МБ";
        return format.format(bytes / 1073741824.0) + " ГБ";
    }

    /**
     * Collects in Config.unzipFileIDs each unzip entry whose file is missing or has another size.
     */
    public static boolean findUpdateFiles() {
        Config.unzipFileIDs.clear();
        for (int i = 0; i < Config.unzipFilesCount; i++) {
            // The path is the external storage root + "/" + the entry's path + its name, so a path
            // must end with its own slash.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Config.unzipFilePaths[i] + Config.unzipFileNames[i]);
            // Any size mismatch, a partial file included, marks the entry as needing an update.
            if (!file.exists() || file.length() != Config.unzipFileSize[i]) Config.unzipFileIDs.add(i);
        }
        // unzipFileIDsSize holds the last index, not the count: 3 entries give 2 and none gives
        // -1.
        Config.unzipFileIDsSize = Config.unzipFileIDs.size() - 1;
        return !Config.unzipFileIDs.isEmpty();
    }

    public static void installPackageAPK(String path) {
        // The package installer is handed a file:// address, which StrictMode would refuse.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Config.currentContext.startActivity(intent);
    }

    /**
     * Extracts (folder, archive name, destination). For "game.7z.001" the volumes .001, .002, ...
     * in the folder are read as one archive. Home opens when it is done.
     */
    public static class Un7z extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // The parameters are positional: folder, archive name, destination.
            File folder = new File(params[0]);
            String archiveName = params[1];
            File destination = new File(params[2]);
            try {
                SevenZFile archive;
                if (archiveName.endsWith(".001")) {
                    // Dropping the last three digits keeps the dot, so "game.7z.001" gives
                    // "game.7z." and volumes .001, .002, ... are added until the first number
                    // whose file is missing.
                    String baseName = archiveName.substring(0, archiveName.length() - 3);
                    DecimalFormat volumeNumber = new DecimalFormat("000");
                    List<File> volumes = new ArrayList<>();
                    for (File volume; (volume = new File(folder, baseName + volumeNumber.format(volumes.size() + 1))).exists(); ) {
                        volumes.add(volume);
                    }
                    // The volumes are read in list order as one continuous channel, so the numeric
                    // order is what joins the pieces back into one archive.
                    archive = SevenZFile.builder().setSeekableByteChannel(MultiReadOnlySeekableByteChannel.forFiles(volumes.toArray(new File[0]))).get();
                } else {
                    archive = SevenZFile.builder().setFile(new File(folder, archiveName)).get();
                }
                try (SevenZFile sevenZFile = archive) {
                    for (SevenZArchiveEntry entry = sevenZFile.getNextEntry(); entry != null; entry = sevenZFile.getNextEntry()) {
                        File target = new File(destination, entry.getName());
                        // Folder entries only create folders; for a file, copyInputStreamToFile
                        // creates any missing parent folders itself.
                        if (entry.isDirectory()) target.mkdirs();
                        else FileUtils.copyInputStreamToFile(sevenZFile.getInputStream(entry), target);
                    }
                }
            } catch (IOException e) {
                // A failure is only logged, and onPostExecute still opens Home with whatever had
                // been extracted by then.
                Log.i("Un7z", "" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            changeActivity(new MainActivity());
        }
    }

    /**
     * Downloads a story's image into Config.storyBitmap[index] and refreshes the news list.
     */
    public static class LoadNewsImage extends AsyncTask<String, Void, Bitmap> {
        private final int mIndex;

        public LoadNewsImage(int index) {
            // The index is fixed when the task is made and names both the bitmap slot and the
            // adapter row.
            mIndex = index;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                // decodeStream gives null for data it can't decode, and that null is stored just
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.i("LoadNewsImage", "" + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Nothing is stored when there is no bitmap array or the index lies outside it.
            if (Config.storyBitmap == null || mIndex >= Config.storyBitmap.length) return;
            Config.storyBitmap[mIndex] = bitmap;
            // The list is looked up on the current screen; if that screen has no rvNews view or no
            // adapter, only the array is updated.
            RecyclerView news = Config.currentContext.findViewById(R.id.rvNews);
            if (news != null && news.getAdapter() != null) news.getAdapter().notifyItemChanged(mIndex);
        }
    }
}
