/*
 * Runs the service that switches Bluetooth and Wifi, reached the way a fired alarm reaches it.
 * fire books a schedule through ServiceSchedule, fires the earliest alarm, whose intent goes to
 * the app's receiver, and runs every service start that follows. The tests then read the radio
 * state, the notifications and the next booking. The third test covers a Bluetooth power-off that
 * is held in the static mServico while a device is connected.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceResourcesImpl;
import br.com.raltelor.utilitario.service.ServiceSchedule;

import org.junit.Test;

import java.util.Calendar;

public class ServiceResourcesImplTest extends AppTestBase {

    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    private void fire(Servico servico) throws Exception {
        app.startService(new Intent(app, ServiceSchedule.class).putExtra("servico", servico));
        runStartedServices();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runStartedServices();
    }

    @Test
    public void aFiredAlarmSwitchesBluetoothNotifiesAndBooksTheNextDay() throws Exception {
        setting(ActivityConfig.CHAVE_EXIBIR_NOTIFICACOES);
        bluetooth.disable();
        // At Tuesday 08:30, with the time moved to 08:45, the alarm fires today. The stored
        // notifications setting makes it post notification 0, and the next booking is 08:45
        // tomorrow.
        setNow(Calendar.TUESDAY, 8);
        Servico servico = servicos().get(0);
        servico.hora = "08:45";

        fire(servico);

        assertTrue(bluetooth.isEnabled());
        Notification notice = notifications().getNotification(0);
        assertEquals("Bluetooth enabled", notice.tickerText.toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Utilitario.class.getName(), open.getComponent().getClassName());
        assertEquals(at(1, 8, 45), alarms().getNextScheduledAlarm().triggerAtTime, 999);
    }

    @Test
    public void aFiredOneOffIsBookedForALaterDayElseItsStatusIsToggled() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        setNow(Calendar.WEDNESDAY, 8);
        Servico servico = servicos().get(1);
        servico.hora = "08:45";
        servico.onOff = Servico.ACAO_OFF;
        // A one-off schedule on days 2,4,6 fired on Wednesday (4) still has Friday (6) ahead this
        // week. So it is booked two days out and stays active, and no notification is posted
        // because that setting was not stored.
        servico.semanal = Servico.NAO;
        servico.status = Servico.STATUS_ATIVO;
        servico.dias = "2,4,6";
        new ServicoRepositorio(app).salvar(servico);

        fire(servico);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals(at(2, 8, 45), alarms().getNextScheduledAlarm().triggerAtTime, 999);
        assertEquals(Servico.STATUS_ATIVO, servicos().get(1).status);

        // With days 2,4 nothing is left after Wednesday, so no alarm remains and the stored status
        // is switched to inactive.
        servico.dias = "2,4";
        fire(servico);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(Servico.STATUS_INATIVO, servicos().get(1).status);
    }

    @Test
    public void aBluetoothPowerOffIsHeldWhileADeviceIsConnected() throws Exception {
        bluetooth.enable();
        Servico servico = servicos().get(0);
        servico.onOff = Servico.ACAO_OFF;

        // The connection broadcast is sent before the power-off, so the service keeps the schedule
        // instead of turning Bluetooth off. The disconnect then runs it and clears mServico.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        app.startService(new Intent(app, ServiceResourcesImpl.class).putExtra("servico", servico));
        runStartedServices();
        assertTrue(bluetooth.isEnabled());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        runStartedServices();
        assertFalse(bluetooth.isEnabled());
        assertNull(ServiceResourcesImpl.mServico);
    }
}
