/*
 * Runs a driver photo inspection as one shared processor. It walks the driver through one capture
 * dialog per order item and hands each captured file to PhotoSaver. It then uploads the photos
 * strictly in slot order, each upload starting only after the previous one succeeds. Progress is
 * kept in preferences: key 196 holds the inspection id, 199 the next slot to upload, 200 the
 * number of captured slots, 201 the number sent, and 1100 plus a slot index holds that slot's
 * capture time. This lets startInspection resume after a restart or start over when a photo has
 * expired. Three dialog references (pending slot dialog, current completion dialog, overlay) are
 * swapped through host.onGroup and host.onItem.
 */
package ru.calbeto.taxi.driver.app;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.packet.EnabledListener;
import ru.calbeto.packet2.CommandPacket;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.api.PhotoUrls;
import ru.calbeto.taxi.driver.request.UploadFileRequest;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.RequestQueue;

/* Processor for photo inspection: manages dialog display, photo capture, upload, and state persistence. */
public class PhotoInspectionProcessor implements EnabledListener, ApiListener {
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object and its state.
     */
    static PhotoInspectionProcessor instance;
    Context context;
    /**
     * Gets dialogs through onGroup and drops them through onItem, and also receives packets and
     * messages. It is set by attach, which must run before any method that shows a dialog or reads
     * preferences through context.
     */
    AppListener host;
    /**
     * Capture dialog for the slot at currentIndex; replaced by setPendingDialog and dropped
     * whenever the completion or overlay dialog replaces an earlier one.
     */
    OptionsGroup pendingDialog;
    /**
     * Completion dialog built by showPhotoMenu; its creation order is what onDialogDismissed
     * compares against to stop the inspection.
     */
    OptionsGroup currentDialog;
    long inspectionId;
    int timeoutMinutes;
    int menuStyle;
    int menuPadding;
    int menuWidth;
    int menuHeight;
    Hashtable menuProps;
    /**
     * Short-lived progress dialog shown while PhotoSaver works; dismissOverlay removes it once an
     * upload completes or the completion dialog appears.
     */
    OptionsGroup overlayDialog;
    final int maxPhotoSize = 15360;
    final int photoSlotCount = 3;
    final int maxRetries = 4;
    public int photoWidth = 0;
    public int photoHeight = 0;
    public int photoQuality = 0;
    Vector photoItems = new Vector();
    /**
     * Index of the slot being captured. On resume it is first loaded from key 199 to restart the
     * upload, then moved to the first uncaptured slot.
     */
    int currentIndex = 0;
    boolean active = false;
    /**
     * Keyed by slot index. Each entry's timestamp field is compared with the inspection id in
     * startInspection, and entries that do not match are dropped there.
     */
    SparseArray photos = new SparseArray();/* Per-slot photo data (PendingItem) */

    private PhotoInspectionProcessor() {
    }

    /* Lets the photo saving thread start an upload */
    static void requestUpload(PhotoInspectionProcessor processor, int photoIndex) {
        // Runs uploadPhoto on the caller's thread, which for PhotoSaver is its background thread
        // rather than the UI thread.
        processor.uploadPhoto(photoIndex);
    }

    /* Singleton accessor */
    public static synchronized PhotoInspectionProcessor getInstance() {
        if (instance == null) {
            instance = new PhotoInspectionProcessor();
        }
        return instance;
    }

    /**
     * Upload a photo to server if it's the next slot to upload.
     */
    private void uploadPhoto(int photoIndex) {
        // Only the slot stored under key 199 may upload. Any other index returns silently and
        // waits until onPhotoSent advances the key to it.
        if (photoIndex != DriverSettings.getInstance().getPreferencesHelper(context).getInt(199, 0)) {
            return;
        }
        if (photos.get(photoIndex) == null) {
            return;
        }
        // Chains uploads: slot 0 goes at once, and any later slot waits until the previous entry
        // is marked sent. Example: key 199 is 1 and slot 0 is sent, so slot 1 uploads; if slot 0
        // is not yet sent, nothing happens.
        if (photoIndex == 0 || ((PendingItem) photos.get(photoIndex - 1)).sent) {
            PendingItem item = (PendingItem) photos.get(photoIndex);
            if (item.sendCount != 0) {
                // Cancels any earlier request for this slot, so that a retry after onError leaves
                // only one upload in the queue.
                RequestQueue.cancel(item.sendCount);
            }
            // The new request id is kept in the entry so onResponse and onError can
            // find the slot it belongs to.
            item.sendCount = AppContextHolder.nextRequestId();
            item.selected = false;
            // Posts the slot's file to a URL built from the inspection id and slot index; this
            // object receives the outcome through onResponse or onError.
            RequestQueue.enqueue(new UploadFileRequest(item.sendCount, PhotoUrls.photoInspectionUrl(inspectionId, photoIndex), this, new File(item.label)));
        }
    }

