/*
 * Turns each DTOmensajes into a chat row. It reuses or inflates the given layout, then sizes and
 * places the avatar, sender name and message views in pixels taken from the stored width, using
 * RelativeLayout rules.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.txl.domino.R;

import dto.DTOmensajes;

import java.util.ArrayList;

import util.Avatares;

/**
 * Builds one row per chat message: the sender's avatar and name with the message below, all
 * sized in pixels from the width passed to the constructor.
 */
public class ChatItemAdapter extends ArrayAdapter<DTOmensajes> {

	/**
	 * The same list handed to the superclass; getView reads each row from it by position.
	 */
	private ArrayList<DTOmensajes> mensajes;
	private Context context;
	private int layout;
	private int myWidth;

	public ChatItemAdapter(Context context, int textViewResourceId, ArrayList<DTOmensajes> objects, int height, int width, int modo) {
		super(context, textViewResourceId, objects);
		mensajes = objects;
		this.context = context;
		layout = textViewResourceId;
		// Screen width in pixels; every size, margin and text size below is a fraction of it.
		myWidth = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already holds the three child views, so only a new row is inflated from
		// the layout id.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layout, null);
		}

		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
		DTOmensajes mensaje = mensajes.get(position);

		if (mensaje != null) {
			ImageView avatar = (ImageView) v.findViewById(R.id.iavatar);
			TextView nombre = (TextView) v.findViewById(R.id.tnombre);
			TextView texto = (TextView) v.findViewById(R.id.tmensaje);

			// For a width of 900 px the avatar is 75 by 75 px with a 6 px top margin. The name and
			// message columns are 450 px wide and sit 10 px right of the avatar, with 27 px text.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 12, myWidth / 12);
			params.topMargin = myWidth / 140;
			avatar.setLayoutParams(params);
			avatar.setImageResource(Avatares.getAvatar(mensaje.ima));

			params = new RelativeLayout.LayoutParams(myWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
			params.leftMargin = myWidth / 90;
			nombre.setLayoutParams(params);
			nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 3 / 100);
			nombre.setTypeface(font);
			nombre.setText(mensaje.nombre);

			params = new RelativeLayout.LayoutParams(myWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The rules use the ids the views already carry from the layout, which puts the
			// message under the name and both right of the avatar.
			params.addRule(RelativeLayout.BELOW, nombre.getId());
			params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
			params.leftMargin = myWidth / 90;
			texto.setLayoutParams(params);
			texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 3 / 100);
			texto.setText(mensaje.mensaje);
		}
		return v;
	}
}
