/*
 * Checks what the manifest's broadcast receivers do on boot and on package replacement. They book
 * an alarm for each active schedule without a toast, and restore the shortcut notification when
 * its setting is stored. activate marks seeded rows active in the database. deliver hands a
 * broadcast to each matching receiver and then runs the services they start, so the alarm list
 * reflects the whole chain.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReceiverAutoScheduleTest extends AppTestBase {

    private void activate(int row) {
        Servico servico = servicos().get(row);
        servico.status = Servico.STATUS_ATIVO;
        new ServicoRepositorio(app).salvar(servico);
    }

    /**
     * Delivers the broadcast to the receivers that the manifest names for it, data scheme included
     * (Robolectric's own delivery drops the scheme). As on a device, each service start takes the
     * intent as it is at the call; Robolectric would keep the reused Intent object itself.
     */
    private void deliver(Intent intent) throws Exception {
        Context system = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                return super.startService(new Intent(service));
            }
        };
        // Each resolved receiver is created by reflection from its class name and given the
        // wrapping context, so its service starts pass through the copying override.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(system, intent);
        }
        runStartedServices();
    }

    @Test
    public void bootBooksTheActiveSchedulesSilentlyAndRestoresTheShortcut() throws Exception {
        activate(0);
        activate(1);
        setting(ActivityConfig.CHAVE_ATALHO_INI_RAPIDA);

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Both seeded schedules get an alarm, with request codes equal to their ids; the test
        // expects the Wifi schedule (id 2) to be listed first.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
        assertEquals(1, shadowOf(alarms().getScheduledAlarms().get(1).operation).getRequestCode());
        // Boot booking is silent, so no toast appears, and the stored shortcut setting brings
        // notification 1 back.
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(notifications().getNotification(1));
    }

    @Test
    public void onlyThisAppsPackageReplacementBooksAgain() throws Exception {
        activate(0);

        // A replacement of another package books nothing; only the package URI naming this app
        // leads to a booking.
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:br.com.raltelor.utilitario")));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
