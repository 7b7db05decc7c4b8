package dto;

/**
 * Lo conseguido hasta ahora en el nivel de aventura en juego.
 */
public class DTOresnivel {
	public int num_manos;
	public int puntos;
	public int dif_puntos;
	public int nrobar;
	public int ndobles;

	public DTOresnivel(int num_manos, int puntos, int dif_puntos, int nrobar, int ndobles) {
		this.num_manos = num_manos;
		this.puntos = puntos;
		this.dif_puntos = dif_puntos;
		this.nrobar = nrobar;
		this.ndobles = ndobles;
	}
}
