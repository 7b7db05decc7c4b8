package dto;

/**
 * Un salón: su nombre, su id y los jugadores conectados.
 */
public class DTOsalones {
	public String nombre;
	public int id_salon;
	public int num_con;

	public DTOsalones(String nombre, int id_salon, int num_con) {
		this.nombre = nombre;
		this.id_salon = id_salon;
		this.num_con = num_con;
	}
}
