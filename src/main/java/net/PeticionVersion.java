/*
 * Delivers the version-check reply and its error flag to V_Principal.respuestaVersion on the
 * window that created it.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionVersion extends Peticion {

	private V_Principal ventana;

	public PeticionVersion(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaVersion(respuesta, error);
	}
}
