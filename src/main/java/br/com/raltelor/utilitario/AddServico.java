/*
 * Screen that creates a new scheduled Servico or edits the one passed in the launching intent.
 * onCreate builds the components, then either fills them from the passed record or preselects
 * today and the current time; listeners for the time button are attached afterwards. Selected
 * weekdays live in the dias list, and each day button toggles its entry, repaints itself and
 * enables or disables the weekly checkbox. Pressing OK copies the form into mServico, saves it
 * through ServicoRepositorio and sends it to ServiceSchedule, either to schedule it or, when
 * inactive, with a cancel action. Both action bar buttons clear the ad container and hide the
 * keyboard before finishing.
 */
package br.com.raltelor.utilitario;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceSchedule;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AddServico extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the time picker.
	 */
	static final int TIME_DIALOG_ID = 999;

	/**
	 * Selected days as Calendar.DAY_OF_WEEK numbers in text form, "1" for Sunday to "7" for
	 * Saturday; being strings, contains and remove match by value, and obtemDias turns the list
	 * into the stored form.
	 */
	List<String> dias = new ArrayList<String>();

	private TimePicker timePicker1;
	/**
	 * Chosen time in 24-hour form; hour and minute are kept in step with the btnHora text through
	 * showTime.
	 */
	private int hour;
	private int minute;

	private Button btnHora;
	private Button btnDomingo;
	private Button btnSegunda;
	private Button btnTerca;
	private Button btnQuarta;
	private Button btnQuinta;
	private Button btnSexta;
	private Button btnSabado;
	private Button btnActionBarOk;
	private Button btnActionBarCancel;

	private CheckBox chkSemanal;

	private RadioGroup rgAcao;

	private EditText edtNome;

	private Spinner spServico;

	private List<String> arraySpinner;

	/**
	 * Null while creating; when editing it holds the passed record, whose fields are overwritten
	 * in place when OK is pressed.
	 */
	private Servico mServico;

	/**
	 * Created on first send and reused afterwards, so its extras are removed before being put
	 * again.
	 */
	private Intent mIntentSchedule;

	AdView adView;

    LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_servico);

        layout = (LinearLayout) findViewById(R.id.layout_admob);

		initActionBar();

		initComponents();

		Servico servico = null;
		// The record arrives as parcelable "servico" inside a bundle extra that is also named
		// "servico"; without the bundle the screen opens in create mode.
		Bundle b = getIntent().getBundleExtra("servico");

		if (b != null) {
			servico = b.getParcelable("servico");
		}

		if (servico != null) {
			mServico = servico;
			preencherComponentes();
		} else {
			// New record: today's button is marked, which also checks and enables the weekly box,
			// and the time button shows the current time.
			initDias();
			setCurrentTimeOnView();
		}
		addListenerOnButton();
		iniciaAdView();
	}

	private void iniciaAdView() {
		adView = (AdView) findViewById(R.id.adViewAddServico);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();

		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_edit_mode, null);

		ab.setCustomView(v);
		ab.setDisplayShowCustomEnabled(true);

	}

	/**
	 * MÉTODO PARA INICIAR OS COMPONENTES
	 */
	private void initComponents() {
		btnActionBarCancel = (Button) findViewById(R.id.btnActionBarCancel);
		btnActionBarCancel.setOnClickListener(this);

		btnActionBarOk = (Button) findViewById(R.id.btnActionBarOk);
		btnActionBarOk.setOnClickListener(this);

		btnHora = (Button) findViewById(R.id.btnChangeTime);
		btnDomingo = (Button) findViewById(R.id.btnDom);
		btnSegunda = (Button) findViewById(R.id.btnSeg);
		btnTerca = (Button) findViewById(R.id.btnTer);
		btnQuarta = (Button) findViewById(R.id.btnQua);
		btnQuinta = (Button) findViewById(R.id.btnQui);
		btnSexta = (Button) findViewById(R.id.btnSex);
		btnSabado = (Button) findViewById(R.id.btnSab);

		btnDomingo.setOnClickListener(this);
		btnSegunda.setOnClickListener(this);
		btnTerca.setOnClickListener(this);
		btnQuarta.setOnClickListener(this);
		btnQuinta.setOnClickListener(this);
		btnSexta.setOnClickListener(this);
		btnSabado.setOnClickListener(this);

		chkSemanal = (CheckBox) findViewById(R.id.chkSemanal);

		spServico = (Spinner) findViewById(R.id.spServico);
		// Spinner entries are the values of Servico.servicos sorted alphabetically; the chosen
		// position is stored as tipo = position + 1 and restored as tipo - 1, so changing that map
		// or this sort changes which type an existing record displays.
		arraySpinner = new ArrayList<String>(Servico.servicos.values());

		Collections.sort(arraySpinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, arraySpinner);

		spServico.setAdapter(adapter);
		spServico.setSelection(0);

		rgAcao = (RadioGroup) findViewById(R.id.rgAcao);

		edtNome = (EditText) findViewById(R.id.edtNome);
		edtNome.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// ENQUANTO O USUARIO DIGITA, CORTA O NOME AO CHEGAR A 30 CARACTERES
				if (count > before && s.length() >= 30) {
					edtNome.setText(s.subSequence(0, 29));
					edtNome.setSelection(edtNome.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * PREENCHE AS INFORMAÇÕES DO SERVIÇO RECUPERADO DO BANCO DE DADOS
	 */
	private void preencherComponentes() {

		/* HORA */
		hour = Integer.parseInt(mServico.hora.split(":")[0]);
		minute = Integer.parseInt(mServico.hora.split(":")[1]);
		showTime(hour, minute);

		/* DIAS */
		if (!mServico.dias.equals("")) {
			// Each day is one digit, so contains on a text such as "3,5" cannot mix days up. For
			// "3,5", days 1 and 2 are removed first, which leaves the list empty and disables the
			// weekly box; adding day 3 enables it again.
			for (int i = 1; i <= 7; i++) {
				String dia = Integer.toString(i);
				if (mServico.dias.contains(dia)) {
					adicionarDia(i, obtemBotao(dia));
				} else {
					removerDia(i, obtemBotao(dia));
				}
			}
		}

		/* SEMANAL */
		if (mServico.dias.equals("")) {
			chkSemanal.setEnabled(false);
		}
		// Runs after the day loop so the saved weekly flag overrides whatever check state
		// adicionarDia and removerDia left.
		chkSemanal.setChecked(mServico.semanal == Servico.SIM);

		/* ON/OFF */
		RadioButton rbAcao = null;
		if (mServico.onOff == Servico.ACAO_ON) {
			rbAcao = (RadioButton) findViewById(R.id.rbOn);
		} else {
			rbAcao = (RadioButton) findViewById(R.id.rbOff);
		}
		rbAcao.setChecked(true);

		/* NOME */
		edtNome.setText(mServico.nome);

		/* TIPO DE SERVIÇO */
		spServico.setSelection(mServico.tipo - 1);

	}

	private Button obtemBotao(String dia) {

		Button btnDia;
		// Relies on Calendar.SUNDAY to SATURDAY being 1 to 7; any other digit gives null.
		switch (Integer.parseInt(dia)) {
		case Calendar.SUNDAY:
			btnDia = btnDomingo;
			break;
		case Calendar.MONDAY:
			btnDia = btnSegunda;
			break;
		case Calendar.TUESDAY:
			btnDia = btnTerca;
			break;
		case Calendar.WEDNESDAY:
			btnDia = btnQuarta;
			break;
		case Calendar.THURSDAY:
			btnDia = btnQuinta;
			break;
		case Calendar.FRIDAY:
			btnDia = btnSexta;
			break;
		case Calendar.SATURDAY:
			btnDia = btnSabado;
			break;
		default:
			btnDia = null;
			break;
		}
		return btnDia;
	}

	/**
	 * ADICIONA O DIA DA SEMANA ATUAL (DE 1 A 7 NA LISTA)
	 */
	private void initDias() {

		int dia = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		switch (dia) {
		case Calendar.SUNDAY:
			adicionarDia(dia, btnDomingo);
			break;
		case Calendar.MONDAY:
			adicionarDia(dia, btnSegunda);
			break;
		case Calendar.TUESDAY:
			adicionarDia(dia, btnTerca);
			break;
		case Calendar.WEDNESDAY:
			adicionarDia(dia, btnQuarta);
			break;
		case Calendar.THURSDAY:
			adicionarDia(dia, btnQuinta);
			break;
		case Calendar.FRIDAY:
			adicionarDia(dia, btnSexta);
			break;
		case Calendar.SATURDAY:
			adicionarDia(dia, btnSabado);
			break;
		default:
			break;
		}
	}

	/**
	 * ADICIONA O DIA PASSADO E PINTA O BOTÃO
	 * 
	 * @param dia
	 * @param btn
	 */
	private void adicionarDia(int dia, Button btn) {

		/** HABILITANDO CHECKBOX SE FOR O PRIMEIRO DIA ADICIONADO */
		if (dias.size() == 0) {
			chkSemanal.setChecked(true);
			chkSemanal.setEnabled(true);
		}

		dias.add(String.valueOf(dia));

		colorirBotaoVerde(btn);
	}

	/**
	 * REMOVE O DIA PASSADO E REMOVE A PINTURA
	 */
	private void removerDia(int dia, Button btn) {
		// Removes by value; a day not in the list leaves it unchanged but the empty-list check and
		// repaint still run.
		dias.remove(String.valueOf(dia));

		if (dias.size() == 0) {
			chkSemanal.setChecked(false);
			chkSemanal.setEnabled(false);
		}

		colorirBotaoBranco(btn);
	}

	/**
	 * PINTA O BOTÃO DE VERDE COM TEXTO BRANCO
	 * 
	 * @param btn
	 */
	private void colorirBotaoVerde(Button btn) {
		btn.setBackgroundColor(getResources().getColor(
				R.color.cor_holo_green_dark));
		btn.setTextColor(getResources().getColor(android.R.color.white));

	}

	/**
	 * PINTA O BOTÃO DE BRANCO COM TEXTO PRETO
	 */
	private void colorirBotaoBranco(Button btn) {
		btn.setBackgroundColor(getResources().getColor(android.R.color.white));
		btn.setTextColor(getResources().getColor(android.R.color.black));
	}

	/**
	 * PEGAR A HORA ATUAL A SER EXIBIDA NO BOTÃO DE HORA
	 */
	public void setCurrentTimeOnView() {

		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		showTime(hour, minute);

	}

	/**
	 * ADICIONA LISTENER AO BOTÃO DE HORA QUE EXIBE UMA DIALOG
	 */
	public void addListenerOnButton() {

		btnHora = (Button) findViewById(R.id.btnChangeTime);

		btnHora.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The activity builds the dialog through onCreateDialog on the first call and
				// reuses it later, so hour and minute only seed its first showing.
				showDialog(TIME_DIALOG_ID);

			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);

		}
		return null;
	}

	/**
	 * PEGA A DIALOG DE HORA E ADICIONA O LISTENER PARA PEGAR A HORA SELECIONADA
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {

			// The picked time is stored and shown on the button, whose text becomes the saved
			// hora.
			hour = selectedHour;
			minute = selectedMinute;

			// set selected time into the time button
			showTime(hour, minute);

		}
	};

	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * SETA A HORA AO BOTÃO DE HORA
	 */
	public void showTime(int hour, int min) {
		// Each part is zero padded: hour 7 and minute 5 give "07:05", the text
		// preencherComponentes later splits.
		btnHora.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour)
                .append(":").append(min < 10 ? "0" + min : min));

	}

    private void trataPropagandaAddServico() {

        // The keyboard is hidden through the focused view's window token, then the ad container is
        // emptied before the screen closes.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        layout.removeAllViews();
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnActionBarCancel:
            trataPropagandaAddServico();
			finish();
			break;

		case R.id.btnActionBarOk:

			// The name is the only field checked; an empty name shows a toast and leaves the
			// screen open.
			if (edtNome.getText().toString().equals("")) {

				Toast.makeText(this, getString(R.string.campo_nome_obrigatorio),
						Toast.LENGTH_SHORT).show();

			} else {

				if (mServico == null) {
					// New record with id 0L; tipo is the spinner position + 1, the radio chooses
					// on or off, status is active, dias is the sorted day text and semanal follows
					// the checkbox.
					mServico = new Servico(0L,
							edtNome.getText().toString(), btnHora.getText()
							.toString(), 
							spServico.getSelectedItemPosition()+1, 
							rgAcao.getCheckedRadioButtonId() == R.id.rbOn ? Servico.ACAO_ON : Servico.ACAO_OFF, 
							Servico.STATUS_ATIVO,
							obtemDias(), chkSemanal.isChecked() ? Servico.SIM : Servico.NAO);
				} else {
					// Editing overwrites every field of the passed object but keeps its id.
					mServico.nome = edtNome.getText().toString();
					mServico.hora = btnHora.getText().toString();
					mServico.tipo = spServico.getSelectedItemPosition()+1;
					mServico.onOff = rgAcao.getCheckedRadioButtonId() == R.id.rbOn ? Servico.ACAO_ON : Servico.ACAO_OFF;
					mServico.status = Servico.STATUS_ATIVO;
					mServico.dias = obtemDias();
					mServico.semanal = chkSemanal.isChecked() ? Servico.SIM : Servico.NAO;
				}

                trataPropagandaAddServico();
				salvar(mServico);
				finish();
			}

			break;

		case R.id.btnDom:

			// Each day button toggles its day the same way: present means remove and paint white,
			// absent means add and paint green.
			if (dias.contains(String.valueOf(Calendar.SUNDAY))) {
				removerDia(Calendar.SUNDAY, btnDomingo);
			} else {
				adicionarDia(Calendar.SUNDAY, btnDomingo);
			}
			break;

		case R.id.btnSeg:

			if (dias.contains(String.valueOf(Calendar.MONDAY))) {
				removerDia(Calendar.MONDAY, btnSegunda);
			} else {
				adicionarDia(Calendar.MONDAY, btnSegunda);
			}
			break;

		case R.id.btnTer:

			if (dias.contains(String.valueOf(Calendar.TUESDAY))) {
				removerDia(Calendar.TUESDAY, btnTerca);
			} else {
				adicionarDia(Calendar.TUESDAY, btnTerca);
			}
			break;

		case R.id.btnQua:

			if (dias.contains(String.valueOf(Calendar.WEDNESDAY))) {
				removerDia(Calendar.WEDNESDAY, btnQuarta);
			} else {
				adicionarDia(Calendar.WEDNESDAY, btnQuarta);
			}
			break;

		case R.id.btnQui:

			if (dias.contains(String.valueOf(Calendar.THURSDAY))) {
				removerDia(Calendar.THURSDAY, btnQuinta);
			} else {
				adicionarDia(Calendar.THURSDAY, btnQuinta);
			}
			break;

		case R.id.btnSex:

			if (dias.contains(String.valueOf(Calendar.FRIDAY))) {
				removerDia(Calendar.FRIDAY, btnSexta);
			} else {
				adicionarDia(Calendar.FRIDAY, btnSexta);
			}
			break;

		case R.id.btnSab:

			if (dias.contains(String.valueOf(Calendar.SATURDAY))) {
				removerDia(Calendar.SATURDAY, btnSabado);
			} else {
				adicionarDia(Calendar.SATURDAY, btnSabado);
			}
			break;

		default:
			break;

		}

	}

	/**
	 * ORDENA OS DIAS E RETORNA NO FORMATO 1 OU 1,2,3,4,5,6,7
	 * 
	 * @return
	 */
	private String obtemDias() {
		// Sorts in place; the entries are single digits, so text order equals numeric order.
		// ["5","1","3"] prints as "[1, 3, 5]" and becomes "1,3,5"; an empty list gives "".
		Collections.sort(dias);
		return dias.toString().replace("[", "").replace("]", "")
				.replace(" ", "");
	}

	private void salvar(Servico servico) {

		ServicoRepositorio repo = new ServicoRepositorio(this);
		repo.salvar(servico);

		// ATIVO DISPARA O SERVIÇO, INATIVO CANCELA
		if (servico.status == Servico.STATUS_ATIVO) {
			dispararServico(servico);
		} else {
			cancelarServico(servico);
		}
	}

	/**
	 * DISPARA O SERVICO
	 * 
	 * @param servico
	 */
	private void dispararServico(Servico servico) {
		if (mIntentSchedule == null) {
			mIntentSchedule = new Intent(this, ServiceSchedule.class);
		}
		// Removed first because the same intent object is reused between calls.
		mIntentSchedule.removeExtra("servico");
		mIntentSchedule.putExtra("servico", servico);
		startService(mIntentSchedule);
	}

	/**
	 * CANCELA A CHAMADA DO SERVICO
	 * 
	 * @param servico
	 */
	private void cancelarServico(Servico servico) {
		if (mIntentSchedule == null) {
			mIntentSchedule = new Intent(this, ServiceSchedule.class);
		}
		mIntentSchedule.removeExtra("servico");
		mIntentSchedule.removeExtra("acao");
		mIntentSchedule.putExtra("servico", servico);
		// The extra acao = CANCELAR travels with the record to ServiceSchedule.
		mIntentSchedule.putExtra("acao", "CANCELAR");
		startService(mIntentSchedule);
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
