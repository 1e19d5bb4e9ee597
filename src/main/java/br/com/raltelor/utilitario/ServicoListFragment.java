/*
 * Shows every Servico returned by ServicoRepositorio in a RecyclerView and forwards user actions
 * to the hosting activity through Callbacks. Each onResume reloads the list and installs a fresh
 * inner adapter. A long press records the row position in that adapter, and the context menu built
 * by the row's holder then uses that position to pick the Servico to edit or delete. Tapping a row
 * asks the host to edit it, and tapping its switch asks the host to toggle its enabled state. The
 * host activity must implement Callbacks.
 */
package br.com.raltelor.utilitario;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;

import java.util.Calendar;
import java.util.List;

public class ServicoListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ServicoAdapter mAdapter;
    /**
     * This is set in onAttach and cleared in onDetach, so holder clicks reach the host only while
     * the fragment is attached.
     */
    private Callbacks mCallbacks;

    /**
     * Callbacks
     * */
    public interface Callbacks {
        void onServicoSelected(Servico servico);
        void onServicoDeleted(Servico servico);
        void onEnableDisable(Servico servico);
    }

    public ServicoListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Callbacks.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_servicos,
                container, false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Leiaute a ser utilizado.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers the list so that long presses open a context menu; the menu items come from
        // each row holder's onCreateContextMenu.
        registerForContextMenu(mRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the fragment was not visible.
        updateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSubtitle() {
    }

    public void updateUI() {
        // Queries the repository with a null argument and replaces the adapter each time, so the
        // row position stored in the previous adapter is dropped. This must run after
        // onCreateView, because mRecyclerView is set there.
        ServicoRepositorio repo = new ServicoRepositorio(getActivity());
        List<Servico> servicos = repo.buscarServico(null);

        mAdapter = new ServicoAdapter(servicos);
        mRecyclerView.setAdapter(mAdapter);

        updateSubtitle();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position;
        try {
            // This is the position recorded by the last long press; before any long press it is 0.
            // If mAdapter is still null, the resulting NullPointerException is caught and the item
            // is passed to the superclass unhandled.
            position = mAdapter.getPosition();
        } catch (Exception e) {
            Log.d("JVL", e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }

        Servico servico;
        // Only the edit and delete items act; any other id falls through to the superclass result.
        // For example, long pressing the third row stores 2, so choosing delete passes
        // mServicos.get(2) to onServicoDeleted.
        switch (item.getItemId()) {
            case R.id.ctx_menu_editar:
                servico = mAdapter.mServicos.get(position);
                mCallbacks.onServicoSelected(servico);
                break;
            case R.id.ctx_menu_excluir:
                servico = mAdapter.mServicos.get(position);
                mCallbacks.onServicoDeleted(servico);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * This is the inner adapter the fragment actually uses. It also carries the position of the
     * row that was last long pressed, which the fragment's context menu handler reads.
     */
    private class ServicoAdapter extends RecyclerView.Adapter<ServicoViewHolder>
    {
        private List<Servico> mServicos;

        /**
         * Holds the adapter position of the last long-pressed row, written by the long-click
         * listener set in onBindViewHolder.
         */
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public ServicoAdapter(List<Servico> servicos) {
            mServicos = servicos;
        }

        @Override
        public ServicoViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.card_servico, parent, false);
            return new ServicoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ServicoViewHolder holder, int position) {
            Servico servico = mServicos.get(position);
            holder.bindServico(servico);

            // Returning false leaves the long press unconsumed, so the view still goes on to open
            // the context menu after the position is stored.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // holder.getPosition() is read when the press happens, so the stored value
                    // stays correct even if the row has moved since it was bound.
                    setPosition(holder.getPosition());
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mServicos.size();
        }

        public void setServicos(List<Servico> servicos) {
            mServicos = servicos;
        }

        @Override
        public void onViewRecycled(ServicoViewHolder holder) {
            //Cancela o listener pra evitar interferência da view reciclada
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

    }

    /**
     * Row holder that fills one card from a Servico, acts as the click listener for both the row
     * and its switch, and builds the row's context menu. mServico keeps the bound item so that
     * clicks and the menu refer to it.
     */
    private class ServicoViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnCreateContextMenuListener
    {
        private Servico mServico;

        private TextView txtHora;
        private TextView txtNome;
        private TextView txtDiaDom;
        private TextView txtDiaSeg;
        private TextView txtDiaTer;
        private TextView txtDiaQua;
        private TextView txtDiaQui;
        private TextView txtDiaSex;
        private TextView txtDiaSab;

        private ImageView imgTipo;

        private Switch swOnOff;

        public ServicoViewHolder(View itemView) {
            super(itemView);
            // The same listener is attached to itemView and to swOnOff; onClick tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            txtHora = (TextView) itemView.findViewById(R.id.txtHora);
            txtNome = (TextView) itemView.findViewById(R.id.txtNome);
            txtDiaDom = (TextView) itemView.findViewById(R.id.txtDiaDom);
            txtDiaSeg = (TextView) itemView.findViewById(R.id.txtDiaSeg);
            txtDiaTer = (TextView) itemView.findViewById(R.id.txtDiaTer);
            txtDiaQua = (TextView) itemView.findViewById(R.id.txtDiaQua);
            txtDiaQui = (TextView) itemView.findViewById(R.id.txtDiaQui);
            txtDiaSex = (TextView) itemView.findViewById(R.id.txtDiaSex);
            txtDiaSab = (TextView) itemView.findViewById(R.id.txtDiaSab);
            imgTipo = (ImageView) itemView.findViewById(R.id.imgType);
            swOnOff = (Switch) itemView.findViewById(R.id.swOnOff);
            swOnOff.setOnClickListener(this);
            // This lets a long press on the row open a context menu that this holder fills.
            itemView.setOnCreateContextMenuListener(this);
        }

        public void bindServico(Servico servico) {
            mServico = servico;

            txtHora.setText(servico.hora);
            txtNome.setText(servico.nome);

            // dias holds comma-separated Calendar day numbers, e.g. "1,4" marks Sunday (1) and
            // Wednesday (4) in green. An empty string skips the loop, and a non-numeric entry
            // throws NumberFormatException. A recycled row first gets back the default colour that
            // txtNome keeps, so days of the servico it showed before are not left green.
            for (TextView dia : new TextView[]{txtDiaDom, txtDiaSeg, txtDiaTer, txtDiaQua, txtDiaQui, txtDiaSex, txtDiaSab}) {
                dia.setTextColor(txtNome.getTextColors());
            }
            if (!servico.dias.equals("")) {
                String[] dias = servico.dias.split(",");
                for (String d : dias) {
                    switch (Integer.parseInt(d)) {
                        case Calendar.SUNDAY:
                            txtDiaDom.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.MONDAY:
                            txtDiaSeg.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.TUESDAY:
                            txtDiaTer.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.WEDNESDAY:
                            txtDiaQua.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.THURSDAY:
                            txtDiaQui.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.FRIDAY:
                            txtDiaSex.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                        case Calendar.SATURDAY:
                            txtDiaSab.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            break;
                    }
                }
            }

            // Picks the icon from the service type and its on/off action. A tipo that matches
            // neither case leaves whatever image the recycled row showed before.
            switch (servico.tipo) {
                case Servico.TIPO_SERVICO_BLUETOOTH:
                    if (servico.onOff == Servico.ACAO_ON) {
                        imgTipo.setImageResource(R.drawable.ic_bluetooth_black_24dp);
                    } else {
                        imgTipo.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
                    }
                    break;
                case Servico.TIPO_SERVICO_WIFI:
                    if (servico.onOff == Servico.ACAO_ON) {
                        imgTipo.setImageResource(R.drawable.ic_wifi_black_24dp);
                    } else {
                        imgTipo.setImageResource(R.drawable.ic_signal_wifi_off_black_24dp);
                    }
                    break;
            }

            // Any status other than STATUS_ATIVO or STATUS_INATIVO leaves the switch as it was on
            // the recycled row.
            switch (servico.status) {
                case Servico.STATUS_INATIVO:
                    swOnOff.setChecked(false);
                    break;
                case Servico.STATUS_ATIVO:
                    swOnOff.setChecked(true);
                    break;
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the Servico stored by bindServico, so the row must have been bound before the
            // menu opens.
            menu.setHeaderTitle(mServico.nome);

            // These are the ids that the fragment's onContextItemSelected matches.
            menu.add(0, R.id.ctx_menu_editar, 0, R.string.menu_editar);
            menu.add(0, R.id.ctx_menu_excluir, 0, R.string.menu_excluir);
        }

        @Override
        public void onClick(View v) {
            // A tap on the switch toggles the service through onEnableDisable; a tap anywhere else
            // on the row opens it for editing through onServicoSelected. mCallbacks is null after
            // onDetach, so both calls assume the fragment is attached.
            if (v.getId() == R.id.swOnOff) {
                mCallbacks.onEnableDisable(mServico);
            } else {
                mCallbacks.onServicoSelected(mServico);
            }
        }
    }
}
