/*
 * Routes the login reply, together with the error flag from Peticion, to the main window that
 * asked for it.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionLogin extends Peticion {

	private V_Principal ventana;

	public PeticionLogin(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaLogin(respuesta, error);
	}
}
