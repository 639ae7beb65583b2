package com.mivavik.enginelw;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * StorageInfo will determine the mounts points for all cards.
 * <p/>
 * The file contains getters like:
 * <ul>
 * <li>internalCardMount</li>
 * <li>externalCardMount</li>
 * </ul>
 */
public class StorageInfo {
    /**
     * The tag for the logger
     */
    private static String TAG = StorageInfo.class.getSimpleName();
    // Mount points
    public static String internalCardMount;
    public static String externalCardMount;
    private static ArrayList<String> cardMounts = new ArrayList<String>();
    /**
     * Filled and emptied within each determineStorageInfo call.
     */
    private static ArrayList<String> vold = new ArrayList<String>();

    /**
     * The order matters. Vold mounts are collected, filtered against vold.fstab, filtered to
     * writable directories, and then the primary external path is removed. Whatever remains first
     * becomes internalCardMount. If nothing remains, any value from an earlier call is kept.
     */
    public static void determineStorageInfo() {
        // reset all lists
        cardMounts.clear();

        readMountsFile();
        readVoldFile();

        compareMountsWithVold();

        testAndCleanMountsList();

        // The primary storage path is only resolved and excluded when it is mounted. Otherwise it
        // stays a candidate.
        if (Environment.getExternalStorageState().compareTo(
                Environment.MEDIA_MOUNTED) == 0) {
            try {
                externalCardMount = Environment.getExternalStorageDirectory()
                        .getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < cardMounts.size(); i++) {
                String mount = cardMounts.get(i);
                if (externalCardMount.compareTo(mount) == 0) {
                    // Step back after removal so the element shifted into slot i is not skipped.
                    cardMounts.remove(i--);
                }
            }
        }
        if (cardMounts.size() > 0) {
            internalCardMount = cardMounts.get(0);
        }
        BaseApp.log(TAG, "determined storage info:");
        BaseApp.log(TAG, "    internal - " + (internalCardMount != null
                ? internalCardMount : "not present") + ", external - " + (externalCardMount != null
                ? externalCardMount : "not present"));
    }

    // reads the mounts-file
    private static void readMountsFile() {
        /*
         * Scan the /proc/mounts file and look for lines like this:
         * /dev/block/vold/179:1 /mnt/sdcard vfat
         * rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask
         * =0602,dmask=0602,allow_utime=0020,codepage
         * =cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
         *
         * When one is found, split it into its elements and then pull out the
         * path to the that mount point and add it to the arraylist.
         */
        try {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Only vold-managed block devices count. The fields are split on single spaces,
                // and field 1 is the mount point.
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    String element = lineElements[1];

                    // add the result to cardMounts list
                    cardMounts.add(element);
                }
            }
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reads the vold file
    private static void readVoldFile() {
        /*
         * Scan the /system/etc/vold.fstab file and look for lines like this:
         * dev_mount sdcard /mnt/sdcard 1
         * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When one is found, split
         * it into its elements and then pull out the path to the that mount
         * point and add it to the arraylist.
         */
        vold.add("/mnt/sdcard");
        // "/mnt/sdcard" is added first, so it passes the vold filter even when vold.fstab is
        // absent.
        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    // In dev_mount lines, field 2 is the mount point.
                    String element = lineElements[2];

                    // Anything from the first colon on is dropped, e.g. "/mnt/ext:x" becomes
                    // "/mnt/ext".
                    if (element.contains(":"))
                        element = element.substring(0, element.indexOf(":"));

                    // don't add the default vold path
                    // it's already in the list.
                    if (!element.equals("/mnt/sdcard"))
                        vold.add(element);
                }
            }
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // removes the mounts from cardMounts that are not listed in the vold file
    private static void compareMountsWithVold() {
        // Keeps only mount points that exactly match an entry in the vold list.
        for (int i = 0; i < cardMounts.size(); i++) {
            String mount = cardMounts.get(i);
            if (!vold.contains(mount))
                cardMounts.remove(i--);
        }
        vold.clear();
    }

    // removes the paths from cardMounts which don't exist, are not
    // directories or are not writable
    private static void testAndCleanMountsList() {
        for (int i = 0; i < cardMounts.size(); i++) {
            String mount = cardMounts.get(i);
            File root = new File(mount);
            if (!root.exists() || !root.isDirectory() || !root.canWrite())
                cardMounts.remove(i--);
        }
    }

}
