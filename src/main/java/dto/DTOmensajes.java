package dto;

/**
 * Un mensaje del chat de la mesa con el nombre y el avatar de quien lo envió.
 */
public class DTOmensajes {
	public String nombre;
	public int ima;
	public String mensaje;

	public DTOmensajes(String nombre, int ima, String mensaje) {
		this.nombre = nombre;
		this.ima = ima;
		this.mensaje = mensaje;
	}
}
