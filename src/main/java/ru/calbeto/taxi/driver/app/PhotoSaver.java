/*
 * Turns a camera capture into a stored inspection photo on a background thread, started by
 * preparePhoto for the slot being captured. It reads the EXIF orientation, then loads, rotates and
 * resizes the image with Picasso. It saves the result to the slot's path and records the capture
 * time, path and captured count in preferences. Finally it registers a PendingItem, asks the
 * processor to upload it, and moves on to the next slot.
 */
package ru.calbeto.taxi.driver.app;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;

/**
 * Background thread that rotates, compresses, and saves a captured photo.
 * Runs after capture to fix orientation, store to disk and queue the upload.
 */
class PhotoSaver implements Runnable {
    PhotoSaver(PhotoInspectionProcessor photoInspectionProcessor, File file, int i) {
        this.processor = photoInspectionProcessor;
        this.file = file;
        this.index = i;
    }

    final PhotoInspectionProcessor processor;
    final File file;
    final int index;

    @Override
    public void run() {
        try {
            try {
                // Waits one second before reading the captured file.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] bytes = null;
            float previewHeight = processor.getPreviewHeight();
            float previewWidth = processor.getPreviewWidth();
            // Reads the orientation from FileUtils.photoPath, the same path preparePhoto wrapped
            // in file; a missing tag defaults to 1.
            int rotation = BitmapSaver.rotationDegrees(new ExifInterface(FileUtils.photoPath).getAttributeInt("Orientation", 1));
            // Picasso's synchronous get cannot be called on the main thread, which is why this
            // runs on its own thread. The EXIF angle is negated, and the preview height is passed
            // as the target width.
            Bitmap bitmap = Picasso.get().load(file).rotate(rotation * -1).resize((int) previewHeight, (int) previewWidth).centerInside().get();
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses to an in-memory JPEG only to confirm the bitmap converts and to log
                // its size; the stored file is written by BitmapSaver.save below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.flush();
            } catch (Exception e) {
                ErrorReporter.logError("Ошибка при конвертации файла " + FileUtils.photoPath, e);
                e.printStackTrace();
            }
            if (bytes != null) {
                if (DefaultValues.isDisabled()) {
                    ErrorReporter.logMessage("Получили снимок с камеры размером " + bytes.length + " байт");
                }
                long capturedAt = DriverSettings.getInstance().getCorrectedTime();
                // The capture time is recorded under key 1100 plus the slot index, which the
                // processor's expiry checks compare against the timeout.
                DriverSettings.getInstance().getPreferencesHelper(this.processor.context).putLong(index + 1100, capturedAt);
                String photoPath = this.processor.getPhotoPath(index);
                BitmapSaver.save(bitmap, photoPath, Boolean.valueOf(true));
                DriverSettings.getInstance().getPreferencesHelper(this.processor.context).putString2(index + 1000, photoPath);
                DriverSettings.getInstance().getPreferencesHelper(this.processor.context).putInt(index + 1200, 0);
                this.processor.photos.put(index, new PendingItem(this.processor, this.processor.inspectionId, photoPath));
                int i = DriverSettings.getInstance().getPreferencesHelper(this.processor.context).getInt(200, 0);
                // Key 200 is raised only after the slot's entry is registered, so a resume never
                // counts a photo with no path.
                DriverSettings.getInstance().getPreferencesHelper(this.processor.context).putInt(200, i + 1);
                // Asks for an upload, which starts only if key 199 points at this slot and the
                // previous slot is sent, and then advances capture to the next slot.
                PhotoInspectionProcessor.requestUpload(this.processor, index);
                this.processor.nextPhoto();
            }
        } catch (Exception e) {
            // Any failure is reported and nextPhoto is not called, so the same slot stays current.
            ErrorReporter.reportError("Ошибка при получении снимка с камеры", e);
        }
    }
}
