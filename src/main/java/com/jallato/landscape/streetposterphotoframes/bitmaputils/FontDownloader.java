/*
 * Keeps a local font directory in step with the font list held in ApiHolder.fontResponse.
 * refreshFiles compares the number of files on disk with the number of listed names. When they
 * differ, it fetches every listed name over HTTP into the directory, then writes the directory's
 * file names back into the response. Downloads run on the calling thread and swallow all errors;
 * on an IOException the file being written is deleted.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.net.Uri;

import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FontDownloader {

    /**
     * Path of the file currently being written; it is kept outside the try so the IOException
     * handler knows which partial file to delete.
     */
    private static String lastSavedPath = "";

    private static void reportFileList(File assetDirectory) {
        String[] directoryListing = assetDirectory.list();
        List<String> files = new ArrayList<>();
        if (directoryListing.length != 0)
            Collections.addAll(files, Arrays.copyOf(directoryListing, directoryListing.length));
        // Replaces the response's list with what is actually on disk, so after a refresh the
        // counts match and the next refresh downloads nothing unless the files change.
        if (ApiHolder.fontResponse != null) ApiHolder.fontResponse.setFonts(new ArrayList<>(files));
    }

    public static void refreshFiles(File assetDirectory) {
        String[] directoryListing = assetDirectory.list();
        if (ApiHolder.fontResponse != null) {
            // Only the counts are compared, so a directory holding the right number of other files
            // is left alone. A mismatch re-downloads every listed font and overwrites existing
            // ones.
            if (directoryListing.length != ApiHolder.fontResponse.getFonts().size())
                downloadMissingFiles(assetDirectory.getAbsolutePath());
        }
        reportFileList(assetDirectory);
    }

    private static void downloadMissingFiles(String directory) {

        if (ApiHolder.fontResponse != null) {
            int downloadCount = ApiHolder.fontResponse.getFonts().size();
            for (int i = 0; i < downloadCount; i++) {

                try {
                    // no file of this pass is on disk yet
                    lastSavedPath = "";
                    // gets URL; the app's own server setting, when given, serves the files instead
                    String server = System.getProperty(RetrofitClient.SERVER_PROPERTY);
                    String urlPrefix = server == null ? "https://files.example/" : "http://" + server + "/";
                    String urlString = urlPrefix + ApiHolder.fontResponse.getFonts().get(i);
                    URL url = new URL(urlString);
                    // The allowed characters keep URL punctuation and existing %-escapes intact,
                    // while spaces and other characters get percent-encoded.
                    String encodedUrl = Uri.encode(url.toString(), "@#&=*+-_.,:!?()/~'%");
                    url = new URL(encodedUrl);

                    // get connection
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    // set options
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    // Identity encoding stops transparent gzip decompression, so the reported
                    // content length matches the bytes read.
                    int contentLength = urlConnection.getContentLength();

                    // manage input stream
                    BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());

                    // The substring keeps the leading slash, so a name like fonts/a.ttf is saved
                    // as directory + /a.ttf.
                    lastSavedPath = directory + urlString.substring(urlString.lastIndexOf("/"));
                    FileOutputStream fileOutput = new FileOutputStream(lastSavedPath);
                    BufferedOutputStream output = new BufferedOutputStream(fileOutput);

                    // contentLength is -1 when the server sends no length
                    byte[] data = new byte[8192];
                    int total = 0;
                    int count;
                    while ((count = input.read(data)) >= 0) {
                        output.write(data, 0, count);
                        total += count;
                    }

                    // A length of -1 can never exceed total, so this short-read check applies only
                    // when the server sent a length.
                    if (total < contentLength) {
                        throw new IOException("Could not completely read file " + lastSavedPath);
                    }

                    output.flush();

                    fileOutput.flush();
                    fileOutput.close();

                    input.close();

                } catch (IOException se) {

                    // no internet, internet freezes, not reachable or the file came short
                    new File(lastSavedPath).delete();

                } catch (Exception ignore) {
                    // no other purpose than to ignore all errors for this method
                }
            }
        }
    }
}
