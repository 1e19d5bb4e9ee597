/*
 * Creates and versions the single-table SQLite database for services and seeds it on first
 * creation. onCreate builds the table with an autoincrement "_id" key, which the repository uses
 * as Servico.id, and inserts two starter rows whose names depend on the device language. The
 * public column constants are the names the repository reads and writes.
 */
package br.com.raltelor.utilitario.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.raltelor.utilitario.modelo.Servico;

import java.util.Locale;

public class ServicoSQLHelper extends SQLiteOpenHelper {

    /**
     * The version passed to SQLiteOpenHelper; onUpgrade runs only when this number is raised above
     * the one stored on the device.
     */
    private static final int VERSAO_BANCO = 1;
    private static final String NOME_BANCO = "dbServico";

    public static final String TABELA_SERVICO = "servico";
    public static final String COLUNA_ID = "_id";
    public static final String COLUNA_NOME = "nome";
    public static final String COLUNA_HORA = "hora";
    public static final String COLUNA_TIPO = "tipo";
    public static final String COLUNA_ON_OFF = "on_off";
    public static final String COLUNA_STATUS = "status";
    public static final String COLUNA_DIAS = "dias"; 
    public static final String COLUNA_SEMANAL = "semanal"; 

    Context context;

    public ServicoSQLHelper(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only once, when the database file does not yet exist; later schema changes have to
        // go through the version number and onUpgrade.
        db.execSQL("CREATE TABLE " + TABELA_SERVICO + " (" +
        		COLUNA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		COLUNA_NOME + " TEXT NOT NULL," +
        		COLUNA_HORA + " TEXT," +
        		COLUNA_TIPO + " INTEGER," +
                COLUNA_ON_OFF + " INTEGER," +
                COLUNA_STATUS + " INTEGER," +
                COLUNA_DIAS + " TEXT," +
                COLUNA_SEMANAL + " INTEGER)");
        String on = "Turn On";
        // Any default language whose code contains "pt" gets the Portuguese label; every other
        // language gets the English one.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("pt")) {
            on = "Ligar";
        }
        // Seeds row 1: Bluetooth on at 08:30 on days 2 to 6, which under Calendar numbering are
        // Monday to Friday, repeating weekly (semanal 1) with status 0 (inactive).
        db.execSQL("insert into "+TABELA_SERVICO+ "("+COLUNA_ID+", "+COLUNA_NOME+", "+COLUNA_HORA+", "+COLUNA_TIPO+", "+COLUNA_ON_OFF+", "+COLUNA_STATUS+", "+COLUNA_DIAS+", "+COLUNA_SEMANAL+") values (1, '" + on + " Bluetooth', '08:30', "+Servico.TIPO_SERVICO_BLUETOOTH+", "+ Servico.ACAO_ON+", 0, '2,3,4,5,6', 1)");
        // Seeds row 2 the same way for Wifi at 08:00. Because the ids are given explicitly, later
        // autoincrement inserts continue from 3.
        db.execSQL("insert into "+TABELA_SERVICO+ "("+COLUNA_ID+", "+COLUNA_NOME+", "+COLUNA_HORA+", "+COLUNA_TIPO+", "+COLUNA_ON_OFF+", "+COLUNA_STATUS+", "+COLUNA_DIAS+", "+COLUNA_SEMANAL+") values (2, '" + on + " Wifi', '08:00', "+Servico.TIPO_SERVICO_WIFI+", "+ Servico.ACAO_ON+", 0, '2,3,4,5,6', 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
    } 
}
