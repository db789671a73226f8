/*
 * Shows Android alert dialogs on request from native code and reports the pressed button back
 * through alertButtonCallback. show builds a dialog with a title and up to three buttons, each
 * passing a fixed index (positive 0, negative 1, neutral 2). showTextOnly keeps its single dialog
 * in textOnlyAlert and replaces any earlier one; hideTextOnly dismisses it. Both post their dialog
 * work through AppActivity's runOnUiThread, so dialogs are built and the shared field is changed
 * on the UI thread.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

public class Alert {

    /**
     * Implemented in native code; receives 0, 1 or 2 for the positive, negative or neutral button
     * of a dialog built by show.
     */
    public static native void alertButtonCallback(int buttonIndex);

    /**
     * The dialog shown by showTextOnly, or null when none is tracked; the UI-thread runnables read
     * and replace it so that a new call can dismiss the previous dialog.
     */
    private static AlertDialog textOnlyAlert = null;

    /**
     * The field is checked before posting, so a call while no text-only dialog is tracked posts
     * nothing; the dismissal itself runs later on the UI thread.
     */
    public static void hideTextOnly() {
        if (textOnlyAlert != null) {
            AppActivity.getInstance().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            dismissTextOnlyAlert();
                        }
                    }
            );
        }
    }

    /**
     * An empty string leaves a part out: an empty message drops the body and an empty label drops
     * that button, so show("Title", "", "OK", "", "") gives a single button that reports 0. The
     * dialog is not stored, so code cannot close it later.
     */
    public static void show(final String title, final String message, final String positive, final String negative, final String neutral) {
        final Activity activity = AppActivity.getInstance();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        // API levels up to Gingerbread MR1 use the plain constructor; later levels
                        // ask for the Holo light theme.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            builder = new AlertDialog.Builder(activity);
                        } else {
                            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                        }
                        builder.setTitle(title);
                        if (!message.isEmpty()) {
                            // The added newlines put blank lines above and below the message text.
                            builder.setMessage("\n" + message + "\n");
                        }
                        if (!positive.isEmpty()) {
                            builder.setPositiveButton(
                                    positive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            alertButtonCallback(0);
                                        }
                                    }
                            );
                        }
                        if (!negative.isEmpty()) {
                            builder.setNegativeButton(
                                    negative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            alertButtonCallback(1);
                                        }
                                    }
                            );
                        }
                        if (!neutral.isEmpty()) {
                            builder.setNeutralButton(
                                    neutral,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            alertButtonCallback(2);
                                        }
                                    }
                            );
                        }
                        // builder.show() creates and displays the dialog in one call, and nothing
                        // keeps a reference to it.
                        builder.show();
                    }
                }
        );
    }

    /**
     * The message becomes the dialog title, and the Cancel listener is empty, so pressing it only
     * closes the dialog and sends no native callback.
     */
    public static void showTextOnly(final String message) {
        final Activity activity = AppActivity.getInstance();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing first keeps at most one text-only dialog tracked; without it
                        // the old dialog would stay on screen with no reference left to close it.
                        dismissTextOnlyAlert();
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                        } else {
                            builder = new AlertDialog.Builder(activity);
                        }
                        builder.setTitle(message);
                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                }
                        );
                        // create() is used instead of the builder's show() so that the dialog can
                        // be stored in the field before it is displayed.
                        textOnlyAlert = builder.create();
                        textOnlyAlert.show();
                    }
                }
        );
    }

    /**
     * Sets the field to null even when there was nothing to dismiss; both callers run it on the UI
     * thread.
     */
    private static void dismissTextOnlyAlert() {
        if (textOnlyAlert != null) { textOnlyAlert.dismiss(); }
        textOnlyAlert = null;
    }
}
