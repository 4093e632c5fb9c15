package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PosterDownloader {

    private static String lastSavedPath = "";

    private static void reportFileList(File assetDirectory) {
        String[] directoryListing = assetDirectory.list();
        List<String> files = new ArrayList<>();
        if (directoryListing.length != 0)
            Collections.addAll(files, Arrays.copyOf(directoryListing, directoryListing.length));
        if (ApiHolder.adsApi != null) ApiHolder.adsApi.setFonts(new ArrayList<>(files));
    }

    public static void refreshFiles(File assetDirectory) {
        String[] directoryListing = assetDirectory.list();
        if (ApiHolder.adsApi != null) {
            if (directoryListing.length != ApiHolder.adsApi.getFonts().size())
                downloadMissingFiles(assetDirectory.getAbsolutePath());
        }
        reportFileList(assetDirectory);
    }

    private static void downloadMissingFiles(String directory) {

        if (ApiHolder.adsApi != null) {
            int downloadCount = ApiHolder.adsApi.getFonts().size();
            for (int i = 0; i < downloadCount; i++) {

                try {
                    // gets URL
                    String urlPrefix = "http://files.example/";
                    String urlString = urlPrefix + ApiHolder.adsApi.getFonts().get(i);
                    URL url = new URL(urlString);
                    String encodedUrl = Uri.encode(url.toString(), "@#&=*+-_.,:!?()/~'%");
                    url = new URL(encodedUrl);

                    // get connection
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    // set options
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    int contentLength = urlConnection.getContentLength();

                    // manage input stream
                    BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream(), contentLength);

                    lastSavedPath = directory + urlString.substring(urlString.lastIndexOf("/"));
                    FileOutputStream fileOutput = new FileOutputStream(lastSavedPath);
                    BufferedOutputStream output = new BufferedOutputStream(fileOutput, contentLength);

                    byte[] data = new byte[contentLength];
                    int total = 0;
                    int count = 0;
                    while (total < contentLength && count >= 0) {
                        count = input.read(data, total, contentLength - total);
                        total += count;
                    }

                    if (total < contentLength) {
                        throw new IOException("Could not completely read file " + lastSavedPath);
                    }

                    output.write(data);

                    fileOutput.flush();
                    fileOutput.close();

                    input.close();

                } catch (SocketException se) {

                    // either no internet, internet freezes or not reachable
                    new File(lastSavedPath).delete();

                } catch (Exception ignore) {
                    // no other purpose than to ignore all errors for this method
                }
            }
        }
    }
}
