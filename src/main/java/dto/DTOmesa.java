package dto;

/**
 * Una mesa de un salón con sus dos asientos. Un asiento vacío tiene ima -1 y puntos -1; admin
 * es el asiento del administrador o -1.
 */
public class DTOmesa {
	public int id_mesa;
	public int num;
	public int num_velocidad;
	public int admin;
	public String[] nombres;
	public int[] imas;
	public int[] puntos;

	public DTOmesa(int id_mesa, int num, int num_velocidad, int admin, String[] nombres,
			int[] imas, int[] puntos) {
		this.id_mesa = id_mesa;
		this.num = num;
		this.num_velocidad = num_velocidad;
		this.admin = admin;
		this.nombres = nombres;
		this.imas = imas;
		this.puntos = puntos;
	}
}
