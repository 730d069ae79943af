/*
 * Form screen that lets the user supply one photo for a PhotoItem, from the camera or, for
 * required items, also from the gallery. Each source first checks runtime permissions; if any is
 * missing it sends a ConfigMessage with a fresh request code and waits for command 60 carrying
 * that code, then posts SubmitRunnable when every permission was granted. With permissions in
 * place BitmapSaver starts the camera or gallery with request code 61186 or 61187, and
 * onActivityResult builds a resized, rotation-corrected Picasso request that LoadBitmapRunnable
 * runs on a new thread. setPhotoItem must be called before the view is created.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.ListMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.adapter.TextListAdapter;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.AppContextHolder;

public final class PhotoPickerFragment extends BaseFormFragment {
    /**
     * Supplies the caption, description, required flag, bitmap and the minValue, maxValue and
     * digits used to size images; it is never null-checked here, so it must be set first.
     */
    PhotoItem photoItem;

    ImageView photoView;

    View noPhotoView;

    /**
     * Created in onCreateView, so a permission result can only be followed up after the view
     * exists.
     */
    Handler handler;

    /**
     * Attached as payloadClass to every permission request this fragment sends.
     */
    Class resultTarget;

    public PhotoPickerFragment(Class resultTarget) {
        this.resultTarget = resultTarget;
    }

    /**
     * A null argument shows the placeholder; otherwise the bitmap shown is read again from
     * photoItem rather than taken from the argument, and any exception is only logged.
     */
    void showImage(Bitmap photo) {
        try {
            if (photo == null) {
                photoView.setVisibility(View.GONE);
                noPhotoView.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                noPhotoView.setVisibility(View.GONE);
                photoView.setImageBitmap(photoItem.getBitmap());
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Each call starts a new thread, so the Picasso request runs off the caller's thread; the
     * runnable receives this fragment along with the request.
     */
    private void startBackgroundLoad(RequestCreator request) {
        Runnable loadBitmap = new LoadBitmapRunnable(this, request);
        Thread t = new Thread(loadBitmap);
        t.start();
    }

    /**
     * One listener serves both the source list and its cancel button.
     */
    DialogInterface.OnClickListener dialogListener = new PhotoSourceDialogListener(this);

    /**
     * Code of the latest permission request; each new request replaces it, so only a result for
     * the most recent one is handled here.
     */
    int requestCode2 = 0;

    final void pickFromGallery() {
        try {
            // Only read access is needed to pick from the gallery; without it a request is sent
            // and nothing is picked now.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestCode2 = AppContextHolder.nextRequestCode();
                ConfigMessage message = new ConfigMessage(requestCode2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.request_permission_for__storage), null);
                message.payloadClass = resultTarget;

                MessageSender.send(message);
            } else {
                // 61187 must match the gallery case in onActivityResult.
                BitmapSaver.startGalleryPick(this, 61187);
            }

        } catch (Exception e) {
            ErrorReporter.reportError(getString(R.string.error__get_image_from_gallery), e);
        }
    }

    final void takePhoto() {
        try {
            // All three permissions must already be granted; if any one is missing, all three are
            // requested together.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCode2 = AppContextHolder.nextRequestCode();
                ConfigMessage message = new ConfigMessage(requestCode2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, getString(R.string.request_permission_for__storage_and_photo), null);
                message.payloadClass = resultTarget;

                MessageSender.send(message);
            } else {
                // 61186 must match the camera case in onActivityResult, and the cast needs the
                // host activity to be an ActivityBase, otherwise the ClassCastException is
                // reported below.
                BitmapSaver.startCameraCapture(this, 61186, (ActivityBase) getActivity());
            }
        } catch (Exception e) {
            ErrorReporter.reportError(getString(R.string.error__get_image_from_camera), e);
        }
    }

    final void choosePhotoSource() {
        // Items that are not required go straight to the camera, in line with onCreateView hiding
        // the gallery button for them; required items get a list with camera at position 0 and
        // gallery at 1.
        if (!photoItem.required) {
            takePhoto();
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            List<String> sources = new Vector<>();
            sources.add(getString(R.string.image_source__camera));
            sources.add(getString(R.string.image_source__gallery));

            TextListAdapter adapter = new TextListAdapter(getActivity(), sources);
            // -1: no item is preselected
            builder.setSingleChoiceItems(adapter, -1, dialogListener);
            builder.setNegativeButton(R.string.command_cancel, dialogListener);

            android.support.v7.app.AlertDialog alertDialog = builder.create();

            alertDialog.show();
            AlertDialogs.showAlertInternal(getActivity(), alertDialog, true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frame__self_register__photo, container, false);

        // bindItem runs before the views are looked up, so photoItem must already be set.
        bindItem(contentView, photoItem);
        noPhotoView = contentView.findViewById(R.id.tvNoPhoto);
        photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        handler = new Handler();

        if (!photoItem.required) {
            setViewVisibility(contentView.findViewById(R.id.btnSelectFromGalleryContainer), View.GONE);
        }

        // A non-blank description replaces the placeholder's text.
        if (!FormatUtils.isBlankString(photoItem.description)) {
            ((TextView) contentView.findViewById(R.id.tvNoPhoto)).setText(photoItem.description);
        }

        contentView.findViewById(R.id.btnMakePhoto).setOnClickListener(new CameraClickListener(this));
        contentView.findViewById(R.id.btnSelectFromGallery).setOnClickListener(new SubmitClickListener(this));
        noPhotoView.setOnClickListener(new BackClickListener(this));
        photoView.setOnClickListener(new DismissClickListener(this));
        contentView.findViewById(R.id.btnCancel).setOnClickListener(new ConfirmClickListener(this));
        contentView.findViewById(R.id.btnReady).setOnClickListener(new SendClickListener(this));

        // Shows the item's existing bitmap if it has one, else the placeholder.
        showImage(photoItem.getBitmap());

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the switch and go straight to the base class.
        if (resultCode == Activity.RESULT_OK) {
            // The target size comes from the item's numeric fields via BitmapSaver and is applied
            // with centerInside, so the image fits within width by height and keeps its
            // proportions.
            final int width = BitmapSaver.getTargetWidth(photoItem.minValue, photoItem.maxValue);
            final int height = BitmapSaver.getTargetHeight(photoItem.minValue, photoItem.digits);

            switch (requestCode) {
                case 61186: // photo taken with the camera
                    try {
                        // The camera writes to FileUtils.cameraPhotoPath; if no file is there,
                        // nothing is loaded and no error is shown.
                        File f = new File(FileUtils.cameraPhotoPath);

                        if (f.exists()) {
                            ExifInterface ei = new ExifInterface(FileUtils.cameraPhotoPath);
                            // Orientation defaults to normal when the tag is absent; the degrees
                            // are negated for rotate, so a value of 90 becomes rotate(-90).
                            int orientation = BitmapSaver.exifOrientationToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

                            RequestCreator request = Picasso.get().load(f).rotate((-1) * orientation)
                                    .resize(width, height).centerInside();

                            startBackgroundLoad(request);
                        }
                    } catch (IOException e) {
                        ErrorReporter.logMessage(getString(R.string.error__processing_image_from_camera));
                    }
                    return;
                case 61187: // image picked from the gallery
                    if (data != null) {
                        try {
                            Uri selectedImage = data.getData();
                            // The DATA column gives a file path for the chosen Uri, which is
                            // needed to read its EXIF tags.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String selectedFile = cursor.getString(columnIndex);
                            cursor.close();
                            // Without a path the Uri is loaded directly, resized the same way but
                            // with no rotation applied.
                            if (selectedFile == null) {
                                startBackgroundLoad(Picasso.get().load(selectedImage).resize(width, height).centerInside());
                                return;
                            }

                            ExifInterface ei = new ExifInterface(selectedFile);
                            int orientation = BitmapSaver.exifOrientationToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

                            RequestCreator request =
                                    Picasso.get().load(new File(selectedFile)).rotate((-1) * orientation)
                                            .resize(width, height).centerInside();

                            startBackgroundLoad(request);
                        } catch (Exception e) {
                            ErrorReporter.reportError(getString(R.string.error__load_photo_failure), e);
                        }
                    }
                    return;
                // Other request codes are left to the base class.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setPhotoItem(PhotoItem item) {
        photoItem = item;
    }

    @Override
    public boolean handleMessage(Message2 message) {
        switch (message.command) {
            case 58: // photo item update
                PhotoItem item = (PhotoItem) message.payload;

                // Captions are compared ignoring case; an update for another item falls through to
                // the base class.
                if (item != null && item.caption.equalsIgnoreCase(photoItem.caption)) {
                    showImage(photoItem.getBitmap());
                    return true;
                }
                break;
            case 60: // permission request result
                ListMessage listMessage = (ListMessage) message;

                // count carries the request code here; a result for a different request is left to
                // the base class.
                if (listMessage.count == requestCode2) {
                    boolean granted = false;

                    // Granted only if ids is non-empty and every entry equals PERMISSION_GRANTED,
                    // so null or empty ids count as denied, and ids {0, -1} stop at the second
                    // entry as denied.
                    if (listMessage.ids != null && listMessage.ids.length > 0) {
                        granted = true;
                        for (int i = 0; i < listMessage.ids.length; i++) {
                            if (listMessage.ids[i] != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }

                    if (granted) {
                        // Posted on the handler from onCreateView rather than run inline.
                        handler.post(new SubmitRunnable(this));
                    } else {
                        // On denial nothing is started; a message with the denied text is sent
                        // instead.
                        MessageSender.send(new Message2(9,
                                getString(R.string.request_permission_result__denied)));
                    }

                    // The result is consumed whether it was granted or not.
                    return true;
                }
                break;
        }

        return super.handleMessage(message);
    }
}
