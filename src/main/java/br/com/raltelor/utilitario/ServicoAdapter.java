/*
 * Binds a list of Servico objects to card_servico rows in a RecyclerView, filling in the hour,
 * name and days text. Row taps are reported through AoClicarServicoListener with the tapped
 * position and its item. The view holder is stored as the row view's tag so the shared click
 * handler can find it. The Context is transient, so it is left out when the adapter is serialized.
 */
package br.com.raltelor.utilitario;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.raltelor.utilitario.modelo.Servico;

import java.io.Serializable;
import java.util.List;

public class ServicoAdapter extends RecyclerView.Adapter<ServicoAdapter.ServicoViewHolder> implements Serializable {
    private List<Servico> mServicos;
    private AoClicarServicoListener mListener;
    private AoClicarLongoServicoListener mListenerClicarLongo;
    /**
     * Maps an adapter position to its checked state; only positions put here are stored.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private boolean mIsSelectable = false;

    private transient Context mContext;

    public ServicoAdapter(List<Servico> listaServico) {
        super();
        mServicos = listaServico;
    }

    public List<Servico> getmServicos() {
        return mServicos;
    }

    public static class ServicoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtHora;
        public TextView txtNome;
        public TextView txtDias;

        public ServicoViewHolder(View view) {
            super(view);

            txtHora = (TextView) view.findViewById(R.id.txtHora);
            txtNome = (TextView) view.findViewById(R.id.txtNome);
            txtDias = (TextView) view.findViewById(R.id.txtDias);
        }
    }

    @Override
    public ServicoAdapter.ServicoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here, so mContext stays null until the first row is created.
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_servico, parent, false);

        ServicoViewHolder vh = new ServicoViewHolder(v);
        // The tag lets the click listener recover the holder from the clicked view alone, without
        // keeping a reference per row.
        v.setTag(vh);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (mListener != null) {

                    ServicoViewHolder holder = (ServicoViewHolder) v.getTag();
                    // The position is read at click time, not at bind time, so it matches the
                    // row's current place in the list.
                    int position = holder.getPosition();

                    mListener.aoClicarNoServico(v, position, mServicos.get(position));
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ServicoViewHolder holder, int position) {
        Servico servico = mServicos.get(position);
        holder.txtHora.setText(servico.hora);
        holder.txtNome.setText(servico.nome);
        holder.txtDias.setText(servico.dias);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mServicos != null ? mServicos.size() : 0;
    }

    private void setItemChecked(int position, boolean checked) {
        mSelectedPositions.put(position, checked);
    }

    private boolean isItemChecked(int position) {
        // SparseBooleanArray returns false for positions that were never set.
        return mSelectedPositions.get(position);
    }

    private void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    private boolean isSelectable() {
        return mIsSelectable;
    }

    public interface AoClicarServicoListener extends Serializable {
        void aoClicarNoServico(View view, int position, Servico servico);
    }

    public interface AoClicarLongoServicoListener extends Serializable {
        void aoClicarLongoNoServico(View view, int position, Servico servico);
    }
}
