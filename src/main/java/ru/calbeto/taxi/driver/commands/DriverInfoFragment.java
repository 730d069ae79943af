/*
 * Shows a driver info screen filled from DriverSettings, with a list of stops and a driver photo,
 * and lets the user replace that photo. A photo change runs through several steps in order:
 * pickPhotoSource, the image source dialog, onActivityResult, a Picasso load on a worker thread,
 * then uploadPhoto. uploadPhoto writes the bitmap to a private temp file and enqueues an upload.
 * The reply comes back through onResponse or onError, and message 45 with DEFAULT_SPAN copies the
 * temp file into the stored photo. The stored photo lives in a private file named by
 * DriverSettings address; loadServerPhoto downloads it when that file is missing. uploadRequestId
 * and loadRequestId hold the ids of the latest requests and decide which reply belongs to which
 * flow.
 */
package ru.calbeto.taxi.driver.commands;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.api.PhotoUrls;
import ru.calbeto.taxi.driver.request.UploadFileRequest;
import ru.calbeto.taxi.driver.app.GridSettings;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.app.ZoneInfo;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.adapter.TextListAdapter;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.RequestQueue;

public class DriverInfoFragment extends CommandScreen implements ApiListener {
    Context context;
    TextView fioText, balanceText, settlementsText, scoreText, ratingText, noPhotoText;
    ImageView photoView;
    /**
     * Created in onCreateView. BitmapLoadRunnable and both request callbacks post through it, so
     * it must exist before any of them run.
     */
    Handler handler;
    View scoreView, ratingView, fioView;
    View rootView;
    View scoreCaption;
    /**
     * Set only when detailLevel is positive, and unscheduled in onDestroyView.
     */
    PeriodicTask refreshTimer;
    /**
     * Set by uploadPhoto and never cleared here; hasPhoto only checks whether it has been set.
     */
    File tmpPhotoFile;
    /**
     * Name of the private file where uploadPhoto writes the chosen bitmap before uploading it. The
     * DEFAULT_SPAN branch of message 45 reads it back.
     */
    final String photoTmpFileName = "driver_photo_tmp";
    /**
     * Id of the latest download from loadServerPhoto, 0 until the first one. onResponse and
     * onError compare reply ids against it.
     */
    long loadRequestId = 0;

    // Listener of the picking image source dialog
    DialogInterface.OnClickListener dialogListener = new ImageSourceDialogListener(this);
    /**
     * Id of the latest upload from uploadPhoto, 0 until the first one. Replies with this id go to
     * the upload runnables.
     */
    long uploadRequestId = 0;

    public DriverInfoFragment(OptionsGroup parent, LogListener loadCaller, ItemCallback manager, DispatchListener dispatchListener){
        super(parent, loadCaller, manager, dispatchListener);
    }

    /**
     * Called on the handler's thread by BitmapPostRunnable. The upload URL is built from the
     * server host, the product id and the DriverSettings name. Progress shown here is hidden by
     * PhotoSetErrorRunnable, by message 45 or by the catch below.
     */
    void uploadPhoto(Bitmap loaded){
        // Cancel the previous upload request if there is one;
        // the new upload will store the id of the CURRENT request
        if(uploadRequestId != 0){
            RequestQueue.cancel(uploadRequestId);
        }

        showProgressIndefinitely();

        File folder = null;

        // Put taken image to folder

        try {
            tmpPhotoFile = getActivity().getFileStreamPath(photoTmpFileName);
            folder = tmpPhotoFile;
            // Removes the earlier temp photo, so that the same path now holds only the new bitmap.
            if(folder.exists()) {
                folder.delete();
            }
            BitmapSaver.saveBitmap(loaded, folder.getAbsolutePath(), false);

            // Upload photo

            uploadRequestId = AppContextHolder.nextRequestId();
            String url = PhotoUrls.photoUrl(DriverSettings.serverHost, DriverSettings.productId, DriverSettings.getInstance().name);
            UploadFileRequest photoRequest = new UploadFileRequest(uploadRequestId, url, this, folder.getAbsolutePath());
            RequestQueue.enqueue(photoRequest);

        }catch(Exception ex){
            // The try/finally shows the error even if hiding the waiting dialog throws.
            try {
                hideProgress();
            }finally{
                ErrorReporter.showError(getString(R.string.error__set_driver_photo_prepare), ex);
            }
        }
    }

