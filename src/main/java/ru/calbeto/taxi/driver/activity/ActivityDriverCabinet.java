/*
 * Shows the driver's cabinet: name, crew, optional balance, rating and settlements rows, a bar
 * chart of balance history, a row of server-supplied command buttons, and the driver photo. On
 * each resume the screen registers uiHandler with ServiceProxy and renders the ActiveDriver held
 * by DriverSettings. It then either decodes the stored photo file or queues an API request for it.
 * Service message 77 later delivers a fresh record and 78 an error. showCabinetInfo stores the
 * rendered record in cabinetInfo, which onCommandClick, showBalanceEntry and the balance summary
 * read by position. Photo replies are matched against requestId before being posted to uiHandler.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.ActiveDriver;
import ru.calbeto.taxi.driver.app.PlaceRecord;
import ru.calbeto.taxi.driver.app.WeightedLabel;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.api.PhotoUrls;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.RequestQueue;

public class ActivityDriverCabinet extends ActivityBase implements ApiListener {
    /**
     * Id of the last queued photo request, 0 while none has been issued; onResponse and onError
     * ignore replies carrying any other id.
     */
    long requestId = 0;
    FrameLayout barsContainer;
    View progressView,
            ratingContainer,
            balanceContainer,
            settlementsContainer,
            driverParamsContainer;
    /**
     * Record last rendered by showCabinetInfo; it stays null until then, which onCommandClick
     * checks before indexing its commands.
     */
    ActiveDriver cabinetInfo;
    ImageView photoView;
    BarChart barChart;
    TextView driverNameView, //fio
            crewInfoView, //crew
            ratingView,
            balanceView,
            settlementsView;
    LinearLayout commandsContainer;
    /**
     * Created once on the first command row and then shared by every row, so rebuilding the rows
     * does not create new listeners.
     */
    View.OnClickListener commandClickListener;

    /**
     * The photo URL is built from productId, so an empty productId logs a debug message and stops
     * loadPhoto before any request is made.
     */
    private boolean isPhotoServerReady() {
        if (FormatUtils.isEmptyString(DriverSettings.productId)) {
            onDebug(getString(R.string.error__driver_photo_server_not_ready));

            return false;
        }

        return true;
    }

    /**
     * A null bitmap, as BitmapFactory.decodeFile returns for an unreadable file, leaves the
     * current image in place; failures setting the image are only logged.
     */
    void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                photoView.setImageBitmap(bitmap);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * The view tag is the row position set in showCabinetInfo, so tag 2 selects the third command.
     * Type 0 sends sortOrder to the service and closes the screen. Type 1 opens cmd.comment as a
     * link through showBlockingMessage. Other types, or a row without a usable tag or data, throw,
     * and the error is shown through ErrorReporter.
     */
    void onCommandClick(View v) {
        try {
            if (cabinetInfo != null && cabinetInfo.commands != null && cabinetInfo.commands.size() > 0 && v.getTag() != null && v.getTag() instanceof Integer) {
                int command_no = (Integer) v.getTag();
                PlaceRecord cmd = (PlaceRecord) cabinetInfo.commands.elementAt(command_no);

                switch (cmd.typeCode) {
                    case 0:
                        // The command reaches the service only when handleRequestCode returns
                        // false; the screen closes in either case.
                        if (!handleRequestCode(cmd.sortOrder, 0))
                            ServiceProxy.getInstance().sendCommand(cmd.sortOrder, 0);
                        // The listener is detached before finish() so this closing screen stops
                        // handling service messages.
                        ServiceProxy.getInstance().removeListener(uiHandler, false);
                        finish();

                        break;

                    case 1:
                        showBlockingMessage(cmd.comment);

                        break;

                    default:
                        throw new Exception("Тип команды не поддерживается: " + cmd.typeCode + "/" + cmd.title);
                }
            } else {
                throw new Exception("test " + v.getTag());
            }
        } catch (Exception ex) {
            ErrorReporter.showError(this, ex);
        }
    }

    /**
     * A null entry, meaning the selection was cleared, brings back the whole-history summary.
     * Otherwise x is the bar index, because bars are built with x equal to the position in
     * balanceHistory. For example, x 3.0 shows the fourth item's label and its weight cut to an
     * int, so 120.9 is shown as 120 followed by the currency sign.
     */
    void showBalanceEntry(Entry e) {
        try {
            if (e == null) {
                dismissBlockingMessage();
            } else {
                int selected = (int) e.getX();
                WeightedLabel sel = (WeightedLabel) cabinetInfo.balanceHistory.elementAt(selected);

                ((TextView) findViewById(R.id.text_date)).setText(sel.text);
                ((TextView) findViewById(R.id.text_balance)).setText((int) sel.weight + getString(R.string.currency_char));
                findViewById(R.id.text_date).setVisibility(View.VISIBLE);
                findViewById(R.id.text_balance).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ErrorReporter.showError(this, ex);
        }
    }

    /**
     * On the normal path the method fills every view from driverInfo, rebuilds the chart and the
     * command rows, and only then stores the record in cabinetInfo.
     */
    private void showCabinetInfo(ActiveDriver driverInfo) {
        // A closing driver record shows closeMessage and closes without touching the views; the
        // listener is detached first, so the text (9) goes to the screen under this one.
        if (driverInfo.closing) {
            ServiceProxy.getInstance().removeListener(uiHandler, false);
            MessageSender.sendText(driverInfo.closeMessage);
            finish();
        } else {
            // Hides the progress view that onAfterCreate made visible, now that data has arrived.
            setViewVisibility(progressView, View.GONE);

            driverNameView.setText(driverInfo.driverName);

            // [Скрыть состав экипажа, если он отсутствует]
            if (FormatUtils.isBlankString(driverInfo.crewInfo)) {
                crewInfoView.setVisibility(View.GONE);
            } else {
                crewInfoView.setVisibility(View.VISIBLE);
                crewInfoView.setText(driverInfo.crewInfo);
            }

            // With all three flags false the whole parameters block is hidden; otherwise each row
            // is shown or hidden by its own flag.
            if (driverInfo.showRating || driverInfo.showBalance || driverInfo.showSettlements) {
                driverParamsContainer.setVisibility(View.VISIBLE);

                if (driverInfo.showBalance) {
                    balanceContainer.setVisibility(View.VISIBLE);
                    balanceView.setText(driverInfo.balance);

                } else balanceContainer.setVisibility(View.GONE);

                if (driverInfo.showRating) {
                    ratingContainer.setVisibility(View.VISIBLE);
                    ratingView.setText(driverInfo.rating);

                } else ratingContainer.setVisibility(View.GONE);

                if (driverInfo.showSettlements) {
                    settlementsContainer.setVisibility(View.VISIBLE);
                    settlementsView.setText(driverInfo.settlements);

                } else settlementsContainer.setVisibility(View.GONE);
            } else {
                driverParamsContainer.setVisibility(View.GONE);
            }

            // barChart stays null when the layout has no bars container, and then no chart is
            // built.
            if (barChart != null && driverInfo.balanceHistory != null) {
                List<BarEntry> values = new ArrayList<>();
                BarData barData;

                for (int i = 0; i < driverInfo.balanceHistory.size(); i++) {
                    // x is the item's index so that a selected bar maps straight back to
                    // balanceHistory; the weight is narrowed to float.
                    values.add(new BarEntry(i, (float) ((WeightedLabel) driverInfo.balanceHistory.elementAt(i)).weight));
                }

                BarDataSet dataSet = new BarDataSet(values, "");

                dataSet.setColor(getResources().getColor(R.color.color_bar));
                dataSet.setHighLightColor(getResources().getColor(R.color.color_bar_highlight));
                dataSet.setDrawValues(false);
                barData = new BarData(dataSet);
                barData.setDrawValues(false);
                barChart.setData(barData);
                barChart.setDrawBorders(false);
                barChart.setDrawValueAboveBar(false);
                barChart.setDrawGridBackground(false);
                barChart.setDrawValueAboveBar(false);

                XAxis xAxis = barChart.getXAxis();

                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(false);
                xAxis.setDrawLabels(false);
                xAxis.setDrawLimitLinesBehindData(false);

                YAxis axisLeft = barChart.getAxisLeft();

                axisLeft.setDrawGridLines(false);
                axisLeft.setDrawAxisLine(false);
                axisLeft.setDrawLabels(false);
                // A black zero line is the only axis element left drawn, so bars for negative
                // balances sit visibly below the baseline.
                axisLeft.setDrawZeroLine(true);
                axisLeft.setZeroLineColor(getResources().getColor(R.color.black));

                YAxis axisRight = barChart.getAxisRight();

                axisRight.setEnabled(false);

                Legend l = barChart.getLegend();

                l.setEnabled(false);

                Description descr = barChart.getDescription();

                descr.setEnabled(false);
                // Dragging and every form of scaling are switched off so the chart stays fixed and
                // taps only select bars.
                barChart.setDragEnabled(false);
                barChart.setScaleEnabled(false);
                barChart.setScaleXEnabled(false);
                barChart.setScaleYEnabled(false);
                // Redraws the chart with the new data set.
                barChart.invalidate();
            }

            if (commandsContainer != null && driverInfo.commands != null) {
                // Rows are cleared first because this method runs on every resume and on every
                // message 77; without this the buttons would pile up.
                commandsContainer.removeAllViews();

                LayoutInflater inflater = this.getLayoutInflater();

                for (int i = 0; i < driverInfo.commands.size(); i++) {
                    View convertView = inflater
                            .inflate(R.layout.list_item_driver_cabinet_command, commandsContainer, false);

                    ((TextView) convertView.findViewById(R.id.text)).setText(((PlaceRecord) driverInfo.commands.elementAt(i)).title);
                    // The position stored here is what onCommandClick uses as the index into
                    // cabinetInfo.commands.
                    convertView.setTag(i);
                    commandsContainer.addView(convertView);

                    if (commandClickListener == null) {
                        commandClickListener = new DriverPhotoClickListener(this);
                    }

                    convertView.setOnClickListener(commandClickListener);
                }
            }

            // cabinetInfo must be set before dismissBlockingMessage, which reads its
            // balanceHistory to fill the summary texts.
            cabinetInfo = driverInfo;
            dismissBlockingMessage();
        }
    }

    private void showBlockingMessage(String url) {
        if (FormatUtils.isBlankString(url)) {
            return;
        }

        if (!FormatUtils.isBlankString(url)) {
            if (!url.toLowerCase().startsWith("http")) {
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
            }
        }

        Uri uri = Uri.parse(url);
        String sch = uri.getScheme();

        if (FormatUtils.isBlankString(sch) || (!sch.equalsIgnoreCase("http") && !sch.equalsIgnoreCase("https"))) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(i);
        } else {
            Intent intent = new Intent(this, ActivityWeb.class);

            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    private void loadPhoto(String driverName) {
        // Any earlier request is cancelled first, even when the readiness check below then stops a
        // new one from being issued.
        if (requestId != 0) {
            RequestQueue.cancel(requestId);
        }

        if (!isPhotoServerReady()) {
            return;
        }

        showWaitingIndefinitely();

        try {
            // The new id is stored before the request is queued, so only this request's reply will
            // match in onResponse or onError.
            requestId = AppContextHolder.nextRequestId();

            final ApiRequest r = new ApiRequest(requestId, PhotoUrls.loadPhotoUrl(DriverSettings.hostName, DriverSettings.productId, DriverSettings.getInstance().name), this);

            r.silent = true;
            r.binaryResponse = true;

            RequestQueue.add(r);
        } catch (Exception ex) {
            // If building or queuing the request throws, the waiting indicator is hidden again and
            // the error is reported.
            hideWaiting();
            ErrorReporter.reportError(getString(R.string.error__driver_photo_prepare_loading), ex);
        }
    }

    /**
     * Shows the whole history as the first and last labels joined by " - " and the sum of all
     * weights cut to an int; for example, weights 150.5, -20 and 30 add up to 160.5, which is
     * shown as 160. A null cabinetInfo or an empty history throws here, and the catch hides both
     * texts.
     */
    private void dismissBlockingMessage() {
        try {
            String fname = ((WeightedLabel) cabinetInfo.balanceHistory.firstElement()).text;
            String lname = ((WeightedLabel) cabinetInfo.balanceHistory.lastElement()).text;
            String weight = fname + " - " + lname;
            double balance = 0D;

            for (WeightedLabel i : (Vector<WeightedLabel>) cabinetInfo.balanceHistory) {
                balance += i.weight;
            }

            ((TextView) findViewById(R.id.text_date)).setText(weight);
            ((TextView) findViewById(R.id.text_balance)).setText((int) balance + getString(R.string.currency_char));
            findViewById(R.id.text_date).setVisibility(View.VISIBLE);
            findViewById(R.id.text_balance).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLog.logException(e);
            findViewById(R.id.text_date).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_balance).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only closes the screen; any exception from finish() is shown through ErrorReporter.
     */
    final void toggleBackgroundColor() {
        try {
            finish();
        } catch (Exception e) {
            ErrorReporter.showError(this, e);
        }
    }

    @Override
    protected void handleServiceMessage(Message2 msg) {
        // 77 carries an ActiveDriver to render. 78 carries an error text, which is shown before
        // the screen closes. All other commands go to the base class.
        switch (msg.command) {
            case 77:
                showCabinetInfo((ActiveDriver) msg.payload);
                break;

            case 78:
                onError2((String) msg.payload);
                finish();
                break;

            default:
                super.handleServiceMessage(msg);
                break;
        }
    }

    @Override
    public void onResponse(ApiRequest request) {
        // The reply is handled by a task posted to uiHandler; the id check drops replies from
        // cancelled or earlier requests.
        if (request.getId() == requestId) {
            uiHandler.post(new DriverPhotoSaveTask(this, request));
        }
    }

    @Override
    public void onError(ApiRequest request, String error) {
        if (request.getId() == requestId) {
            uiHandler.post(new DriverPhotoErrorTask(this, error));
        }
    }

    /**
     * Replies are always wanted; stale ones are dropped by their id.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cabinet;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.cabinet_title);
    }

    @Override
    protected String getCommonTitleText() {
        return "";
    }

    /**
     * Binds the views once. The progress view stays visible until showCabinetInfo hides it, and
     * the chart is created in code and placed inside the bars container only when the layout
     * provides one.
     */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        progressView = findViewById(R.id.initProgress);
        setViewVisibility(progressView, View.VISIBLE);
        commandsContainer = (LinearLayout) findViewById(R.id.commands);
        // Removes any rows the layout already holds, so only rows built from a driver record are
        // ever shown.
        commandsContainer.removeAllViews();
        driverNameView = (TextView) findViewById(R.id.driverFIO);
        crewInfoView = (TextView) findViewById(R.id.crewInfo);
        ratingView = (TextView) findViewById(R.id.ratingValue);
        balanceView = (TextView) findViewById(R.id.balanceValue);
        settlementsView = (TextView) findViewById(R.id.settlementsValue);
        ratingContainer = findViewById(R.id.ratingContainer);
        balanceContainer = findViewById(R.id.balanceContainer);
        settlementsContainer = findViewById(R.id.settlementsContainer);
        driverParamsContainer = findViewById(R.id.driverParamsContainer);
        barsContainer = (FrameLayout) findViewById(R.id.bars);

        if (barsContainer != null) {
            barChart = new BarChart(this);

            barsContainer.addView(barChart);
            barChart.setOnChartValueSelectedListener(new DriverChartListener(this));
        }

        photoView = (ImageView) findViewById(R.id.ivDriverInfo_Photo);
        findViewById(R.id.close).setOnClickListener(new DriverCabinetClickListener(this));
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
        // The listener is registered before rendering, so message 77 or 78 can reach the screen
        // even when no record is available yet.
        ServiceProxy.getInstance().addListener(uiHandler);

        ActiveDriver driverInfo = DriverSettings.getInstance().requireActiveDriver();

        // With no record yet, the progress view stays visible until message 77 arrives.
        if (driverInfo != null) {
            showCabinetInfo(driverInfo);
        }

        // Если фото водителя сохранено на устройстве, то отображаем фото,
        // иначе загружаем фото с сервера.
        if (!FormatUtils.isEmptyString(DriverSettings.getInstance().address)) {
            File localFile = getFileStreamPath(DriverSettings.getInstance().address);

            if (localFile.exists()) {
                showPhoto(BitmapFactory.decodeFile(localFile.getAbsolutePath()));
            } else {
                loadPhoto(DriverSettings.getInstance().address);
            }
        }
    }
}
