/*
 * Routes the password-change reply, with the error flag worked out in Peticion, to the V_Principal
 * that sent the request.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionChangePass extends Peticion {

	private V_Principal ventana;

	public PeticionChangePass(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaChangePass(respuesta, error);
	}
}
