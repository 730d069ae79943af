/*
 * Hands an Intent with a string tag to an implementer, either plainly or expecting a result.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Intent;

public interface IntentLauncher {
    void launch(Intent intent, String tag);

    void launchForResult(Intent intent, String tag);
}