    /**
     * Show completion dialog with photo instructions.
     */
    private void showPhotoMenu() {
        // Removes the overlay and the slot dialog first, so only the completion dialog remains
        // once capture is done.
        dismissOverlay();
        if (pendingDialog != null) {
            host.onItem(pendingDialog);
            pendingDialog = null;
        }
        // The PhotoInstructions list puts at index 1 the line that showStatus later rewrites;
        // menuWidth and menuHeight size this dialog.
        setCurrentDialog(new PhotoInspectionDialog(this, false, 0, "\u0424\u043e\u0442\u043e\u043e\u0441\u043c\u043e\u0442\u0440", new PhotoInstructions(this), null, null, 0, null, menuProps, "", 0, (short) menuWidth, menuHeight, (short) 0, 0, false, false, (byte) 0));
    }

    /**
     * Builds the slot's file path under external storage. Example: slot 2 gives
     * "<storage>/photo_inspections/phi2.jpg", and the folder is created on first use.
     */
    String getPhotoPath(int photoIndex) throws Exception {
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory != null) {
                File file = new File(externalStorageDirectory.getAbsolutePath() + "/photo_inspections/");
                if (!file.exists()) {
                    file.mkdir();
                }
                return new File(file, "phi" + photoIndex + ".jpg").getAbsolutePath();
            }
            // With no external storage an exception reaches the caller: startInspection then
            // restarts the inspection, and PhotoSaver reports the error and stays on the same
            // slot.
            throw new Exception("Отсутствует доступ к карте памяти");
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Marks the photo of the given slot id as sent and starts the next upload.
     */
    public void onPhotoUploaded(int slotId, int status) {
        if (!isActive()) {
            return;
        }
        // Derives the slot from an id scaled by 100000, one-based. Example: 200000 / 100000 - 1 =
        // 1, the second slot.
        int photoIndex = (slotId / 100000) - 1;
        if (currentDialog != null) {
            showStatus("Отправляем фото " + (photoIndex + 1) + " из " + photoItems.size());
        }
        // Key 201 counts uploaded photos; startInspection uses it on resume to mark that many
        // entries as sent.
        int sentCount = DriverSettings.getInstance().getPreferencesHelper(context).getInt(201, 0);
        DriverSettings.getInstance().getPreferencesHelper(context).putInt(201, sentCount + 1);
        int nextIndex = photoIndex + 1;
        // Reaching the item count means the last photo is done; otherwise the preparing overlay is
        // dismissed.
        if (nextIndex == photoItems.size()) {
            showStatus("Фото отправлены");
        } else {
            dismissOverlay();
        }
        // Key 199 is advanced before calling uploadPhoto, so its gate lets the next slot through.
        // If that slot is not captured yet, the call returns and PhotoSaver triggers the upload
        // later.
        int uploadIndex = DriverSettings.getInstance().getPreferencesHelper(context).getInt(199, 0) + 1;
        DriverSettings.getInstance().getPreferencesHelper(context).putInt(199, uploadIndex);
        uploadPhoto(nextIndex);
    }

