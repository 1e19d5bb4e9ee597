/*
 * Forwards the "servico" parcelable extra of each broadcast it receives to ServiceResourcesImpl by
 * starting that service with it, without checking the action.
 */
package br.com.raltelor.utilitario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceResourcesImpl;

public class ReceiverServico extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {


		Intent service = new Intent(context, ServiceResourcesImpl.class);
		service.putExtra("servico", (Servico) intent.getParcelableExtra("servico"));
		context.startService(service);

	}

}
