/*
 * Exercises the settings screen and the quick-access shortcut notification through the app's own
 * UI and services. The first test opens the screen from the main menu with the shortcut setting
 * already stored. It then checks that each checkbox mirrors and rewrites its key in the
 * "configuracoes" preferences, and that up navigation leads back to the main screen. The second
 * test presses the shortcut notification's Bluetooth and Wifi buttons, runs the services they
 * start, and then sends the remove action.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import br.com.raltelor.utilitario.service.ServiceResourcesImpl;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityConfigTest extends AppTestBase {

    @Test
    public void theCheckboxesShowAndStoreTheSettings() {
        setting(ActivityConfig.CHAVE_ATALHO_INI_RAPIDA);
        ActivityConfig config = openFromTheMenu(R.id.action_atalho, ActivityConfig.class);
        SharedPreferences prefs = app.getSharedPreferences("configuracoes", Context.MODE_PRIVATE);
        CheckBox atalho = config.findViewById(R.id.chkAtalho);
        CheckBox exibir = config.findViewById(R.id.chkExibirNotificaco);
        assertTrue(atalho.isChecked());
        assertFalse(exibir.isChecked());
        assertTrue((config.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Checking the notifications box stores its key, and unchecking the shortcut box removes
        // its key and cancels notification 1. Checking it again posts an ongoing notification
        // built from layout_notificacao.
        exibir.performClick();
        assertNotNull(prefs.getString(ActivityConfig.CHAVE_EXIBIR_NOTIFICACOES, null));
        atalho.performClick();
        assertNull(prefs.getString(ActivityConfig.CHAVE_ATALHO_INI_RAPIDA, null));
        assertNull(notifications().getNotification(1));
        atalho.performClick();
        Notification shortcut = notifications().getNotification(1);
        assertTrue((shortcut.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.layout_notificacao, shortcut.contentView.getLayoutId());

        assertEquals(Utilitario.class.getName(), NavUtils.getParentActivityName(config));
        assertTrue(shadowOf(config).clickMenuItem(android.R.id.home));
    }

    @Test
    public void theShortcutButtonsToggleBluetoothAndWifi() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The starting states are recorded so each button is checked to flip its radio, whatever
        // state the shadow adapters begin in.
        boolean bluetoothOn = bluetooth.isEnabled();
        boolean wifiOn = wifi.isWifiEnabled();
        setting(ActivityConfig.CHAVE_ATALHO_INI_RAPIDA);
        // With the shortcut setting stored, opening the main screen posts notification 1, which
        // the next step reads.
        Robolectric.buildActivity(Utilitario.class).setup();

        // Applying the notification's remote views inflates a real view whose buttons can be
        // clicked. Each click starts a service, which runStartedServices then runs.
        View shortcut = notifications().getNotification(1).contentView.apply(app, new FrameLayout(app));
        shortcut.findViewById(R.id.imgBtnBluetooth).performClick();
        runStartedServices();
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        shortcut.findViewById(R.id.imgBtnWifi).performClick();
        runStartedServices();
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        app.startService(new Intent(app, ServiceResourcesImpl.class).putExtra("acao", "REMOVER_ATALHO"));
        runStartedServices();
        assertNull(notifications().getNotification(1));
    }
}