    /**
     * Finishes the inspection if the id matches the saved one and shows the optional message.
     */
    public void onInspectionResponse(int inspectionId, int linErrorCode, String title, String message) {
        if (isActive()) {
            // Only a response for the saved inspection id ends the inspection; its stored progress
            // keys are cleared so the next startInspection does not resume it.
            if (DriverSettings.getInstance().getPreferencesHelper(context).getLong(196, 0L) == inspectionId) {
                stop();
                DriverSettings.getInstance().getPreferencesHelper(context).putLong(196, 0L);
                DriverSettings.getInstance().getPreferencesHelper(context).putInt(199, 0);
                DriverSettings.getInstance().getPreferencesHelper(context).putInt(200, 0);
                DriverSettings.getInstance().getPreferencesHelper(context).putInt(201, 0);
                // A non-empty message is shown through the host after all dialogs are removed;
                // with no message the dialogs are only removed.
                if (!FormatUtils.isEmptyString(message)) {
                    dismissAll();
                    host.onMessage(title, message, 10);
                } else {
                    dismissAll();
                }
            }
            // Sends command 3 whenever error code 3 arrives while active, even when the id did not
            // match the saved one.
            if (linErrorCode == 3) {
                host.onPacket(new CommandPacket(3, 0));
            }
        }
    }

    public void attach(Context context, AppListener host) {
        this.host = host;
        this.context = context;
        // Reloads the saved inspection id so uploads started before startInspection use the right
        // URL.
        this.inspectionId = DriverSettings.getInstance().getPreferencesHelper(this.context).getLong(196, 0L);
        // Registers for enabled changes, so onEnabledChanged can send command 3 while an
        // inspection is active.
        this.host.addEnabledListener(this);
    }

    void showStatus(String status) {
        // The status is logged only when DefaultValues.isDisabled() returns true.
        if (DefaultValues.isDisabled()) {
            AppLog.logInfo("Фотоосомотр: " + status);
        }
        if (this.currentDialog != null) {
            PhotoMessageMenu photoMessageMenu = new PhotoMessageMenu(this, status);
            ((ListItem2) this.currentDialog.getItems().elementAt(1)).text = status;
            this.currentDialog.setItems(photoMessageMenu);
            // Posts message 17 carrying the dialog's creation order, so the displayed dialog is
            // redrawn with the new items.
            MessageSender.send(new Message2(17, Long.valueOf(this.currentDialog.getCreationOrder())));
        }
    }