    /**
     * Each call starts its own thread. If two loads both finish, each one calls uploadPhoto, and
     * the second call cancels the first upload through uploadRequestId.
     */
    private void fetchBitmapAsync(RequestCreator request){
        new Thread(new BitmapLoadRunnable(this, request)).start();
    }
    
    /**
     * Calls requestDi on the service proxy. PeriodicRefresher calls this once per interval.
     */
    final void refreshController(){
        ServiceProxy.getInstance().requestDi();
    }

    final void openSettlements(){
        try{
                // On failure the error is logged and its message goes to callHandler, so the user
                // sees why settlements did not open.
                ServiceProxy.getInstance().sendCommand(40);
        }catch(Exception ex){
            AppLog.logError(ex);
            callHandler.onMessage(ex.getMessage());
        }
    }

    final void onPhotoClick(){
        try{
            // The photo dialog is offered only when verboseLogging is true and a product id is
            // set. Otherwise a tap does nothing beyond the message from isServerReady.
            if(!DriverSettings.verboseLogging) return;
            if(!isServerReady()) return;

            pickPhotoSource();
        }catch(Exception ex){
            ErrorReporter.showError(getString(R.string.error__driver_info__on_click_no_photo), ex);
        }
    }

    /**
     * Both photo URLs include DriverSettings.productId, so an empty id stops the request and tells
     * the user through callHandler.
     */
    private boolean isServerReady(){
        if(FormatUtils.isEmptyString(DriverSettings.productId)){
            callHandler.onMessage(getString(R.string.error__driver_photo_server_not_ready));
            return false;
        }

        return true;
    }

