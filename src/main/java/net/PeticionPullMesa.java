/*
 * Passes a table pull reply to V_Mesa along with the tipo given at construction, so one handler
 * can tell which pull it answers.
 */
package net;

import java.util.HashMap;

import ui.V_Mesa;

public class PeticionPullMesa extends Peticion {

	private V_Mesa ventana;
	private int tipo;

	public PeticionPullMesa(HashMap<String, String> params, V_Mesa ventana, int tipo) {
		super(ventana, params);
		this.ventana = ventana;
		this.tipo = tipo;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaPull(respuesta, error, tipo);
	}
}