    /* Initialize inspection: load saved state, show photo slots, or show completion dialog */
    public void startInspection(Vector orderedItems, long inspectionId, int maxWidth, int quality, int maxHeight, int timeoutMinutes, int iconSize, int iconPadding, int menuWidth, int menuHeight, Hashtable menuProps) {
        boolean resumed;
        this.active = true;
        // The call is a resume only if the id is non-zero and equals the id saved under key 196 by
        // resetState.
        resumed = inspectionId != 0 && DriverSettings.getInstance().getPreferencesHelper(context).getLong(196, 0L) == inspectionId;
        this.inspectionId = inspectionId;
        if (this.photos != null) {
            for (int slot = this.photos.size() - 1; slot >= 0; slot--) {
                // Walks backwards so that removeAt does not shift entries not yet checked; entries
                // tagged with another inspection, or with zero, are dropped.
                if (((PendingItem) this.photos.valueAt(slot)).timestamp != this.inspectionId || ((PendingItem) this.photos.valueAt(slot)).timestamp == 0) {
                    this.photos.removeAt(slot);
                }
            }
        }
        this.photoWidth = maxWidth;
        this.photoQuality = quality;
        this.photoHeight = maxHeight;
        this.menuStyle = iconSize;
        this.menuPadding = iconPadding;
        this.menuWidth = menuWidth;
        this.menuHeight = menuHeight;
        this.timeoutMinutes = timeoutMinutes;
        this.menuProps = menuProps;
        this.photoItems.clear();
        Enumeration labels = orderedItems.elements();
        int slot = 0;
        while (labels.hasMoreElements()) {
            OrderInfo orderInfo = (OrderInfo) labels.nextElement();
            // Creates one slot per order item, numbered from 0, using the item's title and
            // address.
            photoItems.add(new Alert(this, slot++, orderInfo.title, orderInfo.address));
        }
        // An empty item list leaves the processor inactive, which also stops the final resetState
        // from running.
        this.active = photoItems.size() > 0;
        // Key 198 stores the maximum width.
        DriverSettings.getInstance().getPreferencesHelper(context).putInt(198, maxWidth);
        boolean restart;
        if (resumed) {
            boolean photosCorrupted;
            try {
                photosCorrupted = false;
                // Key 200 is the number of photos PhotoSaver has saved, so only slots 0 to
                // savedSlotCount-1 are checked and rebuilt.
                int savedSlotCount = DriverSettings.getInstance().getPreferencesHelper(context).getInt(200, 0);
                long correctedTime = DriverSettings.getInstance().getCorrectedTime();
                int checkSlot = 0;
                while (true) {
                    if (checkSlot >= savedSlotCount) {
                        break;
                    }
                    long timestamp = DriverSettings.getInstance().getPreferencesHelper(context).getLong(checkSlot + 1100, 0L);
                    // Minutes are truncated by integer division. Example: with a 30-minute
                    // timeout, a photo taken 31 minutes ago gives 1860000 / 60000 = 31 ≥ 30 and
                    // forces a restart; at 29 minutes 59 seconds the result is 29.
                    if (timestamp != 0 && (correctedTime - timestamp) / 60000 >= timeoutMinutes) {
                        photosCorrupted = true;
                        break;
                    }
                    boolean slotExists = false;
                    if (this.photos != null) {
                        for (int existing = this.photos.size() - 1; existing >= 0; existing--) {
                            if (((PendingItem) this.photos.valueAt(existing)).timestamp == inspectionId && this.photos.keyAt(existing) == checkSlot) {
                                slotExists = true;
                            }
                        }
                    }
                    // Slots lost from memory, for example after a process restart, get a new entry
                    // pointing at the file path derived by getPhotoPath.
                    if (!slotExists) {
                        this.photos.put(checkSlot, new PendingItem(this, inspectionId, getPhotoPath(checkSlot)));
                    }
                    checkSlot++;
                }
                if (photosCorrupted) {
                    restart = true;
                } else {
                    // Key 199 gives the slot whose upload was in progress.
                    this.currentIndex = DriverSettings.getInstance().getPreferencesHelper(context).getInt(199, 0);
                    // Zeroes key 1200 plus the slot index for that slot, as PhotoSaver does when
                    // it saves a photo.
                    DriverSettings.getInstance().getPreferencesHelper(context).putInt(currentIndex + 1200, 0);
                    int sentCount = DriverSettings.getInstance().getPreferencesHelper(context).getInt(201, 0);
                    // SparseArray keeps keys in ascending order, so the first sentCount entries by
                    // position are the slots already uploaded.
                    for (int i = 0; i < sentCount; i++) {
                        if (this.photos.size() - 1 >= i) {
                            ((PendingItem) this.photos.valueAt(i)).sent = true;
                        }
                    }
                    // All slots were captured, so the completion dialog is shown; the upload
                    // restarts at currentIndex only if some photos remain unsent.
                    if (savedSlotCount == photoItems.size() && savedSlotCount > 0) {
                        if (sentCount == photoItems.size()) {
                            showPhotoMenu();
                        } else {
                            showPhotoMenu();
                            DriverSettings.getInstance().getPreferencesHelper(context).putInt(199, currentIndex);
                            uploadPhoto(currentIndex);
                        }
                    } else {
                        // Capture was unfinished. Example: with 3 items, key 200 at 2 and key 199
                        // at 1, slot 1's upload restarts and capture resumes at slot 2.
                        DriverSettings.getInstance().getPreferencesHelper(context).putInt(199, currentIndex);
                        if (currentIndex < savedSlotCount) {
                            uploadPhoto(currentIndex);
                        }
                        currentIndex = savedSlotCount;
                        showCurrentPhoto();
                    }
                    restart = false;
                }
            } catch (Exception e) {
                // Any failure while rebuilding, such as missing storage in getPhotoPath, falls
                // back to a full restart.
                ErrorReporter.logError("Ошибка при инициализации данных по фотоосмотру. Начинаем фотоосмотр заново.", e);
                restart = true;
            }
        } else {
            // A new or unmatched inspection starts from slot 0 with fresh counters.
            resetState();
            restart = false;
        }
        // The restart happens only while active; an empty item list skips it.
        if (isActive() && restart) {
            resetState();
        }
    }

    public void onDialogDismissed(ListItemBase listItemBase) {
        // Only dismissing the current completion dialog, matched by creation order, stops the
        // inspection; other dialogs are ignored.
        if (listItemBase != null && this.currentDialog != null && listItemBase.getCreationOrder() == this.currentDialog.getCreationOrder()) {
            stop();
        }
    }

