/*
 * Fills each row of a player result list from a DTOjug entry: an avatar on the left, with the name
 * and the points stacked to its right. getView inflates or reuses a row and sizes each child in
 * pixels from the list width.
 */
package lista;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.txl.domino.R;

import dto.DTOjug;

import java.util.ArrayList;

import util.Avatares;

public class TerminaItemAdapter extends ArrayAdapter<DTOjug>{
	
	private ArrayList<DTOjug> users;
	private Context context;
	
	private int myWidth, myHeight;
	
	public TerminaItemAdapter(Context context, int textViewResourceId, ArrayList<DTOjug> objects, int height, int width) {
		super(context, textViewResourceId, objects);
	
		users = objects;
	    this.context = context;
	    this.myWidth = width;
	    // Height also comes from width, so myHeight/20 is a twentieth of the width.
	    this.myHeight = width;
	    
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.lista_termina, null);
	    }
	    
	    
	    DTOjug jug = users.get(position);
	    
	    // A null entry returns the row as it was inflated or recycled, with no child changed.
	    if (jug != null) {
	        // take apart the layout...
	    	ImageView iconoJug = (ImageView) v.findViewById(R.id.ijug);
	    	TextView texto = (TextView)v.findViewById(R.id.tjug);
	    	texto.setSelected(true);
	    	TextView tpuntos = (TextView) v.findViewById(R.id.tpuntos);
	    	tpuntos.setSelected(true);
	    	
	    	// At width 900 the avatar is 90 px square, with 6 px of margin above and below.
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);	    	
	    	params.bottomMargin = myHeight/140;
	    	params.topMargin = myHeight/140;
	        
	  	    iconoJug.setLayoutParams(params);
	  	    
	    	
	    	// -1 means no avatar and shows the shadow drawable; any other value is passed to
	    	// Avatares.getAvatar to pick the drawable.
	    	if (jug.ima != -1) iconoJug.setImageResource(Avatares.getAvatar(jug.ima));
	    	else iconoJug.setImageResource(R.drawable.sombra);
	    	
	        // At width 900 the name box is 495 by 45 px, placed right of the avatar.
	        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth*55/100,myHeight/20);	        
	        params2.addRule(RelativeLayout.RIGHT_OF,iconoJug.getId());
	        
	        texto.setLayoutParams(params2);
	        // 8/200 is 4% of the width, so width 900 gives 36 px. The points below use 8/220, which
	        // gives 32 px after integer truncation of 32.7.
	        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*8/200);
	        texto.setText(jug.nombre);
	        
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth*60/100,myHeight/20);
	      //estructura de puntos
	        params3.addRule(RelativeLayout.BELOW,texto.getId());
	        // At width 900 the points box is 540 by 45 px, under the name and right of the avatar;
	        // right gravity aligns the number to the box's right end.
	        params3.addRule(RelativeLayout.RIGHT_OF,iconoJug.getId()); 
	        tpuntos.setLayoutParams(params3);
	        tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*8/220);
	        tpuntos.setGravity(Gravity.RIGHT);
	        // String.valueOf prints the points without digit grouping, so 1234567 reads 1234567.
	        tpuntos.setText(String.valueOf(jug.puntos));
	        
	    	
	    }
	    
	    
	    return v;
	}


}
