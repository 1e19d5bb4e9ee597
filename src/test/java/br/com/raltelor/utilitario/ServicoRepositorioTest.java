/*
 * Checks the schedule repository against the two seeded rows, and the parcel form of a schedule:
 * saving, name search and a full round trip of every field.
 */
package br.com.raltelor.utilitario;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import br.com.raltelor.utilitario.database.ServicoRepositorio;
import br.com.raltelor.utilitario.modelo.Servico;

import org.junit.Test;

import java.util.List;

public class ServicoRepositorioTest extends AppTestBase {

    @Test
    public void saveInsertsANewScheduleAndUpdatesAStoredOne() {
        ServicoRepositorio repo = new ServicoRepositorio(app);
        Servico servico = new Servico(0, "Alarm", "06:15", Servico.TIPO_SERVICO_WIFI, Servico.ACAO_OFF,
                Servico.STATUS_ATIVO, "1,7", Servico.NAO);

        // An id of 0 inserts a row and sets the object's id, here 3 after the seeded ids 1 and 2.
        // Saving again with that id updates the row, so the count stays 3.
        repo.salvar(servico);
        assertEquals(3, servico.id);
        servico.hora = "06:45";
        repo.salvar(servico);

        List<Servico> stored = servicos();
        assertEquals(3, stored.size());
        assertEquals("Alarm", stored.get(0).nome);
        assertEquals("06:45", stored.get(0).hora);
        assertEquals("1,7", stored.get(0).dias);
    }

    @Test
    public void theNameFilterMatchesPartOfTheName() {
        List<Servico> found = new ServicoRepositorio(app).buscarServico("Wifi");
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).id);
        // A filter holding a quote and SQL text is expected to match as plain text and find
        // nothing.
        assertEquals(0, new ServicoRepositorio(app).buscarServico("x' OR 1=1 --").size());
    }

    @Test
    public void aScheduleTravelsWholeInAParcel() {
        Servico servico = new Servico(9, "Parcel", "23:59", Servico.TIPO_SERVICO_BLUETOOTH, Servico.ACAO_ON,
                Servico.STATUS_INATIVO, "3,5", Servico.SIM);
        Parcel parcel = Parcel.obtain();
        servico.writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, which is at the end after writing, so
        // the parcel is rewound first.
        parcel.setDataPosition(0);

        Servico copy = Servico.CREATOR.createFromParcel(parcel);

        assertEquals(9, copy.id);
        assertEquals("Parcel", copy.nome);
        assertEquals("23:59", copy.hora);
        assertEquals(Servico.TIPO_SERVICO_BLUETOOTH, copy.tipo);
        assertEquals(Servico.ACAO_ON, copy.onOff);
        assertEquals(Servico.STATUS_INATIVO, copy.status);
        assertEquals("3,5", copy.dias);
        assertEquals(Servico.SIM, copy.semanal);
    }
}
