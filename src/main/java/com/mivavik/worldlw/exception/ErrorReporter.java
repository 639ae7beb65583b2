/*
 * Installs itself as the process's default uncaught-exception handler and turns each crash into a
 * text report: device details, program log, the stack trace and the cause traces. It writes the
 * report to a private .stacktrace file, starts a background post of it to the server URL from
 * resources, and then passes the exception to the handler that was default before. install must
 * run before a crash so that the device fields and the previous handler are set, and init must run
 * before CheckErrorAndSendMail so that the dialogs exist. On a later start, CheckErrorAndSendMail
 * shows a dialog whose buttons, handled by onClick, either send and delete the stored files or
 * only delete them.
 */
package com.mivavik.worldlw.exception;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a text crash report for uncaught exceptions, stores and posts it, and lets a dialog
 * either send or discard stored .stacktrace files.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler, DialogInterface.OnClickListener {
    /**
     * Ids passed to CreateDialog to pick which dialog to build; an id that matches none of its
     * cases makes it return null.
     */
    protected final static int DIALOG_PROGRESS_COLLECTING_LOG = 3255;
    protected final static int DIALOG_FAILED_TO_COLLECT_LOGS = 3535122;
    private final static int DIALOG_REPORT_FORCE_CLOSE = 3535788;

    /**
     * Public id whose case in CreateDialog builds an AlertDialog with no title, message or buttons
     * set.
     */
    public final static int DIALOG_SEND_LOG = 345350;
    /**
     * Static, so one set of device details is shared by every instance; its fields stay null, and
     * time stays zero, until recoltInformations runs.
     */
    private static DeviceInformation info = new DeviceInformation();
    /**
     * Grows with each call to log and is printed under the program log heading of every report
     * built afterwards.
     */
    private String programLog;
    /**
     * Set by init and used only to build the dialogs in CreateDialog; the other calls in this
     * class go through App.getContext().
     */
    private Context context;

    /**
     * Built once in init and reused: progressCollecting is shown around the send task in onClick,
     * and reportForceClose is shown by CheckErrorAndSendMail.
     */
    Dialog progressCollecting = null;
    Dialog failedToCollect = null;
    Dialog reportForceClose = null;

    /**
     * Static so that the handler that was default before install still receives each crash after
     * this one has recorded it.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;
    
    /**
     * Must be called with the context the dialogs will use before CheckErrorAndSendMail or onClick
     * run, because those show the dialogs created here.
     */
    public void init(Context context) {
        this.context = context;
        progressCollecting = CreateDialog(ErrorReporter.DIALOG_PROGRESS_COLLECTING_LOG);
        failedToCollect = CreateDialog(ErrorReporter.DIALOG_FAILED_TO_COLLECT_LOGS);
        reportForceClose = CreateDialog(ErrorReporter.DIALOG_REPORT_FORCE_CLOSE);
    }

    /**
     * Makes this the default handler of the process, keeping the previous one, and gathers the
     * device information.
     */
    public void install() {
        // Read before the swap so that uncaughtException can forward to it at the end.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Device details are gathered here, while the app is running normally, so a crash report
        // only has to read them.
        recoltInformations();
    }


    /**
     * Writes to logcat under the package name as the tag, with the tag argument only prefixed to
     * the logcat text. For example, log("net", "timeout") logs "net: timeout" and adds "---
     * timeout" plus a newline to programLog.
     */
    public void log(String tag, String message) {
        Log.d(info.packageName, tag + ": " + message);
        programLog = programLog + "--- " + message + "\n";
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String Report = "";
        // Date.toString renders the crash time in the device's local time zone.
        Date CurDate = new Date();
        Report += "Error Report collected on : " + CurDate.toString();
        Report += "\n";
        Report += "\n";
        Report += "Informations :";
        Report += "\n";
        Report += "==============";
        Report += "\n";
        Report += "\n";
        Report += CreateInformationString();
        Report += "\n\n";
        Report += "Stack : \n";
        Report += "======= \n";
        // printStackTrace on e already prints its "Caused by" chain; the loop below then appends
        // each cause again as a trace of its own.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        Report += stacktrace;
        Report += "\n";
        Report += "Cause : \n";
        Report += "======= \n";
        Throwable cause = e.getCause();
        // The shared buffer is cleared before each print so that earlier text is not appended
        // twice; for a chain e -> A -> B it appends A's printout, which itself lists B as its
        // cause, and then B's.
        while (cause != null) {
            // Each cause adds its own trace only.
            ((StringWriter) result).getBuffer().setLength(0);
            cause.printStackTrace(printWriter);
            Report += result.toString();
            cause = cause.getCause();
        }
        printWriter.close();
        Report += "****  End of current Report ***";
        // The report is stored and queued for posting before the previous handler receives the
        // exception.
        SaveAsFile(Report);
        SendErrorOnServer(Report);
        previousHandler.uncaughtException(t, e);
    }

    /**
     * Sends the report with the app versionName (in the package_ver_code field), the package name
     * and the OS release as URL-encoded form fields to R.string.error_server_url. The request runs
     * in a SendReport task, so this method returns without waiting for the response.
     */
    public void SendErrorOnServer(String report) {
        HttpPost httpPost = new HttpPost(App.getContext().getString(R.string.error_server_url));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("report", report));
        nameValuePairs.add(new BasicNameValuePair("package_ver_code", String.valueOf(info.versionName)));
        nameValuePairs.add(new BasicNameValuePair("package_name", info.packageName));
        nameValuePairs.add(new BasicNameValuePair("dev_release", Build.VERSION.RELEASE));
        try {
            // If encoding fails, the trace is printed and the request is still sent, with no body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        new SendReport().execute(httpPost);
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size; for
     * example, 1000 blocks of 4096 bytes give 4,096,000.
     */
    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Renders the device fields one per line as label and value, followed by the program log;
     * fields not yet gathered print as null.
     */
    public String CreateInformationString() {
        String ReturnVal = "";
        ReturnVal += "Version : " + info.versionName;
        ReturnVal += "\n";
        ReturnVal += "Package : " + info.packageName;
        ReturnVal += "\n";
        ReturnVal += "FilePath : " + info.filePath;
        ReturnVal += "\n";
        ReturnVal += "Phone Model" + info.phoneModel;
        ReturnVal += "\n";
        ReturnVal += "Android Version : " + info.androidVersion;
        ReturnVal += "\n";
        ReturnVal += "Board : " + info.board;
        ReturnVal += "\n";
        ReturnVal += "Brand : " + info.brand;
        ReturnVal += "\n";
        ReturnVal += "Device : " + info.device;
        ReturnVal += "\n";
        ReturnVal += "Display : " + info.display;
        ReturnVal += "\n";
        ReturnVal += "Finger Print : " + info.fingerPrint;
        ReturnVal += "\n";
        ReturnVal += "Host : " + info.host;
        ReturnVal += "\n";
        ReturnVal += "ID : " + info.ID;
        ReturnVal += "\n";
        ReturnVal += "Model : " + info.model;
        ReturnVal += "\n";
        ReturnVal += "Product : " + info.product;
        ReturnVal += "\n";
        ReturnVal += "Tags : " + info.tags;
        ReturnVal += "\n";
        ReturnVal += "Time : " + info.time;
        ReturnVal += "\n";
        ReturnVal += "Type : " + info.type;
        ReturnVal += "\n";
        ReturnVal += "User : " + info.user;
        ReturnVal += "\n";
        ReturnVal += "-----program log------";
        ReturnVal += "\n";
        ReturnVal += programLog;
        ReturnVal += "\n";
        ReturnVal += "\n";
        return ReturnVal;
    }

    /**
     * Returns a new dialog for the given id: an indeterminate progress dialog, an alert with only
     * an OK button, or the send/delete alert whose buttons report to this object's onClick. Any
     * other id gives null.
     */
    public Dialog CreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            case ErrorReporter.DIALOG_SEND_LOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                d = builder.create();
                break;
            case ErrorReporter.DIALOG_PROGRESS_COLLECTING_LOG:
                // Indeterminate because the send task reports no progress, only its start and its
                // finish.
                ProgressDialog pd = new ProgressDialog(context);
                pd.setIndeterminate(true);
                d = pd;
                break;
            case ErrorReporter.DIALOG_FAILED_TO_COLLECT_LOGS:
                builder = new AlertDialog.Builder(context);
                builder.setNegativeButton(App.getContext().getString(R.string.but_ok), null);
                d = builder.create();
                break;
            case ErrorReporter.DIALOG_REPORT_FORCE_CLOSE:
                builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error_report_title).setMessage(R.string.error_report_message);
                // This object is the listener for both buttons, so onClick receives
                // BUTTON_POSITIVE or BUTTON_NEGATIVE from this dialog.
                builder.setPositiveButton(R.string.error_report_send, this).setNegativeButton(R.string.error_report_delete, this);
                d = builder.create();

            default:
                break;
        }

        return d;
    }

    /**
     * Copies the package info and the android.os.Build constants into the shared info. Every
     * assignment sits after the lookup inside the try, so if the package name is not found, the
     * trace is printed and no field is set.
     */
    void recoltInformations() {
        PackageManager pm = App.getContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(App.getContext().getPackageName(), 0);
            info.versionName = pi.versionName;
            info.packageName = pi.packageName;
            // openFileOutput in SaveAsFile writes into this same files directory, which is why
            // GetErrorFileList lists this path to find the reports.
            info.filePath = App.getContext().getFilesDir().getAbsolutePath();
            info.phoneModel = android.os.Build.MODEL;
            info.androidVersion = android.os.Build.VERSION.RELEASE;
            info.board = android.os.Build.BOARD;
            info.brand = android.os.Build.BRAND;
            info.device = android.os.Build.DEVICE;
            info.display = android.os.Build.DISPLAY;
            info.fingerPrint = android.os.Build.FINGERPRINT;
            info.host = android.os.Build.HOST;
            info.ID = android.os.Build.ID;
            info.model = android.os.Build.MODEL;
            info.product = android.os.Build.PRODUCT;
            info.tags = android.os.Build.TAGS;
            info.time = android.os.Build.TIME;
            info.type = android.os.Build.TYPE;
            info.user = android.os.Build.USER;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * saves an exception in a file.
     *
     * @param ErrorContent the error to be written on the errorfile
     */
    private void SaveAsFile(String ErrorContent) {
        // The file name carries a random number from 0 to 99998; a repeated number makes the
        // private-mode openFileOutput replace the earlier file with the new report.
        try {
            Random generator = new Random();
            int random = generator.nextInt(99999);
            String FileName = "stack-" + random + ".stacktrace";
            FileOutputStream trace = App.getContext().openFileOutput(
                    FileName, App.getContext().MODE_PRIVATE);
            // getBytes uses the platform default charset; write failures are swallowed so that
            // uncaughtException still goes on to the post and the previous handler.
            trace.write(ErrorContent.getBytes());
            trace.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * lists the stored stack trace files.
     *
     * @return the names of the stack trace files in the files directory
     */
    private String[] GetErrorFileList() {
        // mkdir creates the directory if it is absent, since File.list returns null for a path
        // that is not a directory.
        File dir = new File(info.filePath + "/");
        dir.mkdir();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        };
        // Returns bare names, not paths; callers prefix info.filePath and a slash before opening
        // or deleting a file.
        return dir.list(filter);
    }

    /**
     * returns true if an error report exist.
     *
     * @return true if an error report exist.
     */
    private boolean bIsThereAnyErrorFile() {
        // True when at least one name ending in .stacktrace is in the files directory.
        return GetErrorFileList().length > 0;
    }

    /**
     * shows the force close dialog if stored error reports exist.
     */
    public void CheckErrorAndSendMail(Context _context) {
        // Exceptions, including a null dialog when init has not run, are printed rather than
        // thrown, so this startup check does not crash its caller.
        try {
            if (bIsThereAnyErrorFile()) {
                reportForceClose.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * on click listener for the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Positive sends and deletes the files, negative only deletes them; other buttons do
        // nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Gathers the stored traces on a background thread, while the progress dialog is
                // shown on the main thread before the work and dismissed after it.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        String WholeErrorText = "";
                        String[] ErrorFileList = GetErrorFileList();
                        int curIndex = 0;
                        // Only the first few traces are read; every file is deleted.
                        final int MaxSendMail = 5;
                        // The catch sits outside the loop, so any read or delete failure stops it
                        // and leaves the later files in place, and the text gathered so far is
                        // still sent.
                        try {
                            for (String curString : ErrorFileList) {
                                // The post-increment compares the old index, so indexes 0 through
                                // 5 pass and at most six files are read; a seventh or later file
                                // is only deleted.
                                if (curIndex++ <= MaxSendMail) {
                                    WholeErrorText += "New Trace collected :\n";
                                    WholeErrorText += "=====================\n ";
                                    String filePath = info.filePath + "/"
                                            + curString;
                                    BufferedReader input = new BufferedReader(
                                            new FileReader(filePath));
                                    String line = "";
                                    while ((line = input.readLine()) != null) {
                                        WholeErrorText += line + "\n";
                                    }
                                    input.close();
                                }
                                // DELETE FILES !!!!
                                File curFile = new File(info.filePath + "/"
                                        + curString);
                                curFile.delete();
                            }
                        } catch (Exception e) {
                        }
                        // The combined text goes out as a single report through the same form post
                        // that a fresh crash uses.
                        SendErrorOnServer(WholeErrorText);

                        return true;
                    }

                    @Override
                    protected void onPreExecute() {
                        progressCollecting.show();

                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        progressCollecting.dismiss();
                    }
                }.execute();
                dialog.dismiss();
                // falls through: the stored files are deleted as well
            case DialogInterface.BUTTON_NEGATIVE:
                // Deletes the stored files on a background thread. This runs for both buttons, so
                // after Send it runs alongside the sending task over the same directory.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        String[] ErrorFileList = GetErrorFileList();
                        try {
                            for (String curString : ErrorFileList) {
                                File curFile = new File(info.filePath + "/"
                                        + curString);
                                curFile.delete();
                            }
                        } catch (Exception e) {
                        }

                        return true;

                    }

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                    }
                }.execute();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Posts one prepared request off the main thread; only params[0] is sent, the response is not
     * read, and failures are printed without a retry.
     */
    class SendReport extends AsyncTask<HttpPost, Void, Void> {
        @Override
        protected Void doInBackground(HttpPost... params) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = params[0];
            try {
                httpClient.execute(httpPost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
