/*
 * Main activity: it shows ServicoListFragment in conteudo_frame, loads a banner ad, and handles
 * the fragment's Callbacks. An edit opens AddServico with the Servico packed in a Bundle. A toggle
 * or a delete writes to ServicoRepositorio, starts ServiceSchedule to schedule or cancel that
 * service, and then refreshes the fragment's list. If the "INI_RAPIDA" preference is set, a
 * shortcut is created at startup.
 */
package br.com.raltelor.utilitario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;
import br.com.raltelor.utilitario.service.ServiceSchedule;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Utilitario extends AppCompatActivity
        implements ServicoListFragment.Callbacks{

    AdView adView;

    FragmentManager fm;
    /**
     * Held so that salvouServico can ask this exact instance to reload; it is replaced each time
     * onCreate runs.
     */
    private ServicoListFragment mFragment;

    /**
     * One Intent is reused for every ServiceSchedule start, so each use first removes the extras
     * left by the previous one.
     */
    private Intent mIntentSchedule;

    public Utilitario(){
        super();
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilitario);

        //Em certas densidades de tela o título da barra
        //usa fonte menor
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name_label);
        int nDensity = getResources().getDisplayMetrics().densityDpi;
        // Only the listed density buckets get the small white title; all others keep the toolbar's
        // default style.
        if (nDensity == DisplayMetrics.DENSITY_HIGH ||
                nDensity == DisplayMetrics.DENSITY_LOW ||
                nDensity == DisplayMetrics.DENSITY_MEDIUM ||
                nDensity == DisplayMetrics.DENSITY_XHIGH) {
            toolbar.setTitleTextAppearance(this,
                    android.R.style.TextAppearance_Small);
            toolbar.setTitleTextColor(getResources().
                    getColor(android.R.color.white));
        }
        setSupportActionBar(toolbar);

        inicializaFragment();
        iniciaAtivacaoRapida();
        iniciaAdView();
    }

    private void inicializaFragment() {
        mFragment = new ServicoListFragment();
        fm.beginTransaction()
                .replace(R.id.conteudo_frame, mFragment)
                .commit();
    }

    private void iniciaAtivacaoRapida(){
        SharedPreferences prefs = getSharedPreferences("configuracoes", MODE_PRIVATE);
        // Only presence matters here: any non-null value triggers shortcut creation.
        String valor = prefs.getString("INI_RAPIDA", null);

        if(valor != null){
            ActivityConfig.criarAtalho(this);
        }
    }

    private void iniciaAdView(){
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Cria o menu, chamando o XML
        getMenuInflater().inflate(R.menu.menu_utilitario, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        //Aqui fazemos o menu responder
        if(id == R.id.action_new) {
            Intent it = new Intent(this, AddServico.class);
            startActivity(it);
        }else if(id == R.id.action_atalho){
            Intent it = new Intent(this, ActivityConfig.class);
            startActivity(it);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Implementação Callbacks
     * */
    @Override
    public void onServicoSelected(Servico servico) {
        Bundle b = new Bundle();
        // The Servico goes inside a Bundle stored under "servico", so the receiver reads the
        // Bundle first and then the Parcelable "servico" from it.
        b.putParcelable("servico", servico);
        Intent intent = new Intent(this, AddServico.class);
        intent.putExtra("servico", b);
        startActivity(intent);
    }

    @Override
    public void onEnableDisable(Servico servico){
        // Any status that is not STATUS_ATIVO becomes STATUS_ATIVO, including STATUS_INATIVO.
        if(servico.status == Servico.STATUS_ATIVO) {
            servico.status = Servico.STATUS_INATIVO;
        }else{
            servico.status = Servico.STATUS_ATIVO;
        }

        salvar(servico);
    }

    private void salvar(Servico servico){
        // The order matters: the row is saved first, then the schedule is started or cancelled,
        // and only then is the list reloaded from the repository, so the list shows the saved
        // status.
        ServicoRepositorio repo = new ServicoRepositorio(this);
        repo.salvar(servico);

        if(servico.status == Servico.STATUS_ATIVO) {
            dispararServico(servico);
        }else{
            cancelarServico(servico);
        }
        salvouServico();
    }

    @Override
    public void onServicoDeleted(Servico servico) {
        excluir(servico);
    }

    private void excluir(Servico servico){
        ServicoRepositorio repo = new ServicoRepositorio(this);
        // A cancel is sent for every delete, whatever the service's status.
        repo.excluir(servico);

        cancelarServico(servico);

        salvouServico();
    }

    private void dispararServico(Servico servico){
        if (mIntentSchedule == null) {
            mIntentSchedule = new Intent(this, ServiceSchedule.class);
        }
        mIntentSchedule.removeExtra("servico");
        // Removing "acao" matters: after a cancel, the shared intent still carries
        // "acao"="CANCELAR", and without this removal a later activation would be sent as a
        // cancel.
        mIntentSchedule.removeExtra("acao");
        mIntentSchedule.putExtra("servico", servico);
        startService(mIntentSchedule);
    }

    private void cancelarServico(Servico servico){
        if (mIntentSchedule == null) {
            mIntentSchedule = new Intent(this, ServiceSchedule.class);
        }
        mIntentSchedule.removeExtra("servico");
        mIntentSchedule.removeExtra("acao");
        mIntentSchedule.putExtra("servico", servico);
        mIntentSchedule.putExtra("acao", "CANCELAR");
        startService(mIntentSchedule);
    }

    public void salvouServico() {
        // Reloads through updateUI, which needs the fragment's view to exist.
        mFragment.updateUI();
    }

    /** onResume */
    @Override
    protected void onResume() {
        super.onResume();
        // adView is set only in onCreate's iniciaAdView, which is why these lifecycle methods
        // check it for null.
        if (adView != null) {
            adView.resume();
        }
    }

    /** onPause */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
