/*
 * Exercises the main screen: its toolbar, the list of seeded schedules, the per-row switch,
 * tapping a row and its long-press context menu. Each test opens the screen into the activity
 * field and reads rows through row, which lays the list out first. It then checks stored rows
 * through servicos, and the booked alarms after runStartedServices. The assertions rely on the
 * seeded Bluetooth schedule at 08:30 (id 1) in row 0 and the Wifi schedule at 08:00 (id 2) in row
 * 1, both inactive at start.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class UtilitarioTest extends AppTestBase {

    /**
     * Each test sets this before row is called.
     */
    private Utilitario activity;

    private View row(int position) {
        // Pending main-thread work such as adapter updates runs first. The list is then measured
        // and laid out at 480x800 because RecyclerView only attaches row views during layout. The
        // index counts attached children, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheSeededSchedules() {
        activity = Robolectric.buildActivity(Utilitario.class).setup().get();

        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_new));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_atalho));
        assertEquals(activity.getString(R.string.app_name_label), toolbar.getTitle().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        View bluetooth = row(0);
        assertEquals("08:30", text(bluetooth, R.id.txtHora));
        assertEquals("Turn On Bluetooth", text(bluetooth, R.id.txtNome));
        // Listed days show in holo green light; the Bluetooth row is listed for Monday and Friday
        // but not for Sunday or Saturday.
        int green = activity.getResources().getColor(android.R.color.holo_green_light);
        assertEquals(green, ((TextView) bluetooth.findViewById(R.id.txtDiaSeg)).getCurrentTextColor());
        assertEquals(green, ((TextView) bluetooth.findViewById(R.id.txtDiaSex)).getCurrentTextColor());
        assertNotEquals(green, ((TextView) bluetooth.findViewById(R.id.txtDiaDom)).getCurrentTextColor());
        assertNotEquals(green, ((TextView) bluetooth.findViewById(R.id.txtDiaSab)).getCurrentTextColor());
        assertEquals(R.drawable.ic_bluetooth_black_24dp, shadowOf(
                ((ImageView) bluetooth.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId());
        // The switch reflects the schedule's status, which is inactive here.
        assertFalse(((Switch) bluetooth.findViewById(R.id.swOnOff)).isChecked());

        View wifi = row(1);
        assertEquals("08:00", text(wifi, R.id.txtHora));
        assertEquals("Turn On Wifi", text(wifi, R.id.txtNome));
        assertEquals(R.drawable.ic_wifi_black_24dp, shadowOf(
                ((ImageView) wifi.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowScrolledIntoViewShowsOnlyItsOwnDays() {
        ServicoRepositorio repo = new ServicoRepositorio(app);
        for (int i = 0; i < 20; i++) {
            // Twenty schedules listed only for Sunday ("1") give the list more rows than fit, so
            // scrolling makes RecyclerView rebind reused row views.
            repo.salvar(new Servico(0, "Sunday " + i, "09:00", 1, 1, 0, "1", 0));
        }
        activity = Robolectric.buildActivity(Utilitario.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        row(0);
        // row(0) lays the list out first so there are children to scroll, and the very large
        // distance takes the list to its end.
        list.scrollBy(0, 100000);

        int green = activity.getResources().getColor(android.R.color.holo_green_light);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = row(i);
            // Each visible row must show green on Sunday only if it is a Sunday schedule, and on
            // Monday only if it is not. This way no row keeps the days of the schedule it showed
            // before.
            boolean sunday = text(row, R.id.txtNome).startsWith("Sunday");
            assertEquals(sunday, ((TextView) row.findViewById(R.id.txtDiaDom)).getCurrentTextColor() == green);
            assertEquals(!sunday, ((TextView) row.findViewById(R.id.txtDiaSeg)).getCurrentTextColor() == green);
        }
    }

    @Test
    public void theRowSwitchBooksAndCancelsTheSchedule() throws Exception {
        setNow(Calendar.MONDAY, 7);
        activity = Robolectric.buildActivity(Utilitario.class).setup().get();

        // The switch writes ACTIVE to the database at once, before any service runs; the alarm and
        // toast appear only after runStartedServices. At Monday 07:30 the Bluetooth schedule books
        // 08:30 today with request code 1, its id.
        row(0).findViewById(R.id.swOnOff).performClick();
        assertEquals(Servico.STATUS_ATIVO, servicos().get(0).status);
        runStartedServices();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at(0, 8, 30), alarm.triggerAtTime, 999);
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());
        assertEquals("Bluetooth on scheduled for Mon at 08:30", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) row(0).findViewById(R.id.swOnOff)).isChecked());

        // A second click stores INACTIVE, and the cancel request removes the alarm. The switch is
        // read from a freshly laid out row.
        row(0).findViewById(R.id.swOnOff).performClick();
        assertEquals(Servico.STATUS_INATIVO, servicos().get(0).status);
        runStartedServices();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(((Switch) row(0).findViewById(R.id.swOnOff)).isChecked());
    }

    /**
     * Long-presses the row, finds the context menu item by its title in the latest dialog's list,
     * and clicks it; a missing title fails the test.
     */
    private void pickFromContextMenu(View row, String title) {
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(title + " is not in the context menu");
    }

    @Test
    public void editingARowSavesItActiveAndBooksIt() throws Exception {
        activity = Robolectric.buildActivity(Utilitario.class).setup().get();

        row(1).performClick();
        // A tap starts AddServico with the schedule parceled inside a Bundle extra, both under the
        // key "servico".
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddServico.class.getName(), edit.getComponent().getClassName());
        Servico servico = edit.getBundleExtra("servico").getParcelable("servico");
        assertEquals("Turn On Wifi", servico.nome);

        // The context menu's edit item starts the same screen for the row's own schedule, id 1
        // here.
        pickFromContextMenu(row(0), activity.getString(R.string.menu_editar));
        Intent editBluetooth = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, ((Servico) editBluetooth.getBundleExtra("servico").getParcelable("servico")).id);

        // The form opened with the tap's intent is prefilled: name, time, weekly, and spinner
        // position 1 for Wifi.
        AddServico form = Robolectric.buildActivity(AddServico.class, edit).setup().get();
        EditText nome = form.findViewById(R.id.edtNome);
        assertEquals("Turn On Wifi", nome.getText().toString());
        assertEquals("08:00", ((Button) form.findViewById(R.id.btnChangeTime)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.chkSemanal)).isChecked());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spServico)).getSelectedItemPosition());
        nome.setText("Wifi at work");
        // Adding Sunday to the Wifi schedule's Monday-to-Friday days stores "1,2,3,4,5,6". The id
        // stays 2, so the row is updated, and saving makes it active and books it under request
        // code 2.
        form.findViewById(R.id.btnDom).performClick();
        form.findViewById(R.id.btnActionBarOk).performClick();

        assertTrue(form.isFinishing());
        Servico saved = servicos().get(1);
        assertEquals(2, saved.id);
        assertEquals("Wifi at work", saved.nome);
        assertEquals("1,2,3,4,5,6", saved.dias);
        assertEquals(Servico.STATUS_ATIVO, saved.status);
        runStartedServices();
        assertEquals(2, shadowOf(alarms().peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void deleteFromTheContextMenuRemovesTheRowAndItsAlarm() throws Exception {
        setNow(Calendar.MONDAY, 7);
        activity = Robolectric.buildActivity(Utilitario.class).setup().get();
        // The Wifi row is switched on first so that deleting it has an alarm to remove.
        row(1).findViewById(R.id.swOnOff).performClick();
        runStartedServices();
        assertEquals(1, alarms().getScheduledAlarms().size());

        pickFromContextMenu(row(1), activity.getString(R.string.menu_excluir));
        // Deleting removes the row from the database and the adapter, and cancels its alarm once
        // the started services run.
        runStartedServices();

        assertEquals(1, servicos().size());
        assertEquals("Turn On Bluetooth", servicos().get(0).nome);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