    void setPendingDialog(OptionsGroup dialog) {
        OptionsGroup previous = this.pendingDialog;
        this.pendingDialog = dialog;
        // The new dialog is hidden, handed to the host, and only then is the previous one dropped
        // through onItem, the same call dismissAll uses.
        this.pendingDialog.visible = false;
        this.host.onGroup(this.pendingDialog);
        if (previous != null) {
            this.host.onItem(previous);
        }
    }

    @Override
    public void onResponse(ApiRequest request) {
        long outgoing;
        int i;
        // The response is matched to a slot by request id. Keys 0 to size-1 are searched, which
        // covers slots numbered consecutively from 0.
        outgoing = request.getId();
        if (this.photos != null && this.photos.size() != 0) {
            for (i = 0; i < this.photos.size(); i++) {
                PendingItem item = (PendingItem) this.photos.get(i);
                if (item != null && item.sendCount == outgoing) {
                    item.sent = true;
                    // The entry is marked sent before onPhotoSent runs, because uploadPhoto for
                    // the next slot checks this flag.
                    onPhotoSent(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onError(ApiRequest request, String str) {
        long outgoing;
        int i;
        outgoing = request.getId();
        if (this.photos != null && this.photos.size() != 0) {
            for (i = 0; i < this.photos.size(); i++) {
                PendingItem item = (PendingItem) this.photos.get(i);
                if (item != null && item.sendCount == outgoing) {
                    // The slot is marked as failed and not sent, and the error text is shown to
                    // the driver.
                    item.selected = true;
                    item.sent = false;
                    showStatus(str);
                    try {
                        // Blocks the calling thread for ten seconds before retrying the same slot.
                        // The retry still requires key 199 to point at this slot.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        AppLog.logException(e);
                    }
                    uploadPhoto(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // While an inspection is active, becoming enabled sends command 3 to the server.
        if (isEnabled && isActive()) {
            if (DefaultValues.isDisabled()) {
                AppLog.logVerbose("PhotoInspectionProcessor: отправляем команду на сервер \"Выход на линию\"");
            }
            this.host.onPacket(new CommandPacket(3, 0));
        }
    }

    /**
     * Returns false when no inspection is active and true otherwise, even if there is no photo
     * file or the capture failed.
     */
    public boolean preparePhoto(Context ctx, boolean isSuccess) {
        if (!isActive()) {
            return false;
        }
        File path;
        if (isSuccess) {
            path = new File(FileUtils.photoPath);
            if (path.exists()) {
                setOverlayDialog(new OrderRow("Фотоосмотр", "Подготовка фото для отправки...", null, null));
                // Saving runs on a new thread for the slot at currentIndex; PhotoSaver later calls
                // requestUpload and nextPhoto.
                new Thread(new PhotoSaver(this, path, currentIndex)).start();
            }
        }
        return true;
    }

    /**
     * Called from onResponse after a slot's upload succeeds. It updates the status, counts the
     * photo under key 201, and advances key 199 before trying the next slot.
     */
    public void onPhotoSent(int slotIndex) {
        if (!isActive()) {
            return;
        }
        if (currentDialog != null) {
            showStatus("Отправляем фото " + (slotIndex + 1) + " из " + photoItems.size());
        }
        int sentCount = DriverSettings.getInstance().getPreferencesHelper(context).getInt(201, 0);
        DriverSettings.getInstance().getPreferencesHelper(context).putInt(201, sentCount + 1);
        int nextSlot = slotIndex + 1;
        // On the last slot the completion status is shown; otherwise the preparing overlay is
        // removed.
        if (nextSlot == photoItems.size()) {
            showStatus("Фото отправлены");
        } else {
            dismissOverlay();
        }
        int uploadIndex = DriverSettings.getInstance().getPreferencesHelper(context).getInt(199, 0);
        DriverSettings.getInstance().getPreferencesHelper(context).putInt(199, uploadIndex + 1);
        uploadPhoto(nextSlot);
    }

    void setCurrentDialog(OptionsGroup dialog) {
        OptionsGroup previous = this.currentDialog;
        this.currentDialog = dialog;
        // Dropping an earlier completion dialog also drops any pending slot dialog, so that only
        // the new completion dialog remains.
        this.currentDialog.visible = false;
        this.host.onGroup(this.currentDialog);
        if (previous != null) {
            this.host.onItem(previous);
            if (this.pendingDialog != null) {
                this.host.onItem(this.pendingDialog);
                this.pendingDialog = null;
            }
        }
    }

    /**
     * Saves the current id under key 196, zeroes the upload, captured and sent counters, and shows
     * slot 0's capture dialog.
     */
    void resetState() {
        this.currentIndex = 0;
        DriverSettings.getInstance().getPreferencesHelper(this.context).putLong(196, this.inspectionId);
        DriverSettings.getInstance().getPreferencesHelper(this.context).putInt(199, this.currentIndex);
        DriverSettings.getInstance().getPreferencesHelper(this.context).putInt(200, 0);
        DriverSettings.getInstance().getPreferencesHelper(this.context).putInt(201, 0);
        showCurrentPhoto();
    }

    void setOverlayDialog(OptionsGroup dialog) {
        OptionsGroup previous = this.overlayDialog;
        this.overlayDialog = dialog;
        // Same replacement order as setCurrentDialog: hide the new dialog, add it, then remove the
        // old overlay and any pending slot dialog.
        this.overlayDialog.visible = false;
        this.host.onGroup(this.overlayDialog);
        if (previous != null) {
            this.host.onItem(previous);
            if (this.pendingDialog != null) {
                this.host.onItem(this.pendingDialog);
                this.pendingDialog = null;
            }
        }
    }

    public void nextPhoto() {
        // Called by PhotoSaver after a save; moving past the last slot leads showCurrentPhoto to
        // the completion dialog.
        this.currentIndex++;
        showCurrentPhoto();
    }

    public void showCurrentPhoto() {
        if (currentIndex < photoItems.size()) {
            // Slot 0 skips the expiry check, since no photos are saved yet.
            if (currentIndex != 0) {
                /* Restart the inspection if a saved photo is older than the timeout */
                int slotCount = DriverSettings.getInstance().getPreferencesHelper(context).getInt(200, 0);
                long correctedTime = DriverSettings.getInstance().getCorrectedTime();
                for (int i = 0; i < slotCount; i++) {
                    long timestamp = DriverSettings.getInstance().getPreferencesHelper(context).getLong(i + 1100, 0L);
                    // The check is strict: a photo exactly timeoutMinutes old still passes here,
                    // while startInspection's ≥ check would restart.
                    if (timestamp != 0 && (correctedTime - timestamp) / 60000 > timeoutMinutes) {
                        currentIndex = 0;
                        resetState();
                        return;
                    }
                }
            }
            Alert photoSlot = (Alert) photoItems.get(currentIndex);
            // menuStyle and menuPadding fill the positions that showPhotoMenu fills with menuWidth
            // and menuHeight.
            setPendingDialog(new OrderRow(false, 0, photoSlot.title, new PhotoSlotMenu(this, photoSlot), null, null, 0, null, menuProps, "", 0, (short) menuStyle, menuPadding, (short) 0, 0, false, false, (byte) 0));
        } else {
            showPhotoMenu();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void stop() {
        this.active = false;
    }

    protected int getPreviewWidth() {
        // Uses BitmapSaver to derive the preview width, which PhotoSaver uses when resizing.
        return BitmapSaver.previewWidth(photoWidth, photoHeight);
    }

    @Override
    public boolean isRunning() {
        return this.active;
    }

    protected int getPreviewHeight() {
        // Uses BitmapSaver to derive the preview height, which PhotoSaver uses when resizing.
        return BitmapSaver.previewHeight(photoWidth, photoQuality);
    }

    void dismissOverlay() {
        if (this.overlayDialog != null) {
            this.host.onItem(this.overlayDialog);
            this.overlayDialog = null;
        }
    }

    void dismissAll() {
        // Removes the overlay, the slot dialog and the completion dialog, in that order, and
        // clears each reference.
        if (this.overlayDialog != null) {
            this.host.onItem(this.overlayDialog);
            this.overlayDialog = null;
        }
        if (this.pendingDialog != null) {
            this.host.onItem(this.pendingDialog);
            this.pendingDialog = null;
        }
        if (this.currentDialog != null) {
            this.host.onItem(this.currentDialog);
            this.currentDialog = null;
        }
    }
}
