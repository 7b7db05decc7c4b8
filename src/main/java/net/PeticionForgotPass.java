/*
 * Delivers the forgotten-password reply, with the error flag from Peticion, to the V_Principal
 * window that created this request.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionForgotPass extends Peticion {

	private V_Principal ventana;

	public PeticionForgotPass(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaForgotPass(respuesta, error);
	}
}
