package br.com.raltelor.utilitario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceResourcesImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What the tests share: the app, its database, its services run as the system runs them, and a clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private TimeZone zone;

    protected Application app;

    @Before
    public void setUpApp() {
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        ServiceResourcesImpl.mServico = null;
        ServiceResourcesImpl.bluetoothConnected = false;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time now the given weekday (Calendar.SUNDAY to SATURDAY) at hour:30, or a little later. */
    protected static void setNow(int weekday, int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long minutes = ((weekday - utc.get(Calendar.DAY_OF_WEEK)) * 24L
                + hour - utc.get(Calendar.HOUR_OF_DAY)) * 60 + 30 - utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone((int) (minutes * 60000), "test"));
    }

    /** Local time in millis, the given number of days from today, at hh:mm. */
    protected static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Opens the screen that the main screen's menu item starts, with the intent it starts it with. */
    protected <T extends Activity> T openFromTheMenu(int item, Class<T> screen) {
        Utilitario main = Robolectric.buildActivity(Utilitario.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs each service start that the app has made, and those they make, in order. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>)
                    Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected List<Servico> servicos() {
        return new ServicoRepositorio(app).buscarServico(null);
    }

    protected void setting(String key) {
        app.getSharedPreferences("configuracoes", Context.MODE_PRIVATE).edit().putString(key, "SIM").commit();
    }
}
