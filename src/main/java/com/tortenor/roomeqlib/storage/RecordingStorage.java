/*
 * Static helpers that find or create a RoomEQ folder and write session CSV rows and coefficient
 * dumps into it. getExternalStorageDir stores the folder in the static storageDir, which
 * saveCoefficients and createSessionFile call it to set. createSessionFile sets the static
 * sessionFile that appendSessionRow appends to, so it must run first. All static state is shared
 * by every caller.
 */
package com.tortenor.roomeqlib.storage;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("MissingPermission")
public class RecordingStorage {

    private static final Logger logger = LoggerFactory.getLogger(RecordingStorage.class);
    /**
     * One formatter shared by all static methods; names have one-second resolution, so a second
     * file of the same kind made within that second overwrites the first.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
    private static String folderName = "RoomEQ";
    private static File sessionFile;
    private static File storageDir;


    /**
     * Sets the static storageDir even when creating the folder fails, although it returns null in
     * that case.
     */
    public static File getExternalStorageDir() {
        storageDir =  new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folderName);

        if (!storageDir.exists()) {
            boolean createDirResult = storageDir.mkdirs();

            if (createDirResult) {
                logger.info("creating storage directory on %s", storageDir.getAbsolutePath());

                try {
                    // The empty .noMedia marker file is written only when the folder is newly
                    // created, not when it already exists.
                    File nomedia = new File(storageDir, ".noMedia");
                    FileOutputStream outputStream = new FileOutputStream(nomedia);
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return storageDir;
            } else {
                logger.debug("Unable to create storage directory: %s", storageDir.getAbsolutePath());
                return null;
            }
        } else {
            return storageDir;
        }
    }

    public static File getStorageDirAt(String path) {

        // This local variable shadows the static field, so this method never changes the folder
        // used by the other helpers.
        File storageDir =  new File(path, folderName);

        if (!storageDir.exists()) {
            boolean createDirResult = storageDir.mkdirs();
            if (createDirResult) {
                logger.info("creating storage directory on %s", path);
                return storageDir;
            } else {
                logger.debug("Unable to create storage directory: %s", path);
                return null;
            }
        } else {
            return storageDir;
        }
    }

    /** Appending Session Info Functions **/

    public static void appendSessionRow(String filename, float gain, int isNearfield, int flagout, String phoneModelNumber) {
        // The path must contain "RoomEQ/"; the part after it has everything from the first ".p"
        // removed and gets .wav appended, so /sdcard/RoomEQ/x_recording.pcm becomes
        // x_recording.wav. A path without that folder leaves no element at index 1 and throws.
        String[] folderFilename = filename.split(folderName + "/");
        String fileNameOnly = folderFilename[1];
        String splitHere = "\\.p";
        fileNameOnly = fileNameOnly.split(splitHere)[0];
        fileNameOnly += ".wav";

        StringBuilder sb = new StringBuilder();
        // Each row starts with a newline, because the header row is written without a trailing
        // one.
        sb.append("\n");
        sb.append(fileNameOnly);
        sb.append(",");
        sb.append(String.valueOf(gain));
        sb.append(",");
        sb.append(isNearfield);
        sb.append(",");
        sb.append(flagout);
        sb.append(",");
        sb.append(phoneModelNumber);

        try {
            // Opens in append mode, so rows pile up under the header that createSessionFile wrote.
            FileWriter fileWriter = new FileWriter(sessionFile, true);
            fileWriter.append(sb);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Unable write values: %s to session.csv", sb);
        }

    }

    /** Writing Coefficients to file **/

    public static void saveCoefficients(byte[] coefficients) {
        // Called only to set the static storageDir; its return value is ignored.
        getExternalStorageDir();
        String formattedDate = dateFormat.format(new Date());
        File coefficientsFile = new File(storageDir, String.format("%s_%s.hex", formattedDate, "coefficients"));

        try {
            FileOutputStream outputStream = new FileOutputStream(coefficientsFile);
            outputStream.write(coefficients, 0, coefficients.length);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("IO exception writing to coefficients file");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Error writing to coefficients file");
        }
    }

    public static void createSessionFile() {
        getExternalStorageDir();
        String formattedDate = dateFormat.format(new Date());
        sessionFile = new File(storageDir, String.format("%s_%s.csv", formattedDate, "session"));

        StringBuilder sb = new StringBuilder();
        sb.append("filename");
        sb.append(",");
        sb.append("gain");
        sb.append(",");
        sb.append("isNearfield");
        sb.append(",");
        sb.append("flagOut");
        sb.append(",");
        sb.append("phoneModelNumber");

        try {
            // Without the append flag this truncates any existing file to a fresh header row.
            FileWriter fileWriter = new FileWriter(sessionFile);
            fileWriter.append(sb);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Unable to write header row to session.csv");
        }
    }

}
