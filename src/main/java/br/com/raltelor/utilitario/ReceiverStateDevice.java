/*
 * Tracks Bluetooth ACL connection broadcasts in a static flag on ServiceResourcesImpl. When a link
 * drops while that class holds a servico, it starts ServiceResourcesImpl again, passing that
 * servico under the "servico" extra.
 */
package br.com.raltelor.utilitario;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceResourcesImpl;
import br.com.raltelor.utilitario.service.ServiceSchedule;

public class ReceiverStateDevice extends BroadcastReceiver {

    private Intent mIntentSchedule;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            ServiceResourcesImpl.bluetoothConnected = true;
        }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
            ServiceResourcesImpl.bluetoothConnected = false;
            // A restart happens only when a servico is stored; with none, a disconnect just clears
            // the flag.
            if (ServiceResourcesImpl.mServico != null) {
                Intent iService = new Intent(context, ServiceResourcesImpl.class);
                iService.putExtra("servico", ServiceResourcesImpl.mServico);
                context.startService(iService);
            }
        }
    }

    private void dispararServico(Servico servico, Context context){
        // The intent is built once per receiver instance and then reused, so the old extras are
        // removed before the new ones are set.
        if (mIntentSchedule == null) {
            mIntentSchedule = new Intent(context, ServiceSchedule.class);
            mIntentSchedule.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mIntentSchedule.removeExtra("servico");
        mIntentSchedule.removeExtra("SILENCIOSO");
        mIntentSchedule.putExtra("servico", servico);
        mIntentSchedule.putExtra("SILENCIOSO", "SILENCIOSO");
        context.startService(mIntentSchedule);
    }
}
