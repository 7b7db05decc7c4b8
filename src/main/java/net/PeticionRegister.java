/*
 * Routes the registration reply, with the error flag from Peticion, to the V_Principal window
 * stored at construction.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionRegister extends Peticion {

	private V_Principal ventana;

	public PeticionRegister(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaRegister(respuesta, error);
	}
}
