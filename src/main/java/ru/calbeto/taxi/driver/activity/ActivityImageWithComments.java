/*
 * Lets the user add pictures from the camera or the gallery to a list and send them. A two-item
 * chooser built in toggleBackgroundColor or onCreateDialog passes the user's choice to
 * dialogClickListener. Results come back to onActivityResult: request code 65282 reads the file at
 * FileUtils.cameraImagePath, and 65283 resolves the returned content URI. Each picture is rotated
 * by its EXIF orientation, fitted inside the company size limits, and loaded by ImageLoadTask on a
 * separate thread. The send button is shown only while the adapter has more than one row.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.adapter.TextListAdapter;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;

public class ActivityImageWithComments extends ActivityBase {
    /**
     * onCreateDialog adds the source list only for this id; any other id produces a dialog that
     * holds just the Cancel button.
     */
    final int sourceDialogId = 1;
    ImageCommentsAdapter adapter;
    Dialog dialog;
    TextView send_message, back_title;
    View buttons;
    DialogInterface.OnClickListener dialogClickListener = new ImageSourceDialogListener(this);
    ActivityImageWithComments context;

    /**
     * Each call starts a new plain thread that runs ImageLoadTask on the given Picasso request.
     */
    private void startImageLoad(com.squareup.picasso.RequestCreator builder) {
        Thread t = new Thread(new ImageLoadTask(this, builder));

        t.start();
    }

    /**
     * The width and height limits both come from BitmapSaver keyed by companyId, with districtId
     * used for the width and zoneId for the height. They are passed to resize with centerInside,
     * so the picture fits inside that box and keeps its aspect ratio.
     */
    protected int getImageWidth() {
        return BitmapSaver.maxWidth(DriverSettings.getInstance().companyId, DriverSettings.getInstance().districtId);
    }

    protected int getImageHeight() {
        return BitmapSaver.maxHeight(DriverSettings.getInstance().companyId, DriverSettings.getInstance().zoneId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_with_send_button;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.title_send_mms);
    }

    @Override
    protected String getCommonTitleText() {
        return "";
    }

    /**
     * The send button is shown only when the adapter has more than one row, so one row hides it
     * and two rows show it. Errors here, such as a null adapter, are only logged.
     */
    void dismissBlockingMessage() {
        try {
            if (adapter.getCount() > 1) {
                send_message.setVisibility(View.VISIBLE);
            } else {
                send_message.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored entirely, including the refresh of the send
        // button.
        if (resultCode == Activity.RESULT_OK) {
            File f;
            Uri url;
            String picturePath;

            switch (requestCode) {
                case 65282:
                    f = new File(FileUtils.cameraImagePath);

                    // If the camera file is missing, the result is skipped without any message.
                    if (f.exists()) {
                        int maxHeight = getImageHeight();
                        int maxWidth = getImageWidth();

                        try {
                            ExifInterface ei = new ExifInterface(f.getAbsolutePath());
                            // The EXIF orientation falls back to ORIENTATION_NORMAL when the tag
                            // is absent; the converted rotation is applied negated.
                            int rotation = BitmapSaver.exifRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                            com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso
                                    .get().load(f).rotate(rotation * -1).resize(maxWidth, maxHeight).centerInside();

                            startImageLoad(builder);
                        } catch (IOException ex) {
                            onDebug(getString(R.string.error__processing_image_from_camera));
                        }
                    }
                    break;

                case 65283:
                    if (data != null) {
                        try {
                            url = data.getData();

                            String[] projection = {MediaStore.Images.Media.DATA};
                            // Asks the content resolver for the DATA column to get a file path; an
                            // empty cursor is closed and the result is skipped.
                            Cursor c = getContentResolver().query(url, projection, null, null, null);

                            if (!c.moveToFirst()) {
                                c.close();
                                break;
                            }

                            int columnIndex = c.getColumnIndex(projection[0]);

                            picturePath = c.getString(columnIndex);
                            c.close();

                            int maxHeight = getImageHeight();
                            int maxWidth = getImageWidth();
                            // With no file path there is nothing to read EXIF from, so the URI is
                            // loaded directly without any rotation.
                            if (picturePath == null) {
                                startImageLoad(com.squareup.picasso.Picasso.get().load(url).resize(maxWidth, maxHeight).centerInside());
                                break;
                            }
                            ExifInterface ei = new ExifInterface(picturePath);
                            int rotation = BitmapSaver.exifRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                            f = new File(picturePath);
                            com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso
                                    .get().load(f).rotate(rotation * -1).resize(maxWidth, maxHeight).centerInside();

                            startImageLoad(builder);
                        } catch (IOException ex) {
                            // An unreadable file, reported by ExifInterface as an IOException, is
                            // sent to ErrorReporter.
                            ErrorReporter.reportError(getString(R.string.error__load_photo_failure), ex);
                        }
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }

            // Refreshes the send button after every RESULT_OK result, whichever request code it
            // carries.
            dismissBlockingMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window when the keyboard opens instead of resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ListView comments = (ListView) findViewById(R.id.listView1);

        buttons = findViewById(R.id.buttons);
        send_message = (TextView) findViewById(R.id.buttonSend);
        send_message.setText(ResourceStore.getString(this, (short) 197));
        send_message.setOnClickListener(new ImageCommentsSaveListener(this));

        back_title = (TextView) findViewById(R.id.buttonCancel);
        back_title.setText(ResourceStore.getString(this, (short) 189));
        back_title.setOnClickListener(new ImageCommentsCancelListener(this));

        if (comments != null) {
            // Allows focusable views inside list rows to take focus.
            comments.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
            comments.setItemsCanFocus(true);
        }

        adapter = new ImageCommentsAdapter(this, this);
        comments.setAdapter(adapter);
        context = this;
        // The first call runs with only the adapter's initial rows, so the send button starts
        // hidden unless the adapter already has more than one.
        dismissBlockingMessage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (id == sourceDialogId) {
            List<String> sources = new Vector<String>();

            sources.add(getString(R.string.image_source__camera));
            sources.add(getString(R.string.image_source__gallery));

            TextListAdapter arrayAdapter = new TextListAdapter(this, sources);

            // -1 means no source is preselected.
            builder.setSingleChoiceItems(arrayAdapter, -1, dialogClickListener);
        }

        // Cancel is added for every dialog id and goes to the same listener as the source list.
        builder.setNegativeButton(R.string.command_cancel, dialogClickListener);
        dialog = builder.create();

        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Undoes the addListener call made in onResume.
        ServiceProxy.getInstance().removeListener(uiHandler, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceProxy.getInstance().addListener(uiHandler);
    }

    /**
     * Builds and shows the same camera and gallery chooser as onCreateDialog, directly rather than
     * through a dialog id, and then passes it to AlertDialogs.showAlertInternal.
     */
    public void toggleBackgroundColor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        List<String> sources = new Vector<String>();

        sources.add(getString(R.string.image_source__camera));
        sources.add(getString(R.string.image_source__gallery));

        TextListAdapter arrayAdapter = new TextListAdapter(this, sources);

        builder.setSingleChoiceItems(arrayAdapter, -1, dialogClickListener);
        builder.setNegativeButton(R.string.command_cancel, dialogClickListener);

        AlertDialog alert = builder.create();

        alert.show();
        AlertDialogs.showAlertInternal(this, alert, true, true);
    }

    @Override
    protected void onStartHook() {
        super.onStartHook();
    }
}
