/*
 * Checks how ServiceSchedule books, rebooks and cancels a schedule's alarm. Each test builds a
 * schedule with id 7, starts the service with optional "acao" and "SILENCIOSO" extras, runs the
 * started services and reads the alarm manager's shadow. bookedAt returns the trigger time of a
 * silent booking.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceSchedule;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ServiceScheduleTest extends AppTestBase {

    /**
     * All fields except the time and days are fixed: Bluetooth on, active, weekly.
     */
    private static Servico servico(String hora, String dias) {
        return new Servico(7, "Test", hora, Servico.TIPO_SERVICO_BLUETOOTH, Servico.ACAO_ON,
                Servico.STATUS_ATIVO, dias, Servico.SIM);
    }

    private void start(Servico servico, String acao, boolean silencioso) throws Exception {
        Intent intent = new Intent(app, ServiceSchedule.class).putExtra("servico", servico);
        if (acao != null) {
            intent.putExtra("acao", acao);
        }
        if (silencioso) {
            intent.putExtra("SILENCIOSO", "SILENCIOSO");
        }
        app.startService(intent);
        runStartedServices();
    }

    private long bookedAt(Servico servico, String acao) throws Exception {
        start(servico, acao, true);
        return alarms().getNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void aFirstBookingSetsAWakeUpAlarmForTheReceiver() throws Exception {
        setNow(Calendar.MONDAY, 7);
        start(servico("08:30", "2,3,4,5,6"), null, false);

        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at(0, 8, 30), alarm.triggerAtTime, 999);
        // The pending intent's request code is the schedule id, and its intent carries the
        // schedule to ReceiverServico.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReceiverServico.class.getName(), fired.getComponent().getClassName());
        assertEquals(7, ((Servico) fired.getParcelableExtra("servico")).id);
        assertEquals("Bluetooth on scheduled for Mon at 08:30", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBookedDayFollowsTheListedDaysAndTheTime() throws Exception {
        // From Monday 12:30, a schedule with no listed days uses the time's next occurrence: 13:00
        // today or 11:00 tomorrow. With listed days, today counts only if the time is still ahead,
        // so 11:00 on 2,4 goes to Wednesday and 11:00 on 2 alone goes to next Monday. REAGENDAR
        // skips today, so 13:00 on 2,4 moves to Wednesday and 13:00 on 1,2 moves to Sunday, six
        // days ahead.
        setNow(Calendar.MONDAY, 12);
        assertEquals(at(0, 13, 0), bookedAt(servico("13:00", ""), null), 999);
        assertEquals(at(1, 11, 0), bookedAt(servico("11:00", ""), null), 999);
        assertEquals(at(0, 13, 0), bookedAt(servico("13:00", "2,4"), null), 999);
        assertEquals(at(2, 11, 0), bookedAt(servico("11:00", "2,4"), null), 999);
        assertEquals(at(7, 11, 0), bookedAt(servico("11:00", "2"), null), 999);
        assertEquals(at(3, 13, 0), bookedAt(servico("13:00", "5,6"), null), 999);
        assertEquals(at(2, 13, 0), bookedAt(servico("13:00", "2,4"), "REAGENDAR"), 999);
        assertEquals(at(6, 13, 0), bookedAt(servico("13:00", "1,2"), "REAGENDAR"), 999);
    }

    @Test
    public void cancelRemovesTheAlarmAndSilentBookingShowsNoToast() throws Exception {
        setNow(Calendar.MONDAY, 7);
        // The silent booking shows no toast, and CANCELAR with the same schedule removes its one
        // alarm.
        start(servico("08:30", "2"), null, true);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, alarms().getScheduledAlarms().size());

        start(servico("08:30", "2"), "CANCELAR", false);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
