/*
 * Holds one scheduled Bluetooth or Wifi switch: the row the repository maps, and the object passed
 * as a Parcelable extra between the services. It also holds the constants shared across the app:
 * extra keys, action strings, weekday numbers, type codes with their display names, and 0/1 flags.
 */
package br.com.raltelor.utilitario.modelo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.raltelor.utilitario.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Servico implements Parcelable{

    public static final String EXTRA_SERVICO = "servico"; 
    public static final String EXTRA_ACAO = "acao";
	
	/**
	 * The day constants equal Calendar's own values, 1 for Sunday through 7 for Saturday, so
	 * DAY_OF_WEEK results compare directly with the numbers stored in dias.
	 */
	public static final int DIA_DOMINGO = Calendar.SUNDAY;
	public static final int DIA_SEGUNDA = Calendar.MONDAY;
	public static final int DIA_TERCA = Calendar.TUESDAY;
	public static final int DIA_QUARTA = Calendar.WEDNESDAY;
	public static final int DIA_QUINTA = Calendar.THURSDAY;
	public static final int DIA_SEXTA = Calendar.FRIDAY;
	public static final int DIA_SABADO = Calendar.SATURDAY;

    public static final int TIPO_SERVICO_BLUETOOTH = 1;
    public static final String TIPO_SERVICO_BLUETOOTH_NOME = "Bluetooth";
	public static final int TIPO_SERVICO_WIFI = 2;
	public static final String TIPO_SERVICO_WIFI_NOME = "Wifi";

	public static final int STATUS_ATIVO = 1;
	public static final int STATUS_INATIVO = 0;

    public static final String REAGENDAR = "REAGENDAR";

    public static final String CANCELAR = "CANCELAR";

    public static final int ACAO_OFF = 0;
    public static final int ACAO_ON = 1;
    
    public static final String EXTRA_MODO_SILENCIOSO = "SILENCIOSO";
    
    /**
     * SIM has the same value as ACAO_ON and STATUS_ATIVO, so code that compares onOff with SIM
     * behaves the same as comparing it with ACAO_ON.
     */
    public static final int SIM = 1;
    public static final int NAO = 0;

    /**
     * Maps a type code to the name shown in messages; a tipo outside the two codes maps to null.
     */
    public static Map<Integer, String> servicos = new HashMap<Integer, String>();

    static {
        servicos.put(TIPO_SERVICO_BLUETOOTH, TIPO_SERVICO_BLUETOOTH_NOME);
        servicos.put(TIPO_SERVICO_WIFI, TIPO_SERVICO_WIFI_NOME);
    }
	
    /**
     * 0 marks an object that has not been saved yet; a stored row gets its autoincrement id.
     */
    public long id;
	public String nome;
	public String hora;
	/**
	 * Comma-separated day numbers such as "2,3,4,5,6"; an empty string means no particular days.
	 * hora is read as "HH:mm" by ServiceSchedule.
	 */
	public String dias;
	public int onOff;
	public int tipo;
    public int status;
    public int semanal;

	public Servico(long id, String nome, String hora, int tipo, int onOff, int status, String dias, int semanal) {
		this.id = id;
		this.nome = nome;
		this.hora = hora;
        this.tipo = tipo;
		this.onOff = onOff;
        this.status = status;
		this.dias = dias;
        this.semanal = semanal;
	}
 
	@Override
	public String toString() {
		return nome + " - "+hora;
	}

	    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each numeric field is preceded by a marker byte, always 1 here, which the Parcel
        // constructor reads to decide whether a value follows. The write order must match the read
        // order exactly: id, nome, hora, tipo, onOff, dias, semanal, status.
        dest.writeByte((byte) 1);
        dest.writeLong(id);
        dest.writeString(nome);
        dest.writeString(hora);
        dest.writeByte((byte) 1);
        dest.writeInt(tipo);
        dest.writeByte((byte) 1);
        dest.writeInt(onOff);
        dest.writeString(dias);
        dest.writeByte((byte) 1);
        dest.writeInt(semanal);
        dest.writeByte((byte) 1);
        dest.writeInt(status);
    }

    /**
     * A marker byte of 0 makes that field 0 without reading a value; with the 1 written by
     * writeToParcel every value is read back.
     */
    protected Servico(Parcel in) {
        id = in.readByte() == 0 ? 0 : in.readLong();
        nome = in.readString();
        hora = in.readString();
        tipo = in.readByte() == 0 ? 0 : in.readInt();
        onOff = in.readByte() == 0 ? 0 : in.readInt();
        dias = in.readString();
        semanal = in.readByte() == 0 ? 0 : in.readInt();
        status = in.readByte() == 0 ? 0 : in.readInt();
    }

    public static final Parcelable.Creator<Servico> CREATOR = new Parcelable.Creator<Servico>() {
        public Servico createFromParcel(Parcel source) {
            return new Servico(source);
        }

        public Servico[] newArray(int size) {
            return new Servico[size];
        }
    };

	/**
	 * Returns the localized name for a Calendar day number; any value outside 1 to 7 gives an
	 * empty string.
	 */
	public static String obtemDia(Context context, int dia) {
		String retorno = "";
		
		switch (dia) {
			case DIA_DOMINGO:
					retorno = context.getString(R.string.domingo_nome);
				break;
			case DIA_SEGUNDA:
					retorno = context.getString(R.string.segunda_nome);
				break;	
			case DIA_TERCA:
					retorno = context.getString(R.string.terca_nome);
				break;
			case DIA_QUARTA:
					retorno = context.getString(R.string.quarta_nome);
				break;
			case DIA_QUINTA:
					retorno = context.getString(R.string.quinta_nome);
				break;
			case DIA_SEXTA:
					retorno = context.getString(R.string.sexta_nome);
				break;
			case DIA_SABADO:
					retorno = context.getString(R.string.sabado_nome);
				break;				
		}
		return retorno;
	}
    
    /**
     * Two objects are equal when their ids match, whatever their other fields hold, so an edited
     * copy still counts as the stored one.
     */
    @Override
    public boolean equals(Object o) {
    	if(o != null && o instanceof Servico) {
    		Servico s = (Servico) o;
            if (s.id == id) {
            	return true;
            }
    	}
         
		return false;
    }
}
