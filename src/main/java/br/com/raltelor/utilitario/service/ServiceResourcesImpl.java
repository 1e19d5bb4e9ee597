/*
 * Acts on the Servico or action string delivered in a start intent. For a service, onStartCommand
 * switches its radio on or off according to onOff, then either asks ServiceSchedule to set the
 * next alarm or flips the stored status, and finally stops itself. A plain action string instead
 * toggles Bluetooth or Wifi from its current state, or cancels notification 1. Status-bar notices
 * go out only when the "EXIBIR_NOTIFICACOES" preference holds a value. mServico and
 * bluetoothConnected are public statics, read and written here and reachable from other classes.
 */
package br.com.raltelor.utilitario.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import br.com.raltelor.utilitario.R;
import br.com.raltelor.utilitario.Utilitario;
import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ServiceResourcesImpl extends Service implements ServiceResources {

    /**
     * These three values are compared with the EXTRA_ACAO string in onStartCommand; any other
     * string is ignored.
     */
    public static final String ACAO_ALTERAR_BLUETOOTH = "ALTERAR_BLUETOOTH";
    public static final String ACAO_ALTERAR_WIFI = "ALTERAR_WIFI";
    public static final String ACAO_REMOVER_ATALHO = "REMOVER_ATALHO";
    private BluetoothAdapter mBluetoothAdapter;
    private WifiManager mWifiManager;
    private NotificationManagerCompat mNotification;
    private View mTxtStatus;
    private Intent mIntentSchedule;
    /**
     * Set when a Bluetooth power-off is held back because bluetoothConnected is true, and reset to
     * null after a power-off that went ahead.
     */
    public static Servico mServico = null;
    /**
     * This class only reads the flag, in powerOff.
     */
    public static boolean bluetoothConnected = false;

    public ServiceResourcesImpl() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void powerOn(final Servico servico) {
        switch (servico.tipo) {
            case Servico.TIPO_SERVICO_BLUETOOTH:
                enableBluetooth();
                notificar(getString(R.string.message_change_service, Servico.servicos.get(servico.tipo), getString(servico.onOff == Servico.SIM ? R.string.enabled : R.string.disabled)));
                break;
            case Servico.TIPO_SERVICO_WIFI:
                changeStateWifi(true);
                notificar(getString(R.string.message_change_service, Servico.servicos.get(servico.tipo), getString(servico.onOff == Servico.SIM ? R.string.enabled : R.string.disabled)));
                break;
        }
    }

    @Override
    public void powerOff(final Servico servico) {
        switch (servico.tipo) {
            case Servico.TIPO_SERVICO_BLUETOOTH:
                // While bluetoothConnected is true the adapter is left on and the service is kept
                // in mServico instead.
                if (!bluetoothConnected) {
                    // The Bluetooth notice appears only when disable reports that switching off
                    // started; the Wifi branch below notifies unconditionally.
                    if (disableBluetooth()) {
                        notificar(getString(R.string.message_change_service, Servico.servicos.get(servico.tipo), getString(servico.onOff == Servico.SIM ? R.string.enabled : R.string.disabled)));
                    }
                    mServico = null;
                } else {
                    mServico = servico;
                }
                break;
            case Servico.TIPO_SERVICO_WIFI:
                changeStateWifi(false);
                notificar(getString(R.string.message_change_service, Servico.servicos.get(servico.tipo), getString(servico.onOff == Servico.SIM ? R.string.enabled : R.string.disabled)));
                break;
        }
    }

    @Override
    public void exit(Servico servico) {
    }

    /**
     * Habilita bluetooth
     */
    private boolean enableBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false on a device with no Bluetooth adapter; enable returns whether switching on
        // started.
        return mBluetoothAdapter != null ? mBluetoothAdapter.enable() : false;
    }

    /**
     * Desabilita bluetooth
     */
    private boolean disableBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null ? mBluetoothAdapter.disable() : false;
    }

    /**
     * Modifica estado da rede wifi
     */
    private boolean changeStateWifi(boolean state) {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The callers ignore this result.
        return mWifiManager != null ? mWifiManager.setWifiEnabled(state) : false;
    }


    /**
     * Alterna dados móveis conforme o estado atual da conexão
     **/
    private void setMobileDataEnabled(Context context, boolean enabled) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE));
        int dataState = telephonyManager.getDataState();

        try {
            boolean conectado = dataState == TelephonyManager.DATA_CONNECTED;

            Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);

            Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
            Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
            Method dataConnSwitchmethod;
            if (conectado) {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");

            } else {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
            }
            dataConnSwitchmethod.setAccessible(true);
            dataConnSwitchmethod.invoke(ITelephonyStub);
        } catch (Exception ex) {
            Log.d("JVL", ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * onOff equal to ACAO_ON (1) switches on; any other value, not only ACAO_OFF, switches off.
     */
    private void consumirServico(Servico servico) {
        if (servico.onOff == Servico.ACAO_ON) {
            powerOn(servico);
        } else {
            powerOff(servico);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super returns a sticky start mode, so a restart of a service killed before stopSelf may
        // deliver a null intent, which is ignored here.
        if (intent != null) {
            // One intent may carry both extras; the service is handled first, then the action
            // string.
            Servico servico = intent.getParcelableExtra(Servico.EXTRA_SERVICO);
            String acao = intent.getStringExtra(Servico.EXTRA_ACAO);

            if (servico != null) {
                consumirServico(servico);
                // Rescheduling follows the switch, so the next alarm is set even when the switch
                // itself did nothing.
                reagendar(servico);
            }

            if (acao != null) {

                if (acao.equals(ACAO_ALTERAR_BLUETOOTH)) {
                    switchBluetooth();
                } else if (acao.equals(ACAO_ALTERAR_WIFI)) {
                    switchWifi();
                } else if (acao.equals(ACAO_REMOVER_ATALHO)) {
                    removerAtalho();
                }
            }
        }
        // The work above is done, so the service stops until the next start.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void switchBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {

            // Toggles from the adapter's current state, so two quick calls can cancel each other
            // out.
            if (mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.disable();
            else
                mBluetoothAdapter.enable();
        }
    }

    private void switchWifi() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {

            if (mWifiManager.isWifiEnabled())
                mWifiManager.setWifiEnabled(false);
            else
                mWifiManager.setWifiEnabled(true);
        }
    }

    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }

        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock-ServiceResourcesImpl");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PartialWakeLock-ServiceResourcesImpl");
            wl_cpu.acquire(10000);
        }
    }

    private void reagendar(Servico servico) {
        // A weekly service always gets a next alarm. For any other service the next alarm is set
        // only if dias still lists a later day this week.
        if (servico.semanal == Servico.SIM) {
            dispararServiceSchedule(servico);
        } else {
            // Reagenda se ainda houver um dia posterior a hoje na semana; caso contrário, altera o status
            if (!servico.dias.equals("")) {
                // Example: today Wednesday (4) with dias "2,6": 6 > 4, so a new alarm is set. With
                // dias "2,3" no day is later, so the service is deactivated. A day equal to today
                // does not count, and on Saturday (7) no day can be later.
                List<String> diasList = Arrays.asList(servico.dias.split(","));
                int hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                for (String d : diasList) {
                    if (Integer.parseInt(d) > hoje) {
                        dispararServiceSchedule(servico);
                        return;
                    }
                }
            }
            // Reached when dias is empty or every listed day is today or earlier.
            desativarServico(servico);
        }
    }

    private void desativarServico(Servico servico) {
        // Flips the status, so an active service becomes inactive and an inactive one becomes
        // active. salvar then updates the row by id; an object with id 0 would be inserted as a
        // new row instead.
        servico.status = servico.status == Servico.STATUS_ATIVO ? Servico.STATUS_INATIVO : Servico.STATUS_ATIVO;
        ServicoRepositorio repo = new ServicoRepositorio(this);
        repo.salvar(servico);
    }

    private void dispararServiceSchedule(Servico servico) {
        // One intent object is reused across calls; removing both extras before putting them back
        // makes it carry only this service and the REAGENDAR action.
        if (mIntentSchedule == null) {
            mIntentSchedule = new Intent(this, ServiceSchedule.class);
        }
        mIntentSchedule.removeExtra(Servico.EXTRA_SERVICO);
        mIntentSchedule.removeExtra(Servico.EXTRA_ACAO);
        mIntentSchedule.putExtra(Servico.EXTRA_SERVICO, servico);
        mIntentSchedule.putExtra(Servico.EXTRA_ACAO, Servico.REAGENDAR);
        startService(mIntentSchedule);
    }

    private void notificar(String message) {
        // Any stored string, whatever its text, turns notices on; only a missing key turns them
        // off.
        String valor = getSharedPreferences("configuracoes", MODE_PRIVATE).getString("EXIBIR_NOTIFICACOES", null);
        if (valor != null) {
            mNotification = NotificationManagerCompat.from(this);
            Intent intent = new Intent(getApplicationContext(), Utilitario.class);
            // Each notice uses id 0, so a new one replaces the previous one. Tapping it opens
            // Utilitario with CLEAR_TOP and SINGLE_TOP, reusing an instance already on top, and
            // AUTO_CANCEL removes the notice after the tap.
            Notification notification = new Notification(R.drawable.ic_notification, message, System.currentTimeMillis());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), message, pendingNotificationIntent);
            mNotification.notify(0, notification);
        }
    }

    private void removerAtalho() {
        // Cancels the notification with id 1, not the id 0 that notificar posts.
        NotificationManagerCompat.from(this).cancel(1);
    }
}
