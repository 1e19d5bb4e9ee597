/*
 * Sets, replaces and cancels the alarm for each service. The alarm is a broadcast to
 * ReceiverServico carrying the Servico, with the service id as request code, so each service has
 * at most one pending alarm. A start intent with action REAGENDAR moves the alarm to the next
 * listed weekday, CANCELAR removes it, and any other action computes the first run from hora and
 * dias. That last path shows a toast naming the day unless the SILENCIOSO extra is present. The
 * service stops itself after each start.
 */
package br.com.raltelor.utilitario.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import br.com.raltelor.utilitario.R;
import br.com.raltelor.utilitario.ReceiverServico;
import br.com.raltelor.utilitario.modelo.Servico;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ServiceSchedule extends Service {
    /**
     * Holds only the most recently built alarm intent; cancelling rebuilds its own match and does
     * not use this field.
     */
    private PendingIntent pendingIntent;

    public ServiceSchedule() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
        	Servico servico = intent.getParcelableExtra(Servico.EXTRA_SERVICO);
    		String acao = intent.getStringExtra(Servico.EXTRA_ACAO);
            String silencioso = intent.getStringExtra(Servico.EXTRA_MODO_SILENCIOSO);
        	if (servico != null) {
        		// obtemProximoDia always starts from tomorrow, so the day whose alarm just fired
        		// is not chosen again until a week later.
        		if (acao != null && acao.equals(Servico.REAGENDAR)) {
    				reagendarServico(servico);
    			} else if (acao != null && acao.equals(Servico.CANCELAR)) {
                    // The id is narrowed to int, the same request code agendarServico uses, so the
                    // cancel matches that alarm.
                    cancelarServicoAgendado(this, (int) servico.id);
                }else {
	        		// The returned weekday feeds the toast text. The only difference between the
	        		// two branches below is the on/off word.
	        		int dia = agendarNovoServico(servico);

                    if(servico.onOff == Servico.SIM){
                        if (silencioso == null) {
                            notificar(getString(R.string.notify_schedule, Servico.servicos.get(servico.tipo), getString(R.string.on), Servico.obtemDia(this, dia), servico.hora));
                        }
                    }else{
                        if (silencioso == null) {
                            notificar(getString(R.string.notify_schedule, Servico.servicos.get(servico.tipo), getString(R.string.off), Servico.obtemDia(this, dia), servico.hora));
                        }
                    }
        		}
        	}
        }
        
        // The work above is done, so the service stops until the next start.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void notificar(String mensagem) {
        Toast toast = Toast.makeText(this, mensagem, Toast.LENGTH_LONG);
        toast.show();
    }

    private int agendarNovoServico(Servico servico) {
        Calendar agora = Calendar.getInstance();
    	Calendar agendar = Calendar.getInstance();

    	// hora must be "HH:mm"; any other shape makes the split or parseInt throw.
    	agendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(servico.hora.split(":")[0]));
        agendar.set(Calendar.MINUTE, Integer.parseInt(servico.hora.split(":")[1]));
        agendar.set(Calendar.SECOND, 0);
        
        // With no days listed the service runs at the next occurrence of hora: at 09:00 with hora
        // "08:30" it moves to tomorrow at 08:30, and at 08:00 it stays today.
        if (servico.dias.equals("")) {
        	if (agora.after(agendar) || agora.equals(agendar)) {
        		agendar.add(Calendar.DAY_OF_WEEK, 1);
			}
		} else {
			int hoje = agora.get(Calendar.DAY_OF_WEEK);
			// If today is a listed day but the time has already passed, or today is not listed,
			// the next listed day is used instead.
			if (servico.dias.contains(Integer.toString(hoje))) {
				if (agora.after(agendar) || agora.equals(agendar)) {
					agendar = obtemProximoDia(servico);
				}
			} else {
				agendar = obtemProximoDia(servico);
			}
		}
        
        agendarServico(servico, agendar);
        
        return agendar.get(Calendar.DAY_OF_WEEK);
    }

    private void reagendarServico(Servico servico) {
        Calendar calendar = obtemProximoDia(servico);
        if (calendar != null) {
            agendarServico(servico, calendar);
        }
    }

    private void agendarServico(Servico servico, Calendar calendar) {
        if (calendar != null) {
            Intent myIntent = new Intent(this, ReceiverServico.class);
            myIntent.putExtra(Servico.EXTRA_SERVICO, servico);

            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and refreshes its
            // extras, and AlarmManager.set replaces any alarm already set with it, so the latest
            // Servico is delivered.
            pendingIntent = PendingIntent.getBroadcast(this, (int) servico.id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Returns hora on the first listed weekday after today, or null if no listed day matches, for
     * example when dias is empty and splits to a single empty entry. Example: on Friday (6) with
     * dias "2,3,4,5,6", Saturday (7) and Sunday (1) are skipped and Monday is returned.
     */
    private Calendar obtemProximoDia(Servico servico) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(servico.hora.split(":")[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(servico.hora.split(":")[1]));
        calendar.set(Calendar.SECOND, 0);

        List<String> diasList = Arrays.asList(servico.dias.split(","));

        // Checks tomorrow through seven days ahead, so the last step reaches today's weekday in
        // the following week.
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DAY_OF_WEEK, 1);

            int dia = calendar.get(Calendar.DAY_OF_WEEK);

            if (diasList.contains(Integer.toString(dia))) {
                return calendar;
            }
        }

        return null;
    }

    public void cancelarServicoAgendado(Context context, int requestCode) {
        // Intent matching ignores extras, so this bare intent with the same target and request
        // code matches the PendingIntent built in agendarServico.
        Intent intent = new Intent(context, ReceiverServico.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