    private void pickPhotoSource(){
        try{
            // check if the permissions are granted

            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
            {
                ConfigMessage m = new ConfigMessage(AppContextHolder.getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        getActivity().getString(R.string.request_permission_for__storage_and_photo),
                        null);
                MessageSender.send(m);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Position 0 is the camera and position 1 is the gallery, which matches the cases in
            // ImageSourceDialogListener.
            List<String> items = new Vector<>();
            items.add(getString(R.string.image_source__camera));
            items.add(getString(R.string.image_source__gallery));

            ListAdapter adapter = new TextListAdapter(getActivity(), items);

            // With -1 no item is preselected. Both an item tap and Cancel go to dialogListener,
            // which tells them apart by the item value.
            builder.setSingleChoiceItems(adapter, -1, dialogListener);
            builder.setNegativeButton(R.string.command_cancel, dialogListener);

            AlertDialog alert = builder.create();
            alert.show();
            AlertDialogs.showAlertInternal(getActivity(), alert, true, true);

        }catch(Exception ex){
            ErrorReporter.handleException(getActivity(), ex);
        }
    }
    
    final void startController(){
        try {
            // Called from OnlineClickListener; any exception goes to ErrorReporter together with
            // the activity.
            executeCommand(0);
        }catch(Exception ex){
            ErrorReporter.handleException(getActivity(), ex);
        }
    }

    /**
     * A null bitmap, as decodeFile or decodeByteArray return for unreadable data, hides the image
     * and shows the no-photo text instead.
     */
    void showPhoto(Bitmap bitmap){
        try {
            if (bitmap == null) {
                setViewVisibility(photoView, View.GONE);
                setViewVisibility(noPhotoText, View.VISIBLE);
            } else {
                setViewVisibility(photoView, View.VISIBLE);
                setViewVisibility(noPhotoText, View.GONE);
                photoView.setImageBitmap(bitmap);
            }
        }catch(Exception ex){
            AppLog.logError(ex);
        }
    }

    private void loadServerPhoto(String fileName){
        // Cancel the previous load request if there is one;
        // the new load will store the id of the CURRENT request
        if(loadRequestId != 0){
            // The old request is cancelled before the readiness check, so it is cancelled even
            // when no new download starts.
            RequestQueue.cancel(loadRequestId);
        }

        if(!isServerReady()) return;

        showProgressIndefinitely();

        try {
            // Download photo
            loadRequestId = AppContextHolder.nextRequestId();
            String url = PhotoUrls.loadPhotoUrl(DriverSettings.serverHost, DriverSettings.productId, DriverSettings.getInstance().name);
            ApiRequest photoRequest = new ApiRequest(loadRequestId, url, this);
            // The reply body is kept as raw bytes, which PhotoSaveRunnable decodes into a bitmap.
            photoRequest.binaryResponse = true;
            RequestQueue.enqueue(photoRequest);

        }catch(Exception ex){
            hideProgress();
            ErrorReporter.showError(getString(R.string.error__driver_photo_prepare_loading), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        AppLog.log("FragmentDriverInfo: onCreateView()");

        // Created on the thread that builds the views, so runnables posted to it may change those
        // views.
        handler = new Handler();

        rootView = inflater.inflate(R.layout.driver_info_new, container, false);

        noPhotoText = (TextView)rootView.findViewById(R.id.tvDriverInfo_NoPhoto);

        fioText = (TextView)rootView.findViewById(R.id.tv_fio);
        fioView = rootView.findViewById(R.id.fio);

        balanceText = (TextView)rootView.findViewById(R.id.tvDriverInfo_BalanceValue);
        // The balance field starts with DriverSettings tariffId; message 44 later replaces it with
        // the zone count.
        balanceText.setText(DriverSettings.getInstance().tariffId+"");

        scoreCaption = rootView.findViewById(R.id.tvDriverInfo_ScoreCaption);
        scoreView = rootView.findViewById(R.id.score);
        scoreText = (TextView)rootView.findViewById(R.id.tvDriverInfo_ScoreValue);
        // The score row is shown only when hasFareLimit is set, with fareLimit formatted to one
        // decimal place. Message 44 can later show or hide the row again through its valid flag.
        if(DriverSettings.getInstance().hasFareLimit) {
            scoreText.setText(FormatUtils.formatTrimmed(DriverSettings.getInstance().fareLimit, 1));
            setViewVisibility(scoreCaption, View.VISIBLE);
            setViewVisibility(scoreView, View.VISIBLE);
        }else{
            setViewVisibility(scoreCaption, View.GONE);
            setViewVisibility(scoreView, View.GONE);
        }

        ratingText = (TextView)rootView.findViewById(R.id.tvDriverInfo_Rating);
        ratingView = rootView.findViewById(R.id.raiting);
        // With telemetry off, the rating value, its row and the slash are hidden, and the caption
        // below switches to the settlement text.
        if(!DriverSettings.telemetryEnabled){
            setViewVisibility(ratingView, View.GONE);
            setViewVisibility(ratingText, View.GONE);
            View ratingSlash = rootView.findViewById(R.id.tvDriverInfo_RatingSlash);
            setViewVisibility(ratingSlash, View.GONE);

        }else{
            setViewVisibility(ratingView, View.VISIBLE);
            ratingText.setText("" + DriverSettings.getInstance().paymentType);
        }
        
        TextView ratingCaptionText = (TextView)rootView.findViewById(R.id.tvDriverInfo_RatingCaption);
        if(ratingCaptionText != null) {
            ratingCaptionText.setText(DriverSettings.telemetryEnabled ? R.string.driver_info__rating_caption : R.string.driver_info__settlement_caption);

            // Clicking the caption opens settlements, whichever text it shows.
            ratingCaptionText.setOnClickListener(new SettlementClickListener(this));
        }
        this.settlementsText = (TextView)rootView.findViewById(R.id.tvDriverInfo_Settlements);
        if(this.settlementsText != null){
            this.settlementsText.setText(DriverSettings.getInstance().comment);
        }
        photoView = (ImageView)rootView.findViewById(R.id.ivDriverInfo_Photo);
        photoView.setOnClickListener(new PhotoClickListener(this));

        context = getActivity();
        bindViews(rootView);
        
        // A non-empty address names the stored photo file. It is shown from disk if present,
        // otherwise downloaded. An empty address loads no photo.
        if(!FormatUtils.isEmptyString(DriverSettings.getInstance().address)){
            File folder = getActivity().getFileStreamPath(DriverSettings.getInstance().address);
            if(folder.exists()){
                showPhoto(BitmapFactory.decodeFile(folder.getAbsolutePath()));

            }else{
                loadServerPhoto(DriverSettings.getInstance().address);
            }
        }

        // detailLevel is the refresh period in seconds, so 30 gives a run every 30000 ms in
        // PeriodicRefresher. Zero or less turns refreshing off.
        if(DriverSettings.getInstance().detailLevel > 0) {
            refreshTimer = new PeriodicRefresher(this);
            TaskScheduler.getInstance().schedule(refreshTimer);
        }

        // A blank email hides the whole name row; otherwise the email is shown in that field.
        if(FormatUtils.isBlank(DriverSettings.getInstance().email)){
            setViewVisibility(fioView, View.GONE);
        }else{
            fioText.setText(DriverSettings.getInstance().email);
        }

        View b = rootView.findViewById(R.id.btn__on_line);
        if(b != null) b.setOnClickListener(new OnlineClickListener(this));

        ListView control = (ListView)rootView.findViewById(R.id.list);
        // The news list is built from DriverSettings getStops each time the view is created.
        NewsAdapter listAdapter = new NewsAdapter(this, getActivity(), inflater, DriverSettings.getInstance().getStops());
        control.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // the refresh timer that onCreateView started ends with its view
        TaskScheduler.getInstance().unschedule(refreshTimer);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results other than RESULT_OK skip the photo handling and go only to the superclass.
        if(resultCode == Activity.RESULT_OK) {
			// Both loads are resized to fit inside these bounds and keep their aspect ratio
			// through centerInside. With 800 by 800 bounds, a 4000 by 3000 photo becomes 800 by
			// 600.
			int maxWidth = BitmapSaver.getMaxWidth(DriverSettings.getInstance().cityId, DriverSettings.getInstance().vehicleType);
			int maxHeight = BitmapSaver.getMaxHeight(DriverSettings.getInstance().cityId, DriverSettings.getInstance().carClass);

			switch (requestCode) {
            case 61186: // photo taken with the camera
                try {
                    // The camera writes to FileUtils.cameraPhotoPath; if no file is there, the
                    // result is ignored.
                    File photo = new File(FileUtils.cameraPhotoPath);
                    if (photo.exists()) {
                        ExifInterface exif = new ExifInterface(FileUtils.cameraPhotoPath);
                        int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int angle = BitmapSaver.exifOrientationToDegrees(o);
                        // The image is rotated by the negated angle from exifOrientationToDegrees
                        // before it is resized.
                        fetchBitmapAsync(Picasso.get().load(photo).rotate(angle * -1).resize(maxWidth, maxHeight).centerInside());
                    }
                } catch (IOException ioe) {
                    ErrorReporter.showErrorMessage(getString(R.string.error__processing_image_from_camera));
                }
                return;
            case 61187: // image picked from the gallery
                // A gallery result without an Intent is ignored.
                if (data == null) return;

                try {
                    Uri selectedImage = data.getData();
                    // The MediaStore DATA column gives a file path for the picked item. When that
                    // path is null, the image is loaded by its content Uri without EXIF rotation.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String picturePath;
                    try {
                        // If query returned null, this call throws a NullPointerException, which
                        // the RuntimeException catch below reports as a load failure.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                    if (picturePath == null) {
                        fetchBitmapAsync(Picasso.get().load(selectedImage).resize(maxWidth, maxHeight).centerInside());
                        return;
                    }

                    ExifInterface exif = new ExifInterface(picturePath);
                    int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int angle = BitmapSaver.exifOrientationToDegrees(o);
                    fetchBitmapAsync(Picasso.get().load(new File(picturePath)).rotate(angle * -1).resize(maxWidth, maxHeight).centerInside());
                } catch (IOException | RuntimeException e) {
                    ErrorReporter.showError(getString(R.string.error__load_photo_failure), e);
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

		}
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results are routed by request id, and a response matching neither current id is dropped.
     * Posting to handler moves the work onto the thread that created it in onCreateView.
     */
    @Override
    public void onResponse(ApiRequest result){
        if(result.getId() == uploadRequestId) {
            // An upload reply goes to DriverPhotoLoader and a download reply to PhotoSaveRunnable;
            // neither runs on the calling thread.
            handler.post(new DriverPhotoLoader(this, result));
            
        }else if(result.getId() == loadRequestId){
            handler.post(new PhotoSaveRunnable(this, result));
        }
    }

    @Override
    public void onError(ApiRequest result, String error){
		// Failures are routed the same way as onResponse: upload errors go to
		// PhotoSetErrorRunnable and download errors to PhotoLoadErrorRunnable, and both hide the
		// progress.
		if(result.getId() == uploadRequestId) {
            handler.post(new PhotoSetErrorRunnable(this, error));
            
        }else if(result.getId() == loadRequestId){
            handler.post(new PhotoLoadErrorRunnable(this, error));
        }
    }

    @Override
    public boolean handleMessage(Message2 message){

        // Command 44 carries a ZoneInfo. Its count goes to the balance field, distance to the
        // score row when valid, priority to the rating only when telemetry is on and the zone is
        // active, and label to the settlements text.
        if(message.command == 44){
            ZoneInfo info = (ZoneInfo) message.payload;
            balanceText.setText(info.count+"");

            if(info.valid) {
                scoreText.setText(FormatUtils.formatTrimmed(info.distance, 1));
                setViewVisibility(scoreCaption, View.VISIBLE);
                setViewVisibility(scoreView, View.VISIBLE);
            }else{
                setViewVisibility(scoreCaption, View.GONE);
                setViewVisibility(scoreView, View.GONE);
            }

            if(DriverSettings.telemetryEnabled && info.active) {
                ratingText.setText("" + info.priority);
            }
            this.settlementsText.setText(info.label);
            return true;
        }

        // Command 45 carries a GridSettings whose height chooses the outcome. DEFAULT_SPAN makes
        // the temp photo the driver photo; MAX_SPAN shows the hint text.
        if(message.command == 45){
            GridSettings settings = (GridSettings) message.payload;

            if(settings.height == GridSettings.DEFAULT_SPAN){

                hideProgress();

                // Setup tmp photo as driver photo and save to file
                File savedPhotoFile = getActivity().getFileStreamPath(photoTmpFileName);
                // If the temp file is missing, decodeFile returns null and showPhoto switches to
                // the no-photo text.
                Bitmap bitmap = BitmapFactory.decodeFile(savedPhotoFile.getAbsolutePath());

                // The confirmed photo is copied to the stored file only when an address names it.
                // Otherwise it is shown but not kept for the next onCreateView.
                if(!FormatUtils.isEmptyString(DriverSettings.getInstance().address)){
                    File driverPhotoFile = getActivity().getFileStreamPath(DriverSettings.getInstance().address);
                    BitmapSaver.saveBitmap(bitmap, driverPhotoFile.getAbsolutePath(), false);
                }

                showPhoto(bitmap);

                callHandler.onMessage(getString(R.string.driver_info__foto_confirmed));

            }else if(settings.height == GridSettings.MAX_SPAN){
                hideProgress();

                callHandler.onMessage(settings.hint);

            }
            // Any other height still counts as handled, so the superclass never receives command
            // 45.
            return true;
            
        }else
            return super.handleMessage(message);
    }

    @Override
    protected void bindViews(View rootView){
        // commandBar must be assigned before super.bindViews runs, which uses it.
        commandBar = (LinearLayout) rootView.findViewById(R.id.cl_ll_buttons);
        super.bindViews(rootView);
    }

    @Override
    protected View findFirstButton(View contentView){
        // Returns null for both buttons, so this screen supplies neither to the superclass.
        return null;
    }

    @Override
    protected View findSecondButton(View contentView) {
        return null;
    }

    /**
     * Replies are wanted only while the fragment is added to its activity.
     */
    @Override
    public boolean isRunning(){
        return isAdded();
    }

    /**
     * Becomes true once uploadPhoto has set the temp path, even if that upload later failed.
     */
    public boolean hasPhoto(){
        return this.tmpPhotoFile != null;
    }
}
