/*
 * Operations to switch a service's radio on, off or finish.
 */
package br.com.raltelor.utilitario.service;

import br.com.raltelor.utilitario.modelo.Servico;

public interface ServiceResources {
	public void powerOn(Servico servico);
	
	public void powerOff(Servico servico);
	
	public void exit(Servico servico);
}
