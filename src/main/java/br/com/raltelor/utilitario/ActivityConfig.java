/*
 * Settings screen with two checkboxes whose state lives in the private "configuracoes"
 * preferences. A key is present, holding SIM, while its option is on and is removed when the
 * option is off, so only presence is read back. onCreate sets up the toolbar, loads the checkboxes
 * from those keys and only then attaches the change listener. Toggling the shortcut option also
 * posts or cancels an ongoing notification whose two buttons start ServiceResourcesImpl with a
 * Bluetooth or Wi‑Fi action. criarAtalho is static so ReceiverAutoSchedule can rebuild the same
 * notification after boot without this screen; a banner ad follows the activity lifecycle.
 */
package br.com.raltelor.utilitario;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import br.com.raltelor.utilitario.service.ServiceResourcesImpl;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityConfig extends AppCompatActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Preference key for the notification shortcut, also read by ReceiverAutoSchedule, so renaming
	 * it leaves values already stored under the old key unread.
	 */
	public static final String CHAVE_ATALHO_INI_RAPIDA = "INI_RAPIDA";

	public static final String CHAVE_EXIBIR_NOTIFICACOES = "EXIBIR_NOTIFICACOES";

	private CheckBox chkAtalho;
	private CheckBox chkExibirNotificacoes;

	private static final String SIM = "SIM";

	private SharedPreferences prefs;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_atalho);

		// The file name and mode must stay equal to the ones ReceiverAutoSchedule opens, or the
		// receiver will not see what this screen saves.
		prefs = getSharedPreferences("configuracoes", Context.MODE_PRIVATE);

		initActionBar();
		initComponent();
		iniciaAdView();

	}

	private void iniciaAdView() {
		adView = (AdView) findViewById(R.id.adViewAtalho);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// DPI ATÉ 320 USAM FONTE PEQUENA E BRANCA NO TÍTULO
		switch (densityDpi) {
		// Matching is by exact constant: a density between the named ones, such as 400 dpi, or
		// anything above XHIGH, falls to default and keeps the theme's title style.
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_XHIGH:

			toolbar.setTitleTextAppearance(this,
					android.R.style.TextAppearance_Small);

			toolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));

			break;

		default:
			break;
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * INICIANDO COMPONENTES
	 */
	private void initComponent() {

		chkAtalho = (CheckBox) findViewById(R.id.chkAtalho);
		chkExibirNotificacoes = (CheckBox) findViewById(R.id.chkExibirNotificaco);

		// Filled before the listeners are attached, so these setChecked calls do not reach
		// onCheckedChanged; otherwise every opening of the screen would rewrite the preferences
		// and repost the notification.
		preencherComponente();

		chkAtalho.setOnCheckedChangeListener(this);
		chkExibirNotificacoes.setOnCheckedChangeListener(this);
	}

	/**
	 * PREENCHER O COMPONENTE CONFORME AS CONFIGURAÇÕES
	 */
	private void preencherComponente() {

		String valor = recuperar(CHAVE_ATALHO_INI_RAPIDA);
		// Only null versus non-null matters; the stored text is never compared with SIM.
		chkAtalho.setChecked(valor != null);

		valor = recuperar(CHAVE_EXIBIR_NOTIFICACOES);
		chkExibirNotificacoes.setChecked(valor != null);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.chkAtalho:
			if (isChecked) {
				// The preference is written before the notification is posted, so a boot after
				// this point restores the shortcut.
				salvar(CHAVE_ATALHO_INI_RAPIDA, SIM);
				criarAtalho(this);
			} else {
				removerChave(CHAVE_ATALHO_INI_RAPIDA);
				removerAtalho();
			}
			break;

		case R.id.chkExibirNotificaco:
			if (isChecked) {
				salvar(CHAVE_EXIBIR_NOTIFICACOES, SIM);
			} else {
				removerChave(CHAVE_EXIBIR_NOTIFICACOES);
			}
			break;

		default:
			break;
		}

	}

	private void salvar(String chave, String valor) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(chave, valor);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}

	private void removerChave(String chave) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(chave);
		editor.commit();
	}

	public String recuperar(String chave) {
		return prefs.getString(chave, null);
	}

	/**
	 * CRIAR ATALHO NA BARRA DE NOTIFICAÇÕES
	 * 
	 * @param context
	 */
	public static void criarAtalho(Context context) {

		Intent itBluetooth = new Intent(context, ServiceResourcesImpl.class);
		itBluetooth.putExtra("acao", "ALTERAR_BLUETOOTH");
		Intent itWifi = new Intent(context, ServiceResourcesImpl.class);
		itWifi.putExtra("acao", "ALTERAR_WIFI");

		// Both intents target the same service and differ only in extras, which PendingIntent
		// matching ignores, so the distinct request codes 1 and 2 keep the buttons from sharing
		// one intent. With flags 0 an already existing matching PendingIntent is returned
		// unchanged.
		PendingIntent pitBluetooth = PendingIntent.getService(context, 1,
				itBluetooth, 0);
		PendingIntent pitWifi = PendingIntent.getService(context, 2, itWifi, 0);

		// REGISTRA NO LOG A DENSIDADE DA TELA
		// Device density in dpi
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only writes the density name to the log under tag JVL; the notification built below is
        // the same for every density.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                Log.i("JVL", "HDPI");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.i("JVL", "MDPI");
                break;
            case DisplayMetrics.DENSITY_LOW:
                Log.i("JVL", "LDPI");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.i("JVL", "XHDPI");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.i("JVL", "XXHDPI");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.i("JVL", "XXXHDPI");
                break;
            case DisplayMetrics.DENSITY_TV:
                Log.i("JVL", "TV");
                break;
            default:
                Log.i("JVL", "Unknown");
                break;
        }

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_notificacao);

		views.setOnClickPendingIntent(R.id.imgBtnBluetooth, pitBluetooth);
		views.setOnClickPendingIntent(R.id.imgBtnWifi, pitWifi);

		// setOngoing keeps the user from swiping the notification away, so it stays until
		// removerAtalho cancels it.
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification).setContent(views)
				.setOngoing(true).build();

		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		// Id 1 is the one removerAtalho cancels; posting again with the same id replaces the
		// notification instead of adding a second one.
		nm.notify(1, n);
	}

	/**
	 * REMOVER ATALHO DA BARRA DE NOTIFICAÇÕES
	 */
	private void removerAtalho() {
		NotificationManagerCompat nm = NotificationManagerCompat.from(this);
		nm.cancel(1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {

		// The ad is paused before the superclass call, and in onDestroy destroyed before it, while
		// the activity is still fully alive.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
