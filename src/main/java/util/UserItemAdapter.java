/*
 * Fills each row of a score list with a position, an avatar image, a name and points. Each row's
 * size, margins and text size are derived from the width and height given to the constructor.
 * getView reuses a recycled row view if one is passed in, then places the four children left to
 * right with RIGHT_OF rules.
 */
package util;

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

import java.util.ArrayList;

public class UserItemAdapter extends ArrayAdapter<UserRecord> {

    /**
     * The same list handed to the superclass; getView reads rows from it directly by position.
     */
    private ArrayList<UserRecord> users;
    private Context context;
	/**
	 * Pixel sizes that act as the base for every size and margin set in getView.
	 */
	private int myWidth;
	private int myHeight;
   
    public UserItemAdapter(Context context, int textViewResourceId, ArrayList<UserRecord> objects, int w, int h) {
    	super(context, textViewResourceId, objects);
    	users = objects;
    	this.context = context;
    	myWidth=w;
    	myHeight=h;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused as is. Only a missing view is inflated from the row layout,
            // with no parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lista_puntuaciones, null);
            }
            
            // The typeface is loaded from assets again on every getView call.
            Typeface fuente = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
           
            UserRecord user = users.get(position);

            // A null entry returns the view untouched. A recycled view then keeps whatever the
            // previous row put in it.
            if (user != null) {
            	TextView nombre = (TextView) v.findViewById(R.id.lnombre);
            	TextView posicion = (TextView) v.findViewById(R.id.lposicion);
                TextView puntuacion = (TextView) v.findViewById(R.id.lpuntuacion);
                ImageView avatar = (ImageView) v.findViewById(R.id.iavatar);
                
                if(posicion != null) {
                	posicion.setText(user.posicion + " ");
                	// Copies the child's current layout params, then overrides the margins. For
                	// example, w = 480 and h = 800 give topMargin 16 and leftMargin 6. Integer
                	// division truncates.
                	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(posicion.getLayoutParams());
                    layoutParams.topMargin = myHeight / 50;
                    layoutParams.leftMargin = myWidth / 80;
                    posicion.setLayoutParams(layoutParams);
                    // Text size is in raw pixels: 480 * 5 / 100 = 24 px.
                    posicion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
                    posicion.setTypeface(fuente);
                }
                
                if(avatar != null) {
               	    // Square avatar, one eighth of the width: 60 by 60 px when w = 480.
               	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth / 8, myWidth / 8);
               	    layoutParams.addRule(RelativeLayout.RIGHT_OF, posicion.getId());
               	    avatar.setLayoutParams(layoutParams);
               	    // The avatar value goes through Integer.valueOf, and the result of
               	    // Avatares.getAvatar is used as the image resource id.
               	    avatar.setImageResource(Avatares.getAvatar(Integer.valueOf(user.avatar)));
                }
                
                if(nombre != null) {
                	nombre.setText(" " + user.nombre);
                	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nombre.getLayoutParams());
                	// Anchors the name to the avatar's id. This completes the order position,
                	// avatar, name and points.
                	layoutParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
                    layoutParams.topMargin = myHeight / 50;
                    nombre.setLayoutParams(layoutParams);
                    nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
                    nombre.setTypeface(fuente);
                }
                
                if(puntuacion != null) {
                	puntuacion.setText(" " + user.puntos);
                	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(puntuacion.getLayoutParams());
                	layoutParams.addRule(RelativeLayout.RIGHT_OF, nombre.getId());
                    layoutParams.topMargin = myHeight / 50;
                    // Only the points column gets a right margin, matching the left margin on the
                    // position column.
                    layoutParams.rightMargin = myWidth / 80;
                    puntuacion.setLayoutParams(layoutParams);
                    puntuacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
                    puntuacion.setTypeface(fuente);
                }
            }

            return v;

    }
}
