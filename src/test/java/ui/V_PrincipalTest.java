package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.txl.domino.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class V_PrincipalTest extends Base {

	static V_Principal abre() {
		return Robolectric.buildActivity(V_Principal.class).setup().get();
	}

	static TextView nombre(V_Principal a) {
		return (TextView) a.findViewById(R.id.tnombre);
	}

	@Test
	public void m1_arrancaConElNombreYElAvatarGuardados() {
		pref().edit().putString("nombre", "Ana").putInt("ima", 3).commit();
		V_Principal a = abre();
		assertEquals("Ana", nombre(a).getText().toString());
		assertEquals(Color.WHITE, nombre(a).getCurrentTextColor());
		assertEquals(R.drawable.avatar3, shadowOf(((android.widget.ImageView) a.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
		pref().edit().putInt("logged", 1).commit();
		assertEquals(Color.rgb(247, 181, 0), nombre(abre()).getCurrentTextColor());
	}
}
