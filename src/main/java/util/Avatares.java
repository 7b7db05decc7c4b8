package util;

import com.txl.domino.R;

/**
 * Los avatares de la aplicación y los nombres y caras que puede tomar el rival de la máquina.
 */
public class Avatares {

	public static final int NUM_AVATARES = 12;

	private static final int[] AVATARES = { R.drawable.avatar0, R.drawable.avatar1,
			R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5,
			R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8, R.drawable.avatar9,
			R.drawable.avatar10, R.drawable.avatar11 };

	public static final String[] NOMBRE_MUJERES = { "Lucia", "Carmen", "Elena", "Marta", "Rosa", "Julia" };
	public static final String[] NOMBRE_HOMBRES = { "Pedro", "Javier", "Carlos", "Manuel", "Pablo", "Luis" };

	public static final int[] ava_mujer = { 1, 3, 5, 7, 9, 11 };
	public static final int[] ava_hombre = { 0, 2, 4, 6, 8, 10 };

	/**
	 * @param num Número de avatar
	 * @return El drawable del avatar; un número sin avatar (como el -1 del bot) da la sombra
	 */
	public static int getAvatar(int num) {
		if (num < 0 || num >= NUM_AVATARES)
			return R.drawable.sombra;
		return AVATARES[num];
	}

	/**
	 * @return 1 para mujer, 0 para hombre, al azar
	 */
	public static int generaGenero() {
		return Util.aleatorio(0, 1);
	}
}
