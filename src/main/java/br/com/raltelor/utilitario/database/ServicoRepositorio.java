/*
 * Stores, updates, deletes and lists the services in the SQLite table that ServicoSQLHelper
 * defines, mapping each row to and from a Servico. salvar uses the id to choose the operation: an
 * id of 0 means the object has never been stored, so it is inserted, and the new row id is written
 * back into it. Each method opens its own database handle through the shared helper and closes it
 * before returning, so no connection is held between calls.
 */
package br.com.raltelor.utilitario.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.raltelor.utilitario.modelo.Servico;

import java.util.ArrayList;
import java.util.List;

public class ServicoRepositorio {
    private ServicoSQLHelper helper; 

    public ServicoRepositorio(Context ctx) {  
        helper = new ServicoSQLHelper(ctx);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example a null nome against
     * the NOT NULL column; on -1 servico.id stays 0.
     */
    private long inserir(Servico servico) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ServicoSQLHelper.COLUNA_NOME, servico.nome);
        cv.put(ServicoSQLHelper.COLUNA_HORA, servico.hora);
        cv.put(ServicoSQLHelper.COLUNA_TIPO, servico.tipo);
        cv.put(ServicoSQLHelper.COLUNA_ON_OFF, servico.onOff);
        cv.put(ServicoSQLHelper.COLUNA_STATUS, servico.status);
        cv.put(ServicoSQLHelper.COLUNA_DIAS, servico.dias);
        cv.put(ServicoSQLHelper.COLUNA_SEMANAL, servico.semanal);

        long id = db.insert(ServicoSQLHelper.TABELA_SERVICO, null, cv);

        // Writing the id back means a second salvar on the same object updates this row instead of
        // inserting a duplicate.
        if (id != -1) {
        	servico.id = id;  
		}

        db.close(); 

        return id;
    }

    /**
     * Returns the number of rows matched by id: 1 for a stored service, 0 if no row has that id.
     */
    private int atualizar(Servico servico) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ServicoSQLHelper.COLUNA_NOME, servico.nome);
        cv.put(ServicoSQLHelper.COLUNA_HORA, servico.hora);
        cv.put(ServicoSQLHelper.COLUNA_TIPO, servico.tipo);
        cv.put(ServicoSQLHelper.COLUNA_ON_OFF, servico.onOff);
        cv.put(ServicoSQLHelper.COLUNA_STATUS, servico.status);
        cv.put(ServicoSQLHelper.COLUNA_DIAS, servico.dias);
        cv.put(ServicoSQLHelper.COLUNA_SEMANAL, servico.semanal);
        
       
        int linhasAfetas = db.update(ServicoSQLHelper.TABELA_SERVICO, cv,
                ServicoSQLHelper.COLUNA_ID + " = ?",
                new String[]{ String.valueOf(servico.id) });

        db.close(); 

        return linhasAfetas;
    }

    /**
     * The decision rests only on id: a Servico read back by buscarServico has its row id and is
     * updated, while a new one built with id 0 is inserted.
     */
    public void salvar(Servico servico) {
        if (servico.id == 0)   
        	inserir(servico); 
        else
        	atualizar(servico);
    }

    /**
     * Returns the number of deleted rows, 0 when the id is not in the table.
     */
    public int excluir(Servico servico) {
        SQLiteDatabase db = helper.getWritableDatabase();

        int linhasAfetadas = db.delete(ServicoSQLHelper.TABELA_SERVICO,
        		ServicoSQLHelper.COLUNA_ID + " = ?",
                new String[] { String.valueOf(servico.id) });

        db.close();

        return linhasAfetadas;
    }

    /**
     * A null filtro returns every row; otherwise the filter is matched anywhere in nome.
     */
    public List<Servico> buscarServico(String filtro) {
        SQLiteDatabase db = helper.getReadableDatabase();  

        String sql = "SELECT * FROM " + ServicoSQLHelper.TABELA_SERVICO;
        String[] argumentos = null;
        if (filtro != null) {   
        	sql += " WHERE " + ServicoSQLHelper.COLUNA_NOME + " LIKE ?";  
        	// The filter is bound as a parameter and wrapped in wildcards, so "Wifi" becomes
        	// "%Wifi%" and matches a name such as "Turn On Wifi".
        	argumentos = new String[] { "%" + filtro + "%" };  
		} 
        sql+=" ORDER BY " + ServicoSQLHelper.COLUNA_NOME;
 
        Cursor cursor = db.rawQuery(sql, argumentos); 

        List<Servico> servicos = new ArrayList<Servico>();
        while (cursor.moveToNext()) {  
            // Columns are looked up by name, so the order of the SELECT * result does not matter;
            // the values are then passed in the constructor's order (id, nome, hora, tipo, onOff,
            // status, dias, semanal).
            long id = cursor.getLong(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_ID));  
            String nome = cursor.getString(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_NOME));
            String hora = cursor.getString(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_HORA));
            int tipo = cursor.getInt(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_TIPO));
            int onOff = cursor.getInt(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_ON_OFF));
            int status = cursor.getInt(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_STATUS));
            String dias = cursor.getString(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_DIAS));
            int semanal = cursor.getInt(cursor.getColumnIndex(ServicoSQLHelper.COLUNA_SEMANAL));
             
            Servico servico = new Servico(id, nome, hora, tipo, onOff, status, dias, semanal);
            servicos.add(servico);
        }

        cursor.close();
        db.close();

        return servicos; 
    } 
}
