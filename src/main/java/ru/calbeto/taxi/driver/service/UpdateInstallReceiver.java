/*
 * Broadcast receiver that installs a downloaded update. When a download id is set, it checks that
 * the file at updateFilePath exists and starts an ACTION_VIEW activity for it as an APK. It then
 * sends event 39 and shuts the service down.
 */
package ru.calbeto.taxi.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Обработчик завершения загрузки обновления.
 * Запускает установку скачанного APK.
 */
class UpdateInstallReceiver extends BroadcastReceiver {
    private final TaxiService service;

    UpdateInstallReceiver(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // With downloadId 0, any broadcast is ignored.
            if (service.downloadId == 0) {
                return;
            }

            File outputFile = new File(service.updateFilePath);
            // A missing file is reported through showUpdateError, and nothing further is started.
            if (!outputFile.exists()) {
                service.showUpdateError("Файл с обновлением не загружен");
                return;
            }

            if (DefaultValues.isDisabled()) {
                AppLog.logInfo("Запускаем обновление: " + service.updateFilePath);
            }

            // The incoming intent is replaced by a new ACTION_VIEW one. FLAG_ACTIVITY_NEW_TASK
            // lets startActivity be called from outside an Activity, and the read grant applies to
            // the data Uri.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(service.updateFilePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The event is sent and the activity started before shutdown(), so both happen while
            // the service is still running.
            service.sendEvent(new Message2(39));
            service.startActivity(intent);
            service.shutdown();
        } catch (Exception x) {
            // Any Exception, including one from startActivity, is shown through showUpdateError
            // with its message.
            service.showUpdateError("Не удалось запустить обвновление: " + x.getMessage());
        }
    }
}
