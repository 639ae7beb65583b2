/*
 * Plain holder for the application and build details that ErrorReporter fills in
 * recoltInformations and copies into the text of each crash report.
 */
package com.mivavik.worldlw.exception;

public class DeviceInformation{
    String versionName;
    String packageName;
    String filePath;
    String phoneModel;
    String androidVersion;
    String board;
    String brand;
    String device;
    String display;
    String fingerPrint;
    String host;
    String ID;
    String model;
    String product;
    String tags;
    long time;
    String type;
    String user;
}
