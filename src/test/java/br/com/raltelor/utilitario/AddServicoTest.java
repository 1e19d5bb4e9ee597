/*
 * Drives the new-schedule form: its defaults, the time picker, the weekday buttons and weekly
 * checkbox, saving, name validation and cancel. The saving test reads the stored row back, then
 * runs the started services to see the alarm the form booked and the toast it shows. The day
 * buttons show selection only through their background color, which the color helper reads.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.raltelor.utilitario.modelo.Servico;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AddServicoTest extends AppTestBase {

    /**
     * Day buttons carry a ColorDrawable background: green means the day is selected, white that it
     * is not.
     */
    private int color(AddServico form, int button) {
        return ((ColorDrawable) form.findViewById(button).getBackground()).getColor();
    }

    @Test
    public void aNewScheduleIsSavedActiveAndBooked() throws Exception {
        // At Wednesday 10:30 the form starts with the current time, whose text begins "10:3"
        // because setNow may land a little past :30. Wednesday is preselected, and weekly is
        // enabled and checked.
        setNow(Calendar.WEDNESDAY, 10);
        AddServico form = openFromTheMenu(R.id.action_new, AddServico.class);
        int green = form.getResources().getColor(R.color.cor_holo_green_dark);
        Button hora = form.findViewById(R.id.btnChangeTime);
        CheckBox semanal = form.findViewById(R.id.chkSemanal);
        assertTrue(hora.getText().toString().startsWith("10:3"));
        assertEquals(green, color(form, R.id.btnQua));
        assertTrue(semanal.isEnabled() && semanal.isChecked());

        ((EditText) form.findViewById(R.id.edtNome)).setText("Night");
        hora.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ShadowTimePickerDialog) shadowOf(picker)).getIs24HourView());
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's result reaches the button through the main looper, so the looper is idled
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:05", hora.getText().toString());

        // Deselecting the only selected day leaves none, which disables and unchecks weekly;
        // selecting Friday and Monday enables it again.
        form.findViewById(R.id.btnQua).performClick();
        assertEquals(form.getResources().getColor(android.R.color.white), color(form, R.id.btnQua));
        assertFalse(semanal.isEnabled() || semanal.isChecked());
        form.findViewById(R.id.btnSex).performClick();
        form.findViewById(R.id.btnSeg).performClick();
        assertTrue(semanal.isEnabled());
        semanal.setChecked(false);
        form.findViewById(R.id.rbOff).performClick();
        ((Spinner) form.findViewById(R.id.spServico)).setSelection(1);
        form.findViewById(R.id.btnActionBarOk).performClick();

        assertTrue(form.isFinishing());
        Servico saved = servicos().get(0);
        assertEquals("Night", saved.nome);
        assertEquals("21:05", saved.hora);
        assertEquals(Servico.TIPO_SERVICO_WIFI, saved.tipo);
        assertEquals(Servico.ACAO_OFF, saved.onOff);
        assertEquals(Servico.STATUS_ATIVO, saved.status);
        // Days are stored as Calendar weekday numbers in ascending order, so clicking Friday (6)
        // then Monday (2) gives "2,6".
        assertEquals("2,6", saved.dias);
        assertEquals(Servico.NAO, saved.semanal);
        runStartedServices();
        // From Wednesday 10:30, with days 2,6 at 21:05, the next listed day is Friday, two days
        // ahead. The 999 ms delta allows a booked time that is off the exact minute by less than a
        // second.
        assertEquals(at(2, 21, 5), alarms().peekNextScheduledAlarm().triggerAtTime, 999);
        assertEquals("Wifi off scheduled for Fri at 21:05", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNameIsRequiredAndStopsAt29Characters() {
        AddServico form = openFromTheMenu(R.id.action_new, AddServico.class);
        EditText nome = form.findViewById(R.id.edtNome);

        form.findViewById(R.id.btnActionBarOk).performClick();
        assertEquals(form.getString(R.string.campo_nome_obrigatorio), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Thirty-one characters are appended one at a time, but the field keeps only the first 29.
        for (int i = 0; i < 31; i++) {
            nome.append("x");
        }
        assertEquals(29, nome.getText().length());
    }

    @Test
    public void cancelClosesWithoutSavingAndEmptiesTheAdSlot() {
        AddServico form = openFromTheMenu(R.id.action_new, AddServico.class);
        ((EditText) form.findViewById(R.id.edtNome)).setText("Never saved");

        form.findViewById(R.id.btnActionBarCancel).performClick();

        assertTrue(form.isFinishing());
        // Cancel leaves the two seeded schedules untouched and the ad container with no child
        // views.
        assertEquals(0, ((android.widget.LinearLayout) form.findViewById(R.id.layout_admob)).getChildCount());
        assertEquals(2, servicos().size());
    }
}
