/*
 * Reacts to boot completion, or to a package-replaced broadcast whose data names this app's
 * package, by sending each active Servico returned by ServicoRepositorio to ServiceSchedule with a
 * SILENCIOSO extra. It then restores the shortcut notification through ActivityConfig.criarAtalho
 * when the preference saved by that screen is present.
 */
package br.com.raltelor.utilitario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceSchedule;

import java.util.List;

public class ReceiverAutoSchedule extends BroadcastReceiver {

	private Intent mIntentSchedule;

	@Override
	public void onReceive(Context context, Intent intent) {

		String acao = intent.getAction();
		String pac = intent.getDataString();

		// For package replacement the data text holds the package name, checked with contains
		// after the null test; any other action does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(acao)
				|| (Intent.ACTION_PACKAGE_REPLACED.equals(acao) && pac != null && pac
						.contains("br.com.raltelor.utilitario"))) {

			ServicoRepositorio servicoRepositorio = new ServicoRepositorio(
					context);

			List<Servico> servicos = servicoRepositorio.buscarServico(null);

			for (Servico servico : servicos) {
				if (servico.status == Servico.STATUS_ATIVO) {
					dispararServico(servico, context);
				}
			}

			/** EXIBIR ATALHO RAPIDO */

			SharedPreferences prefs = context.getSharedPreferences(
					"configuracoes", Context.MODE_PRIVATE);
			String valor = prefs.getString(ActivityConfig.CHAVE_ATALHO_INI_RAPIDA,
					null);

			if (valor != null) {
				ActivityConfig.criarAtalho(context);
			}

		}
	}

	/**
	 * DISPARA O SERVIÇO EM MODO SILENCIOSO
	 * 
	 * @param servico
	 */
	private void dispararServico(Servico servico, Context context) {
		// One intent per receiver instance, reused across the loop; both extras are removed and
		// put again for each record.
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
