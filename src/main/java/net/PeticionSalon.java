/*
 * Passes the room's reply to V_Salon.respuestaSalon with the caller's tipo: 0 when listing tables,
 * 1 when joining one.
 */
package net;

import java.util.HashMap;

import ui.V_Salon;

public class PeticionSalon extends Peticion {

	private V_Salon ventana;
	private int tipo;

	public PeticionSalon(HashMap<String, String> params, V_Salon ventana, int tipo) {
		super(ventana, params);
		this.ventana = ventana;
		this.tipo = tipo;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaSalon(respuesta, error, tipo);
	}
}
